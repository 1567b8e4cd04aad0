/*
 * Animates RIPPLE_COUNT rings from one start time. Ring i lags by i * DURATION_MILLIS /
 * RIPPLE_COUNT, its radius grows linearly from 0 to half the smaller side, and its alpha falls
 * from 255 to 0 over each period before it restarts. onDraw asks for the next frame each time,
 * until stopRipple sets startTime back to -1.
 */
package com.midedor.track.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.midedor.track.shaperipplelibrary.shape.RippleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Ripple view: while started, rings of its RippleShape grow from the centre to the edge and fade,
 * one after another. With random colours enabled each ring takes one of the given colours.
 */
public class ShapeRipple extends View {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION_MILLIS = 1500;

    private RippleShape rippleShape = new RippleShape();
    private boolean enableRandomColor;
    private List<Integer> randomColors = new ArrayList<>();
    private final int[] rippleColors = new int[RIPPLE_COUNT];
    private final long[] rippleRounds = new long[RIPPLE_COUNT];
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means stopped. onDraw then returns before drawing or scheduling another frame.
     */
    private long startTime = -1;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleShape(RippleShape rippleShape) {
        this.rippleShape = rippleShape;
    }

    public void setEnableRandomColor(boolean enableRandomColor) {
        this.enableRandomColor = enableRandomColor;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        randomColors = colors;
    }

    public void startRipple() {
        startTime = SystemClock.uptimeMillis();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            rippleRounds[i] = -1;
        }
        invalidate();
    }

    public void stopRipple() {
        startTime = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Multiplying before dividing gives offsets of 0, 500 and 1000 ms. At an elapsed time
            // of 1200, the three rings are at 1200, 700 and 200.
            long rippleTime = elapsed - i * DURATION_MILLIS / RIPPLE_COUNT;
            if (rippleTime < 0) {
                continue;
            }
            long round = rippleTime / DURATION_MILLIS;
            // A colour is picked only when a ring starts a new period, so each ring keeps one
            // colour while it grows. The -1 set by startRipple forces a pick on a ring's first
            // frame.
            if (round != rippleRounds[i]) {
                rippleRounds[i] = round;
                rippleColors[i] = enableRandomColor && !randomColors.isEmpty()
                        ? randomColors.get(random.nextInt(randomColors.size())) : Color.WHITE;
            }
            // For example, rippleTime 2250 gives round 1 and progress 750 / 1500 = 0.5: half the
            // maximum radius, and alpha (int) 127.5 = 127.
            float progress = (rippleTime % DURATION_MILLIS) / (float) DURATION_MILLIS;
            paint.setColor(rippleColors[i]);
            // setColor also replaces the alpha, so the fade must be applied after it.
            paint.setAlpha((int) (255 * (1f - progress)));
            rippleShape.draw(canvas, getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
        }
        postInvalidateOnAnimation();
    }
}
