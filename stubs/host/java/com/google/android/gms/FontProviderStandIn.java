/*
 * Stand-in for Google Play services' font provider (a host program that isn't here): answers
 * androidx.core's font query with a copy of a font this machine has, saved under the family's
 * name; `install` does what installing Play services would do on a device.
 */
package com.google.android.gms;

import android.content.*;
import android.content.pm.*;
import android.content.res.TypedArray;
import android.database.*;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import androidx.core.provider.FontsContractCompat.Columns;
import com.dorrinor.photoframes.night.sky.photo.maker.R;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class FontProviderStandIn extends ContentProvider {
    static final String AUTHORITY = "com.google.android.gms.fonts", PACKAGE = "com.google.android.gms";
    private final List<String> families = new ArrayList<>(); // file_id = index here

    @Override public boolean onCreate() { return true; }

    @Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String q = args != null && args.length > 0 ? args[0] : "", name = q;
        for (String part : q.split("&"))
            if (part.startsWith("name=")) name = Uri.decode(part.substring(5));
        boolean found = getClass().getResource("/gms-fonts/" + name + ".ttf") != null;
        if (found && !families.contains(name)) families.add(name);
        MatrixCursor c = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        long id = found ? families.indexOf(name) : 0;
        c.addRow(new Object[] {id, id, 0, null, 400, 0,
                found ? Columns.RESULT_CODE_OK : Columns.RESULT_CODE_FONT_NOT_FOUND});
        return c;
    }

    @Override public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = Integer.parseInt(uri.getLastPathSegment());
        if (i < 0 || i >= families.size()) throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getCacheDir(), families.get(i) + ".ttf");
        if (!file.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/gms-fonts/" + families.get(i) + ".ttf")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) { throw new FileNotFoundException(e.toString()); }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public static void install(Context context) {
        TypedArray certs = context.getResources().obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        String cert = context.getResources().getStringArray(certs.getResourceId(0, 0))[0];
        certs.recycle();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontProviderStandIn.class.getName();
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[] {provider};
        pkg.signatures = new Signature[] {new Signature(Base64.decode(cert, Base64.DEFAULT))};
        Shadows.shadowOf(context.getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(FontProviderStandIn.class).create(provider);
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
