package com.obnoria.woodpecker;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of MainApplication (its Test<Application> convention). The native
 * libraries of React Native cannot load on the JVM, so SoLoader is put in test mode first; the
 * rest of MainApplication.onCreate runs as it is.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
