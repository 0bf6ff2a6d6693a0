// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    private boolean autoReport = true;
    private TIMGroupSettings groupSettings;
    private TIMMessageRevokedListener revokedListener;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        setUserStatusListener(config.getUserStatusListener());
        setConnectionListener(config.getConnectionListener());
    }

    public TIMUserConfigMsgExt enableAutoReport(boolean on) { autoReport = on; return this; }
    public TIMUserConfigMsgExt setGroupSettings(TIMGroupSettings s) { groupSettings = s; return this; }
    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener l) { revokedListener = l; return this; }
    public TIMMessageRevokedListener getMessageRevokedListener() { return revokedListener; }
}
