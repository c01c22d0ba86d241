package com.almetor.platform.widget.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.master.mtutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads pictures into ImageViews through Universal Image Loader. bm is the shared BitmapUtils
 * whose memory cache the lists clear on refresh.
 */
public class LoadImageUtil {

    public static BitmapUtils bm;
    private static LoadImageUtil mInstance;

    public static LoadImageUtil getmInstance(Context context) {
        if (mInstance == null) mInstance = new LoadImageUtil();
        if (bm == null) bm = new BitmapUtils(context.getApplicationContext());
        return mInstance;
    }

    public void loadImg(ImageView imageView, String url) {
        loadImg2(imageView, url, null);
    }

    /** placeholder shows while loading and when the url is empty or fails. */
    public void loadImg2(ImageView imageView, String url, Drawable placeholder) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loader.displayImage(url, imageView, options);
    }
}
