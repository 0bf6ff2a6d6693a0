/*
 * Construction order matters. First the context receives the proxy catalyst instance. Then the
 * module registry is built from the instance manager's packages and marked JS-initialised. Only
 * then is the activity resumed, so modules see a live host. Everything the proxy bridge would send
 * to JS is appended to received, and Start reads that list by index to print what is new. Module
 * queue work is posted to the main looper, so none of it runs until that looper is advanced.
 */
package com.obnoria.woodpecker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the JS side of React Native, whose engine is native and cannot load on the JVM. It joins
 * the app's packages as React Native does (NativeModuleRegistryBuilder over the instance manager's
 * packages), stands in for the CatalystInstance, records every event emitted to JS and every
 * callback or promise result, and calls @ReactMethods by name.
 */
public class JsSide {
    /** Everything JS would receive, in order: "event NAME DATA", "callback N ARGS", "resolve X", "reject X". */
    public final List<String> received = new ArrayList<>();
    public final ReactApplicationContext context;
    public final ReactInstanceManager instanceManager;
    /**
     * The catalyst proxy's getNativeModule, hasNativeModule and getNativeModules branches read
     * this field only when called. A lookup made before the registry is built would therefore hit
     * a null field.
     */
    public NativeModuleRegistry registry;
    /**
     * Every queue thread the proxy hands out posts here, so JS-queue, native-queue and UI work all
     * run on the main looper in the order they were posted.
     */
    public final Handler main = new Handler(Looper.getMainLooper());

    public JsSide(Activity activity) throws Exception {
        MainApplication app = MainApplication.instance;
        context = new ReactApplicationContext(app);
        context.initializeWithInstance(proxy(CatalystInstance.class, (name, args) -> {
            switch (name) {
                case "getReactQueueConfiguration":
                    // runOnQueue posts the runnable to the main looper and reports true.
                    // isOnThread reports true, so code that asserts it is on a given queue passes.
                    return proxy(ReactQueueConfiguration.class, (n, a) -> proxy(MessageQueueThread.class, (m, b) -> {
                        if (m.equals("runOnQueue")) {
                            main.post((Runnable) b[0]);
                            return true;
                        }
                        return m.equals("isOnThread");
                    }));
                case "getJSModule":
                    return proxy((Class<?>) args[0], (n, a) -> {
                        // An emit call records "event NAME DATA", for example emit("onMsg", map)
                        // gives event onMsg followed by the map's text. Any other JS-module call
                        // records "js METHOD [args]".
                        record(n.equals("emit") ? "event " + a[0] + " " + a[1] : "js " + n + " " + Arrays.toString(a));
                        return null;
                    });
                case "getNativeModule":
                    return args[0] instanceof String ? registry.getModule((String) args[0]) : registry.getModule((Class) args[0]);
                case "hasNativeModule":
                    return registry.hasModule((Class) args[0]);
                case "getNativeModules":
                    return registry.getAllModules();
                default:
                    return null;
            }
        }));
        // The registry is built from the packages this instance manager holds, which come from
        // MainApplication's host, including the replacement image package.
        instanceManager = app.getReactNativeHost().getReactInstanceManager();
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, instanceManager);
        for (ReactPackage reactPackage : instanceManager.getPackages()) {
            builder.processPackage(reactPackage);
        }
        registry = builder.build();
        // As the bridge does once the bundle has run: modules are initialized when first used.
        Method initialized = NativeModuleRegistry.class.getDeclaredMethod("notifyJSInstanceInitialized");
        initialized.setAccessible(true);
        initialized.invoke(registry);
        if (activity != null) {
            context.onHostResume(activity);
        }
    }

    public void record(String line) {
        received.add(line);
    }

    /**
     * Calls the @ReactMethod of that module with the given arguments; Callback and Promise
     * parameters are filled in here and record what they get.
     */
    public Object call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = registry.getModule(moduleName);
        // The first public method with this name that carries @ReactMethod is used; overloads are
        // not told apart by their arguments.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // given walks args in order and counts only ordinary parameters, so a calls line lists
            // values with no placeholders for Callback or Promise.
            int given = 0;
            int callbacks = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    // Callbacks are numbered from 1 in parameter order. For a method taking
                    // (String, Callback, Callback), the second callback records "callback 2"
                    // followed by its arguments joined by spaces.
                    final int number = ++callbacks;
                    values[i] = (Callback) a -> record("callback " + number + " " + join(a));
                } else if (types[i] == Promise.class) {
                    values[i] = proxy(Promise.class, (n, a) -> {
                        record(n + " " + join(a));
                        return null;
                    });
                } else {
                    Object value = args[given++];
                    // Words from a calls file arrive as text.
                    if (value instanceof String && types[i] != String.class) {
                        // A word becomes a Boolean for a boolean parameter, an Integer for int and
                        // a Double for any other non-String type. For example, "3" gives 3 for an
                        // int and 3.0 for a double.
                        value = types[i] == boolean.class ? Boolean.parseBoolean((String) value)
                                : types[i] == int.class ? Integer.valueOf((String) value) : Double.valueOf((String) value);
                    }
                    values[i] = value;
                }
            }
            // An exception thrown by the module arrives wrapped in InvocationTargetException, and
            // Start prints its cause.
            return method.invoke(module, values);
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    /**
     * null gives an empty string; values are separated by single spaces, e.g. {200, "ok"} gives
     * "200 ok".
     */
    public static String join(Object[] values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values == null ? new Object[0] : values) {
            builder.append(builder.length() > 0 ? " " : "").append(value);
        }
        return builder.toString();
    }

    public interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            // equals, hashCode and toString never reach the answer. They give identity equality,
            // the identity hash and the interface's simple name, so proxies can be map keys and
            // print readably.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getSimpleName();
            }
            Object result = answer.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            // Unboxing null would throw for a primitive return, so null becomes false, 0L, 0f or
            // 0d for those types, and Integer 0 otherwise.
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? false : returns == long.class ? 0L : returns == float.class ? 0f
                        : returns == double.class ? 0d : 0;
            }
            return result;
        });
    }
}
