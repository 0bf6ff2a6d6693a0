/*
 * Checks the app's Fresco setup as the React image stack uses it. MyFrescoModule initialises
 * Fresco and empties its memory caches on a data clean. Network requests send their React headers
 * plus no-store. getDefaultConfig sizes the bitmap cache by memory class and accepts a caller's
 * disk config. The app's image manager maps the resizeMethod prop. Each test builds MainActivity
 * and a JsSide, and reaches the module and view managers through the JsSide's registry, context
 * and instance manager.
 */
package com.obnoria.woodpecker.frescoCopy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.memory.BufferMemoryChunk;
import com.facebook.imagepipeline.memory.MemoryPooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.modules.common.ModuleDataCleaner;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.image.ImageResizeMethod;
import com.facebook.react.views.image.ReactImageView;
import com.obnoria.woodpecker.JsSide;
import com.obnoria.woodpecker.MainActivity;
import com.obnoria.woodpecker.MainApplication;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import app.bridge.image.OkHttpImageFetcher;

@RunWith(RobolectricTestRunner.class)
public class FrescoImageTest {
    MainActivity activity;
    JsSide js;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = new JsSide(activity);
    }

    @After
    public void release() {
        MainApplication.pendingFlag = true;
    }

    @Test
    public void frescoStartsFromModuleConfigAndSensitiveDataEmptiesMemoryCaches() {
        // The app's packages initialize MyFrescoModule, which hands its config to Fresco.
        MyFrescoModule module = (MyFrescoModule) js.registry.getModule("FrescoModule");
        assertTrue(Fresco.hasBeenInitialized());
        // The module keeps no config of its own once Fresco has been initialised with it.
        assertNull(module.mConfig);
        ImagePipelineFactory factory = Fresco.getImagePipelineFactory();
        // Puts one entry under key "a" in each memory cache: a 2x2 bitmap with a no-op releaser,
        // and an 8-byte buffer whose chunk is closed on release.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        factory.getBitmapMemoryCache().cache(new SimpleCacheKey("a"), CloseableReference.of(
                new CloseableStaticBitmap(bitmap, b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0)));
        factory.getEncodedMemoryCache().cache(new SimpleCacheKey("a"), CloseableReference.of(
                new MemoryPooledByteBuffer(CloseableReference.of(new BufferMemoryChunk(8), c -> c.close()), 8)));

        assertEquals(1, factory.getBitmapMemoryCache().getCount());
        assertEquals(1, factory.getEncodedMemoryCache().getCount());
        // The clean drops both cached entries, taking each count from 1 to 0.
        ModuleDataCleaner.cleanDataFromModules(js.context);

        assertEquals(0, factory.getBitmapMemoryCache().getCount());
        assertEquals(0, factory.getEncodedMemoryCache().getCount());
    }

    @Test
    public void reactImageRequestSendsItsHeadersWithNoStore() throws Exception {
        // Through the pipeline Fresco got from MyFrescoModule. The server answers 404: a body
        // could not be read here, as Fresco keeps it in native memory, which cannot load on the JVM.
        Headers[] seen = new Headers[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            DataSource<?> source = Fresco.getImagePipeline().fetchEncodedImage(ReactNetworkImageRequest.fromBuilderWithHeaders(
                    ImageRequestBuilder.newBuilderWithSource(uri), JavaOnlyMap.of("Authorization", "Bearer t1", "X-App", "wp")), null);
            // Polls for up to 10 seconds, idling the main looper between checks, until the fetch
            // finishes.
            for (long end = System.currentTimeMillis() + 10000; !source.isFinished() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The 404 makes the fetch fail, but the server has recorded the headers by then.
            assertTrue(source.hasFailed());
            assertEquals("Bearer t1", seen[0].getFirst("Authorization"));
            assertEquals("wp", seen[0].getFirst("X-App"));
            // no-store is sent even though the React headers passed in did not include it.
            assertEquals("no-store", seen[0].getFirst("Cache-Control"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void configHasHeaderFetcherCachesByMemoryClassAndCallerDiskConfig() {
        Context context = activity.getApplicationContext();
        // Memory class in MB paired with the expected bitmap cache size in MB: 31 gives 4, 32
        // gives 6 and 64 gives 16.
        int[][] classAndCache = {{31, 4}, {32, 6}, {64, 16}};
        for (int[] pair : classAndCache) {
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(pair[0]);
            ImagePipelineConfig config = MyFrescoModule.getDefaultConfig(context, null, null);
            // The shift turns MB into bytes: 4 << 20 = 4194304.
            assertEquals(pair[1] << 20, config.getBitmapMemoryCacheParamsSupplier().get().maxCacheSize);
            assertTrue(config.getNetworkFetcher() instanceof OkHttpImageFetcher);
            assertEquals(Bitmap.Config.RGB_565, config.getBitmapConfig());
            // The small-image disk cache is placed in the app's cache directory.
            assertEquals(context.getCacheDir(), config.getSmallImageDiskCacheConfig().getBaseDirectoryPathSupplier().get());
        }
        // A caller's disk config replaces the main cache, and no default cache config is applied.
        DiskCacheConfig disk = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getFilesDir()).build();
        ImagePipelineConfig config = MyFrescoModule.getDefaultConfig(context, null, disk);
        assertSame(disk, config.getMainDiskCacheConfig());
        assertSame(disk, config.getSmallImageDiskCacheConfig());
        // With a caller's disk config, the bitmap format is no longer RGB_565.
        assertNotEquals(Bitmap.Config.RGB_565, config.getBitmapConfig());
    }

    @Test
    public void resizeMethodPropFromReact() {
        // The prop as React's UIManager sets it on the app's image manager.
        ViewManager last = null;
        for (ViewManager each : js.instanceManager.getOrCreateViewManagers(js.context)) {
            // Keeps the last manager named RCTImageView.
            last = each.getName().equals("RCTImageView") ? each : last;
        }
        MyReactImageManager manager = (MyReactImageManager) last;
        ReactImageView view = manager.createView(1, new ThemedReactContext(js.context, activity), null, null, null);
        // A null prop gives RESIZE, the same as "resize".
        Object[][] cases = {{null, ImageResizeMethod.RESIZE}, {"auto", ImageResizeMethod.AUTO},
                {"scale", ImageResizeMethod.SCALE}, {"resize", ImageResizeMethod.RESIZE}};
        for (Object[] c : cases) {
            manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("resizeMethod", c[0])));
            // The chosen method is read from the view's private field by reflection.
            assertEquals(c[1], ReflectionHelpers.getField(view, "mResizeMethod"));
        }
        // A value outside auto, scale and resize is rejected with an exception.
        assertThrows(JSApplicationIllegalArgumentException.class,
                () -> manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("resizeMethod", "cover"))));
    }
}
