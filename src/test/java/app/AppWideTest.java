/*
 * Runs app-wide pieces the way the app or its host drives them under Robolectric: the crash
 * handler's choice between passing a crash on and ending the process, the foreground tracker's
 * delayed switch after a pause, the blur view's sizing and drawing, activity results routed
 * through the React context, and the network runnable driving a push receiver's check. Each test
 * builds its own activity or views and reaches the application through MainApplication.instance.
 * The drawn helper turns what a blur adds to a canvas into a string the tests can compare.
 */
package app;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowRenderScript;

import java.util.ArrayList;
import java.util.List;

import app.activityresult.ActivityResultListener;
import app.push.CrashHandler;
import app.push.ForegroundTracker;
import app.push.network.NetworkStatusRunnable;
import ui.blur.BlurView;
import ui.blur.RenderScriptBlur;

/** The app-wide parts, run as the app or its host uses them. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

    /**
     * Joining matters: the default handler runs on the dying thread before it ends, so the caller
     * can assert right after. Thread name and message are both name, which gives entries like
     * "first first".
     */
    static void crashIn(String name) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(name);
        }, name);
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtExceptionGoesToTheEarlierHandlerOrEndsTheProcess() throws Exception {
        List<String> earlier = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(t.getName() + " " + e.getMessage()));
        // init runs after the recording handler is installed, so CrashHandler finds it as the
        // earlier default handler and then installs itself in its place.
        CrashHandler.getInstance().init(MainApplication.instance);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        crashIn("first");
        assertTrue(earlier.contains("first first"));
        // With an earlier handler present, the crash is handed on and the process is not killed.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Clearing the default first means the second init finds no earlier handler, so the crash
        // is not recorded and the process is marked killed instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(MainApplication.instance);
        crashIn("second");
        assertFalse(earlier.contains("second second"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void foregroundFollowsTheActivityWithHalfASecondGrace() {
        // setup takes the activity through resume, so the tracker already reports foreground.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ForegroundTracker tracker = ForegroundTracker.instance;
        assertTrue(tracker.inForeground);
        // After a pause the tracker still reports foreground at 300 ms, inside the 500 ms grace.
        controller.pause();
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertTrue(tracker.inForeground);
        // A resume inside the grace cancels the pending switch, so 600 ms later it is still in the
        // foreground.
        controller.resume();
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertTrue(tracker.inForeground);
        controller.pause();
        // 499 ms after a pause it is still in the foreground; one more millisecond reaches 500 and
        // flips it.
        ShadowLooper.idleMainLooper(499, MILLISECONDS);
        assertTrue(tracker.inForeground);
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(tracker.inForeground);
        // A resume switches back at once, with no idling needed.
        controller.resume();
        assertTrue(tracker.inForeground);
    }

    @Test
    public void blurViewDrawsTheScaledRootWithItsOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        root.addView(red, new FrameLayout.LayoutParams(200, 100));
        View target = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 60);
        params.leftMargin = 40;
        params.topMargin = 16;
        root.addView(target, params);
        activity.setContentView(root);

        // Built before the root is laid out, so no bitmap exists until idling the main looper runs
        // layout.
        BlurView blur = new BlurView(target, root, 0x800000FF);
        assertNull(blur.blurredBitmap);
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out at 100 x 60: an eighth is 13 x 8, rounded up to 64 x 64.
        assertEquals(64, blur.blurredBitmap.getWidth());
        assertEquals(64, blur.blurredBitmap.getHeight());
        // Each scale is the used size over the bitmap size: 13 of 64 across, 8 of 64 down.
        assertEquals(13 / 64f, blur.widthScale, 0);
        assertEquals(8 / 64f, blur.heightScale, 0);
        // Once sized, the target is set to draw so the blur reaches the canvas.
        assertFalse(target.willNotDraw());

        RenderScriptBlur renderScript = new RenderScriptBlur(activity);
        blur.setBlurAlgorithm(renderScript);
        // The bitmap is drawn scaled up, then the half-transparent blue overlay is filled on top.
        assertEquals("Bitmap (64, 64)background:draw color " + 0x800000FF, drawn(blur));
        // The root's tree (its red child) was drawn into the small bitmap, then blurred by RenderScript.
        ShadowCanvas small = Shadow.extract(blur.bitmapCanvas);
        assertEquals(Color.RED, small.getLastDrawnRect().paint.getColor());
        // The RenderScript blur keeps the width of the last bitmap it processed.
        assertEquals(64, renderScript.cachedWidth);

        // Disabled, draw still returns true but adds nothing to the canvas.
        blur.setBlurEnabled(false);
        assertEquals("", drawn(blur));
        // setBlurEnabled returns the view for chaining; a zero overlay color skips the color fill.
        blur.setBlurEnabled(true).setOverlayColor(0);
        assertEquals("Bitmap (64, 64)background:", drawn(blur));
        // After destroy nothing is drawn, and the algorithm's RenderScript context is destroyed.
        blur.destroy();
        assertEquals("", drawn(blur));
        assertTrue(((ShadowRenderScript) Shadow.extract(renderScript.renderScript)).isDestroyed());
    }

    /** What the blur draws onto a new 100 x 60 canvas. */
    static String drawn(BlurView blur) {
        // The canvas matches the target's 100 x 60 size; the description's own header line is
        // removed so only what the blur added remains.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        assertTrue(blur.draw(canvas));
        return ((ShadowCanvas) Shadow.extract(canvas)).getDescription().replaceFirst("^Bitmap \\(100 x 60\\)\n?", "");
    }

    @Test
    public void blurViewSizeRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        // Measured and laid out by hand, so the BlurView can size itself in its constructor.
        root.addView(target, 600, 60);
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 60);
        // Measured already: sized at once, 75 rounded up to 128.
        BlurView blur = new BlurView(target, root, Color.BLUE);
        assertEquals(128, blur.blurredBitmap.getWidth());
        // 600 / 8 is 75, so the scale is 75 over the 128 bitmap width.
        assertEquals(75 / 128f, blur.widthScale, 0);
        // The blur never draws into its own bitmap.
        assertFalse(blur.draw(blur.bitmapCanvas));
        // A zero width leaves nothing to blur, so the target is set back to not drawing.
        blur.resize(0, 60);
        assertTrue(target.willNotDraw());
    }

    @Test
    public void activityResultReachesTheCallbackThroughTheReactContext() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsSide js = new JsSide(activity);
        List<String> got = new ArrayList<>();
        // The listener is registered on the React context; no activity method is called directly.
        new ActivityResultListener(js.context, (request, result, data) -> got.add(request + " " + result + " " + data.getStringExtra("k")));
        js.context.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        // RESULT_OK is -1, which with request 7 and the extra gives "7 -1 v".
        assertEquals("[7 -1 v]", got.toString());
    }

    @Test
    public void networkStatusRunnableRunsTheXiaomiReceiversCheck() {
        Context app = MainApplication.instance;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        // A connected Wi-Fi network is made active so the receiver's check has a state to read.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Posted to the main looper and run by idling; connected turning true shows the runnable
        // ran the receiver's check.
        new Handler(Looper.getMainLooper()).post(new NetworkStatusRunnable(receiver, app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.connected);
    }
}
