// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public class TIMUserConfig {
    private TIMUserStatusListener statusListener;
    private TIMConnListener connListener;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener l) { statusListener = l; return this; }
    public TIMUserConfig setConnectionListener(TIMConnListener l) { connListener = l; return this; }
    public TIMUserStatusListener getUserStatusListener() { return statusListener; }
    public TIMConnListener getConnectionListener() { return connListener; }
}
