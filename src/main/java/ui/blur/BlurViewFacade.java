/*
 * Control surface for a blur view: setters return the facade for chaining, draw renders onto a
 * canvas and returns a flag, and destroy releases resources. BlurView and NoOpBlurViewFacade
 * implement it.
 */
package ui.blur;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public interface BlurViewFacade {
    void destroy();

    BlurViewFacade setRootDrawing(boolean rootDrawing);

    boolean draw(Canvas canvas);

    void updateBlurSize();

    BlurViewFacade setBlurEnabled(boolean enabled);

    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setFrameClearDrawable(@Nullable Drawable frameClearDrawable);

    BlurViewFacade setOverlayColor(@ColorInt int overlayColor);
}
