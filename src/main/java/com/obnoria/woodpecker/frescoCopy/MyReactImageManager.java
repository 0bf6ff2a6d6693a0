/*
 * Overrides the resizeMethod prop handler so a missing value maps to RESIZE and the three accepted
 * strings map to their matching modes.
 */
package com.obnoria.woodpecker.frescoCopy;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ImageResizeMethod;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;

import javax.annotation.Nullable;

public class MyReactImageManager extends ReactImageManager {

    @Override
    @ReactProp(name = "resizeMethod")
    public void setResizeMethod(ReactImageView view, @Nullable String resizeMethod) {
        // A null value, such as an unset or cleared prop, falls back to RESIZE, the same as
        // passing "resize".
        if (resizeMethod == null) {
            view.setResizeMethod(ImageResizeMethod.RESIZE);
        } else if ("auto".equals(resizeMethod)) {
            view.setResizeMethod(ImageResizeMethod.AUTO);
        } else if ("resize".equals(resizeMethod)) {
            view.setResizeMethod(ImageResizeMethod.RESIZE);
        } else if ("scale".equals(resizeMethod)) {
            view.setResizeMethod(ImageResizeMethod.SCALE);

        } else {
            // Matching is exact and case-sensitive, so any other string, such as "Auto", is
            // rejected with this error.
            throw new JSApplicationIllegalArgumentException(
                    "Invalid resize method: '" + resizeMethod + "'");
        }
    }
}
