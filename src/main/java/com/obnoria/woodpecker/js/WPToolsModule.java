/*
 * Bridges JavaScript calls to Android services: app version lookup, the WebView user agent, device
 * identifiers, notification-permission checks, a screen wake lock, opening settings or store
 * pages, and starting an upgrade download once storage permissions allow. The constructor stores
 * the React context in a static field. sendMsgToRN, requestUserPermission, goSetting and upgrade
 * read that field, so a module instance must exist before they run. keepScreenOn and clearScreenOn
 * share the one wake lock the constructor creates. getWebViewUserAgent answers through a Promise
 * rather than callbacks.
 */
package com.obnoria.woodpecker.js;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.upgrade.DownloadService;

import app.common.ActivityLauncher;
import app.permission.dialog.PermissionClickListener;
import app.permission.dialog.PermissionDialog;
import app.calrovel.config.QiyuConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * React Native bridge module exposing device, version, permission and upgrade helpers to JS as
 * "WPToolsModule". Most results go back as JSON strings built from ActivityLauncher.buildResult,
 * with code 0 on success and 1 on failure.
 */
public class WPToolsModule extends ReactContextBaseJavaModule {

    /**
     * getName returns this value, so JS must use exactly this string to reach the module.
     */
    public static final String REACT_NAME = "WPToolsModule";
    public static final String EVENT_NAME = "LOAD_PROGRESS";
    public static final String COMING_PAGE = "COMING_PAGE";
    public static final String FINISH_PERMISSION = "FINISH_PERMISSION";
    public static final String WX_CODE = "wxCode";
    /**
     * Static and overwritten by every new module instance, so sendMsgToRN and the permission
     * methods always use the context of the most recently constructed module.
     */
    public static ReactApplicationContext mContext;
    /**
     * Shared static handle created in the constructor; nothing else in this class reads it.
     */
    public static IWXAPI api;
    /**
     * Created once per instance in the constructor; keepScreenOn acquires it and clearScreenOn
     * releases it.
     */
    public PowerManager.WakeLock wakeLock = null;

    public WPToolsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(MainApplication.appContext, "YOUR_WX_APP_ID", false);

        //申明电源管理
        PowerManager pm = (PowerManager) MainApplication.appContext.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard at full brightness while held. The lock is
        // reference counted by default, so each acquire needs its own release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "woodpecker:woodpeckerTag");
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * Starts from the Wi-Fi manager's MAC and replaces it with the hardware address of an
     * interface named wlan0 when one is found. If the INTERNET permission is missing or no wlan0
     * exists, the Wi-Fi manager value is returned unchanged.
     */
    private String getLocalMac() {

        Context context = MainApplication.appContext;

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        String name = null;

        // Enumerating network interfaces needs network access, so without INTERNET the enumeration
        // is skipped.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                    name = nif.getName();

                    // Only the wlan0 interface is read; if several match, the last one seen wins.
                    if (!name.equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface with no hardware address yields an empty string instead of the
                    // Wi-Fi manager fallback.
                    if (macBytes == null) {
                        macAddress = "";
                    } else {

                        StringBuilder buf = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon; a negative
                            // byte prints as its unsigned value. For bytes 0x02 and 0x1A the
                            // builder holds "02:1A:".
                            buf.append(String.format("%02X:", b));
                        }

                        if (buf.length() > 0) {
                            // Drops the trailing colon, turning "02:1A:" into "02:1A"; the length
                            // check keeps an empty address from failing here.
                            buf.deleteCharAt(buf.length() - 1);
                        }

                        macAddress = buf.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error during enumeration discards even the Wi-Fi manager value and returns
                // an empty string.
                return "";
            }
        }

