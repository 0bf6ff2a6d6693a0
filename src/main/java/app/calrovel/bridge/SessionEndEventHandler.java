/*
 * When the SDK reports a session end, restarts the shared screen-off countdown from its full
 * length and finishes the hosting Activity if the context is one.
 */
package app.calrovel.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.obnoria.woodpecker.MainApplication;

public class SessionEndEventHandler implements UnicornEventBase {

    @Override
    public void onEvent(Object o, Context context, EventCallback eventCallback) {

        String sessionId = (String) o;

        CountDownTimer screenOffTimer = MainApplication.screenOffTimer;
        if (screenOffTimer != null) {
            // 重新开始计时
            screenOffTimer.cancel();
            // Cancelling before start makes the shared CountDownTimer begin again from its
            // original duration rather than leaving the old countdown running.
            MainApplication.screenOffTimer.start();
        }

        // Non-Activity contexts, including null, fail instanceof and leave the screen open.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }
}
