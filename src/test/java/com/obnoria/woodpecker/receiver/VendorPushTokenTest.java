/*
 * Checks that a token reported by each vendor push receiver becomes the IM offline-push token,
 * paired with that brand's business ID. Before each test, alice is logged in through the JS
 * bridge. brand() fakes the device brand and clears any uploaded token, and uploaded() reads the
 * token back as "bussid token". @After restores the real Build values. The tests also cover a
 * failed Xiaomi registration, the empty-regId fallback for vivo, and Xiaomi command results, which
 * apply only on result code 0.
 */
package com.obnoria.woodpecker.receiver;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.push.ThirdPushTokenManager;

@RunWith(RobolectricTestRunner.class)
public class VendorPushTokenTest {
    /**
     * JUnit makes a new instance for each test, so these initializers capture the untouched Build
     * values before any test changes them.
     */
    final String brand = Build.BRAND;
    final String manufacturer = Build.MANUFACTURER;
    Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new JsSide(Robolectric.buildActivity(MainActivity.class).setup().get())
                .call("TIMNativeModule", "nativeLogin", "{\"identifier\":\"alice\",\"userSig\":\"sig-alice\"}");
    }

    @After
    public void restoreBrand() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Both BRAND and MANUFACTURER are set, so a check on either field sees the same name.
     */
    static void brand(String name) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", name);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", name);
        // Clearing the token means each assertion sees only the latest upload; without this, the
        // samsung case would still read "8400 vivo-1" instead of null.
        TIMManager.getInstance().offlinePushToken = null;
    }

    static String uploaded() {
        TIMOfflinePushToken token = TIMManager.getInstance().offlinePushToken;
        // For example, bussid 2236 and token mi-1 give "2236 mi-1". If nothing was uploaded since
        // the last brand() call, the result is null.
        return token == null ? null : token.bussid + " " + token.token;
    }

    /**
     * Builds a Xiaomi command reply; these tests treat result code 0 as success and 1 as failure.
     */
    static MiPushCommandMessage command(String command, int code, String... args) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(command);
        message.setResultCode(code);
        message.setCommandArguments(Arrays.asList(args));
        return message;
    }

    @Test
    public void eachBrandsTokenReachesImWithItsBusinessId() {
        brand("xiaomi");
        new MiPushMessageReceiver().onReceiveRegisterResult(app, command("register", 0, "mi-1"));
        assertEquals("2236 mi-1", uploaded());
        brand("huawei");
        new HwPushMessageReceiver().onToken(app, "hw-1", new Bundle());
        assertEquals("2318 hw-1", uploaded());
        // Honor goes through the Huawei receiver and is expected to share Huawei's business ID.
        brand("honor");
        new HwPushMessageReceiver().onToken(app, "honor-1", new Bundle());
        assertEquals("2318 honor-1", uploaded());
        brand("meizu");
        RegisterStatus status = new RegisterStatus();
        status.setPushId("mz-1");
        new MeizuPushMessageReceiver().onRegisterStatus(app, status);
        assertEquals("3782 mz-1", uploaded());
        brand("oppo");
        // Oppo is driven through ThirdPushTokenManager directly: the token is stored first, and
        // the upload happens only on the explicit call that follows.
        ThirdPushTokenManager.Holder.INSTANCE.setToken("oppo-1");
        ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();
        assertEquals("8401 oppo-1", uploaded());
        brand("vivo");
        new VIVOPushMessageReceiverImpl().onReceiveRegId(app, "vivo-1");
        assertEquals("8400 vivo-1", uploaded());
        // With a brand that matches no vendor, the vivo receiver is expected to upload nothing, so
        // the token cleared by brand() stays null.
        brand("samsung");
        new VIVOPushMessageReceiverImpl().onReceiveRegId(app, "other-1");
        assertNull(uploaded());
    }

    @Test
    public void emptyTokenRegistersXiaomiAgainAndTakesTheVivoClientsRegId() {
        brand("xiaomi");
        // Clearing regId first means the non-null check below can only pass if the failed result
        // started a fresh registration.
        MiPushClient.regId = null;
        // A failed registration keeps the receiver's empty regId.
        new MiPushMessageReceiver().onReceiveRegisterResult(app, command("register", 1, "mi-2"));
        assertNull(uploaded());
        assertNotNull(MiPushClient.regId);

        brand("vivo");
        // initVendorPush runs while the brand is vivo, so the vivo client gets a regId; the
        // receiver's empty regId must then fall back to that value.
        MainApplication.instance.initVendorPush();
        new VIVOPushMessageReceiverImpl().onReceiveRegId(app, "");
        assertEquals("8400 " + PushClient.getInstance(app).getRegId(), uploaded());
    }

    @Test
    public void xiaomiCommandResultsUpdateOnlyOnSuccess() {
        MiPushMessageReceiver receiver = new MiPushMessageReceiver();
        receiver.onCommandResult(app, command("set-alias", 0, "alias-1"));
        // Result code 1 is a failure, so mAlias keeps alias-1 from the successful call.
        receiver.onCommandResult(app, command("set-alias", 1, "alias-2"));
        // The two accept-time arguments are read in order, as start time then end time.
        receiver.onCommandResult(app, command("accept-time", 0, "08:00", "22:00"));
        assertEquals("alias-1", receiver.mAlias);
        assertEquals("08:00", receiver.mStartTime);
        assertEquals("22:00", receiver.mEndTime);
    }
}
