/*
 * Logs the outcome of a staff connection request reported by the Qiyu SDK. Code 200 logs the
 * assigned staff type, and any other code logs that code together with the connect result. The
 * event callback is never invoked.
 */
package app.calrovel.bridge;

import android.content.Context;
import android.util.Log;

import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry;

/**
 * 请求客服结果的事件回调，只输出日志
 */
public class StaffResultEventHandler implements UnicornEventBase {

    @Override
    public void onEvent(Object o, Context context, EventCallback eventCallback) {

        ConnectionStaffResultEntry staffResultEntry = (ConnectionStaffResultEntry) o;
        if (staffResultEntry.getCode() == 200) {
            // 成功
            Log.e("QiyuSdkModule", "请求客服成功，请求到的客服类型为:" + staffResultEntry.getStaffType());
        } else {
            // 失败
            Log.e("QiyuSdkModule", "请求客服失败，失败的类型" + staffResultEntry.getCode() + ":::" + staffResultEntry.getConnectResult());
        }
    }
}
