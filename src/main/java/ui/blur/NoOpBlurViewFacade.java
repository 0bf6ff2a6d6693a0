/*
 * BlurViewFacade whose methods all do nothing. Setters return the same instance, so chained calls
 * still compile and run, and destroy and updateBlurSize are empty. Callers holding a facade can
 * use it in place of BlurView without null checks or branches.
 */
package ui.blur;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class NoOpBlurViewFacade implements BlurViewFacade {
    @Override
    public BlurViewFacade setBlurRadius(final float radius) {
        return this;
    }

    @Override
    public BlurViewFacade setOverlayColor(final int overlayColor) {
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(@Nullable final Drawable frameClearDrawable) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurEnabled(final boolean enabled) {
        return this;
    }

    @Override
    public void updateBlurSize() {
    }

    /**
     * Returns true, the same value BlurView.draw gives for any canvas other than its own bitmap
     * canvas.
     */
    @Override
    public boolean draw(final Canvas canvas) {
        return true;
    }

    @Override
    public BlurViewFacade setRootDrawing(final boolean rootDrawing) {
        return this;
    }

    @Override
    public void destroy() {
    }
}
