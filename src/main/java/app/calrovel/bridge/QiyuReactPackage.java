/*
 * Registers the Qiyu SDK native module with React Native and passes it the app key and secret
 * given at construction; no view managers are exposed.
 */
package app.calrovel.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obnoria.woodpecker.qiyu.QiyuSdkModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QiyuReactPackage implements ReactPackage {

    public String appKey;
    public String appSecret;
    public QiyuReactPackage(String appKey, String appSecret) {
        super();
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new QiyuSdkModule is built on every call, and each one shares the key and secret
        // stored in this package.
        modules.add(new QiyuSdkModule(reactContext,appKey, appSecret));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
