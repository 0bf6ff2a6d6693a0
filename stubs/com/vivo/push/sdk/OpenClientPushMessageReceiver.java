// Stand-in for the Vivo push SDK; plain, no push service.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // plain stand-in: no push service delivers broadcasts, so nothing is dispatched
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) { }
    public void onReceiveRegId(Context context, String regId) { }
}
