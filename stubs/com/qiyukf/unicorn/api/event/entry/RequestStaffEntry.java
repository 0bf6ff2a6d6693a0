// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event.entry;

public class RequestStaffEntry {

    @Override
    public String toString() {
        return "RequestStaffEntry{}";
    }
}
