// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public enum TIMConversationType { Invalid, C2C, Group, System }
