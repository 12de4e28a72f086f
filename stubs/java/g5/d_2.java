// Stand-in that keeps the short names the app calls and hands on to Universal Image Loader's
// ImageLoader: f() getInstance, g(config) init, c(uri, view) displayImage.
package g5;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 f() {
        return INSTANCE;
    }

    public void g(ImageLoaderConfiguration config) {
        ImageLoader.getInstance().init(config);
    }

    public void c(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view);
    }
}
