/*
 * Brings the main activity to the front when a notification is clicked, then forwards the
 * notification's ext extra to the JavaScript side once the application signals it is ready. A
 * background thread spins on MainApplication.pendingFlag and then posts ext to a Handler. That
 * Handler's handleMessage sends ext as a pushMessage event through IntentModule, cancels
 * notification ID 1 and calls cancelNotificationsAndInit.
 */
package com.obnoria.woodpecker.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.js.IntentModule;

/**
 * 打开APP关闭通知，把通知的点击事件传递到js端
 */

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // ext is read and made final before the thread starts so the anonymous thread can capture
        // it; it is null if the intent has no ext extra.
        final String ext = intent.getStringExtra("ext");

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(context, MainActivity.class));
        // NEW_TASK is needed because startActivity is called from a receiver context rather than
        // an activity, and RESET_TASK_IF_NEEDED brings an existing task forward.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);

        new Thread() {
            @Override
            public void run() {
                // wait until the application signals it is ready
                while (true) {
                    if (MainApplication.pendingFlag) {
                        break;
                    }
                }
                Message message = Message.obtain();
                message.obj = ext;
                messageHandler.sendMessage(message);
            }
        }.start();
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * receiver, so handleMessage runs there and not on the waiting thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            IntentModule.sendMessageToRN("pushMessage", res);

            NotificationManager notificationManager =
                    (NotificationManager) MainApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            MainApplication.instance.cancelNotificationsAndInit();
        }
    };

}
