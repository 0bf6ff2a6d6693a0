/*
 * Handles callbacks from the push SDK's PushReceiver. Pass-through payloads are decoded as UTF-8
 * and logged. A newly issued token is logged with its belongId, stored in ThirdPushTokenManager's
 * shared instance, and then uploaded.
 */
package com.obnoria.woodpecker.receiver;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import app.push.ThirdPushTokenManager;

import java.nio.charset.StandardCharsets;

public class HwPushMessageReceiver extends PushReceiver {
    public final String TAG = "huawei";
    public long mBussId = 2318;

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String content = null;
        try {

            // Decoding only runs on API 19 and above, where StandardCharsets is available; on
            // older devices content stays null and the log line shows null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                content = new String(msg, StandardCharsets.UTF_8);
            }

            Log.e(TAG, "收到PUSH透传消息,消息内容为 : " + content);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.e(TAG, content);
        // uploadTokenToTIM takes no argument, so the token has to be stored through setToken
        // before the upload call.
        ThirdPushTokenManager.Holder.INSTANCE.setToken(token);
        ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();
    }


}
