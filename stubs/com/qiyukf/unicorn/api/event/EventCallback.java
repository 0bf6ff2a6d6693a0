// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event;

public interface EventCallback {
    void onInterceptEvent();
    void onNotPorcessEvent();
}
