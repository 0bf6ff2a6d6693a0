/*
 * Receives messages from the SDK's PushService in the same way as the app-level service: each
 * message goes to the base class first, and the content of app and SPT data messages is then
 * logged at error level under this class's tag.
 */
package com.obnoria.woodpecker.receiver;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.e("PushMessageService", appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        Log.e("PushMessageService", sptDataMessage.getContent());
    }
}
