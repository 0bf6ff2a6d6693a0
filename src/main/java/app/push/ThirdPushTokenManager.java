/*
 * Holds a vendor push token in a static field and registers it with the Tencent IM SDK as the
 * offline push token, with a business id chosen by device brand. setToken stores the token, and
 * uploadTokenToTIM reads it. When the token is empty, the method starts registration on Xiaomi or
 * Meizu devices and returns; on Vivo it instead reads the registration id from the Vivo client and
 * carries on. The SDK callback only logs success or the error code.
 */
package app.push;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.utils.IMFunc;
import com.vivo.push.PushClient;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.receiver.MeizuPushMessageReceiver;

import base.push.xiaomi.XiaomiPushHelper;

public class ThirdPushTokenManager {

    /**
     * The holder gives one lazily created shared instance; the token is static, so every instance
     * sees the same value.
     */
    public static class Holder {
        public static final ThirdPushTokenManager INSTANCE = new ThirdPushTokenManager();
    }

    public static String token;

    public void setToken(String token) {
        ThirdPushTokenManager.token = token;
    }

    public void uploadTokenToTIM() {
        String apptoken = token;
        if (TextUtils.isEmpty(apptoken)) {
            Log.i("ThirdPushTokenMgr", "setPushTokenToTIM third token is empty");
            if (IMFunc.isBrandXiaoMi()) {
                //如果是小米手机进行注册
                XiaomiPushHelper.registerPush(MainApplication.appContext);
            }
            if (IMFunc.isBrandMeizu()) {
                PushManager.getPushId(MainApplication.appContext);
            }
            // On Xiaomi and Meizu the calls above only start registration, and the method returns
            // without uploading. Only Vivo continues, using the client's registration id even if
            // it is empty.
            if (!IMFunc.isBrandVivo()) {
                return;
            }
            PushClient pushClient = PushClient.getInstance(MainApplication.appContext);
            apptoken = pushClient.getRegId();
        }

        TIMOfflinePushToken tx_token = null;
        if (IMFunc.isBrandXiaoMi()) {
            tx_token = new TIMOfflinePushToken(2236, apptoken);
        } else if (IMFunc.isBrandHuawei() || Build.BRAND != null && Build.BRAND.toLowerCase().equals("honor")) {
            tx_token = new TIMOfflinePushToken(2318, apptoken);
        } else if (IMFunc.isBrandMeizu()) {
            tx_token = new TIMOfflinePushToken(MeizuPushMessageReceiver.busiid, apptoken);
        } else if (IMFunc.isBrandOppo()) {
            tx_token = new TIMOfflinePushToken(8401, apptoken);
        } else if (IMFunc.isBrandVivo()) {
            tx_token = new TIMOfflinePushToken(8400, apptoken);
        } else {
            return;
        }

        TIMManager.getInstance().setOfflinePushToken(tx_token, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.d("ThirdPushTokenMgr", "setOfflinePushToken err code = " + code);
            }

            @Override
            public void onSuccess() {
                Log.d("ThirdPushTokenMgr", "setOfflinePushToken success");
            }
        });
    }

}
