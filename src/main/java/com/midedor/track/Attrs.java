package com.midedor.track;

/**
 * The attribute arrays the custom views read by index, from res/values/attrs.xml: CustomTextView
 * {textStyle, fontName}, NewCircleView {circleColor}, RoundedImageView {scaleType, border_color,
 * border_width, corner_radius, is_oval, round_background}.
 */
public final class Attrs {
    public static final class Styleable {
        public static final int[] CustomTextView = R.styleable.CustomTextView;
        public static final int[] NewCircleView = R.styleable.NewCircleView;
        public static final int[] RoundedImageView = R.styleable.RoundedImageView;
    }
}
