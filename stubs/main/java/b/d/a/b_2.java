// Stand-in for the obfuscated colour-picker library, which no registry here serves: a dialog of colour swatches.
package b.d.a;

import android.view.View;

public interface b_2 {
    void a(View view, int color);
}
