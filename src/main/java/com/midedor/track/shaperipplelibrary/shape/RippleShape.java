package com.midedor.track.shaperipplelibrary.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The shape of one ripple of ShapeRipple: a ring around the centre. */
public class RippleShape {

    public void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
