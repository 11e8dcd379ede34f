package com.elvitix.hlkradartool.activity;

import android.app.Application;

import com.elvitix.hlkradartool.data.DeviceInfo;

public class DemoApplication extends Application {
    private static DemoApplication instance;

    /** The device chosen in the device list. */
    public DeviceInfo nowSelectDevice = new DeviceInfo();

    public static DemoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** True only in test builds, which read the test firmware of the server. */
    public boolean isOnlyTest() {
        return false;
    }

    public static String getAppCacheDirPath() {
        return instance.getCacheDir().getAbsolutePath();
    }
}
