// Stand-in for the Meizu push SDK; plain, no push service.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.*;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // plain stand-in: no push service delivers broadcasts, so nothing is dispatched
    }

    /**
     * Nothing in this stub calls these callbacks, so tests invoke them directly, as with
     * onRegisterStatus.
     */
    public abstract void onRegister(Context context, String pushId);
    public abstract void onUnRegister(Context context, boolean success);
    public abstract void onRegisterStatus(Context context, RegisterStatus status);
    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);
    public abstract void onPushStatus(Context context, PushSwitchStatus status);
    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);
    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);
    public void onNotificationArrived(Context context, MzPushMessage message) { }
    public void onNotificationClicked(Context context, MzPushMessage message) { }
}
