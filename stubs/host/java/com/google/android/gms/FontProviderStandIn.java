// Stand-in for Google Play services' font provider, a host program that isn't here: answers
// androidx.core's font query with a copy of a font this machine has (Debian's DejaVu), saved
// under the family's name. install() does what installing Play services does on a device.
package com.google.android.gms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.core.provider.FontsContractCompat.Columns;

import com.dorrinor.photoframes.night.sky.photo.maker.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FontProviderStandIn extends ContentProvider {
    static final String AUTHORITY = "com.google.android.gms.fonts";
    static final String PACKAGE = "com.google.android.gms";

    // The families served so far; a font's file id is its index here.
    private final List<String> families = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The query is "name=Family&weight=...", or the family's name alone. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String name = args[0];
        // Only the family name is read from the query; any weight or italic part is ignored and
        // every row says weight 400, upright, while Play services' font provider serves the style
        // asked for.
        for (String part : args[0].split("&")) {
            if (part.startsWith("name=")) {
                name = Uri.decode(part.substring(5));
            }
        }
        // A family is found only if a .ttf of that name is on the test classpath under /gms-fonts,
        // not from the provider's whole catalogue as on a device.
        boolean found = getClass().getResource("/gms-fonts/" + name + ".ttf") != null;
        if (found && !families.contains(name)) {
            families.add(name);
        }
        long id = found ? families.indexOf(name) : 0;
        MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        cursor.addRow(new Object[]{id, id, 0, null, 400, 0, found ? Columns.RESULT_CODE_OK : Columns.RESULT_CODE_FONT_NOT_FOUND});
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String family = families.get(Integer.parseInt(uri.getLastPathSegment()));
        File file = new File(getContext().getCacheDir(), family + ".ttf");
        if (!file.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/gms-fonts/" + family + ".ttf")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Installs the provider's package, signed with the certificate that the app asks for. */
    public static void install(Context context) {
        TypedArray certs = context.getResources().obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        String cert = context.getResources().getStringArray(certs.getResourceId(0, 0))[0];
        certs.recycle();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        pkg.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontProviderStandIn.class.getName();
        provider.exported = true;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        Shadows.shadowOf(context.getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(FontProviderStandIn.class).create(provider);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
