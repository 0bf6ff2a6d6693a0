/*
 * Draws a blurred, downscaled copy of a root ViewGroup onto a target view. The bitmap is one
 * eighth of the target's size, rounded up to a multiple of 64. updateBlur redraws the root into it
 * and runs the BlurAlgorithm, and draw scales it back up onto the target's canvas with an optional
 * overlay color. updateBlur runs from draw and, once setBlurEnabled(true) registers the pre-draw
 * listener, before every frame. Sizing happens in the constructor, or on the first global layout
 * through BlurViewLayoutListener if the target is not measured yet.
 */
package ui.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 高斯模糊View
 */

public final class BlurView implements BlurViewFacade {

    public float blurRadius = 16F;
    /**
     * widthScale and heightScale are the ratio of the one-eighth size to the 64-aligned bitmap
     * size, so they are at most 1 and let draw and syncLocation ignore the padding.
     */
    public float widthScale = 1F;
    public float heightScale = 1F;
    public final ViewGroup rootView;
    public final View blurTarget;
    public Canvas bitmapCanvas;
    public final int[] rootLocation = new int[2];
    public final int[] blurLocation = new int[2];
    /**
     * blurredBitmap is null until a resize succeeds; only resize sets dirty to true, and dirty
     * gates updateBlur and draw, so neither touches a missing bitmap.
     */
    public Bitmap blurredBitmap;
    public boolean dirty;
    @Nullable
    public Drawable overlayDrawable;
    /**
     * When true, the root-to-bitmap transform is applied once in resize and persists on
     * bitmapCanvas. When false, each updateBlur applies it inside save/restore. Changing the flag
     * after resize does not re-sync.
     */
    public boolean rootDrawing;
    public BlurAlgorithm algorithm;
    @ColorInt
    public int overlayColor;

    public BlurView(@NonNull View blurTarget, @NonNull ViewGroup rootView, @ColorInt int overlayColor) {
        this.rootView = rootView;
        this.blurTarget = blurTarget;
        this.overlayColor = overlayColor;
        // The default algorithm leaves pixels unchanged until setBlurAlgorithm replaces it; the
        // bitmap keeps the config of whichever algorithm was set at the last resize.
        this.algorithm = new NoOpBlurAlgorithm();

        int scaledWidthPx = blurTarget.getMeasuredWidth();
        int scaledHeightPx = blurTarget.getMeasuredHeight();
        // Only a zero width or height gives a zero blur size, so an unmeasured target defers
        // sizing to the first global layout.
        if (isInvalidSize(scaledWidthPx, scaledHeightPx)) {
            this.blurTarget.getViewTreeObserver().addOnGlobalLayoutListener(new BlurViewLayoutListener(this));
        } else {
            this.resize(scaledWidthPx, scaledHeightPx);
        }

    }

    public void resize(int measuredWidth, int measuredHeight) {
        if (isInvalidSize(measuredWidth, measuredHeight)) {
            // An unusable size stops the target from drawing and keeps any earlier bitmap.
            blurTarget.setWillNotDraw(true);
            return;
        }

        blurTarget.setWillNotDraw(false);

        // For example, 1080x300 gives 135x38, aligned to 192x64, so widthScale is 135/192 =
        // 0.703125 and heightScale is 38/64 = 0.59375.
        int scaledWidthPx = toBlurSize(measuredWidth);
        int scaledHeightPx = toBlurSize(measuredHeight);

        //let's make create widthScale and heightScale divisible by ROUNDING_VALUE
        int roundedWidth = alignTo64(scaledWidthPx);
        int roundedHeight = alignTo64(scaledHeightPx);
        heightScale = (float) scaledHeightPx / roundedHeight;
        widthScale = (float) scaledWidthPx / roundedWidth;
        blurredBitmap = Bitmap.createBitmap(roundedWidth, roundedHeight, algorithm.getBitmapConfig());
        bitmapCanvas = new Canvas(blurredBitmap);
        dirty = true;
        if (rootDrawing) {
            syncLocation();
        }

    }

    public final int toBlurSize(float dimensionPX) {
        return (int) Math.ceil(dimensionPX / 8.0F);
    }

