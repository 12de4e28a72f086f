// Stand-in for androidx's DrawerLayout: a plain vertical container that shows all its children.
// No drawer slides, so none is ever open.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import c.b_2;

public class DrawerLayout extends LinearLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void a(b_2 toggle) {
    }

    public boolean C(int gravity) {
        return false;
    }

    public void d(int gravity) {
    }
}
