// Stand-in for the HeyTap (Oppo) push SDK; plain, no push service.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.*;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage message) { }
    public void processMessage(Context context, AppMessage message) { }
    public void processMessage(Context context, SptDataMessage message) { }
}
