package com.almetor.platform;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PlatformApplication extends Application {

    /** true while an APK download is running (APKDownloadUtil) */
    public static boolean isDownloadAPKfinish = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // HomeActivity clears the ImageLoader cache at once, which needs an initialised loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
