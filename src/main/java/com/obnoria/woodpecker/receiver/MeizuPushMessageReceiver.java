/*
 * Receives the push SDK's registration and notification callbacks. Only onRegisterStatus acts on
 * its data: the push ID it carries becomes the token in ThirdPushTokenManager, followed by an
 * upload request. Notification arrival and click events are logged with their content and
 * self-defined extras, then passed to the base receiver for its default handling. The remaining
 * callbacks, including onRegister and onUnRegister, are empty.
 */
package com.obnoria.woodpecker.receiver;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import app.push.ThirdPushTokenManager;

public class MeizuPushMessageReceiver extends MzPushMessageReceiver {

    /**
     * The tag comes from the class name, so it stays correct if the class is renamed.
     */
    public static final String TAG = MeizuPushMessageReceiver.class.getSimpleName();
    public static final int busiid = 3782;
    @Override
    public void onRegister(Context context, String pushId) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.d(TAG, "pushId: " + registerStatus.getPushId() + "|Expiretime: " + registerStatus.getExpireTime() + "|str: " + registerStatus.toString());
        // The push ID from the status is stored as the token, and the upload is requested right
        // after because uploadTokenToTIM reads the stored value rather than taking an argument.
        ThirdPushTokenManager.Holder.INSTANCE.setToken(registerStatus.getPushId());
        ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        String content = mzPushMessage.getContent();
        String selfDefined = mzPushMessage.getSelfDefineContentString();
        Log.i(TAG, "onNotificationArrived content: " + content + "|selfDefined ext: " + selfDefined);
        // Logging runs before the base call, so the message is recorded even if the base handling
        // throws.
        super.onNotificationArrived(context, mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        String content = mzPushMessage.getContent();
        String selfDefined = mzPushMessage.getSelfDefineContentString();
        Log.i(TAG, "onNotificationClicked content: " + content + "|selfDefined ext: " + selfDefined);
        super.onNotificationClicked(context, mzPushMessage);
    }
}
