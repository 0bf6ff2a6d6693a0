// Stand-in for the Xiaomi push SDK; plain, no push service.
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusReceiver extends BroadcastReceiver {
    public boolean connected;

    public static void a(NetworkStatusReceiver receiver, Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        receiver.connected = info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        a(this, context);
    }
}
