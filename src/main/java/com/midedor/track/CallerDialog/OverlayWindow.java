/*
 * Hosts one inflated layout as a full-width overlay window, centred on screen and added through
 * WindowManager. It is not focusable, so keys and focus stay with the app underneath. showLayout
 * must run before getRootView returns the card, and dismiss removes the card and runs the callback
 * set with setOnDismiss. The touch listener drags the window with the finger, fades it by
 * horizontal offset and removes it when released past 400 px. The gesture detector removes it on a
 * fast horizontal fling. Both drag and release read and write the one shared layoutParams, whose x
 * and y hold the drag offset.
 */
package com.midedor.track.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private ViewGroup rootView;
    private final GestureDetector gestureDetector;
    private Runnable onDismiss;

    public OverlayWindow(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, flingListener);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // FLAG_NOT_FOCUSABLE keeps key input with the window below. FLAG_WATCH_OUTSIDE_TOUCH still
        // delivers ACTION_OUTSIDE for taps elsewhere.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // From API 26 an app's overlay window may only use TYPE_APPLICATION_OVERLAY.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER ;
    }

    public void showLayout(int layoutId) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, since the window manager is what hosts it.
        rootView = (ViewGroup) inflater.inflate(layoutId, null);


        // Needs the overlay permission; the controller checks it before it calls this method.
        windowManager.addView(rootView, layoutParams);

        attachSwipeListener(rootView);

    }

    public ViewGroup getRootView() {
        return rootView;
    }


    // Runs on every removal of the card, whether the controller or a swipe or fling removes it.
    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    /**
     * Removal errors are swallowed, and the callback runs even when no view was shown or removal
     * failed, so the controller's dismissed flag is set in every case.
     */
    public void dismiss(){
        try{
            if(windowManager!=null
                    && rootView !=null ){
                windowManager.removeView(rootView);
                windowManager.removeViewImmediate(rootView);
            }
        }catch (Exception e){}
        if(onDismiss!=null)
            onDismiss.run();
    }

    /**
     * Velocities are divided by the device's maximum fling velocity. For example, with a maximum
     * of 8000 px/s, a horizontal fling of 1000 px/s scales to 0.125, which is above 0.1 and
     * removes the card. A fast vertical fling is consumed without removing it.
     */
    private final GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            int maxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

            float scaledVelX = Math.abs(velocityX) / maxVelocity;
            float scaledVelY = Math.abs(velocityY) / maxVelocity;

            if (scaledVelX > 0.1f){
                dismiss();
                handled = true;
            }else if (scaledVelY > 0.1f)
                handled = true;


            return handled;
        }
    };


    // Lets the overlay be dragged; a horizontal drag beyond the threshold dismisses it.
    private void attachSwipeListener(final ViewGroup view){
        rootView.setOnTouchListener(new View.OnTouchListener() {
                public float downX;
                private float startRawX;
                private float startRawY;
                private int startLayoutX;
                private int startLayoutY;
                // Measured in the same pixels as layoutParams.x, which is the window's offset from
                // its centred position.
                int scrollThreshold= 400;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The fling detector gets raw coordinates too, as the window moves under the finger.
                    MotionEvent screenEvent = MotionEvent.obtain(event);
                    screenEvent.setLocation(event.getRawX(), event.getRawY());
                    gestureDetector.onTouchEvent(screenEvent);
                    screenEvent.recycle();
                    boolean fingerOnView = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The start offset and raw position are saved so that moves are
                            // computed from the point where the drag began.
                            startLayoutX = layoutParams.x;
                            startLayoutY = layoutParams.y;
                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            downX = event.getX();
                            fingerOnView = true;

                            break;
                        case MotionEvent.ACTION_UP:
                            fingerOnView = true;
                            // Past 400 px either way the card is removed. Otherwise x snaps back
                            // to 0 with full opacity, while y stays where it was dragged.
                            if(layoutParams.x>scrollThreshold || layoutParams.x<-scrollThreshold)
                                dismiss();
                            if(layoutParams.x!=0){
                                layoutParams.x=0;

                                if(Build.VERSION.SDK_INT>10) {
                                    view.setAlpha(1.0f);
                                }
                            }
                            try {
                                if (windowManager != null)
                                    windowManager.updateViewLayout(view, layoutParams);
                            } catch (Exception e) {
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Raw screen coordinates are used because the view itself moves. For
                            // example, a start x of 0 and a finger moved from raw 100 to raw 350
                            // give x = 250.
                            layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                            layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);

                            // Opacity falls by 0.1 for each 40 px of horizontal offset, from 0.9
                            // beyond 40 px to 0.2 beyond 320 px. The checks run in ascending
                            // order, so the last one that passes wins, and an x of 250 ends at
                            // 0.4.
                            if(Build.VERSION.SDK_INT>10) {
                                if(layoutParams.x<scrollThreshold || layoutParams.x>-scrollThreshold){
                                    if(layoutParams.x>40 || layoutParams.x <-40 )
                                        view.setAlpha(0.9f);
                                    if(layoutParams.x>80 || layoutParams.x <-80 )
                                        view.setAlpha(0.8f);
                                    if(layoutParams.x>120 || layoutParams.x <-120 )
                                        view.setAlpha(0.7f);
                                    if(layoutParams.x>160 || layoutParams.x <-160 )
                                        view.setAlpha(0.6f);
                                    if(layoutParams.x>200 || layoutParams.x <-200 )
                                        view.setAlpha(0.5f);
                                    if(layoutParams.x>240 || layoutParams.x <-240 )
                                        view.setAlpha(0.4f);
                                    if(layoutParams.x>280 || layoutParams.x <-280 )
                                        view.setAlpha(0.3f);
                                    if(layoutParams.x>320 || layoutParams.x <-320 )
                                        view.setAlpha(0.2f);
                                }

                            }
                            fingerOnView = true;
                            try {
                                if (windowManager != null)
                                    windowManager.updateViewLayout(view, layoutParams);
                            } catch (Exception e) {
                            }

                            break;
                    }

                    // True for down, move and up, so the view keeps getting the gesture; other
                    // actions, such as cancel, return false.
                    return fingerOnView;

                }
            });
    }
}
