/*
 * Drives TIMNativeModule from the JavaScript side through JsSide.call, with every callback and
 * event the module sends back kept as a line in js.received. Results come back as "callback 1"
 * lines and errors as "callback 2" lines; events are "event name payload". The IM side is driven
 * through TIMManager.getInstance: delivering messages, rejecting a login, revoking, expiring the
 * user sig and forcing offline. setUp resets static state shared between tests before the activity
 * starts, and tearDown sets pendingFlag so threads still waiting for a mount end.
 */
package app.bridge.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.R;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.PushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.push.ThirdPushTokenManager;

/** The IM bridge through TIMNativeModule as MainApplication's packages create it. */
@RunWith(RobolectricTestRunner.class)
public class ImBridgeTest {
    static final String M = "TIMNativeModule";
    ActivityController<MainActivity> controller;
    JsSide js;
    TIMManager im;

    @Before
    public void setUp() throws Exception {
        // These counters are static and survive between tests, so each test starts from the same
        // reLoginIM counts.
        ImManager.userSigRetryCount = 1;
        ImManager.loginRetryCount = 1;
        // A cleared token and a false pendingFlag keep a test from inheriting push or mount state
        // left by an earlier one.
        ThirdPushTokenManager.token = null;
        MainApplication.pendingFlag = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        js = new JsSide(controller.get());
        im = TIMManager.getInstance();
    }

    @After
    public void tearDown() {
        // Waiting message threads end once this is true.
        MainApplication.pendingFlag = true;
    }

    void login() throws Exception {
        js.call(M, "nativeLogin", "{\"identifier\":\"alice\",\"userSig\":\"sig-alice\"}");
    }

    String last() {
        return js.received.get(js.received.size() - 1);
    }

