/*
 * Base for adapters whose rows show network images through Universal Image Loader. Each subclass
 * names one default image, which is shown for a missing url, while an image loads, and when
 * loading fails.
 */
package tv.renvalio.android.widget;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An adapter whose rows show images from the network, with its default image while an image loads
 * and where there is none.
 */
public abstract class ImageAdapter extends BaseAdapter {
    public abstract int getDefaultImageResource();

    public void loadImage(String url, ImageView view) {
        // A null or empty url shows the default image at once, without going through the image
        // loader.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(getDefaultImageResource());
            return;
        }
        // The options are built on each call and cache each image both in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .showStubImage(getDefaultImageResource()).showImageForEmptyUri(getDefaultImageResource())
                .showImageOnFail(getDefaultImageResource()).build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
