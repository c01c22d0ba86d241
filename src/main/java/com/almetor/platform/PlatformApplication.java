package com.almetor.platform;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PlatformApplication extends Application {

    /** true while APKDownloadUtil downloads an APK */
    public static boolean isDownloadingAPK = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // HomeActivity clears the ImageLoader cache at once, which needs an initialised loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
