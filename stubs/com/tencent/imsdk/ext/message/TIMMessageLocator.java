// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageLocator {
    private final TIMMessage msg;
    private final boolean self;

    public TIMMessageLocator(TIMMessage msg) {
        this.msg = msg;
        self = msg.getSender().equals(TIMManager.getInstance().getLoginUser());
    }

    public String getConversationId() { return msg.getConversation().getPeer(); }
    public TIMConversationType getConversationType() { return msg.getConversation().getType(); }
    public long getSeq() { return msg.getSeq(); }
    public long getRand() { return msg.getRand(); }
    public long getTimestamp() { return msg.timestamp(); }
    public boolean isSelf() { return self; }
}
