// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private String loginUser = "";
    private int rejectCode;
    private String rejectDesc;
    /** Kept as the server would keep them, for tests to read. */
    public TIMOfflinePushToken offlinePushToken;
    public TIMOfflinePushSettings offlinePushSettings;

    public static TIMManager getInstance() { return instance; }

    /** For tests: drops all SDK and server state. */
    public static void reset() { instance = new TIMManager(); }

    public void init(Context context, TIMSdkConfig config) {
        this.context = context;
        sdkConfig = config;
    }

    public void setUserConfig(TIMUserConfig config) { userConfig = config; }
    public void addMessageListener(TIMMessageListener l) { listeners.add(l); }
    public void setOfflinePushSettings(TIMOfflinePushSettings s) { offlinePushSettings = s; }
    public String getLoginUser() { return loginUser; }

    public void login(String id, String sig, TIMCallBack cb) {
        if (sdkConfig == null) {
            cb.onError(6013, "sdk not initialized");
        } else if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sig)) {
            cb.onError(6017, "invalid parameters");
        } else if (rejectCode != 0) {
            int code = rejectCode;
            rejectCode = 0;
            cb.onError(code, rejectDesc);
        } else {
            loginUser = id;
            cb.onSuccess();
        }
    }

    public void logout(TIMCallBack cb) {
        if (loginUser.isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        loginUser = "";
        cb.onSuccess();
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversations.computeIfAbsent(type + "/" + peer, k -> new TIMConversation(type, peer));
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        if (loginUser.isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        offlinePushToken = token;
        cb.onSuccess();
    }

    /** What the server would do: deliver msg from sender, unread unless the sender is the login user. */
    public void receiveMessage(TIMConversationType type, String peer, String sender, TIMMessage msg) {
        getConversation(type, peer).store(msg, sender, sender.equals(loginUser));
        for (TIMMessageListener l : listeners) {
            l.onNewMessages(new ArrayList<>(Collections.singletonList(msg)));
        }
    }

    /** What the server would do: another device took over this login. */
    public void forceOffline() {
        loginUser = "";
        if (userConfig.getUserStatusListener() != null) {
            userConfig.getUserStatusListener().onForceOffline();
        }
    }

    /** What the server would do: the login signature ran out. */
    public void expireUserSig() {
        if (userConfig.getUserStatusListener() != null) {
            userConfig.getUserStatusListener().onUserSigExpired();
        }
    }

    /** What the server would do: withdraw a stored message and tell the revoke listener. */
    public void revokeMessage(TIMMessage msg) {
        TIMConversation conv = msg.getConversation();
        if (conv != null && conv.messages.remove(msg) && userConfig instanceof TIMUserConfigMsgExt
                && ((TIMUserConfigMsgExt) userConfig).getMessageRevokedListener() != null) {
            ((TIMUserConfigMsgExt) userConfig).getMessageRevokedListener().onMessageRevoked(new TIMMessageLocator(msg));
        }
    }

    /** What the server would do: answer the next login with this error (e.g. 6200, 6201, 6016, 6208). */
    public void rejectNextLogin(int code, String desc) {
        rejectCode = code;
        rejectDesc = desc;
    }
}