    public void updateBlur() {
        if (enabled && dirty) {
            // Without a frame-clear drawable the bitmap is cleared to transparent; with one, the
            // drawable paints over the previous frame instead.
            if (overlayDrawable == null) {
                //Clear canvas
                blurredBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                overlayDrawable.draw(bitmapCanvas);
            }
            if (rootDrawing) {
                rootView.draw(bitmapCanvas);
            } else {
                // save/restore keeps the per-frame translate and scale from piling up on
                // bitmapCanvas.
                bitmapCanvas.save();
                syncLocation();
                rootView.draw(bitmapCanvas);
                bitmapCanvas.restore();
            }
            // The algorithm may return a different bitmap; if it does not work in place, the
            // canvas is moved to that bitmap so the next frame draws into it.
            blurredBitmap = algorithm.blur(blurredBitmap, blurRadius);
            if (!algorithm.supportsInPlace()) {
                bitmapCanvas.setBitmap(blurredBitmap);
            }
        }
    }

    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            BlurView.this.updateBlur();
            // Returning true lets the frame proceed after the blur has been refreshed.
            return true;
        }
    };

    public boolean enabled = true;
    /**
     * Bitmap filtering smooths the 8x upscale done in draw.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    public void destroy() {
        // Removing the listener and clearing dirty makes draw a no-op afterwards; the bitmap
        // itself is not recycled here.
        setBlurEnabled(false);
        algorithm.destroy();
        dirty = false;
    }

    /**
     * Rounds up to the next multiple of 64, e.g. 135 becomes 192, while 128 stays 128.
     */
    public final int alignTo64(int measurement) {
        int ROUNDING_VALUE = 64;
        int excess = measurement % ROUNDING_VALUE;
        if (excess != 0) {
            return measurement - excess + ROUNDING_VALUE;
        } else {
            return measurement;
        }
    }

    public final boolean isInvalidSize(int measuredWidth, int measuredHeight) {
        return toBlurSize(measuredHeight) == 0 || toBlurSize(measuredWidth) == 0;
    }

    /**
     * The target's offset from the root is mapped into bitmap units. For example, a target 40 px
     * below the root with heightScale 0.59375 gives a factor of 8 * 0.59375 = 4.75, so the canvas
     * moves up about 8.42 and then scales by 1/4.75.
     */
    public final void syncLocation() {
        rootView.getLocationOnScreen(rootLocation);
        blurTarget.getLocationOnScreen(blurLocation);
        int left = blurLocation[0] - rootLocation[0];
        int top = blurLocation[1] - rootLocation[1];
        float scaleFactor = 8.0F;
        float scaledWidth = scaleFactor * widthScale;
        float scaledHeight = scaleFactor * heightScale;
        bitmapCanvas.translate(-left / scaledWidth, -top / scaledHeight);
        bitmapCanvas.scale(1.0F / scaledWidth, 1.0F / scaledHeight);
    }

    @Override
    public BlurViewFacade setRootDrawing(final boolean isRootDrawing) {
        this.rootDrawing = isRootDrawing;
        return this;
    }

    @Override
    public boolean draw(final Canvas canvas) {
        if (enabled && dirty) {
            // When the root's own draw in updateBlur reaches the target, the canvas is
            // bitmapCanvas; returning here keeps updateBlur from running inside itself.
            if (canvas == bitmapCanvas) {
                return false;
            }

            updateBlur();
            canvas.save();
            // The scale undoes the downsizing: 192 * 8 * 0.703125 = 1080, the target's width in
            // the example above.
            canvas.scale(8.0F * widthScale, 8.0F * heightScale);
            canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, paint);
            canvas.restore();
            // A zero overlay color skips the tint.
            if (overlayColor != 0) {
                canvas.drawColor(overlayColor);
            }
        }
        return true;
    }

    @Override
    public void updateBlurSize() {
        // Call this after the target changes size; it reallocates the bitmap from the current
        // measurements.
        resize(blurTarget.getMeasuredWidth(), blurTarget.getMeasuredHeight());
    }

    @Override
    public BlurViewFacade setBlurRadius(final float radius) {
        this.blurRadius = radius;
        return this;
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(@Nullable final Drawable frameClearDrawable) {
        this.overlayDrawable = frameClearDrawable;
        return this;
    }

    @Override
    public BlurViewFacade setBlurEnabled(final boolean enabled) {
        this.enabled = enabled;
        // Removing first means repeated enabling never registers the listener twice.
        this.blurTarget.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        if (enabled) {
            this.blurTarget.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }

        return this;
    }

    @Override
    public BlurViewFacade setOverlayColor(int overlayColor) {
        // Only a real change triggers an invalidate and redraw.
        if (this.overlayColor != overlayColor) {
            this.overlayColor = overlayColor;
            blurTarget.invalidate();
        }
        return this;
    }
}
