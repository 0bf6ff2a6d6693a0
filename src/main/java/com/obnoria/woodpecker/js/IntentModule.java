/*
 * Exposes instant-messaging calls and app state flags to JavaScript under the name
 * TIMNativeModule. Most IM methods pass their arguments and the success and fail callbacks
 * straight to ImMessageHelper or ImManager. The flag setters write static fields on
 * MainApplication, and setMountStatus also hands the current activity to AppHelper.launch. The
 * static context saved by the constructor lets native code anywhere push events to JS through
 * sendMessageToRN.
 */
package com.obnoria.woodpecker.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obnoria.woodpecker.MainApplication;

import app.common.ActivityLauncher;
import app.support.common.AppHelper;
import app.bridge.im.ImManager;
import app.push.ImMessageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentModule extends ReactContextBaseJavaModule {

    public static final String Force_Offline = "forceOffline";
    public static final String REACT_NAME = "TIMNativeModule";
    public static final String USER_SIG_EXPIRED = "userSigExpired";
    public static final String LOGIN_IM = "reLoginIM";
    public static final String REVOKE_MESSAGE = "revokeMessage";
    public static final String SEND_MESSAGE = "receiveMessage";

    public static final String SHARE_INSTALL_INFO = "shareInstallInfo";
    public static final String NO_SHARE_INSTALL_INFO = "noShareInstallInfo";

    public static final String PUSH_MESSAGE = "pushMessage";

    /**
     * Static and overwritten by each constructed instance, so sendMessageToRN always emits through
     * the most recently created module's context, and the field stays null until one exists.
     */
    public static ReactApplicationContext mContext;

    public IntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    /**
     * JS 通过该方法获取当前 Activity 启动 Intent 中的 ext 数据
     */
    @ReactMethod
    public void dataToJS(Callback successCallback, Callback failCallback) {
        try {
            // Any exception is reported through failCallback, including a NullPointerException
            // when no activity is current; the message passed may itself be null.
            Intent intent = getCurrentActivity().getIntent();
            String data = intent.getStringExtra("ext");
            // isEmpty covers both a missing extra and an empty one, so JS always receives a string
            // rather than null.
            if (TextUtils.isEmpty(data)) {
                successCallback.invoke("");
            } else {
                successCallback.invoke(data);
            }

        } catch (Exception e) {
            failCallback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public void getGroupDetailInfo(String groupIds, Callback successCallback, Callback failCallback) {
        // Answering JS through either callback is left entirely to the helper called here and in
        // the methods below.
        ImMessageHelper.getGroupInfos(groupIds, successCallback, failCallback);
    }

    @ReactMethod
    public void getHistoryMessage(String groupId, Callback successCallback, Callback failCallback) {
        ImMessageHelper.getHistoryMessages(groupId, successCallback, failCallback);
    }

    @ReactMethod
    public void getUnReadMessageNum(String conversationId, Callback successCallback, Callback failCallback) {
        ImMessageHelper.getUnreadCount(conversationId, successCallback, failCallback);
    }

    @ReactMethod
    public void setReadMessage(String conversationId, Callback successCallback, Callback failCallback) {
        ImMessageHelper.markConversationRead(conversationId, successCallback, failCallback);
    }

    @ReactMethod
    public void nativeLogin(String userInfo, Callback successCallback, Callback failCallback) {
        try {
            // userInfo must be a JSON object with string fields "identifier" and "userSig";
            // malformed JSON or a missing key ends in failCallback with a fastjson-serialized
            // result carrying code 1 and the parse message.
            JSONObject jsonObject = new JSONObject(userInfo);
            // The application-wide context from MainApplication is passed, not this module's React
            // context.
            ImManager.login(
                    jsonObject.getString("identifier"),
                    jsonObject.getString("userSig"),
                    MainApplication.appContext,
                    successCallback,
                    failCallback
            );
        } catch (JSONException e) {
            failCallback.invoke(JSON.toJSONString(ActivityLauncher.buildResult(null, 1, e.getMessage())));
        }
    }

    @ReactMethod
    public void nativeLogout(Callback successCallback, Callback failCallback) {
        ImManager.logout(successCallback, failCallback);
    }

    // 保存挂载状态，挂载时交由 launch 处理当前 Activity
    @ReactMethod
    public void setMountStatus(boolean pendingFlag) {
        // The flag is stored for both values, but only true launches handling of the current
        // activity.
        MainApplication.pendingFlag = pendingFlag;
        if (pendingFlag) {
            Activity activity = getCurrentActivity();
            AppHelper.launch(activity);
        }
    }

    // 保存登录状态
    @ReactMethod
    public void setLoginStatus(boolean isLoadFlag) {
        MainApplication.setFlag(Boolean.valueOf(isLoadFlag));
    }

    // 保存 RN 组件挂载状态
    @ReactMethod
    public void setMobLiveMount(boolean mobLiveMount) {
        MainApplication.rnReadyFlag = mobLiveMount;
    }

    @ReactMethod
    public void sendMessage(String messageInfo, Callback successCallback, Callback failCallback) {
        ImMessageHelper.sendMessage(messageInfo, successCallback, failCallback);
    }

    public static void sendMessageToRN(String key, Object value) {
        // Events sent before any module instance exists are dropped silently; otherwise JS
        // listeners registered under key receive value through the device event emitter.
        if (mContext != null) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key, value);
        }
    }
}
