// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    public boolean enabled;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
