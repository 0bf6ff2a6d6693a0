// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event;

public interface UnicornEventType {
    int REQUEST_STAFF = 1;
    int CONNECTION_STAFF_RESULT = 2;
    int SESSION_END = 3;
}
