// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
