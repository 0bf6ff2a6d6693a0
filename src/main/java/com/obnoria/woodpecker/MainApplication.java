/*
 * Starts the app process. It stores itself and its context in static fields and loads native
 * libraries. It pre-initialises analytics with the build's channel, then installs the crash
 * handler, the foreground tracker and the IM manager. Last it starts a five-minute countdown that
 * drives screenOffFlag. The React Native host it exposes supplies the module packages JS can call.
 * Vendor push registration, offline-push settings and notification clearing are public methods
 * that onCreate does not call. The static flags are public process-wide state.
 */
package com.obnoria.woodpecker;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.utils.IMFunc;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.PushClient;
import com.obnoria.woodpecker.frescoCopy.MyFrescoModule;
import com.obnoria.woodpecker.frescoCopy.MyReactImageManager;

import app.bridge.im.ImManager;
import app.bridge.pkg.RnPackage;
import app.calrovel.bridge.QiyuReactPackage;
import app.push.BadgeHelper;
import app.push.CrashHandler;
import app.push.ForegroundTracker;
import app.push.PushNotifier;
import base.push.xiaomi.XiaomiPushHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    // Placeholders: the real values come from the IM, customer-service and push consoles.
    public static final int IM_SDK_APP_ID = 1400000000;
    public static final String QIYU_APP_KEY = "YOUR_QIYU_APP_KEY";
    public static final String QIYU_APP_SECRET = "YOUR_QIYU_APP_SECRET";
    public static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * 5 * 60 * 1000 = 300000 ms, so the countdown below runs for five minutes before screenOffFlag
     * turns true.
     */
    public static final long SCREEN_OFF_MILLIS = 5 * 60 * 1000;

    public static MainApplication instance;
    public static Context appContext;
    // JS has mounted and can take pending messages and pushes; other threads wait for it.
    public static volatile boolean pendingFlag = false;
    public static boolean rnReadyFlag = false;
    public static boolean screenOffFlag = false;
    public static CountDownTimer screenOffTimer;
    public static Boolean loginFlag = false;

    /**
     * The host is created as a field initialiser, so it exists before onCreate; React Native
     * reaches it through getReactNativeHost.
     */
    public final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the bundled JS rather than asking a
            // packager server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(
                    new MainReactPackage(),
                    new RnPackage(),
                    new QiyuReactPackage(QIYU_APP_KEY, QIYU_APP_SECRET),
                    // After MainReactPackage, so these replace the stock Fresco module and image manager.
                    new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                            return Collections.singletonList(new MyFrescoModule(reactContext));
                        }

                        @Override
                        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                            return Collections.singletonList(new MyReactImageManager());
                        }
                    });
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public static void setFlag(Boolean flag) {
        loginFlag = flag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are set before anything below, so code run during the later
        // initialisation can read them.
        instance = this;
        appContext = getApplicationContext();
        // SoLoader must be ready before any React Native native library is loaded.
        SoLoader.init(this, false);
        try {
            // The store channel this build is for (ShowDialogTask reads it back from Umeng).
            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            // If the package info cannot be found, the stack trace is printed, preInit is skipped
            // and startup goes on.
            UMConfigure.preInit(this, UMENG_APP_KEY, channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CrashHandler.getInstance().init(this);
        ForegroundTracker.register(this);
        ImManager.init(IM_SDK_APP_ID, this);
        // onTick fires each second and keeps screenOffFlag false. If the timer runs the full
        // 300000 ms, onFinish sets it true. Calling start() again on this timer begins the five
        // minutes anew.
        screenOffTimer = new CountDownTimer(SCREEN_OFF_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                screenOffFlag = false;
            }

            @Override
            public void onFinish() {
                screenOffFlag = true;
            }
        };
        screenOffTimer.start();
    }

    /**
     * Registers with the push service of this device's brand; Huawei asks from MainActivity.
     */
    public void initVendorPush() {
        // These are separate ifs, not else-ifs, so a device matching several brand checks
        // registers with each service, and a device matching none registers with nothing.
        if (IMFunc.isBrandXiaoMi()) {
            XiaomiPushHelper.registerPush(this);
        }
        if (IMFunc.isBrandMeizu()) {
            com.meizu.cloud.pushsdk.PushManager.register(this, MEIZU_APP_ID, MEIZU_APP_KEY);
        }
        if (IMFunc.isBrandVivo()) {
            PushClient.getInstance(this).initialize();
        }
        if (IMFunc.isBrandOppo()) {
            com.heytap.mcssdk.PushManager.getInstance().register(this, OPPO_APP_KEY, OPPO_APP_SECRET);
        }
    }

    /**
     * Turns on offline push in the IM SDK; apart from the enabled flag, the settings keep their
     * defaults.
     */
    public void initTimOfflinePush() {
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

    /**
     * Cancels every notification of this app, sets PushNotifier's counter to 0 and sends a zero
     * badge, so the shade, the counter and the icon agree.
     */
    public void cancelNotificationsAndInit() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        PushNotifier.pushCount = 0;
        BadgeHelper.resetBadge(this);
    }
}
