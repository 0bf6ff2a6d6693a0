// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupSettings {
    Options groupInfo, memberInfo;

    public void setGroupInfoOptions(Options o) { groupInfo = o; }
    public void setMemberInfoOptions(Options o) { memberInfo = o; }

    public static class Options {
        long flags;
        final List<String> tags = new ArrayList<>();

        public void setFlags(long f) { flags = f; }
        public void addCustomTag(String tag) { tags.add(tag); }
    }
}
