/*
 * Checks how incoming IM custom messages become system notifications while the app is in the
 * background, and when a locked screen is woken. goToBackground resets the static push count and
 * wake lock, builds MainActivity, pauses it and idles 600 ms of main-looper time. receive hands
 * the IM SDK a custom message whose ext JSON carries IsPush and Kind. text reads the notification
 * with id 1, which every push in these tests replaces.
 */
package app.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;

import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import base.util.ActivityLauncher;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    Application app;
    NotificationManager notifications;
    ActivityController<MainActivity> controller;

    @Before
    public void goToBackground() {
        // Both statics are reset because the tests assert an exact count and a null wake lock.
        PushNotifier.pushCount = 0;
        ActivityLauncher.wakeLock = null;
        // The messages' delivery to JS is ImBridgeTest's; here its waiting threads end at once.
        MainApplication.pendingFlag = true;
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @After
    public void release() {
        MainApplication.pendingFlag = true;
    }

    /** The IM server delivers bob's custom message with this ext. */
    static void receive(boolean isPush, int kind) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData("hi".getBytes());
        // IsPush decides whether a notification is posted; Kind picks the text shown.
        elem.setExt(("{\"IsPush\":" + isPush + ",\"FromName\":\"bob\",\"Title\":\"bob\",\"MsgDesc\":\"hi\",\"Kind\":" + kind + "}").getBytes());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "bob", "bob", message);
    }

    String text() {
        // Throws if no notification with id 1 has been posted.
        return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void backgroundMessageNotifiesByKindWithBadgeAndNothingWhenNotPushOrInForeground() {
        // Kind 0 shows the message data itself; kinds 1 and 2 show fixed labels.
        String[] texts = {"hi", "[图片]", "[语音]"};
        for (int kind = 0; kind < 3; kind++) {
            receive(true, kind);
            Notification notification = shadowOf(notifications).getNotification(1);
            assertEquals("bob", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(texts[kind], text());
            assertEquals("woodpecker_push_id", notification.getChannelId());
        }
        assertNotNull(notifications.getNotificationChannel("woodpecker_push_id"));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The first badge is 1; each later one is reset to 0, then set to the new count.
        List<Integer> badges = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                badges.add(broadcast.getIntExtra("badge_count", -1));
            }
        }
        // Three pushes give 1 for the first, then 0 and 2, then 0 and 3.
        assertEquals(Arrays.asList(1, 0, 2, 0, 3), badges);

        // A message with IsPush false posts nothing and leaves the count at 3.
        receive(false, 0);
        controller.resume();
        receive(true, 0);
        assertEquals(3, PushNotifier.pushCount);
        assertEquals("[语音]", text());
        // Still a single notification, because every push reuses id 1.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void lockedScreenIsWokenAndTheKeyguardIsKept() {
        receive(true, 0);
        // With the screen unlocked, no wake lock is created.
        assertNull(ActivityLauncher.wakeLock);

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard read as locked.
        shadowOf(keyguard).setInRestrictedInputMode(true);
        receive(true, 0);
        PowerManager.WakeLock wakeLock = ActivityLauncher.wakeLock;
        // The wake lock was acquired once and has already been released.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        // The keyguard lock is left enabled; waking the screen does not dismiss it.
        assertTrue(shadowOf(keyguard.newKeyguardLock("check")).isEnabled());
    }
}
