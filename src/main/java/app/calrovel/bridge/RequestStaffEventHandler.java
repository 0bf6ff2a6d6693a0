/*
 * Handles the Qiyu SDK's request-staff event. It logs the request entry and, when a context is
 * present, uses MainApplication.screenOffFlag to choose between letting the SDK process the event
 * and intercepting it.
 */
package app.calrovel.bridge;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;
import com.obnoria.woodpecker.MainApplication;

/**
 * 请求客服时的事件回调
 */
public class RequestStaffEventHandler implements UnicornEventBase {

    @Override
    public void onEvent(Object o, Context context, EventCallback eventCallback) {

        // The payload is cast directly, so any other type throws ClassCastException. Serializing
        // the toString() result yields a quoted JSON string literal, not the entry's fields.
        RequestStaffEntry requestStaffEntry = (RequestStaffEntry) o;
        Log.e("QiyuSdkModule", "请求客服的信息为：" + JSON.toJSONString(requestStaffEntry.toString()));

        if (context == null) {
            Log.e("QiyuSdkModule", "请求客服的信息为：" + JSON.toJSONString(requestStaffEntry.toString()));
        } else {
            // screenOffFlag 为真时不拦截该事件，否则拦截
            if (MainApplication.screenOffFlag) {
                eventCallback.onNotPorcessEvent();
            } else {
                eventCallback.onInterceptEvent();
            }
        }
    }
}
