/*
 * Sets up the Tencent IM SDK and wraps its login and logout for the React Native side, turning
 * each SDK result into a JSON string passed to a JS callback. init registers listeners for forced
 * logout, expired user signatures, connection changes, revoked messages and new messages, fixes
 * which group and member fields are fetched, and only then calls the SDK's own init. Events that
 * need the JS side's attention go out through IntentModule.sendMessageToRN. The two static
 * counters are shared by every call and cap how many relogin requests are sent; nothing shown here
 * resets them.
 */
package app.bridge.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.js.IntentModule;

import app.common.ActivityLauncher;
import app.push.ImMessageHelper;
import app.push.ThirdPushTokenManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImManager {
    /**
     * Starts at 1 and is checked with < 3, so at most two expired-signature prompts reach JS per
     * process.
     */
    public static int userSigRetryCount = 1;
    /**
     * Shared by error codes 6200, 6201 and 6016. Starting from 1, the first failure sends
     * reLoginIM and sets it to 2, the second sends it and sets it to 3, and any later failure
     * sends nothing.
     */
    public static int loginRetryCount = 1;

    /**
     * Init IM SDK
     * @param sdkAppId
     * @param context
     */
    public static void init(int sdkAppId, final Context context) {
        //初始化SDK基本配置
        TIMSdkConfig config = new TIMSdkConfig(sdkAppId);
        config.enableLogPrint(true) //打印sdk的log
            .setLogLevel(3); //log输出级别

        //初始化管理IMSDK的配置以及做一些全局的监听,TIMUserConfig跟ext配合起来设置群属性
        TIMUserConfig timUserConfig = new TIMUserConfig()
        .setUserStatusListener(
            new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    //踢下线通知
                    Toast.makeText(context,"被其他终端踢下线,请重新登录",Toast.LENGTH_SHORT).show();
                    // Shows a toast saying another device logged the user out, then notifies JS
                    // with the event forceOffline and no payload.
                    IntentModule.sendMessageToRN("forceOffline",null);
                }

                // Only the first two expirations show a toast and send reLoginIM with payload 1;
                // login failures send the same event with payload 2, so JS can tell the two paths
                // apart.
                @Override
                public void onUserSigExpired() {
                    //限制重新登录通知的次数
                    if (userSigRetryCount<3) {
                        Toast.makeText(context,"登录信息失效，请重新登录",Toast.LENGTH_SHORT).show();
                        //userSig过期通知
                        IntentModule.sendMessageToRN("reLoginIM", 1);
                        userSigRetryCount += 1;
                    }
                }
            }); //监听(不是监听消息的)用户状态变更

        // The connection callbacks only log and change no state.
        timUserConfig
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("woodpecker","onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String message) {
                        Log.i("woodpecker","onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("woodpecker","onWifiNeedAuth");
                    }
                });

        /**
         * 设置群信息和成员信息的需要的资料字段
         */
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(timUserConfig);
        ext.enableAutoReport(false);
        TIMGroupSettings groupSettings = new TIMGroupSettings();

        // The SDK fetches the group fields whose bits are set in flags, plus the custom field
        // added under this tag; changing the mask changes which group fields are fetched.
        TIMGroupSettings.Options groupInfoOptions = new TIMGroupSettings.Options();
        long flags = 0xDE6B;//取群资料字段
        groupInfoOptions.setFlags(flags);
        groupInfoOptions.addCustomTag("woodpecker");
        groupSettings.setGroupInfoOptions(groupInfoOptions);

        TIMGroupSettings.Options memberInfoOptions = new TIMGroupSettings.Options();
        // The same kind of mask selects member fields; no custom tag is added for members.
        flags = 0x29; //取群组成员资料字段
        memberInfoOptions.setFlags(flags);
        groupSettings.setMemberInfoOptions(memberInfoOptions);
        ext.setGroupSettings(groupSettings);
        ext.setMessageRevokedListener(new TIMMessageRevokedListener() {
            @Override
            public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
                // The locator of the revoked message is serialized with fastjson and sent to JS as
                // revokeMessage.
                IntentModule.sendMessageToRN("revokeMessage", JSON.toJSONString(timMessageLocator));
                Log.e("TIMMessageLocator",JSON.toJSONString(timMessageLocator));
            }
        });
        // The user config and message listener are both attached before TIMManager.init below.
        TIMManager.getInstance().setUserConfig(ext);

        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                ImMessageHelper.onNewMessages(list);
                // Returning false leaves the messages unconsumed, so any other message listener
                // still gets them.
                return false;
            }
        });
        TIMManager.getInstance().init(context, config);
    }

    /**
     * login Im
     * @param userId
     * @param userSign
     * @param context
     * @param successCallback
     * @param errorCallback
     */
    public static void login(final String userId, final String userSign, final Context context, final Callback successCallback, final Callback errorCallback) {
        Log.e("loginUser", TIMManager.getInstance().getLoginUser() + ":" + ":" +userId);
        TIMManager.getInstance().login(userId, userSign, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Map<String, Object> data = new HashMap<>();
                data.put("imLoginErrorCode", code);
                // The error code goes into the data map under imLoginErrorCode, with result code 1
                // and the SDK's description. errorCallback is invoked before the switch, so JS
                // gets the failure even when a relogin event follows. A React Native Callback may
                // be invoked only once, and each path here calls just one of the two callbacks.
                String error = JSON.toJSONString(ActivityLauncher.buildResult(data, 1, desc));
                errorCallback.invoke(error);

                // Codes 6200, 6201 and 6016 share one retry path and one counter, and 6208 takes
                // the same forced-logout path as onForceOffline. Any other code only reports the
                // error.
                switch (code) {
                    case 6200:
                    case 6201:
                        if (loginRetryCount<3) {
                            //login请求失败，重新获取userSig 登录
                            IntentModule.sendMessageToRN("reLoginIM",2);
                            loginRetryCount += 1;
                        }
                        break;
                    case 6208:
                        Toast.makeText(context,"被其他终端踢下线,请重新登录",Toast.LENGTH_SHORT).show();
                        IntentModule.sendMessageToRN("forceOffline",null);
                        break;
                    case 6016:
                        if (loginRetryCount<3) {
                            IntentModule.sendMessageToRN("reLoginIM",2);
                            loginRetryCount += 1;
                        }
                        break;
                }
            }

            @Override
            public void onSuccess() {
                //登录成功后初始化推送
                Log.e(getLogTag(),"success");
                // Vendor push and TIM offline push are started, and the push token is uploaded,
                // before JS hears of the success.
                MainApplication.instance.initVendorPush();
                MainApplication.instance.initTimOfflinePush();

                String success = JSON.toJSONString(ActivityLauncher.buildResult(null, 0, null));
                //上传腾讯token
                ThirdPushTokenManager.Holder.INSTANCE.uploadTokenToTIM();
                successCallback.invoke(success);
            }
        });
    }

    /**
     * 退出登录腾讯云IM
     */
    public static void logout(final Callback successCallback, final Callback errorCallback) {
        // With no logged-in user, the error "not logged in to Tencent Cloud" is returned at once
        // and the SDK logout is never called.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            String logoutErr = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, "未登录腾讯云"));
            errorCallback.invoke(logoutErr);
            return;
        }
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Results use code 1 for failure and 0 for success, the same as login.
                String error = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, desc));
                errorCallback.invoke(error);
                Log.d(getLogTag(), "logout failed. code: " + code + " errmsg: " + desc);
            }
            @Override
            public void onSuccess() {
                String success = JSON.toJSONString(ActivityLauncher.buildResult(null, 0, null));
                successCallback.invoke(success);
            }
        });
    }

    /**
     * Both login and logout log under this one constant tag.
     */
    public static String getLogTag() {
        return "a";
    }
}
