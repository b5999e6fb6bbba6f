// Stand-in for the obfuscated colour-picker library, which no registry here serves: a dialog of colour swatches.
package b.d.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class a_2 extends Dialog {
    final int[] colors = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFFA500, 0xFF800080, 0xFFA52A2A};
    private b_2 listener;

    public a_2(Context c) {
        super(c);
        LinearLayout grid = new LinearLayout(c), row = null;
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(12, 12, 12, 12);
        for (int i = 0; i < colors.length; i++) {
            if (i % 4 == 0) grid.addView(row = new LinearLayout(c));
            final int col = colors[i];
            View v = new View(c);
            v.setBackgroundColor(col);
            v.setContentDescription(String.format("#%08X", col));
            v.setOnClickListener(x -> {
                if (listener != null) listener.a(x, col);
                dismiss();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(48, 48);
            lp.setMargins(6, 6, 6, 6);
            row.addView(v, lp);
        }
        setContentView(grid);
    }

    public void a(b_2 l) {
        listener = l;
    }
}
