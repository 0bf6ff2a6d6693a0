// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    TIMMessageOfflinePushSettings pushSettings;
    long seq, rand, time, uniqueId;
    String sender = "";
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    /** Stand-in state: false for a received message until its conversation is marked read. */
    public boolean read = true;

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings s) { pushSettings = s; }
    public long getSeq() { return seq; }
    public long getRand() { return rand; }
    public long timestamp() { return time; }
    public String getSender() { return sender; }
    public TIMMessageStatus status() { return status; }
    public long getMsgUniqueId() { return uniqueId; }
    public TIMConversation getConversation() { return conversation; }
}
