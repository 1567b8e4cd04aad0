/*
 * Draws a bitmap by filling a shape with a clamped BitmapShader whose local matrix places the
 * image, rather than by drawing the bitmap itself. Any change to bounds, border width or scale
 * type runs updateShaderMatrix, which recomputes that matrix and the two rectangles that draw
 * uses. Corner radius and oval mode affect only draw, so changing them just invalidates. The
 * border colour is picked from the ColorStateList when it is set and again on each state change.
 */
package com.midedor.track.CustomViews;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap inside a rounded rectangle or an oval, placed by the scale type, with an optional
 * border in the colour of the current state. RoundedImageView wraps its images in it.
 */
public class RoundedDrawable extends Drawable {
    private final int bitmapWidth;
    private final int bitmapHeight;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final Matrix shaderMatrix = new Matrix();
    /**
     * bounds is the drawable's area. drawableRect is where the scaled image lands, clipped to the
     * inside of the border. borderRect is drawableRect grown by half the border width, so the
     * centred stroke lies just outside the image.
     */
    private final RectF bounds = new RectF();
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors;
    private boolean oval;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, ColorStateList borderColors, boolean oval) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = cornerRadius;
        this.oval = oval;
        // These run before any bounds are set, so the first matrix is built from an empty
        // rectangle; onBoundsChange recomputes it later.
        setBorderWidth(borderWidth);
        setBorderColors(borderColors);
    }

    /**
     * Wraps any drawable: a RoundedDrawable is returned as it is, any other is drawn into a bitmap
     * of its own size (1x1 when it has none, such as a colour).
     */
    public static Drawable fromDrawable(Drawable drawable, float cornerRadius, int borderWidth, ColorStateList borderColors, boolean oval) {
        if (drawable instanceof RoundedDrawable) {
            return drawable;
        }
        // Drawables with no intrinsic size report -1, so a colour becomes a 1x1 bitmap that the
        // scale type stretches. The source is copied into pixels here, so later changes to it do
        // not show.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** null keeps FIT_CENTER. */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        updateShaderMatrix();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        updateShaderMatrix();
    }

    public void setBorderColors(ColorStateList borderColors) {
        this.borderColors = borderColors != null ? borderColors : ColorStateList.valueOf(Color.BLACK);
        borderPaint.setColor(this.borderColors.getColorForState(getState(), this.borderColors.getDefaultColor()));
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        // Example: bounds of 100x100 with border 4 give inner (4,4)-(96,96), which is 92 wide.
        // Under CENTER_CROP a 200x100 bitmap scales by max(0.46, 0.92) = 0.92 to 184x92 and shifts
        // x to 4 + (92 - 184) / 2 = -42, overflowing both sides. Under CENTER_INSIDE it scales by
        // 0.46 to 92x46 and is centred at y 27.
        RectF inner = new RectF(bounds);
        inner.inset(borderWidth, borderWidth);
        RectF bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        shaderMatrix.reset();
        float scale;
        switch (scaleType) {
            case CENTER:
                shaderMatrix.setTranslate(inner.left + (inner.width() - bitmapWidth) / 2f,
                        inner.top + (inner.height() - bitmapHeight) / 2f);
                break;
            case CENTER_CROP:
            case CENTER_INSIDE:
                // CENTER_INSIDE caps the scale at 1, so a bitmap smaller than inner is never
                // enlarged.
                scale = scaleType == ScaleType.CENTER_CROP
                        ? Math.max(inner.width() / bitmapWidth, inner.height() / bitmapHeight)
                        : Math.min(1f, Math.min(inner.width() / bitmapWidth, inner.height() / bitmapHeight));
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(inner.left + (inner.width() - bitmapWidth * scale) / 2f,
                        inner.top + (inner.height() - bitmapHeight * scale) / 2f);
                break;
            case FIT_XY:
                shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.END);
                break;
            case MATRIX:
                shaderMatrix.setTranslate(inner.left, inner.top);
                break;
            default:
                shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.CENTER);
                break;
        }
        shaderMatrix.mapRect(drawableRect, bitmapRect);
        // intersect leaves drawableRect unchanged when the rectangles do not meet, so it is
        // emptied here and nothing is drawn. In the CENTER_CROP example it is clipped to inner.
        if (!drawableRect.intersect(inner)) {
            drawableRect.setEmpty();
        }
        borderRect.set(drawableRect);
        // A negative inset grows the rectangle: with border 4 it extends by 2 on each side, and
        // the 4-wide stroke centred on it runs from the image edge to 4 beyond it.
        borderRect.inset(-borderWidth / 2f, -borderWidth / 2f);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawableRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) {
                // The border radius grows by the same half width so its curve stays concentric
                // with the image corner; radius 10 with border 4 gives 12.
                canvas.drawRoundRect(borderRect, cornerRadius + borderWidth / 2f, cornerRadius + borderWidth / 2f, borderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        // This is false for a single-colour list, such as the black default.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        // Returns true only when the colour actually changes, which tells setState's caller that a
        // redraw is needed.
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter apply only to the image paint, and the border keeps its own
        // colour.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is TRANSLUCENT because rounded or oval corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
