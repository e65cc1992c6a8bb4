/*
 * Prepares process-wide services before any screen starts: local config, the default image loader
 * and the Bmob backend client.
 */
package com.ellatix.administrator.jizhangnew;

import android.app.Application;

import cn.bmob.v3.Bmob;

import com.ellatix.administrator.jizhangnew.util.Config;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * App-wide set-up, done once before any screen starts.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config.init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Runs after Config.init, and passes Config.applicationId to the backend.
        Bmob.initialize(this, Config.applicationId);
    }
}
