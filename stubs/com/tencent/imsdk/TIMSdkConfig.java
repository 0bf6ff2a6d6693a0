// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;
    boolean logPrint;
    int logLevel;

    public TIMSdkConfig(int appId) { this.appId = appId; }
    public TIMSdkConfig enableLogPrint(boolean on) { logPrint = on; return this; }
    public TIMSdkConfig setLogLevel(int level) { logLevel = level; return this; }
}
