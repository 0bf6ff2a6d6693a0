// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
