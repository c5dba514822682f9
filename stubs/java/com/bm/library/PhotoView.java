// Stand-in for the PhotoView library: an ImageView that, once enable() is called, zooms by pinch
// (a view scale between 1x and 4x around the fingers' focus point).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private boolean zoomEnabled;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        zoomEnabled = true;
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new PinchListener());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            if (getParent() != null && (scaleDetector.isInProgress() || getScaleX() > 1f)) {
                // Keeps a parent pager from taking the gesture while the image is zoomed.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event) || zoomEnabled;
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (getScaleX() <= 1f) {
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
            setScaleX(scale);
            setScaleY(scale);
            return true;
        }
    }
}
