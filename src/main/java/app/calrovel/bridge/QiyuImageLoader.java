/*
 * Supplies the Qiyu customer-service SDK with images by running each request through Glide as an
 * asynchronous Bitmap load and reporting the outcome to the SDK's listener. The constructor keeps
 * only the application context, and every later Glide request is bound to it. Synchronous loading
 * is declined by returning null.
 */
package app.calrovel.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 七鱼图片加载实现，异步加载交给图片加载引擎完成
 */
public class QiyuImageLoader implements UnicornImageLoader {

    /**
     * Set once in the constructor to the application-level context, so Glide.with ties each
     * request to the application lifecycle rather than to an Activity.
     */
    public Context context;

    /**
     * 保存传入Context对应的ApplicationContext
     *
     * @param applicationContext 任意Context
     */
    public QiyuImageLoader(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
    }


    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {

        // 宽或高不为正数时，按原始尺寸加载
        if (width <= 0 || height <= 0) {
            // Integer.MIN_VALUE is Glide's original-size marker for a target. Both sides are reset
            // even if only one is non-positive, so width 0 with height 300 loads the full-size
            // image.
            width = Integer.MIN_VALUE;
            height = Integer.MIN_VALUE;
        }

        // 按Bitmap加载图片
        DrawableTypeRequest<String> request = Glide.with(context).load(uri);
        BitmapTypeRequest<String> bitmapRequest = request.asBitmap();
        // With the memory cache skipped, each call decodes a fresh Bitmap instead of handing the
        // SDK a cached instance; disk caching is not changed by this call.
        bitmapRequest.skipMemoryCache(true);
        bitmapRequest.into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // A null listener is allowed; the loaded Bitmap, or the failure below, is then
                // dropped without notice.
                if (listener != null) {
                    listener.onLoadComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadFailed(e);
                }
            }
        });
    }


    @Nullable
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null; // 不支持同步加载
    }

}
