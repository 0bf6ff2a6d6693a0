package com.obnoria.woodpecker;

import com.facebook.soloader.SoLoader;
import com.tencent.imsdk.TIMManager;

/**
 * Robolectric runs this in place of MainApplication (its Test<Application> convention). The native
 * libraries of React Native cannot load on the JVM, so SoLoader is put in test mode first; the
 * rest of MainApplication.onCreate runs as it is. Each start is a new process on a device, so the
 * IM stand-in (which plays the server too) starts empty.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        TIMManager.reset();
        super.onCreate();
    }
}
