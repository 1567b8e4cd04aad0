package com.midedor.track.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.midedor.track.R;

/**
 * Builds avatar bitmaps: a background color chosen from an identifier, with text or an image
 * centred on it. All calls draw through the one shared Canvas, so an instance must not be used
 * from two threads at once.
 */
public class LetterTileProvider {

    private final TextPaint textPaint = new TextPaint();
    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final TypedArray letterColors;
    private final int letterFontSize;
    private final Bitmap defaultAvatar;
    private final String[] singleLetter = new String[1];
    private final Context context;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        this.context = context;
        this.textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        // Kept for the provider's lifetime and read by pickColor, which uses indices 0 to 7.
        this.letterColors = res.obtainTypedArray(R.array.letter_tile_colors);
        this.letterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);
        this.defaultAvatar = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * @param displayName The text drawn in the tile.
     * @param identifier  An identifier for the image, email address, or phone number.
     * @param width       The desired width of the generated tile
     * @param height      The desired height of the generated tile
     * @return Bitmap of the generated drawable.
     */
    public Bitmap drawLetterTile(String displayName, String identifier, int width
            , int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = canvas;
        c.setBitmap(bitmap);

        c.drawColor(pickColor(identifier));

        // The whole displayName is drawn upper-cased at one size; an empty name leaves only the
        // background color, and null throws.
        if (displayName.length() == 1) {
            singleLetter[0] = displayName.toUpperCase();
            textPaint.setTextSize(letterFontSize);
            textPaint.getTextBounds(singleLetter[0], 0, displayName.length(), textBounds);
            // The baseline sits half the text height below the centre, e.g. a 100px tall tile with
            // 40px tall text bounds draws at y 70.
            c.drawText(singleLetter[0], 0, displayName.length(), width / 2, height / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);
        } else {
            singleLetter[0] = displayName.toUpperCase();
            textPaint.setTextSize(letterFontSize);
            textPaint.getTextBounds(singleLetter[0], 0, displayName.length(), textBounds);
            c.drawText(singleLetter[0], 0, displayName.length(), width / 2, height / 2 + (textBounds.bottom - textBounds.top) / 2, textPaint);
        }
        return bitmap;
    }

    /**
     * @param identifier An identifier for the image, email address, or phone number
     * @param requestedX The desired width of the generated tile
     * @param requestedY The desired height of the generated tile
     * @return Bitmap of the generated drawable.
     */
    public Bitmap drawImageTile(String identifier, int requestedX, int requestedY) {
        final Bitmap bitmap = Bitmap.createBitmap(requestedX, requestedY, Bitmap.Config.ARGB_8888);
        final Canvas c = canvas;
        c.setBitmap(bitmap);

        c.drawColor(pickColor(identifier));

        // Centres the avatar, e.g. a 120px tile and an 80px avatar give offset 20; a tile smaller
        // than the avatar gives negative offsets and crops it evenly.
        final int offsetXQuantity = (c.getWidth() - defaultAvatar.getWidth()) / 2;
        final int offsetYQuantity = (c.getHeight() - defaultAvatar.getHeight()) / 2;

        c.drawBitmap(defaultAvatar, offsetXQuantity, offsetYQuantity, null);
        return bitmap;

    }

    /**
     * The avatar parameter shadows the field, and the background color is given directly rather
     * than picked from an identifier.
     */
    public Bitmap drawBitmapTile(int requestedX, int requestedY, int primaryColor, final Bitmap defaultAvatar) {
        final Bitmap bitmap = Bitmap.createBitmap(requestedX, requestedY, Bitmap.Config.ARGB_8888);
        final Canvas c = canvas;
        c.setBitmap(bitmap);

        c.drawColor(primaryColor);

        final int offsetXQuantity = (c.getWidth() - defaultAvatar.getWidth()) / 2;
        final int offsetYQuantity = (c.getHeight() - defaultAvatar.getHeight()) / 2;

        c.drawBitmap(defaultAvatar, offsetXQuantity, offsetYQuantity, null);

        return bitmap;

    }

    /**
     * @param key The key used to generate the tile color
     * @return The color used for the tile background.
     */
    private int pickColor(String key) {
        // The same key always maps to the same color
        final int colorIndex = Math.abs(key.hashCode()) % 8;

        // E.g. a hash of -13 gives 13, and 13 % 8 picks color index 5.
        return letterColors.getColor(colorIndex, Color.BLACK);
    }

}
