/*
 * Stand-in for the VR panorama widget com.google.vr.sdk.widgets.pano.VrPanoramaView: no 3D view
 * here; the loaded bitmap is shown flat in an ImageView child.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {
    private final ImageView imageView;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    /** The flat view has no info button. */
    public void setInfoButtonEnabled(boolean enabled) {
    }

    /** The flat view has no fullscreen button. */
    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        imageView.setImageDrawable(null);
    }

    /** How the image is to be read; the flat view has no choices to make. */
    public static class Options {
    }
}
