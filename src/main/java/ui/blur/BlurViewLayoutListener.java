package ui.blur;

import android.os.Build;
import android.view.ViewTreeObserver;

public class BlurViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BlurView blurView;

    public BlurViewLayoutListener(BlurView blurView) {
        this.blurView = blurView;
    }

    @Override
    public void onGlobalLayout() {
        int i = Build.VERSION.SDK_INT;
        blurView.blurTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int newWidth = blurView.blurTarget.getMeasuredWidth();
        int newHeight = blurView.blurTarget.getMeasuredHeight();
        blurView.resize(newWidth, newHeight);
    }
}
