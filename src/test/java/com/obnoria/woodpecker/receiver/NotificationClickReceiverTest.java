/*
 * Checks that a push-flagged custom IM message raises a notification while MainActivity is paused,
 * and that tapping that notification restarts MainActivity. The test then checks that the push
 * event reaches the JS side only after JS reports the screen as mounted, and that notifications,
 * the push counter and the badge are cleared afterwards. The test first sets the static
 * MainApplication.pendingFlag and PushNotifier.pushCount to known values, and @After restores
 * pendingFlag.
 */
package com.obnoria.woodpecker.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.push.PushNotifier;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @After
    public void release() {
        // Statics outlive a test, so pendingFlag is put back to true here; otherwise the false set
        // at the start of the test would leak into later tests.
        MainApplication.pendingFlag = true;
    }

    @Test
    public void tapStartsMainActivityAndOnceMountedSendsThePushAndResets() throws Exception {
        MainApplication.pendingFlag = false;
        PushNotifier.pushCount = 0;
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        JsSide js = new JsSide(controller.get());
        controller.pause();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        String ext = "{\"IsPush\":true,\"FromName\":\"bob\",\"Title\":\"bob\",\"MsgDesc\":\"hi\",\"Kind\":0}";
        TIMCustomElem elem = new TIMCustomElem();
        elem.setExt(ext.getBytes());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "bob", "bob", message);
        // A single message with IsPush true takes the counter from the 0 set above to 1.
        assertEquals(1, PushNotifier.pushCount);

        // Sending the content intent of notification id 1 stands in for a user tap.
        shadowOf(notifications).getNotification(1).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The real sleep plus looper drain gives any pending delivery time to run, so the check
        // that follows shows the event is truly held back before mount, not merely not yet
        // processed.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertFalse(js.received.contains("event pushMessage " + ext));

        js.call("TIMNativeModule", "setMountStatus", true);
        // The loop polls up to 500 times at 20 ms, roughly 10 s, draining the main looper each
        // round, and stops as soon as the event arrives.
        for (int i = 0; i < 500 && !js.received.contains("event pushMessage " + ext); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(js.received.toString(), js.received.contains("event pushMessage " + ext));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, PushNotifier.pushCount);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The default of -1 makes a missing badge_count extra fail the check instead of reading as
        // 0.
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
    }
}
