/*
 * Receives the push SDK's registration ID and notification clicks. The ID becomes the token in
 * ThirdPushTokenManager, followed by an upload request, while clicks are only logged.
 */
package com.obnoria.woodpecker.receiver;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import app.push.ThirdPushTokenManager;

public class VIVOPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = VIVOPushMessageReceiverImpl.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {

        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage " + upsNotificationMessage.toString());

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {

        // The ID is stored before calling uploadTokenToTIM, which takes no argument, and it is
        // logged only after both calls.
        ThirdPushTokenManager.Holder.INSTANCE.setToken(regId);
        ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();


        Log.i(TAG, "onReceiveRegId = " + regId);
    }
}
