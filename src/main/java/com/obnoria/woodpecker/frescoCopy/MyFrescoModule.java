/*
 * Builds a Fresco image pipeline configuration for React Native and starts Fresco with it when the
 * bridge module initializes. The constructors build the config right away through
 * getDefaultConfig. That method wires in the shared OkHttp client, request listeners, a
 * memory-trim hook and a bitmap cache limit from getMaxCacheSize. When no disk config is passed,
 * it uses setDefaultCacheConfig for the disk caches and bitmap format. The config is held until
 * initialize hands it to Fresco.initialize and drops it. clearSensitiveData later empties the
 * in-memory caches through the initialized pipeline.
 */
package com.obnoria.woodpecker.frescoCopy;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.AndroidPredicates;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.common.ModuleDataCleaner;
import com.facebook.react.modules.fresco.SystraceRequestListener;
import com.facebook.react.modules.network.OkHttpClientProvider;

import app.bridge.image.OkHttpImageFetcher;

import java.util.HashSet;

import okhttp3.OkHttpClient;

public class MyFrescoModule extends ReactContextBaseJavaModule implements ModuleDataCleaner.Cleanable {
    public static final String IMAGE_PIPELINE_CACHE_DIR = "ImagePipelineCacheDefault";
    public static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "ImagePipelineCacheSmall";
    /**
     * Disk limits in bytes: 104857600 is 100 MiB, 62914560 is 60 MiB and 20971520 is 20 MiB, with
     * the LOW and VERYLOW values applying when the device reports low or very low free disk space.
     */
    public static final int MAX_DISK_CACHE_LOW_SIZE = 62914560;
    public static final int MAX_DISK_CACHE_SIZE = 104857600;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20971520;
    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 62914560;
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 20971520;

    /**
     * Holds the pipeline config from construction until initialize passes it to Fresco, after
     * which it is set back to null.
     */
    public @Nullable
    ImagePipelineConfig mConfig;

    /**
     * Every other constructor delegates here with a config from getDefaultConfig, so the config is
     * built when the module is created, before Fresco is initialized.
     */
    public MyFrescoModule(ReactApplicationContext reactContext, ImagePipelineConfig config) {
        super(reactContext);
        mConfig = config;
    }

    public MyFrescoModule(ReactApplicationContext reactContext) {
        this(reactContext, getDefaultConfig(reactContext, null, null));
    }

    public MyFrescoModule(ReactApplicationContext reactContext, RequestListener requestListener) {
        this(reactContext, getDefaultConfig(reactContext, requestListener, null));
    }

    public MyFrescoModule(ReactApplicationContext reactContext,
                      RequestListener requestListener,
                      DiskCacheConfig diskCacheConfig) {
        this(reactContext, getDefaultConfig(reactContext, requestListener, diskCacheConfig));
    }

    public static ImagePipelineConfig getDefaultConfig(
            Context context,
            @Nullable RequestListener requestListener,
            @Nullable DiskCacheConfig diskCacheConfig) {
        // A HashSet, so a listener equal to one already present adds nothing; the Systrace
        // listener is included on every call, with or without a caller listener.
        HashSet<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new SystraceRequestListener());
        if (null != requestListener) {
            requestListeners.add(requestListener);
        }
        // The client React Native uses for its own networking backs both the factory builder and
        // the explicit fetcher below, so image requests share its configuration.
        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        ImagePipelineConfig.Builder builder =
                OkHttpImagePipelineConfigFactory.newBuilder(context, client);
        // Swaps in OkHttpImageFetcher on the same client; downsampling and network resize/rotate
        // let decoded bitmaps be produced closer to the requested size.
        builder.setNetworkFetcher(new OkHttpImageFetcher(client))
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setRequestListeners(requestListeners);
        // A caller-supplied disk config replaces only the main disk cache; the small-image cache
        // and the RGB_565 bitmap format come only from the default path.
        if (diskCacheConfig != null) {
            builder.setMainDiskCacheConfig(diskCacheConfig);
        } else {
            setDefaultCacheConfig(context, builder);
        }
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {
                // Trim types are matched by their suggested ratio rather than by identity, so any
                // event whose ratio equals one of the three listed types clears the pipeline's
                // memory caches, and every other event leaves them untouched.
                final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });
        builder.setMemoryTrimmableRegistry(memoryTrimmableRegistry);
        // Computed once here and captured by the supplier, so every get returns params with the
        // same byte limit for the life of the pipeline.
        final int maxCacheSize = getMaxCacheSize(context);
        builder.setBitmapMemoryCacheParamsSupplier(
                new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return new MemoryCacheParams(
                                maxCacheSize,                     // 最大缓存: 字节
                                100,                              // 内存缓存中总图片的最大数量: 100
                                0,                                // 内存缓存中准备清除但尚未被删除的总图片的最大大小: 0
                                Integer.MAX_VALUE, // 内存缓存中准备清除的总图片的最大数量: Max value of integer
                                Integer.MAX_VALUE);                             // 内存缓存中单个图片的最大大小: Max value of integer
                    }
                });
        return builder.build();
    }

    /*
     * Bitmap memory cache size from the memory class:
     * - below 32MB: 4MB
     * - below 64MB: 6MB
     * - otherwise: 1/4th of the memory class
     */
    public static int getMaxCacheSize(Context context) {
        final int MAX_DEFAULT_SIZE = Integer.MAX_VALUE;
        // The memory class is in megabytes and is scaled to bytes; a class of 256 gives 268435456,
        // above the 64 MiB threshold, so the cache gets 67108864 bytes, while a class of 48 gives
        // 6 MiB.
        final int maxMemory = Math.min(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * (1024 * 1024), MAX_DEFAULT_SIZE);
        if (maxMemory < 32 * (1024 * 1024)) {
            return (4 * (1024 * 1024));
        } else if (maxMemory < 64 * (1024 * 1024)) {
            return (6 * (1024 * 1024));
        } else {
            return maxMemory / 4;
        }
    }

    public static void setDefaultCacheConfig(Context context, ImagePipelineConfig.Builder builder) {
        // The small-image cache sits in the app's cache directory and the main cache under the
        // external storage root, each in its own named folder, with identical normal, low and
        // very-low size limits.
        DiskCacheConfig smallImagediskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();
        
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();
        
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded bitmap
        // memory at the cost of alpha and some colour depth.
        builder.setBitmapsConfig(Bitmap.Config.RGB_565)
                .setSmallImageDiskCacheConfig(smallImagediskCacheConfig)
                .setMainDiskCacheConfig(mainDiskCacheConfig);
    }

    @Override
    public String getName() {
        return "FrescoModule";
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Replaces the stock module registered under the same name.
        return true;
    }

    @Override
    public void clearSensitiveData() {
        // The always-true predicate removes every bitmap and encoded entry held in memory, while
        // images already written to the disk caches stay.
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        imagePipelineFactory.getBitmapMemoryCache().removeAll(AndroidPredicates.True());
        imagePipelineFactory.getEncodedMemoryCache().removeAll(AndroidPredicates.True());
    }

    @Override
    public void initialize() {
        super.initialize();
        // Fresco gets the application context taken from the React context; the stored config is
        // released right after, since it is only needed once.
        Fresco.initialize(
                getReactApplicationContext().getApplicationContext(),
                mConfig);
        mConfig = null;
    }
}
