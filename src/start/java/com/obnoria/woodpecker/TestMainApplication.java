package com.obnoria.woodpecker;

import com.facebook.soloader.SoLoader;
import com.tencent.imsdk.TIMManager;

/**
 * Robolectric runs this in place of MainApplication (its Test<Application> convention). The native
 * libraries of React Native cannot load on the JVM, so SoLoader is put in test mode first; the
 * rest of MainApplication.onCreate runs as it is. Each start is a new process on a device, so the
 * IM stand-in (which plays the server too) starts empty and the JVM's own default handler is put
 * back before CrashHandler takes its place again.
 */
public class TestMainApplication extends MainApplication {
    static final Thread.UncaughtExceptionHandler PROCESS_DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        TIMManager.reset();
        Thread.setDefaultUncaughtExceptionHandler(PROCESS_DEFAULT_HANDLER);
        super.onCreate();
    }
}
