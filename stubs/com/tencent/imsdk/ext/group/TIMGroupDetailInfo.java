// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Group details computed from the messages the stand-in holds for the group conversation. */
public class TIMGroupDetailInfo {
    /**
     * Member count is the number of distinct stored senders, and type and member cap are fixed,
     * unlike the SDK, which reports the group's real values.
     */
    private final String groupId;
    private final long createTime, memberNum;
    private final TIMMessage lastMsg;

    public TIMGroupDetailInfo(TIMConversation conv) {
        List<TIMMessage> msgs = conv.messages;
        Set<String> senders = new HashSet<>();
        for (TIMMessage m : msgs) {
            senders.add(m.getSender());
        }
        groupId = conv.getPeer();
        memberNum = senders.size();
        createTime = msgs.isEmpty() ? 0 : msgs.get(0).timestamp();
        lastMsg = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
    }

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupId; }
    public String getGroupType() { return "Public"; }
    public String getFaceUrl() { return ""; }
    public String getGroupIntroduction() { return ""; }
    public long getCreateTime() { return createTime; }
    public long getLastInfoTime() { return createTime; }
    public long getLastMsgTime() { return lastMsg == null ? 0 : lastMsg.timestamp(); }
    public long getMaxMemberNum() { return 2000; }
    public long getMemberNum() { return memberNum; }
    public TIMMessage getLastMsg() { return lastMsg; }
}
