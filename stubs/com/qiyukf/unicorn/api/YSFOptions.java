// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public SDKEvents sdkEvents;
}
