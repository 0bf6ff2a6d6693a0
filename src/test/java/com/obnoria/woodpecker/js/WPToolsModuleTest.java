/*
 * Exercises WPToolsModule's JS-facing methods: app and device info, user agent, notification
 * state, the screen wake lock, the settings and market fallbacks, and the upgrade flow through
 * DownloadService to the package installer. setUp serves a fixed 4096-byte payload at /app.apk
 * from a local server, builds MainActivity and a JsSide, and clears FileProvider's cache. call
 * parses the JSON of the last callback JS received. install registers activities with intent
 * filters, so intent resolution has something to find. upgrade runs the download service one
 * main-thread task at a time and records every active notification after each task.
 */
package com.obnoria.woodpecker.js;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.upgrade.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WPToolsModuleTest {
    /**
     * The two storage permissions, always granted or requested together.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Filled from seed 7, so the bytes are the same on every run and can be compared byte for byte
     * with the downloaded file.
     */
    final byte[] apk = new byte[4096];
    /**
     * Collected while the upgrade runs, because the final state has no active notifications left
     * to inspect.
     */
    final List<Notification> posted = new ArrayList<>();
    Application app;
    MainActivity activity;
    JsSide js;
    HttpServer server;
    String url;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsSide(activity);
        // FileProvider keeps an authority's roots for the process; each test has its own data dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    JSONObject call(String method) throws Exception {
        js.call("WPToolsModule", method);
        shadowOf(getMainLooper()).idle();
        // Strips the "callback 1 " prefix, so the last message must be callback 1 with a JSON
        // payload.
        return JSON.parseObject(js.received.get(js.received.size() - 1).substring("callback 1 ".length()));
    }

    void install(String component, String action, String scheme, String... categories) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The component is given in "package/.Class" form.
        ComponentName name = ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** Storage granted; the service runs to its end, one main-thread task at a time. */
    DownloadService upgrade(String file) throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        js.call("WPToolsModule", "upgrade", url + file, "1.2.0");
        // Builds the service from the intent the module started, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The thread is null when no download is needed; otherwise join waits for the file to
        // finish downloading.
        if (service.downloadThread != null) {
            service.downloadThread.join();
        }
        // Runs one task at a time and samples notifications after each, because later tasks remove
        // them and the progress ones would otherwise never be seen.
        while (!shadowOf(getMainLooper()).isIdle()) {
            shadowOf(getMainLooper()).runOneTask();
            for (StatusBarNotification active : notifications.getActiveNotifications()) {
                posted.add(active.getNotification());
            }
        }
        return service;
    }

    void assertInstallerStarted() throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file name adds the version with its dots made underscores: "1.2.0" becomes
        // update_woodpecker1_2_0.apk, served through the updateFileProvider authority.
        assertEquals("content://com.obnoria.woodpecker.updateFileProvider/update_internal/update_woodpecker1_2_0.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file in the files directory must match the served payload exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "update_woodpecker1_2_0.apk").toPath()));
    }

    @Test
    public void versionUserAgentMobileInfoNotificationStateAndWakeLock() throws Exception {
        JSONObject build = call("getBuildNumber");
        assertEquals(1, build.getIntValue("buildNumber"));
        assertEquals("1.0.0", build.getString("versionName"));
        assertEquals("1.0.0", call("getVersionName").getString("versionName"));

        js.call("WPToolsModule", "getWebViewUserAgent");
        // Answered through a promise resolve, not a callback.
        assertEquals("resolve " + WebSettings.getDefaultUserAgent(app), js.received.get(js.received.size() - 1));

        // Android answers a Settings.System read of the moved android id from Secure; Robolectric does not.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1e8a9b3d4c70");
        JSONObject info = call("getMobileInfo");
        assertEquals(Build.VERSION.RELEASE, info.getString("platform_version"));
        assertEquals(Build.ID, info.getString("registration_id"));
        assertEquals("5f2c1e8a9b3d4c70", info.getString("deviceId"));
        assertEquals(Build.MODEL, info.getString("mobile_model"));
        // The platform field is the fixed value 2.
        assertEquals(2, info.getIntValue("platform"));
        assertEquals(Build.VERSION.SDK_INT, info.getIntValue("sdk"));

        assertTrue(call("isNotificationEnable").getBooleanValue("isEnable"));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(call("isNotificationEnable").getBooleanValue("isEnable"));

        WPToolsModule module = (WPToolsModule) js.registry.getModule("WPToolsModule");
        js.call("WPToolsModule", "keepScreenOn");
        assertTrue(module.wakeLock.isHeld());
        js.call("WPToolsModule", "clearScreenOn");
        // A second clear on a lock already released does not throw, and the lock stays not held.
        js.call("WPToolsModule", "clearScreenOn");
        assertFalse(module.wakeLock.isHeld());
    }

    @Test
    public void requestPermissionAndGotoMarketFallBackAsTheDeviceAllows() throws Exception {
        js.call("WPToolsModule", "requestPermission");
        Intent settings = shadowOf(app).getNextStartedActivity();
        // With no special settings app installed, the app's own notification settings page opens.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        install("com.iqoo.secure/.MainActivity", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        js.call("WPToolsModule", "requestPermission");
        // Once that launcher activity exists, it is opened instead of the settings page.
        assertEquals("com.iqoo.secure", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // gotoMarket: the web page, the store app, any market handler, as the device has them.
        shadowOf(app).checkActivities(true);
        // A browser able to open http links is present, so the store's web page is opened.
        install("com.android.browser/.BrowserActivity", Intent.ACTION_VIEW, "http", Intent.CATEGORY_DEFAULT, Intent.CATEGORY_BROWSABLE);
        js.call("WPToolsModule", "gotoMarket");
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.obnoria.woodpecker", shadowOf(app).getNextStartedActivity().getDataString());

        // The store's activity takes market links only when named.
        install("com.tencent.android.qqdownloader/com.tencent.pangu.link.LinkProxyActivity", Intent.ACTION_VIEW, "market");
        js.call("WPToolsModule", "gotoMarket");
        assertEquals("com.tencent.pangu.link.LinkProxyActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        install("com.example.market/.Details", Intent.ACTION_VIEW, "market", Intent.CATEGORY_DEFAULT);
        js.call("WPToolsModule", "gotoMarket");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertNull(market.getComponent());
        // A generic market handler with the default category gets an implicit intent that names no
        // component.
        assertEquals("market://details?id=com.obnoria.woodpecker", market.getDataString());
    }

    @Test
    public void upgradeWithStorageDownloadsWithProgressAndStartsTheInstaller() throws Exception {
        upgrade("/app.apk");
        String events = js.received.toString().replace("event LOAD_PROGRESS ", "");
        // The progress runs 0, then values ending in 0 or 5, then 100 and finally 1000, e.g. "[0,
        // 5, 10, 100, 1000]".
        assertTrue(events, events.matches("\\[0, (\\d*[05], )*100, 1000]"));
        assertNotNull(notifications.getNotificationChannel("woodpecker"));
        assertEquals("woodpecker", posted.get(0).getChannelId());
        // The last notification posted shows 100%.
        assertEquals("正在下载 100%", posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TEXT));
        // The progress notification is removed once the download ends.
        assertEquals(0, notifications.getActiveNotifications().length);
        assertInstallerStarted();
    }

    @Test
    public void upgradeWithoutStorageAsksWith703AndDownloadsOnceGranted() throws Exception {
        js.call("WPToolsModule", "upgrade", url + "/app.apk", "1.2.0");
        shadowOf(getMainLooper()).idle();
        // Without storage permission, no service starts and an alert is shown instead.
        assertNull(shadowOf(app).getNextStartedService());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the alert requests both storage permissions with code 703.
        assertEquals(703, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Both results are 0 (granted), so the service is started with the URL and version as
        // extras.
        activity.onRequestPermissionsResult(703, STORAGE, new int[]{0, 0});
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(url + "/app.apk", started.getStringExtra("url"));
        assertEquals("1.2.0", started.getStringExtra("new_code"));
    }

    @Test
    public void failedDownloadSendsMinusOne() throws Exception {
        upgrade("/missing.apk");
        // The 404 yields a single -1 progress event, and the installer is not started.
        assertEquals("[event LOAD_PROGRESS -1]", js.received.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadedFileNotYetInstalledIsInstalledAtOnce() throws Exception {
        File file = new File(app.getFilesDir(), "update_woodpecker1_2_0.apk");
        Files.write(file.toPath(), apk);
        SharedPreferences preferences = app.getSharedPreferences("woodpecker", Context.MODE_PRIVATE);
        // Marks the file as already downloaded, at this path, so the service can skip the
        // download.
        preferences.edit().putBoolean("isDown", true).putString("saveFileName", file.getPath()).commit();
        // No download thread runs and no progress is sent; the installer starts at once and
        // isInstall is set.
        assertNull(upgrade("/app.apk").downloadThread);
        assertTrue(js.received.isEmpty());
        assertInstallerStarted();
        assertTrue(preferences.getBoolean("isInstall", false));
    }
}
