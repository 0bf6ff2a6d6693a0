// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) { this.msg = msg; }
    public boolean isRead() { return msg.read; }
}
