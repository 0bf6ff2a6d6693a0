/*
 * Checks how the app wires the Unicorn customer-service SDK: the key, context, image loader and
 * event handlers it registers; how that loader passes Glide results to the SDK's listener; and how
 * staff-request, staff-result and session-end events act on the screen-off flag, the logs and the
 * activity. Each test first calls Unicorn.init with nulls, clears screenOffFlag and builds
 * MainActivity and a JsSide, so the values checked come from the app's own setup. Events go
 * through fire(), which calls the registered handler with a shared callback. Handler outcomes and
 * image results both land in the got list, which awaitResults polls and each test compares as a
 * whole, in arrival order.
 */
package app.calrovel.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.UnicornEventType;
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QiyuTest {
    MainActivity activity;
    /**
     * Outcomes from both the event callback and the image listener, appended in the order they
     * arrive. It is synchronized because awaitResults reads its size in a loop while results are
     * still being added.
     */
    final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * Turns each handler's decision into a string, so a test can assert the exact sequence of
     * intercepted and passed-on events.
     */
    final EventCallback callback = new EventCallback() {
        @Override
        public void onInterceptEvent() {
            got.add("intercept");
        }

        @Override
        public void onNotPorcessEvent() {
            got.add("not processed");
        }
    };

    @Before
    public void start() throws Exception {
        // The values the first test asserts are all non-null, so they must come from the app's
        // initialisation while JsSide is built, not from this null call.
        Unicorn.init(null, null, null, null, null);
        // Starts each test with the flag false, so the first staff request is intercepted.
        MainApplication.screenOffFlag = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built only for its side effect of creating the app's React packages; the object itself
        // is not kept.
        new JsSide(activity);
    }

    @After
    public void release() {
        // Set after every test so background threads that wait on this flag end instead of running
        // on into later tests.
        MainApplication.pendingFlag = true;
    }

    /**
     * Looks the handler up by event type in the factory the app registered; an unregistered type
     * yields null, so fire would throw for it.
     */
    void fire(int type, Object event, android.content.Context context) {
        Unicorn.options.sdkEvents.eventProcessFactory.eventOf(type).onEvent(event, context, callback);
    }

    @Test
    public void qiyuModuleInitialisesSdkWithLoaderAndHandlers() {
        // QiyuReactPackage's module, built with the React context by the app's packages.
        assertEquals(MainApplication.QIYU_APP_KEY, Unicorn.appKey);
        assertEquals(MainApplication.QIYU_APP_SECRET, Unicorn.appSecret);
        assertSame(MainApplication.instance, Unicorn.context);
        assertTrue(Unicorn.imageLoader instanceof QiyuImageLoader);
        EventProcessFactory factory = Unicorn.options.sdkEvents.eventProcessFactory;
        assertTrue(factory.eventOf(UnicornEventType.REQUEST_STAFF) instanceof RequestStaffEventHandler);
        assertTrue(factory.eventOf(UnicornEventType.CONNECTION_STAFF_RESULT) instanceof StaffResultEventHandler);
        assertTrue(factory.eventOf(UnicornEventType.SESSION_END) instanceof SessionEndEventHandler);
        // An event type with no registered handler maps to null.
        assertNull(factory.eventOf(99));
    }

    @Test
    public void imageLoaderLoadsThroughGlide() throws Exception {
        // A 64x48 PNG from a local server, as the SDK asks the loader it was given.
        byte[] png = Files.readAllBytes(Paths.get("example/www/dot.png"));
        // Port 0 lets the system pick a free port; the base URL below reads back the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/dot.png");
            // Only /dot.png gets a 200 and the PNG body; any other path gets a 404, and the -1
            // length means no body is sent.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            exchange.getResponseBody().write(found ? png : new byte[0]);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        UnicornImageLoader loader = Unicorn.imageLoader;
        ImageLoaderListener listener = new ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                got.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onLoadFailed(Throwable e) {
                got.add("failed");
            }
        };
        try {
            // The null listener's result is dropped; the main looper would throw if it were called.
            loader.loadImage(base + "/dot.png", 16, 16, null);
            loader.loadImage(base + "/dot.png", 16, 16, listener);
            // Waiting after each load keeps the results in call order, so the list can be compared
            // position by position.
            awaitResults(1);
            // Same image with a width of 0 instead of 16.
            loader.loadImage(base + "/dot.png", 0, 16, listener);
            awaitResults(2);
            loader.loadImage(base + "/missing.png", 16, 16, listener);
            awaitResults(3);
            // Glide samples 64x48 down by 2 for 16x16; a non-positive side loads the original size.
            assertEquals(List.of("32x24", "64x48", "failed"), got);
            // The synchronous load is expected to return null here rather than a bitmap.
            assertNull(loader.loadImageSync(base + "/dot.png", 16, 16));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper so posted listener calls run, and sleeps
     * 10 ms between checks; on timeout it returns quietly and the later list assertion fails.
     */
    void awaitResults(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; got.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void staffRequestAndResultEvents() {
        // A staff request is intercepted unless the screen-off timer has run out.
        RequestStaffEntry request = new RequestStaffEntry();
        fire(UnicornEventType.REQUEST_STAFF, request, activity);
        MainApplication.screenOffFlag = true;
        // With screenOffFlag true, the same request is passed on and "not processed" is recorded.
        fire(UnicornEventType.REQUEST_STAFF, request, activity);
        // A request with a null context records nothing, which is why got holds only two entries.
        fire(UnicornEventType.REQUEST_STAFF, request, null);
        assertEquals(List.of("intercept", "not processed"), got);

        ConnectionStaffResultEntry result = new ConnectionStaffResultEntry();
        // With code 200 the handler logs the staff type, so the log line ends with the 1 set here.
        result.setCode(200);
        result.setStaffType(1);
        fire(UnicornEventType.CONNECTION_STAFF_RESULT, result, activity);
        result.setCode(500);
        result.setConnectResult(7);
        // With code 500 the log line ends with the code and the connect result joined by ":::",
        // giving "500:::7".
        fire(UnicornEventType.CONNECTION_STAFF_RESULT, result, activity);
        // Only the last two lines for this tag are checked, one for each of the two results fired
        // above.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QiyuSdkModule");
        assertTrue(logs.get(logs.size() - 2).msg.endsWith("为:1"));
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("500:::7"));
    }

    @Test
    public void sessionEndRestartsScreenOffTimerAndFinishesActivity() {
        // Runs 4 of the timer's 5 minutes before the session ends, so the restart can be told
        // apart from the first countdown.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        fire(UnicornEventType.SESSION_END, "s1", activity);
        assertTrue(activity.isFinishing());
        // Restarted at 4 of its 5 minutes, so it has not run out at 8 but has at 10.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertFalse(MainApplication.screenOffFlag);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(MainApplication.screenOffFlag);
        // Once run out, a session end makes the flag false again until the new countdown runs out.
        fire(UnicornEventType.SESSION_END, "s2", activity);
        // Runs the main-thread work the session end posted before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainApplication.screenOffFlag);
        // A full 5 minutes after this restart, the flag is true again.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertTrue(MainApplication.screenOffFlag);
    }
}
