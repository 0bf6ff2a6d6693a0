// Stand-in for the Huawei push SDK; plain, no push service.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // plain stand-in: no push service delivers broadcasts, so nothing is dispatched
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) { return false; }
    public void onToken(Context context, String token, Bundle extras) { }
}