    /**
     * "event " plus the name plus a space is name.length() + 7 characters, so "event forceOffline
     * null" yields "null".
     */
    List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (String line : js.received) {
            if (line.startsWith("event " + name + " ")) {
                found.add(line.substring(name.length() + 7));
            }
        }
        return found;
    }

    /**
     * The custom element carries data and ext as bytes and is received from "bob"; the message is
     * returned so its seq can be checked.
     */
    TIMMessage deliver(TIMConversationType type, String peer, String data, String ext) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        elem.setExt(ext.getBytes());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        im.receiveMessage(type, peer, "bob", msg);
        return msg;
    }

    /**
     * "callback 1 " is 11 characters; the rest is the JSON result.
     */
    JSONObject result(String line) {
        return JSON.parseObject(line.substring("callback 1 ".length()));
    }

    @Test
    public void loginStartsPushUploadsTokenThenLogout() throws Exception {
        // Setting BRAND to vivo makes login take that push path; the reg id read beforehand shows
        // login registered again.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        String before = PushClient.getInstance(MainApplication.instance).getRegId();
        login();
        assertEquals("callback 1 {\"code\":0}", last());
        // Vivo push registered, and its reg id reached the IM SDK with Vivo's business id.
        String regId = PushClient.getInstance(MainApplication.instance).getRegId();
        assertNotEquals(before, regId);
        assertEquals(regId, im.offlinePushToken.token);
        // The token reaches the IM SDK tagged with business id 8400, and offline push is enabled.
        assertEquals(8400, im.offlinePushToken.bussid);
        assertTrue(im.offlinePushSettings.enabled);

        // The first logout succeeds; the second fails with code 1 since no login is left. The list
        // then holds exactly the login result and both logout replies.
        js.call(M, "nativeLogout");
        js.call(M, "nativeLogout");
        assertEquals(Arrays.asList("callback 1 {\"code\":0}", "callback 1 {\"code\":0}",
                "callback 2 {\"msg\":\"未登录腾讯云\",\"code\":1}"), js.received);
    }

    @Test
    public void loginErrorsReLoginAtMostTwiceAndForceOfflineEachTime() throws Exception {
        // Without userSig the call fails at once with the JSON lookup message and never reaches
        // the SDK.
        js.call(M, "nativeLogin", "{\"identifier\":\"alice\"}");
        List<String> expected = new ArrayList<>(Arrays.asList("callback 2 {\"msg\":\"No value for userSig\",\"code\":1}"));
        // Each code rejects the next login only. Every failure reports imLoginErrorCode; 6200 and
        // 6016 also send reLoginIM with 2, each 6208 sends forceOffline, and 6201 and 6012 send
        // nothing more.
        for (int code : new int[]{6200, 6016, 6201, 6208, 6208, 6012}) {
            im.rejectNextLogin(code, "e" + code);
            login();
            expected.add("callback 2 {\"msg\":\"e" + code + "\",\"code\":1,\"data\":{\"imLoginErrorCode\":" + code + "}}");
            if (code == 6200 || code == 6016) {
                expected.add("event reLoginIM 2");
            } else if (code == 6208) {
                expected.add("event forceOffline null");
            }
        }
        assertEquals(expected, js.received);
        // Exactly two toasts appear over all six failures.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sentMessagesPageThroughHistoryByCursor() throws Exception {
        login();
        for (String data : new String[]{"one", "two", "three"}) {
            // Three group sends; the third result carries msgSeq 3, so the history holds seqs 1 to
            // 3.
            js.call(M, "sendMessage", "{\"sess\":{\"id\":\"g1\",\"type\":\"GROUP\"},\"elems\":[{\"content\":{\"data\":\"" + data
                    + "\",\"desc\":\"text\",\"ext\":\"{\\\"Title\\\":\\\"alice\\\"}\"}}],\"offlinePushInfo\":{\"desc\":\"d\",\"ext\":\"{}\"}}");
        }
        assertEquals(3, result(last()).getIntValue("msgSeq"));
        assertTrue(result(last()).containsKey("msgTime"));
        // A content ext that is no JSON object, plain text or empty, gets code 1 and sends nothing.
        for (String ext : new String[]{"hello", ""}) {
            js.call(M, "sendMessage", "{\"sess\":{\"id\":\"g1\",\"type\":\"GROUP\"},\"elems\":[{\"content\":{\"data\":\"x\",\"desc\":\"text\",\"ext\":\"" + ext
                    + "\"}}],\"offlinePushInfo\":{\"desc\":\"d\",\"ext\":\"{}\"}}");
            assertTrue(last().startsWith("callback 2 {\"msg\":") && last().endsWith("\"code\":1}"));
        }
        // -1 starts at the newest; seq 2 - 1 continues below seq 2; any other value starts again.
        assertEquals("[3, 2] [1] [3, 2]", history(-1) + " " + history(1) + " " + history(5));
        // The last history call started over at the newest, so its first entry is the third
        // message.
        JSONObject newest = JSON.parseArray(last().substring(11)).getJSONObject(0);
        assertEquals("alice", newest.getString("fromAccount"));
        assertEquals("three", newest.getJSONArray("elems").getJSONObject(0).getJSONObject("content").getString("data"));
    }

    /**
     * Asks for two messages at a time and returns just their seqs in the order received.
     */
    String history(int reqMsgSeq) throws Exception {
        js.call(M, "getHistoryMessage", "{\"groupId\":\"g1\",\"reqMsgSeq\":" + reqMsgSeq + ",\"reqMsgNumber\":2}");
        List<Integer> seqs = new ArrayList<>();
        for (Object msg : JSON.parseArray(last().substring(11))) {
            seqs.add(((JSONObject) msg).getIntValue("seq"));
        }
        return seqs.toString();
    }

    @Test
    public void unreadCountThenReadAndGroupInfo() throws Exception {
        login();
        // Two incoming group messages leave two unread; setReadMessage brings the count to zero.
        deliver(TIMConversationType.Group, "g1", "hi", "{}");
        deliver(TIMConversationType.Group, "g1", "hi again", "{}");
        String unread = "{\"id\":\"g1\",\"webIMSessionType\":\"Group\"}";
        js.call(M, "getUnReadMessageNum", unread);
        assertEquals(2, result(last()).getJSONObject("data").getIntValue("count"));
        js.call(M, "setReadMessage", "{\"sess\":{\"id\":\"g1\",\"type\":\"GROUP\"}}");
        assertEquals("callback 1 {\"code\":0}", last());
        js.call(M, "getUnReadMessageNum", unread);
        assertEquals(0, result(last()).getJSONObject("data").getIntValue("count"));

        // g1's next seq is 2 after two messages, with one member; the unknown g2 comes back with
        // its groupId but no nextMsgSeq.
        js.call(M, "getGroupDetailInfo", "{\"groupIdList\":[\"g1\",\"g2\"]}");
        JSONArray groups = result(last()).getJSONObject("data").getJSONArray("groupInfo");
        assertEquals(2, groups.getJSONObject(0).getIntValue("nextMsgSeq"));
        assertEquals(1, groups.getJSONObject(0).getIntValue("memberNum"));
        assertEquals("g2", groups.getJSONObject(1).getString("groupId"));
        assertFalse(groups.getJSONObject(1).containsKey("nextMsgSeq"));
    }

    @Test
    public void incomingMessagesInForegroundAndBackgroundThenMount() throws Exception {
        login();
        // In the foreground a message goes out at once as a receiveMessage event, its sess key
        // joining type and id as "GROUPg1".
        deliver(TIMConversationType.Group, "g1", "hi", "{}");
        assertEquals(1, events("receiveMessage").size());
        JSONObject msg = JSON.parseArray(events("receiveMessage").get(0)).getJSONObject(0);
        assertEquals("bob", msg.getString("fromAccount"));
        assertEquals("GROUPg1", msg.getJSONObject("sess").getString("skey"));

        // 600 ms after the pause passes the 500 ms grace, so the app counts as in the background.
        controller.pause();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A push-marked C2C message in the background posts one notification and sends no event,
        // even after waiting and idling.
        deliver(TIMConversationType.C2C, "bob", "later", "{\"IsPush\":true,\"FromName\":\"bob\",\"Title\":\"bob\",\"MsgDesc\":\"later\",\"Kind\":0}");
        NotificationManager notifications = (NotificationManager) MainApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events("receiveMessage").size());

        // Mounting delivers the waiting array and shows the 5-second hint (no image off the huawei channel).
        controller.resume();
        js.call(M, "setLoginStatus", true);
        js.call(M, "setMobLiveMount", true);
        js.call(M, "setMountStatus", true);
        for (int i = 0; i < 1000 && events("receiveMessage").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MainApplication.pendingFlag && MainApplication.loginFlag && MainApplication.rnReadyFlag);
        assertTrue(events("receiveMessage").get(1).contains("\"data\":\"later\""));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(View.GONE, hint.findViewById(R.id.permission_iv).getVisibility());
        // A build for the huawei channel shows the hint's picture.
        UMConfigure.sChannel = "huawei";
        js.call(M, "setMountStatus", true);
        UMConfigure.sChannel = "official";
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, second.findViewById(R.id.permission_iv).getVisibility());
        // Five seconds on, each hint has closed itself, the covered first one too.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hint.isShowing() || second.isShowing());
    }

    @Test
    public void revokedSigExpiredAndForcedOffline() throws Exception {
        login();
        TIMMessage msg = deliver(TIMConversationType.Group, "g1", "hi", "{}");
        // Revoking sends a revokeMessage event whose locator holds the conversation id and the
        // message's seq.
        im.revokeMessage(msg);
        JSONObject locator = JSON.parseObject(events("revokeMessage").get(0));
        assertEquals("g1", locator.getString("conversationId"));
        assertEquals(msg.getSeq(), locator.getLongValue("seq"));
        // Three expirations send only two reLoginIM events, each with 1.
        for (int i = 0; i < 3; i++) {
            im.expireUserSig();
        }
        assertEquals(Arrays.asList("1", "1"), events("reLoginIM"));
        // A forced offline shows a toast and sends forceOffline with a null payload.
        im.forceOffline();
        assertEquals("被其他终端踢下线,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("null"), events("forceOffline"));
    }

    @Test
    public void dataToJsGivesTheIntentExt() throws Exception {
        // With no ext extra the callback holds an empty string; after setIntent the ext text is
        // passed on as it is.
        js.call(M, "dataToJS");
        controller.get().setIntent(new Intent().putExtra("ext", "{\"Kind\":0}"));
        js.call(M, "dataToJS");
        assertEquals(Arrays.asList("callback 1 ", "callback 1 {\"Kind\":0}"), js.received);
    }
}
