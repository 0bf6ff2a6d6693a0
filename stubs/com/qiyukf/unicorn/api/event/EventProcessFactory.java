// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}
