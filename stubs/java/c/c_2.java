// Stand-in for the support library's activity base class (AppCompatActivity): a plain framework
// Activity whose w() hands out the action bar, whose u(title) sets the title.
package c;

import android.app.Activity;

public class c_2 extends Activity {

    public Bar w() {
        return new Bar();
    }

    public class Bar {
        public void u(CharSequence title) {
            getActionBar().setTitle(title);
        }
    }
}
