/*
 * Registers the app's two native modules with React Native and adds no view managers.
 * createNativeModules keeps the IntentModule it creates in a public field, and each call replaces
 * that field with the module built for the given context.
 */
package app.bridge.pkg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obnoria.woodpecker.js.IntentModule;
import com.obnoria.woodpecker.js.WPToolsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RnPackage implements ReactPackage {

    public IntentModule intentModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        intentModule = new IntentModule(reactContext);
        WPToolsModule wpToolsModule = new WPToolsModule(reactContext);
        modules.add(intentModule);
        modules.add(wpToolsModule);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
