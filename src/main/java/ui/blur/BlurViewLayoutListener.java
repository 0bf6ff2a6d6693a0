/*
 * One-shot global layout listener that sizes a BlurView once its target is measured. It
 * unregisters itself first, then passes the target's measured width and height to resize.
 */
package ui.blur;

import android.view.ViewTreeObserver;

public class BlurViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BlurView blurView;

    public BlurViewLayoutListener(BlurView blurView) {
        this.blurView = blurView;
    }

    @Override
    public void onGlobalLayout() {
        blurView.blurTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int newWidth = blurView.blurTarget.getMeasuredWidth();
        int newHeight = blurView.blurTarget.getMeasuredHeight();
        blurView.resize(newWidth, newHeight);
    }
}
