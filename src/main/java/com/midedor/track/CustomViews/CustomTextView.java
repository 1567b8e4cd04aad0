/*
 * A TextView that loads its typeface from the app's assets under "fonts/". The font is named
 * either by the fontName styled attribute at inflation or by setFont at run time. The constructors
 * that take an AttributeSet apply the attribute; the code-only constructor keeps the default
 * typeface.
 */
package com.midedor.track.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.midedor.track.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyFont(null);
    }

    /**
     * Apply the typeface from the assets "fonts" folder to this TextView
     *
     * @param typeface font file name
     */
    public void setFont(String typeface) {
        // The name is appended to "fonts/", so "Title.ttf" loads "fonts/Title.ttf";
        // createFromAsset throws when no such asset exists.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typeface);
        setTypeface(tf);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String typeface = a.getString(R.styleable.CustomTextView_fontName);

        // Without fontName the inherited typeface stays; the TypedArray is recycled either way.
        if (typeface != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + typeface);
            setTypeface(tf);
        }
        a.recycle();

    }

}
