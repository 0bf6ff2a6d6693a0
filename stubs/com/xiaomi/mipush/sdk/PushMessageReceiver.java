// Stand-in for the Xiaomi push SDK; plain, no push service.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // plain stand-in: no push service delivers broadcasts, so nothing is dispatched
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }
    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }
    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }
    public void onCommandResult(Context context, MiPushCommandMessage message) { }
}
