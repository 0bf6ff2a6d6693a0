package ui.blur;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Class that helps blurring the given Bitmap with some radius.
 */
public interface BlurAlgorithm {
    /**
     * Blur the given bitmap and return it
     *
     * @param bitmap to blur
     * @param radius blurRadius
     * @return blurred bitmap
     */
    Bitmap blur(Bitmap bitmap, float radius);

    /**
     * Get the ideal bitmap config for this blur implementation
     *
     * @return Bitmap.Config
     */
    @NonNull
    Bitmap.Config getBitmapConfig();

    /**
     * Release any script, bitmap or resource allocated for blurring.
     */
    void destroy();

    /**
     * @return true if this blur happens in-place, without a `memcpy` needed to achieve a result in the {@code
     * input} Bitmap, false otherwise
     */
    boolean supportsInPlace();
}
