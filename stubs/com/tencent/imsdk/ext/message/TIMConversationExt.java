// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conv;

    public TIMConversationExt(TIMConversation conv) { this.conv = conv; }

    /** Up to count messages, newest first; with lastMsg only those older than it. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        List<TIMMessage> page = new ArrayList<>();
        for (int i = conv.messages.size() - 1; i >= 0 && page.size() < count; i--) {
            TIMMessage m = conv.messages.get(i);
            if (lastMsg == null || m.getSeq() < lastMsg.getSeq()) {
                page.add(m);
            }
        }
        cb.onSuccess(page);
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : conv.messages) {
            n += m.read ? 0 : 1;
        }
        return n;
    }

    /** Marks read every message up to lastRead, or all of them when it is null. */
    public void setReadMessage(TIMMessage lastRead, TIMCallBack cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        for (TIMMessage m : conv.messages) {
            m.read |= lastRead == null || m.getSeq() <= lastRead.getSeq();
        }
        cb.onSuccess();
    }
}
