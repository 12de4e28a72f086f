// Stand-in for the support library's drawer toggle (ActionBarDrawerToggle). The stand-in
// DrawerLayout never slides, so the toggle has no state to sync.
package c;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 {

    public b_2(Activity activity, DrawerLayout drawer, int openText, int closeText) {
    }

    public void i() {
    }
}
