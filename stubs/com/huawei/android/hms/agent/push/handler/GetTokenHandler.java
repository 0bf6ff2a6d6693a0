// Stand-in for the Huawei push SDK; plain, no push service.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
