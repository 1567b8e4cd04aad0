/*
 * Turns touches on a view into pinch scaling and one-finger dragging. ACTION_DOWN records where
 * the pointer is, and ACTION_POINTER_DOWN records the finger span and the view's scale at that
 * moment. Each ACTION_MOVE then either scales against those starting values or shifts the
 * translation by how far the pointer moved since the last event.
 */
package com.midedor.track.CustomViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch to zoom (scale between minScale and maxScale) and drag to move a view, by changing its
 * scale and translation. Does nothing while enabled is false.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    public boolean enabled = true;
    public float minScale = 1.0f;
    public float maxScale = 2.0f;
    /**
     * A startSpan of 0 means no pinch is in progress.
     */
    private float startSpan, startScale, lastX, lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because view-local coordinates would shift as
                // the view itself is translated.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && startSpan > 0) {
                    // With startScale 1.0 and a span that grows from 200 to 300, the scale becomes
                    // 1.5. A span of 500 gives 2.5, which is clamped to maxScale 2.0, and a span
                    // of 100 gives 0.5, which is raised to minScale 1.0.
                    float scale = Math.max(minScale, Math.min(maxScale, startScale * span(event) / startSpan));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (event.getPointerCount() == 1) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // The position is updated after either branch, so the next drag delta is measured
                // from this event.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Zeroing startSpan stops scaling until a new second finger lands, because of the
                // startSpan > 0 check on move.
                startSpan = 0;
                break;
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1, so the event must hold at least two pointers.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
