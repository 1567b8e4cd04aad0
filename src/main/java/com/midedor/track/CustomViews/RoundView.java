/*
 * Draws one filled circle, as large as fits inside the view's padded area and centred in it. Its
 * color comes from the circleColor attribute of the NewCircleView styleable, with black as the
 * default.
 */
package com.midedor.track.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.midedor.track.R;

public class RoundView extends View {
    Paint paint;
    int color;

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NewCircleView, 0, 0);
        try {
            color = a.getColor(R.styleable.NewCircleView_circleColor, Color.BLACK);
        } finally {
            // Recycled in finally, so the array is released even if reading the color throws.
            a.recycle();
        }
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas != null) {
            int defaultWidth = getWidth();
            int defaultHeight = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int usableWidth = defaultWidth - (paddingLeft + paddingRight);
            int usableHeight = defaultHeight - (paddingTop + paddingBottom);
            // Example: a 100×60 view with padding 10 on each side has an 80×40 usable area, giving
            // radius 20 and centre (10+40, 10+20) = (50, 30).
            int radius = Math.min(usableWidth, usableHeight) / 2;
            int cx = usableWidth / 2 + paddingLeft;
            int cy = usableHeight / 2 + paddingTop;

            // The paint takes color again on every draw, so a change to the color field shows on
            // the next redraw.
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);/*Here we draw circle*/
        }
    }
}
