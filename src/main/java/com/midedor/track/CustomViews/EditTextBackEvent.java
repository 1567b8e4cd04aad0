/*
 * An EditText that reports the back key to a listener while the soft keyboard has focus, before
 * the input method consumes the key. The listener receives this view and its current text.
 */
package com.midedor.track.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
    private OnEditTextImeBackListener listener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the key release triggers the callback, so one back press calls onImeBack once
        // rather than on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                listener.onImeBack(this, this.getText().toString());
            }
        }
        return super.dispatchKeyEvent(event);

    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        this.listener = listener;
    }


    public interface OnEditTextImeBackListener {

        public void onImeBack(EditTextBackEvent ctrl, String text);

    }

}
