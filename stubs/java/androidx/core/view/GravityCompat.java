// Stand-in for androidx's GravityCompat: the one constant the app reads.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;
}
