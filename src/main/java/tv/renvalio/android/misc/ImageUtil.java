/*
 * Shares base image-loading option builders and wraps Universal Image Loader's displayImage.
 */
package tv.renvalio.android.misc;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.renvalio.android.peach.moviekb.R;

public final class ImageUtil {
    /**
     * Builders that the callers finish with their own stub images and displayers.
     */
    public static final DisplayImageOptions.Builder ROOT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true);
    /**
     * Same caching as ROOT_OPTIONS, plus default_image shown while the image loads. Each builder
     * is one shared object, so a change to it affects every later build.
     */
    public static final DisplayImageOptions.Builder ROOT_OPTIONS_TOPIC = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.default_image);

    /**
     * Shows the image through the options, whose displayer rounds it.
     */
    public static void loadRoundBitmap(String uri, ImageView imageView, DisplayImageOptions options) {
        // Loads asynchronously into the view. Whether the image is rounded depends only on the
        // displayer in the given options.
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    private ImageUtil() {
    }
}
