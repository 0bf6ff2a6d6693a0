/*
 * Receives the push SDK's callbacks and keeps the last known registration state in instance
 * fields: registration ID, alias, topic, account and accepted time window. Command results update
 * a field only when their result code is 0, and each result callback logs the full set. The
 * register result also passes the registration ID to ThirdPushTokenManager and requests an upload.
 * Pass-through and notification messages are only logged, with extras serialized by fastjson.
 */
package com.obnoria.woodpecker.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.push.ThirdPushTokenManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    public final String TAG = "MiPushMessageReceiver";

    /**
     * These fields are filled from successful command results and stay null until then. mRegId is
     * also the token passed to ThirdPushTokenManager; the other fields only appear in log lines.
     */
    public String mRegId;
    public String mAlias;
    public String mTopic;
    public String mStartTime;
    public String mEndTime;
    public String mAccount;
    public long mBussId = 2236;

    //接收服务器推送的透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        if(message.getExtra()!= null)
        {
            // The whole extra map is serialized to JSON, so a map holding ext=abc logs as
            // {"ext":"abc"}.
            String msg = JSON.toJSONString(message.getExtra());
            Log.e(TAG, "onReceivePassThroughMessage: " + msg);
        }
    }

    /**
     * Uses the MM-dd hh:mm:ss pattern, where hh is a 12-hour hour with no AM/PM marker, so 14:05
     * and 02:05 print the same.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    //接收服务器推送的通知消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.e(TAG, "onNotificationMessageArrived is called. " + message.toString());
        if (message.getExtra() != null) {
            JSON.toJSONString(message.getExtra());
            // Only the value under the ext key is logged, and a missing key logs as null.
            Log.e(TAG, "onNotificationMessageArrived: "+message.getExtra().get("ext"));
        }
    }
    //接收服务器推送的通知消息
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.e(TAG, "onNotificationMessageClicked is called. " + message.toString());
        if (message.getExtra() != null) {
            String extra = JSON.toJSONString(message.getExtra().get("ext"));
            Log.e(TAG, "ext=. "+extra);
        }
    }

    //接收dds服务器注册反馈消息
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.e(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> mArguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty; for a
        // successful register this is the new registration ID.
        String cmdArg = ((mArguments != null && mArguments.size() > 0) ? mArguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg;
            }
        }
        // This runs for every register result, not only successful ones, so after a failure the
        // previously stored mRegId, or null, is what gets passed on.
        ThirdPushTokenManager.Holder.INSTANCE.setToken(mRegId);
        ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();
        String log = "regId: " + mRegId + " | topic: " + mTopic + " | alias: " + mAlias + " | account: " + mAccount + " | starttime: " + mStartTime + " | endtime: " + mEndTime;
        Log.e(TAG, log);
    }

    //接收dds服务器命令反馈消息
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.e(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The second argument is read only for accept-time, whose two arguments become the start
        // and end of the accepted window.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

        // All six fields are logged, so each entry shows the accumulated state rather than only
        // this command's result.
        String log = "regId: " + mRegId + " | topic: " + mTopic + " | alias: " + mAlias + " | account: " + mAccount + " | starttime: " + mStartTime + " | endtime: " + mEndTime;


        Log.e(TAG, log);
    }

}
