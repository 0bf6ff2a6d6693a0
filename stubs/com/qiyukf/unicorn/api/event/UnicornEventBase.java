// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event;

import android.content.Context;

public interface UnicornEventBase {
    void onEvent(Object event, Context context, EventCallback callback);
}
