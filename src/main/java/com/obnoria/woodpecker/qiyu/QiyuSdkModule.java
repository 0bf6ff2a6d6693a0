/*
 * Builds the options for the customer-service SDK and initialises the SDK with them, the key pair
 * and an image loader. The options route request-staff, staff-result and session-end events to
 * their own handler classes. It declares no React methods, and all its work happens in the
 * constructor, so constructing the module is what initialises the SDK.
 */
package com.obnoria.woodpecker.qiyu;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.qiyukf.unicorn.api.SDKEvents;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.UnicornEventType;

import app.calrovel.bridge.QiyuImageLoader;
import app.calrovel.bridge.RequestStaffEventHandler;
import app.calrovel.bridge.SessionEndEventHandler;
import app.calrovel.bridge.StaffResultEventHandler;

/**
 * Initialises the customer-service SDK with the key, the image loader and the event handlers.
 */
public class QiyuSdkModule extends ReactContextBaseJavaModule {

    public QiyuSdkModule(ReactApplicationContext reactContext, String appKey, String appSecret) {
        super(reactContext);
        YSFOptions options = new YSFOptions();
        options.sdkEvents = new SDKEvents();
        options.sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                // Each call creates a new handler for its event type; any other type gets null.
                switch (eventType) {
                    case UnicornEventType.REQUEST_STAFF:
                        return new RequestStaffEventHandler();
                    case UnicornEventType.CONNECTION_STAFF_RESULT:
                        return new StaffResultEventHandler();
                    case UnicornEventType.SESSION_END:
                        return new SessionEndEventHandler();
                    default:
                        return null;
                }
            }
        };
        // init comes after the factory is in place, so the options handed over already carry the
        // event routing.
        Unicorn.init(reactContext.getApplicationContext(), appKey, appSecret, options, new QiyuImageLoader(reactContext));
    }

    @Override
    public String getName() {
        return "QiyuSdkModule";
    }
}
