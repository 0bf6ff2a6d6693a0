/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and writes the result back into the
 * same bitmap. The constructor creates the RenderScript context and a blur script for four-channel
 * 8-bit pixels. Each blur call wraps the bitmap in a fresh input allocation and reuses the output
 * allocation while the bitmap size stays the same. destroy frees the script, the context and the
 * output allocation, after which the object cannot blur again.
 */
package ui.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * A {@link BlurAlgorithm} employing RenderScript's {@link ScriptIntrinsicBlur}
 */
public final class RenderScriptBlur implements BlurAlgorithm {

    public final RenderScript renderScript;

    public final ScriptIntrinsicBlur blurScript;

    public Allocation outputAllocation;

    /**
     * The -1 sizes never match a real bitmap, so the first blur call always allocates the output.
     */
    public int cachedWidth = -1;

    public int cachedHeight = -1;

    /**
     * Prepare a RenderScriptBlur with the given context
     *
     * @param context from which to create the {@link RenderScript}
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public RenderScriptBlur(Context context) {
        this.renderScript = RenderScript.create(context);
        // U8_4 matches the ARGB_8888 config that getBitmapConfig asks for.
        this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
    }

    /**
     * {@inheritDoc}
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public final Bitmap blur(final Bitmap bitmap, final float blurRadius) {
        final Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        boolean isSameSize = bitmap.getHeight() == cachedHeight && bitmap.getWidth() == cachedWidth;
        // A new width or height frees the old output allocation and creates one typed like the new
        // input.
        if (!isSameSize) {
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            outputAllocation = Allocation.createTyped(renderScript, input.getType());
            cachedWidth = bitmap.getWidth();
            cachedHeight = bitmap.getHeight();
        }
        //Do the blur
        blurScript.setRadius(blurRadius);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; BlurView's default of 16 is
        // within that range.
        blurScript.setInput(input);
        blurScript.forEach(outputAllocation);
        // Copying back into the caller's bitmap is why supportsInPlace returns true and the same
        // bitmap is returned.
        outputAllocation.copyTo(bitmap);
        // The input allocation is created on every call, so it is freed on every call.
        input.destroy();
        return bitmap;
    }

    @Override
    public final void destroy() {
        blurScript.destroy();
        renderScript.destroy();
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
    }

    @NonNull
    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean supportsInPlace() {
        return true;
    }
}
