/*
 * An ImageView that wraps its image, and its background when roundBackground is set, in
 * RoundedDrawable instances. These carry corner radius, border width, border colors, the oval flag
 * and the scale type. The view keeps its own scaleType, while the ImageView itself is set to
 * FIT_XY for every type but MATRIX, so the wrapped drawable handles the chosen scaling within the
 * full bounds. Each setter stores its value here and pushes it to any wrapped drawable, so values
 * reach the image whether they are set before or after it.
 */
package com.midedor.track.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.midedor.track.R;

public class RoundedImageView extends ImageView {

    /**
     * The order must match the integer values of the android:scaleType enum, from 0 for MATRIX to
     * 7 for CENTER_INSIDE, because the constructor uses the XML value directly as an index.
     */
    private static final ScaleType scaleTypes[] = {ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
            ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean roundBackground = false;
    private boolean oval = false;
    private int cornerRadius = 0;
    private int borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;


    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // -1 means the attribute is absent, so the default FIT_CENTER stays.
        final int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        }

        // A missing radius or border reads as -1 and is clamped to 0 just below.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);


        // Drawables assigned before these attributes were read get the values now, through
        // applyParams.
        if (imageDrawable instanceof RoundedDrawable) {
            applyParams((RoundedDrawable) imageDrawable);
        }

        if (roundBackground) {
            // A background not yet rounded is wrapped by passing it back through
            // setBackgroundDrawable.
            if (!(backgroundDrawable instanceof RoundedDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyParams((RoundedDrawable) backgroundDrawable);
            }
        }

        a.recycle();
    }

    public RoundedImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void drawableStateChanged() {
        // Redrawing on a state change lets a border given as a ColorStateList show the color for
        // the new state.
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null is rejected; a value equal to the current one changes nothing.
        if (scaleType == null) {
            throw new NullPointerException();
        }

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // For every type but MATRIX the ImageView is set to FIT_XY, and the chosen type goes
            // to the wrapped drawables instead. CENTER_CROP, for example, leaves the view at
            // FIT_XY.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            if (imageDrawable instanceof RoundedDrawable && ((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            }
            if (backgroundDrawable instanceof RoundedDrawable && ((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            }

            // Turns off the drawing cache and requests layout and a redraw so the new scaling
            // shows.
            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // If wrapping throws, the exception is swallowed and the drawable is shown unwrapped.
        if (drawable != null) {
            try {
                imageDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColors, oval);
                applyParams((RoundedDrawable) imageDrawable);
            } catch (Exception e) {
                imageDrawable = drawable;
            }
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Bitmaps are always wrapped, with no fallback like the one setImageDrawable has.
            imageDrawable = new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColors, oval);
            applyParams((RoundedDrawable) imageDrawable);
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so rounding applies whichever method sets the
        // background.
        setBackgroundDrawable(background);
    }

    private void applyParams(RoundedDrawable drawable) {
        drawable.setScaleType(scaleType);
        drawable.setCornerRadius(cornerRadius);
        drawable.setBorderWidth(borderWidth);
        drawable.setBorderColors(borderColors);
        drawable.setOval(oval);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // With roundBackground off, the background is kept exactly as given.
        if (roundBackground && background != null) {
            backgroundDrawable = RoundedDrawable.fromDrawable(background, cornerRadius, borderWidth, borderColors, oval);
            applyParams((RoundedDrawable) backgroundDrawable);
        } else {
            backgroundDrawable = background;
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int radius) {
        // Acts only when the value differs; the background is updated only while roundBackground
        // is on.
        if (cornerRadius != radius) {
            cornerRadius = radius;

            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setCornerRadius(radius);
            }
            if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(radius);
            }
        }
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        // Returns the state list's default color, which can differ from the color shown in the
        // current state.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColors(ColorStateList colors) {
        if (!borderColors.equals(colors)) {
            borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);

            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setBorderColors(colors);
            }
            if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderColors(colors);
            }

            // A color change redraws only when a border is drawn, since a zero-width border shows
            // no color.
            if (borderWidth > 0) {
                invalidate();
            }
        }
    }

    public void setBorderWidth(int width) {
        if (borderWidth != width) {
            borderWidth = width;

            if (imageDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) imageDrawable).setBorderWidth(width);
            }
            if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(width);
            }

            invalidate();
        }
    }

    public void setOval(boolean oval) {
        // The value is applied and the view redrawn even when it is unchanged.
        this.oval = oval;

        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setOval(oval);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setOval(oval);
        }

        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // The superclass loads the resource first, then the loaded drawable goes through
        // setImageDrawable to be wrapped.
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground != roundBackground) {
            this.roundBackground = roundBackground;

            // Turning rounding on reuses an already wrapped background or wraps a plain one.
            // Turning it off keeps the wrapper but sets its border width and corner radius to
            // zero.
            if (roundBackground) {
                if (backgroundDrawable instanceof RoundedDrawable) {
                    applyParams((RoundedDrawable) backgroundDrawable);
                } else {
                    setBackgroundDrawable(backgroundDrawable);
                }
            } else if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(0f);
            }

            invalidate();
        }
    }

}
