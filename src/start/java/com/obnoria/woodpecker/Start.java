/*
 * Drives the app from a script. After starting the activity and the JS side, it reads the calls
 * file line by line and skips blank and # lines. It substitutes the current server address, runs
 * the line through step() and then settles for 300 ms. Ordinary lines call a native module method
 * through JsSide. @ lines act as the IM server, the lifecycle, the user, a brand's push service, a
 * local HTTP server or an image request. After each main-looper task, report() prints only what is
 * new since its last print, using the counters and maps held in the fields. The output therefore
 * reads as a log of effects under each line.
 */
package com.obnoria.woodpecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;
import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.obnoria.woodpecker.receiver.AppPushMessageService;
import com.obnoria.woodpecker.receiver.HwPushMessageReceiver;
import com.obnoria.woodpecker.receiver.MeizuPushMessageReceiver;
import com.obnoria.woodpecker.receiver.MiPushMessageReceiver;
import com.obnoria.woodpecker.receiver.PushMessageService;
import com.obnoria.woodpecker.receiver.VIVOPushMessageReceiverImpl;
import com.obnoria.woodpecker.upgrade.DownloadService;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventType;
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The start: runs the app under Robolectric (MainApplication from the manifest, MainActivity as
 * the current activity) and plays the JS side with the calls file named by -Dcalls. Each line is
 * "Module.method args" (string args as JSON text or words) or an "@" line in which the server,
 * the user or the system acts; see README.md. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    JsSide js;
    TIMMessage lastMessage;
    String server = "";
    /**
     * The first three count how many received lines, broadcasts and toasts report() has already
     * printed. serviceIds supplies increasing start ids to DownloadService.
     */
    int receivedShown, broadcastsShown, toastsShown, serviceIds;
    boolean wakeLockHeld;
    /**
     * The last printed state of each dialog: its text list while showing, or "closed" once closed.
     * A change prints one line.
     */
    final Map<Dialog, String> dialogsShown = new HashMap<>();
    ShadowActivity.PermissionsRequest lastRequest;
    /**
     * The last printed text for each notification id, so a notification prints again only when it
     * is new or has changed.
     */
    final Map<Integer, String> notificationsShown = new HashMap<>();

    @Test
    public void run() throws Exception {
        app = MainApplication.instance;
        // With activity checking on, startActivity for an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device. Launchers that try one component after
        // another therefore see the failure, and @install can add a component that resolves.
        shadowOf(app).checkActivities(true);
        // A device has an android id, and Android answers a Settings.System read of it from Secure; Robolectric does not.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1e8a9b3d4c70");
        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has run before the JS side is built.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // It is built after the activity, so the React context resumes with it as the current
        // activity.
        js = new JsSide(activity);
        System.out.println("app started: " + app.getClass().getSimpleName() + ", activity " + activity.getClass().getSimpleName());
        // The -Dcalls property must name a readable file; without it Paths.get receives null and
        // the run fails before the first line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Substitution happens as each line is read, so only lines after an @serve get its
            // address.
            line = line.replace("${server}", server);
            System.out.println("> " + line);
            try {
                step(line);
            } catch (Exception e) {
                // Reflective calls wrap the module's exception, so the cause is printed, and a
                // failing line never stops the run.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("  error: " + cause);
            }
            // Work due within 300 ms of a line prints under that line.
            settle(300);
        }
        System.out.flush();
    }

    void step(String line) throws Exception {
        List<String> words = split(line);
        // The first word is removed, so words holds only the arguments.
        String command = words.remove(0);
        if (!command.startsWith("@")) {
            // Text before the first dot is the module and the rest is the method, e.g. Mod.doIt
            // gives module Mod and method doIt. A command with no dot throws
            // StringIndexOutOfBoundsException, which run() prints.
            int dot = command.indexOf('.');
            // The arguments stay strings here; JsSide converts words to the parameter types.
            js.call(command.substring(0, dot), command.substring(dot + 1), words.toArray());
            return;
        }
        switch (command) {
            case "@message": {
                // @message C2C|GROUP PEER SENDER DATA DESC EXT: another user's message, as the server pushes it.
                TIMCustomElem elem = new TIMCustomElem();
                // DATA and EXT are sent as bytes in the platform's default charset; DESC stays
                // text.
                elem.setData(words.get(3).getBytes());
                elem.setDesc(words.get(4));
                elem.setExt(words.get(5).getBytes());
                lastMessage = new TIMMessage();
                lastMessage.addElement(elem);
                // Any first word other than GROUP means a one-to-one conversation.
                TIMConversationType type = words.get(0).equals("GROUP") ? TIMConversationType.Group : TIMConversationType.C2C;
                TIMManager.getInstance().receiveMessage(type, words.get(1), words.get(2), lastMessage);
                break;
            }
            case "@forceOffline":
                TIMManager.getInstance().forceOffline();
                break;
            case "@sigExpired":
                TIMManager.getInstance().expireUserSig();
                break;
            case "@revoke":
                TIMManager.getInstance().revokeMessage(lastMessage);
                break;
            case "@rejectLogin":
                TIMManager.getInstance().rejectNextLogin(Integer.parseInt(words.get(0)), words.get(1));
                break;
            case "@pause":
                // After the pause, main-looper tasks due within the next 600 ms run, so work
                // posted on pause shows under this line.
                controller.pause();
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                break;
            case "@resume":
                controller.resume();
                break;
            case "@grant":
            case "@deny": {
                // The user answers the last system permission request.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // PERMISSION_GRANTED is 0, so the new array already answers "granted" for every
                // permission, and a deny overwrites it. With no earlier request, request is null
                // and the line fails.
                int[] results = new int[request.requestedPermissions.length];
                if (command.equals("@grant")) {
                    // Granting also updates the app's permission state, so later self-checks pass.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    // After a denial Android shows a rationale for the next request.
                    for (String permission : request.requestedPermissions) {
                        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                    }
                }
                // As the system's answer does, so that the activity can request again.
                ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                // The answer goes through the activity's override, so PermissionDialog sees it as
                // it would after a real prompt.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "@result":
                // Acts as an activity returning a result: the request code and result code come
                // from the line, with no data intent.
                activity.onActivityResult(Integer.parseInt(words.get(0)), Integer.parseInt(words.get(1)), null);
                break;
            case "@click":
                click(words.get(0));
                break;
            case "@alert": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Any word other than "positive" presses the negative button. The latest dialog
                // must be an androidx AlertDialog, or the cast fails.
                int which = words.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
                break;
            }
            case "@tap": {
                List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // Sends the content intent of the newest posted notification, as a tap would; with
                // nothing posted, get(-1) throws.
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            }
            case "@install": {
                // @install PKG/CLS [ACTION [SCHEME]]: another app on the device.
                ComponentName component = ComponentName.unflattenFromString(words.get(0));
                // With no action word, the component becomes a launcher entry (MAIN, LAUNCHER);
                // with one, it becomes a browsable handler. For example, "@install p/p.C
                // android.intent.action.VIEW https" answers VIEW intents for https links, and a
                // fourth word adds a MIME type.
                IntentFilter filter = new IntentFilter(words.size() > 1 ? words.get(1) : Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addCategory(words.size() > 1 ? Intent.CATEGORY_BROWSABLE : Intent.CATEGORY_LAUNCHER);
                if (words.size() > 2) {
                    filter.addDataScheme(words.get(2));
                }
                if (words.size() > 3) {
                    filter.addDataType(words.get(3));
                }
                // The activity is added only if absent, so repeating @install for the same
                // component adds another filter to it.
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
                break;
            }
            case "@brand":
                // Both fields get the same word, so code reading either one sees the new brand on
                // every later line.
                ReflectionHelpers.setStaticField(Build.class, "BRAND", words.get(0));
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", words.get(0));
                break;
            case "@token":
                token(words.get(0), words.get(1));
                break;
            case "@push":
                push(words.get(0), words.get(1));
                break;
            case "@serve":
                serve(Paths.get(words.get(0)));
                break;
            case "@wait":
                settle(Integer.parseInt(words.get(0)));
                break;
            case "@image": {
                // An image request from React with headers, through Fresco's pipeline.
                // JavaOnlyMap.from(map) passes the map as one vararg to the key/value constructor, so it cannot be used.
                JavaOnlyMap headers = new JavaOnlyMap();
                if (words.size() > 1) {
                    // Each header value is turned into a string, so numbers in the JSON become
                    // text headers.
                    com.alibaba.fastjson.JSON.parseObject(words.get(1)).forEach((key, value) -> headers.putString(key, String.valueOf(value)));
                }
                ReactNetworkImageRequest request = ReactNetworkImageRequest.fromBuilderWithHeaders(
                        ImageRequestBuilder.newBuilderWithSource(android.net.Uri.parse(words.get(0))), headers);
                ((com.facebook.datasource.DataSource) Fresco.getImagePipeline().fetchEncodedImage(request, null)).subscribe(new com.facebook.datasource.BaseDataSubscriber<Object>() {
                    @Override
                    protected void onNewResultImpl(com.facebook.datasource.DataSource source) {
                        js.record("image loaded " + words.get(0));
                    }

                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource source) {
                        js.record("image failed " + source.getFailureCause());
                    }
                }, Runnable::run);
                break;
            }
            case "@qiyuImage":
                // The words are the URL, then the width and height passed to the loader; the
                // result is recorded with the bitmap's size.
                Unicorn.imageLoader.loadImage(words.get(0), Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), new ImageLoaderListener() {
                    @Override
                    public void onLoadComplete(android.graphics.Bitmap bitmap) {
                        js.record("qiyu image " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    }

                    @Override
                    public void onLoadFailed(Throwable e) {
                        js.record("qiyu image failed " + e);
                    }
                });
                break;
            case "@qiyu":
                qiyu(words);
                break;
            default:
                // An unknown @ command makes the line an error, which run() prints.
                throw new IllegalArgumentException("unknown line " + command);
        }
    }

    void qiyu(List<String> words) {
        // The customer-service SDK fires an event at the handler its factory gives.
        Object event;
        int type;
        // requestStaff and staffResult pick their own types. Any other first word means a session
        // end whose event is the second word itself.
        if (words.get(0).equals("requestStaff")) {
            type = UnicornEventType.REQUEST_STAFF;
            event = new RequestStaffEntry();
        } else if (words.get(0).equals("staffResult")) {
            type = UnicornEventType.CONNECTION_STAFF_RESULT;
            ConnectionStaffResultEntry entry = new ConnectionStaffResultEntry();
            // staffResult needs a second word, the numeric result code.
            entry.setCode(Integer.parseInt(words.get(1)));
            event = entry;
        } else {
            type = UnicornEventType.SESSION_END;
            event = words.get(1);
        }
        // Counting the log lines first means only the lines this event logs under the
        // QiyuSdkModule tag are recorded.
        int logged = ShadowLog.getLogsForTag("QiyuSdkModule").size();
        // The handler comes from the factory installed in the SDK options, so the event reaches
        // the same class the SDK would choose.
        Unicorn.options.sdkEvents.eventProcessFactory.eventOf(type).onEvent(event, activity, new EventCallback() {
            @Override
            public void onInterceptEvent() {
                js.record("qiyu event intercepted");
            }

            @Override
            public void onNotPorcessEvent() {
                js.record("qiyu event not processed");
            }
        });
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QiyuSdkModule");
        for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
            js.record("log: " + item.msg);
        }
        // Records the screen-off flag and whether the activity is finishing, so any effect of the
        // event on them shows in the output.
        js.record("screenOffFlag " + MainApplication.screenOffFlag + ", activity finishing " + activity.isFinishing());
    }

    void token(String brand, String token) {
        // The brand's push service hands the app its token.
        if (brand.equals("xiaomi")) {
            // A register command with result code 0 and the token as its only argument.
            MiPushCommandMessage message = new MiPushCommandMessage();
            message.setCommand("register");
            message.setResultCode(0);
            message.setCommandArguments(Collections.singletonList(token));
            new MiPushMessageReceiver().onReceiveRegisterResult(app, message);
        } else if (brand.equals("huawei")) {
            new HwPushMessageReceiver().onToken(app, token, new Bundle());
        } else if (brand.equals("meizu")) {
            RegisterStatus status = new RegisterStatus();
            status.setPushId(token);
            new MeizuPushMessageReceiver().onRegisterStatus(app, status);
        } else {
            // Any brand word other than the three above goes to this receiver.
            new VIVOPushMessageReceiverImpl().onReceiveRegId(app, token);
        }
        // Shows what the receiver passed on to the IM manager: null if no token was set, otherwise
        // its bussid and token.
        TIMOfflinePushToken uploaded = TIMManager.getInstance().offlinePushToken;
        js.record("IM offline push token " + (uploaded == null ? null : uploaded.bussid + " " + uploaded.token));
    }

    void push(String brand, String content) {
        // The brand's push service delivers a message: pass-through, arrival and click (HeyTap: app and data
        // messages to both services); what the receivers log is printed.
        int logged = ShadowLog.getLogs().size();
        if (brand.equals("xiaomi")) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(content);
            message.setExtra(Collections.singletonMap("ext", content));
            MiPushMessageReceiver receiver = new MiPushMessageReceiver();
            receiver.onReceivePassThroughMessage(app, message);
            receiver.onNotificationMessageArrived(app, message);
            receiver.onNotificationMessageClicked(app, message);
        } else if (brand.equals("huawei")) {
            // This brand gets only a pass-through message, carrying the content as bytes.
            new HwPushMessageReceiver().onPushMsg(app, content.getBytes(), new Bundle());
        } else if (brand.equals("meizu")) {
            MzPushMessage message = new MzPushMessage();
            message.setContent(content);
            message.setSelfDefineContentString(content);
            new MeizuPushMessageReceiver().onNotificationArrived(app, message);
            new MeizuPushMessageReceiver().onNotificationClicked(app, message);
        } else if (brand.equals("vivo")) {
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.setContent(content);
            new VIVOPushMessageReceiverImpl().onNotificationMessageClicked(app, message);
        } else {
            AppMessage message = new AppMessage();
            message.setContent(content);
            SptDataMessage data = new SptDataMessage();
            data.setContent(content);
            // For any brand word not matched above, both services get the app message and the data
            // message: four deliveries in all.
            for (PushService service : new PushService[]{new AppPushMessageService(), new PushMessageService()}) {
                service.processMessage(app, message);
                service.processMessage(app, data);
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
            js.record("log " + item.tag + ": " + item.msg);
        }
    }

    void click(String name) {
        // The name is looked up as an id resource of the app.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Newest dialog first, so when several shown dialogs contain the id, the topmost one is
        // clicked.
        Collections.reverse(shown);
        for (Dialog dialog : shown) {
            // Dialogs without a window are skipped.
            View view = dialog.getWindow() == null ? null : dialog.getWindow().getDecorView().findViewById(id);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        // No shown dialog holds the view, so the line becomes an error for run() to print.
        throw new IllegalArgumentException("no view " + name);
    }

    void serve(Path root) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to form the server
        // address.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            js.record("server got " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().entrySet());
            // The URI path without its leading slash is resolved under the root, e.g. /img/a.png
            // serves root/img/a.png.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing file or a directory gets 404 with length -1, meaning no body. An empty
            // file also gets 404, since only a non-empty body counts as found.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // A later @serve replaces the address used for ${server}.
        server = "http://127.0.0.1:" + http.getAddress().getPort();
        System.out.println("  serving " + root + " at " + server);
    }

    /** Lets the main looper and background threads run for a while, then prints what happened. */
    void settle(int millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // This is a do-while, so even @wait 0 makes one pass.
        do {
            // One task at a time, so that what a task shows and the next one takes back is seen.
            while (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
                report();
            }
            // The pause lets background threads, such as the HTTP server or image loads, deliver
            // their results.
            Thread.sleep(10);
            Intent service;
            // Every started service is printed. Only DownloadService is actually created and given
            // a start command, with start ids 1, 2, 3 in order.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("  service started: " + service.getComponent().getShortClassName() + " " + service.getExtras());
                if (service.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    Robolectric.buildService(DownloadService.class, service).create().startCommand(0, ++serviceIds);
                }
            }
        } while (System.currentTimeMillis() < end);
        // A last report catches what background threads recorded after the final task.
        report();
    }

    void report() {
        // Each kind of output has its own marker, so each item prints once: list indexes for
        // received lines, broadcasts and toasts, identity for the permission request, maps for
        // dialogs and notifications, and a flag for the wake lock.
        while (receivedShown < js.received.size()) {
            System.out.println("  " + js.received.get(receivedShown++));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // Started activities are taken off the shadow's queue, so each prints once.
            System.out.println("  activity started: " + started + (started.getData() == null ? "" : " " + started.getData()) + " " + (started.getExtras() == null ? "" : started.getExtras()));
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != lastRequest) {
            lastRequest = request;
            System.out.println("  permissions requested (" + request.requestCode + "): " + Arrays.toString(request.requestedPermissions));
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        while (broadcastsShown < broadcasts.size()) {
            Intent broadcast = broadcasts.get(broadcastsShown++);
            System.out.println("  broadcast: " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        while (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown++;
            // Only the latest toast's text can be read, so two toasts shown between reports both
            // print the later text.
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            // put returns the previous state: null prints "shown", a new text list prints "now",
            // and a switch to closed prints "closed".
            String before = dialogsShown.put(dialog, dialog.isShowing() ? texts.toString() : "closed");
            if (!dialogsShown.get(dialog).equals(before)) {
                System.out.println("  dialog " + (before == null ? "shown: " + texts : dialog.isShowing() ? "now: " + texts : "closed"));
            }
        }
        // Only the most recently created wake lock is tracked; a change in its held state prints
        // "held" or "released".
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        if (wakeLock != null && wakeLock.isHeld() != wakeLockHeld) {
            wakeLockHeld = wakeLock.isHeld();
            System.out.println("  wake lock " + (wakeLockHeld ? "held" : "released"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            String text = extras.get(Notification.EXTRA_TITLE) + " / " + extras.get(Notification.EXTRA_TEXT)
                    + " on channel " + posted.getNotification().getChannelId();
            // A notification prints when its id is new or its title, text or channel has changed;
            // a cancelled one is simply no longer listed.
            if (!text.equals(notificationsShown.put(posted.getId(), text))) {
                System.out.println("  notification " + posted.getId() + ": " + text);
            }
        }
    }

    static void texts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Icon-font glyphs (private use) print as their code.
            texts.add(((TextView) view).getText().chars().mapToObj(c -> c >= 0xe000 && c <= 0xf8ff ? String.format("\\u%04x", c) : String.valueOf((char) c))
                    .collect(Collectors.joining()) + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof android.widget.ImageView) {
            // An image has no text, so a marker shows where it is.
            texts.add("[image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Words, with a JSON object or array kept whole and a quoted string unquoted. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
                continue;
            }
            int start = i;
            // depth counts open braces and brackets outside quotes, so spaces inside JSON do not
            // end the word.
            int depth = 0;
            boolean quoted = false;
            for (; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == '\\') {
                        // Inside quotes, a backslash skips the next character, so an escaped quote
                        // does not close the string.
                        i++;
                    } else if (c == '"') {
                        quoted = false;
                    }
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                } else if (c == ' ' && depth == 0) {
                    break;
                }
            }
            String word = line.substring(start, i);
            // A word that starts with a quote is parsed as a JSON string. For example, Mod.say
            // {"a": [1, 2]} "hi there" gives Mod.say, {"a": [1, 2]} and hi there.
            words.add(word.startsWith("\"") ? com.alibaba.fastjson.JSON.parseObject(word, String.class) : word);
        }
        return words;
    }
}
