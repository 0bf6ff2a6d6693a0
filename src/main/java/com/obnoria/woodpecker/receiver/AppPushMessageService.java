/*
 * Receives the command, app and SPT data messages that the SDK's AppPushService dispatches. Each
 * message is passed to the base class first, and the content of app and data messages is then
 * logged at error level.
 */
package com.obnoria.woodpecker.receiver;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class AppPushMessageService extends AppPushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.e("AppPushMessageService", appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the other two overloads, this one hands the base class the application context
        // instead of the caller's context.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        Log.e("AppPushMessageService", sptDataMessage.getContent());
    }
}