        return macAddress;
    }

    public static void sendMsgToRN(String eventName, Object eventData) {

        // Emits through the JS device event emitter. This relies on the static context having been
        // set by the constructor.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
    }

    //获取构建号
    @ReactMethod
    public void getBuildNumber(Callback successBack, Callback failBack) {

        Context context = MainApplication.appContext;
        String versionName = null;
        int versionCode = 0;
        try {
            if (null != context) {
                // Reads the legacy integer versionCode. The package info is looked up again on the
                // next line for versionName.
                versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;

                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // The success result is the code-0 base map plus buildNumber and versionName,
                // serialized by fastjson.
                Map data = ActivityLauncher.buildResult(null, 0, null);
                data.put("buildNumber", versionCode);
                data.put("versionName", versionName);

                // When the application context is null, neither callback is invoked and the JS
                // side gets no answer.
                successBack.invoke(JSON.toJSONString(data));

            }
        } catch (PackageManager.NameNotFoundException e) {

            // Only a failed lookup of this app's own package reaches the fail callback, with the
            // exception message as the error text.
            failBack.invoke(JSON.toJSONString(ActivityLauncher.buildResult(null,
                    1, e.getMessage())));

        }
    }

    //获取版本名
    @ReactMethod
    public void getVersionName(Callback successBack, Callback failBack) {

        Context context = MainApplication.appContext;
        String versionName = null;

        try {
            if (null != context) {
                // As in getBuildNumber, a null context leaves both callbacks uninvoked.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                Map data = ActivityLauncher.buildResult(null, 0, null);
                data.put("versionName", versionName);

                successBack.invoke(JSON.toJSONString(data));

            }
        } catch (PackageManager.NameNotFoundException e) {

            failBack.invoke(JSON.toJSONString(ActivityLauncher.buildResult(null,
                    1, e.getMessage())));

        }
    }

    //获取WebView的user agent
    @ReactMethod
    public void getWebViewUserAgent(final Promise promise) {
        // From API 17 the default user agent can be read statically, without creating a WebView or
        // switching threads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            promise.resolve(WebSettings.getDefaultUserAgent(getReactApplicationContext()));
            return;
        }

        // On older versions a WebView must be created on the UI thread, so the promise is resolved
        // from that thread later.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(getReactApplicationContext());
                WebSettings webSettings = webView.getSettings();
                String ua = webSettings.getUserAgentString();
                promise.resolve(ua);
            }
        });
    }

    @ReactMethod
    public void getMobileInfo(Callback successBack) {

        Context context = MainApplication.appContext;

        // Returns a single JSON object and has no failure callback, so an exception here is not
        // reported to JS.
        Map data = ActivityLauncher.buildResult(null, 0, null);

        data.put("platform_version", android.os.Build.VERSION.RELEASE);
        // String platform_version, registration_id, deviceId, mobile_model, macAddress, platform
        data.put("registration_id", android.os.Build.ID);

        data.put("deviceId", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        data.put("mobile_model", Build.MODEL);

        // The MAC lookup can return null, an empty string or a colon-separated hex address,
        // depending on the path getLocalMac takes.
        data.put("macAddress", getLocalMac());

        // A fixed platform code of 2 is sent on every call.
        data.put("platform", 2);

        data.put("sdk", Build.VERSION.SDK_INT);

        successBack.invoke(JSON.toJSONString(data));

    }

    //通知权限是否开启
    @ReactMethod
    public void isNotificationEnable(Callback successCB, Callback failCB) {

        final Context mContext = MainApplication.appContext;

        boolean result = true;
        // On API 19 to 23 there is no public query for this, so the hidden checkOpNoThrow method
        // and OP_POST_NOTIFICATION constant are reached by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Notifications count as enabled only when the app-op mode equals MODE_ALLOWED;
                // any other mode gives false.
                result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

                Map data = ActivityLauncher.buildResult(null, 0, null);
                data.put("isEnable", result);
                successCB.invoke(JSON.toJSONString(data));

            } catch (Exception e) {

                // Any reflection failure reports code 1 with the exception message instead of
                // guessing a value.
                failCB.invoke(JSON.toJSONString(ActivityLauncher.buildResult(null,
                        1, e.getMessage())));
            }

        } else {
            // From API 24 the answer comes from NotificationManagerCompat.areNotificationsEnabled. Below
            // API 19 notifications are always reported as enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
                int apiVersion = Build.VERSION.SDK_INT;
                if (apiVersion >= Build.VERSION_CODES.N) {
                    result = notification.areNotificationsEnabled();
                } else if (apiVersion >= Build.VERSION_CODES.KITKAT) {
                    // 低版本通过反射检查通知权限
                    AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                    ApplicationInfo appInfo = mContext.getApplicationInfo();
                    String pkg = mContext.getApplicationContext().getPackageName();
                    int uid = appInfo.uid;
                    try {
                        Class<?> opsClass = Class.forName(AppOpsManager.class.getName());
                        Method checkMethod = opsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                                String.class);
                        int value = (int) opsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                        result = ((Integer) checkMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                    } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                            | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                        result = true;
                    }
                } else {
                    result = true;
                }

                Map data = ActivityLauncher.buildResult(null, 0, null);
                data.put("isEnable", result);
                successCB.invoke(JSON.toJSONString(data));

            } else {

                Map data = ActivityLauncher.buildResult(null, 0, null);
                data.put("isEnable", true);
                successCB.invoke(JSON.toJSONString(data));
            }
        }

    }

    @ReactMethod
    public void keepScreenOn() {

        // Each call adds one hold on the lock, so two calls need two clearScreenOn calls before
        // the screen may sleep.
        wakeLock.acquire();
    }

    @ReactMethod
    public void clearScreenOn() {
        // Releasing a lock that is not held throws, so the exception is swallowed to make extra
        // calls harmless.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                // ignored
            }
        }
    }

    @ReactMethod
    public void requestPermission() {
        Context mContext = MainApplication.appContext;
        // Opens the first installed security-center app among two vendor packages. Only when
        // neither is installed does it fall back to the system settings screens below.
        Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (mIntent != null) {
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        } else {

            mIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (mIntent != null) {
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
            } else {

                mIntent = new Intent();
                int apiVersion = android.os.Build.VERSION.SDK_INT;
                if (apiVersion >= Build.VERSION_CODES.O) {  //8.0以上手机

                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 26 and up take the package through the official EXTRA_APP_PACKAGE extra.
                    mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                } else if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上手机

                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // API 21 to 25 read the package name and uid from plain app_package and
                    // app_uid extras instead.
                    mIntent.putExtra("app_package", mContext.getPackageName());
                    mIntent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                } else {

                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Below API 21 there is no notification settings screen, so the app details
                    // page is opened.
                    mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    mIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                }

                mContext.startActivity(mIntent);
            }
        }
    }

    //请求动态权限
    @ReactMethod
    public void requestUserPermission() {

        // Runtime permissions only exist from API 23, so earlier versions do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Passes false where goSetting passes true; the two methods differ only in this flag.
            PermissionDialog.checkPermissions(mContext.getCurrentActivity(), false);
        }
    }

    @ReactMethod
    public void gotoMarket() {

        Uri uri;
        Context context = MainApplication.appContext;

        // Tries three targets in turn: any app handling the market URI, then that URI sent
        // explicitly to one store app's link activity, then a web page. If the last one also
        // fails, its exception propagates to the bridge.
        try {

            uri = Uri.parse("market://details?id=" + "com.obnoria.woodpecker");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            try {

                uri = Uri.parse("market://details?id=" + "com.obnoria.woodpecker");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {

                e1.printStackTrace();
                uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.obnoria.woodpecker");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            }
        }
    }

    //跳转权限设置中心
    @ReactMethod
    public void goSetting() {

        // Uses the current Activity of the static context, the same way requestUserPermission
        // does.
        PermissionDialog.checkPermissions(mContext.getCurrentActivity(), true);
    }

    @ReactMethod
    public void upgrade(String url, String newCode) {

        final Activity activity = mContext.getCurrentActivity();

        //更新配置
        QiyuConfig.appKey = url;
        // The download URL and new version code are kept in the static QiyuConfig fields, and the
        // service extras are then read back from those fields.
        QiyuConfig.appSecret = newCode;

        // The list fetched with the true flag is the one that gets the explanatory dialog instead
        // of a system prompt.
        //获取没有得到的权限
        ArrayList<String> denied = PermissionDialog.getDeniedPermissions(activity, PermissionDialog.storagePermissions, false);
        //获取被拒绝一次的权限
        ArrayList<String> neverAsked = PermissionDialog.getDeniedPermissions(activity, PermissionDialog.storagePermissions, true);

        //获得被拒绝的权限
        if (denied.size() > 0 || neverAsked.size() > 0) {

        } else {

            // Without a missing permission the download starts now; otherwise the 703 result
            // starts it once granted.
            Intent intent = new Intent(MainApplication.appContext, DownloadService.class);
            intent.putExtra("url", QiyuConfig.appKey);
            intent.putExtra("new_code", QiyuConfig.appSecret);

            activity.startService(intent);
        }

        // When both lists are non-empty, the system prompt for denied wins and the explanatory
        // dialog is not shown on this call.
        if (denied.size() > 0) {

            // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), 703);
        } else if (neverAsked.size() > 0) {

            //提示框，说明需要存储权限
            PermissionDialog.showPermissionDialog(activity, "下载更新安装包，需要打开存储权限",
                    new PermissionClickListener(activity, neverAsked, 703));
        }
    }

}
