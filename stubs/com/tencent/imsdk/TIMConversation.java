// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class TIMConversation {
    private static final Random RANDOM = new Random();
    private static final AtomicLong IDS = new AtomicLong();
    private final TIMConversationType type;
    private final String peer;
    private long lastSeq;
    /** Stand-in state: the stored messages, oldest first. */
    public final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }
    public String getPeer() { return peer; }

    /**
     * Unlike the real SDK, there is no network: the message goes into this in-memory list, and the
     * callback runs synchronously with success, or with 6014 when no user is logged in.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user.isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        store(msg, user, true);
        cb.onSuccess(msg);
    }

    synchronized void store(TIMMessage msg, String sender, boolean read) {
        msg.seq = ++lastSeq;
        msg.time = System.currentTimeMillis() / 1000;
        msg.rand = RANDOM.nextInt() & 0xFFFFFFFFL;
        msg.uniqueId = IDS.incrementAndGet();
        msg.sender = sender;
        msg.status = TIMMessageStatus.SendSucc;
        msg.conversation = this;
        msg.read = read;
        messages.add(msg);
    }
}
