// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds each detail from the local conversation for that ID and answers synchronously,
     * without a server.
     */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            cb.onError(6014, "not logged in");
            return;
        }
        List<TIMGroupDetailInfo> infos = new ArrayList<>();
        for (String id : groupIds) {
            infos.add(new TIMGroupDetailInfo(manager.getConversation(TIMConversationType.Group, id)));
        }
        cb.onSuccess(infos);
    }
}
