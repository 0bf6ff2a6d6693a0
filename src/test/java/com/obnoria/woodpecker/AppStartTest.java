/*
 * Smoke test of start-up: once Robolectric creates the application, its instance, crash handler
 * and screen-off timer exist. The built activity marks the app as in the foreground. The React
 * packages created through JsSide register the app's modules and view managers under their JS
 * names.
 */
package com.obnoria.woodpecker;

import static org.junit.Assert.*;

import com.facebook.react.uimanager.ViewManager;
import com.obnoria.woodpecker.frescoCopy.MyFrescoModule;
import com.obnoria.woodpecker.frescoCopy.MyReactImageManager;
import com.obnoria.woodpecker.js.IntentModule;
import com.obnoria.woodpecker.js.WPToolsModule;
import com.obnoria.woodpecker.qiyu.QiyuSdkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.CrashHandler;
import app.push.ForegroundTracker;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndEveryPackageYieldsItsModulesAndViewManagers() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.instance);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(MainApplication.screenOffTimer);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ForegroundTracker.instance.inForeground);
        JsSide js = new JsSide(activity);

        // The JS name differs from the class: TIMNativeModule is served by IntentModule.
        assertTrue(js.registry.getModule("TIMNativeModule") instanceof IntentModule);
        assertTrue(js.registry.getModule("WPToolsModule") instanceof WPToolsModule);
        assertTrue(js.registry.getModule("QiyuSdkModule") instanceof QiyuSdkModule);
        // The app's Fresco module replaces the stock one of MainReactPackage.
        assertTrue(js.registry.getModule("FrescoModule") instanceof MyFrescoModule);
        ViewManager imageManager = null;
        // Keeps the last manager named RCTImageView, and it is expected to be the app's.
        for (ViewManager manager : js.instanceManager.getOrCreateViewManagers(js.context)) {
            if (manager.getName().equals("RCTImageView")) {
                imageManager = manager;
            }
        }
        assertTrue(imageManager instanceof MyReactImageManager);
        assertSame(activity, js.context.getCurrentActivity());
        // The analytics channel is read from the activity's configuration.
        assertEquals("official", com.umeng.analytics.AnalyticsConfig.getChannel(activity));
    }
}
