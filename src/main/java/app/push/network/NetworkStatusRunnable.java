/*
 * A Runnable that, when run, passes the stored receiver and context to NetworkStatusReceiver's
 * static method a, so that call can be posted to a handler or executor.
 */
package app.push.network;

import android.content.Context;

import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

public class NetworkStatusRunnable implements Runnable {
    public final NetworkStatusReceiver receiver;
    public final Context context;

    public NetworkStatusRunnable(NetworkStatusReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        NetworkStatusReceiver.a(receiver, context);
    }
}
