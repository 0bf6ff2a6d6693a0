/*
 * BlurAlgorithm that returns the bitmap unchanged and in place, asks for ARGB_8888 bitmaps and has
 * nothing to release. BlurView uses it until another algorithm is set.
 */
package ui.blur;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class NoOpBlurAlgorithm implements BlurAlgorithm {
    public NoOpBlurAlgorithm() {
    }

    @Override
    @NonNull
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        return bitmap;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean supportsInPlace() {
        return true;
    }
}
