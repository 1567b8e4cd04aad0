package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small replacement for FutureMind's FastScroller (recyclerviewfastscroll): a handle along the side
 * of the RecyclerView it is given. Dragging the handle scrolls the list to the row at that height
 * and shows the adapter's section title (SectionTitleProvider) in a bubble beside it; scrolling the
 * list moves the handle.
 */
public class FastScroller extends LinearLayout {

    private RecyclerView recyclerView;
    private final TextView bubble;
    private final View handle;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        bubbleBackground.setCornerRadius(24 * density);
        bubbleBackground.setColor(Color.GRAY);
        bubble.setBackground(bubbleBackground);
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        LayoutParams handleParams = new LayoutParams((int) (6 * density), (int) (40 * density));
        handleParams.leftMargin = (int) (8 * density);
        handleParams.rightMargin = (int) (4 * density);
        addView(handle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    placeHandle(range > 0 ? (float) rv.computeVerticalScrollOffset() / range : 0f);
                }
            }
        });
    }

    public void setBubbleColor(int color) {
        bubbleBackground.setColor(color);
    }

    public void setHandleColor(int color) {
        handle.setBackgroundColor(color);
    }

    public void setBubbleTextAppearance(int textAppearanceRes) {
        TextViewCompat.setTextAppearance(bubble, textAppearanceRes);
    }

    private void placeHandle(float fraction) {
        handle.setY(fraction * (getHeight() - handle.getHeight()));
        bubble.setY(Math.max(0f, handle.getY() + handle.getHeight() / 2f - bubble.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's column takes touches; the rest goes to the list below.
                if (event.getX() < handle.getLeft() - handle.getWidth() * 2) {
                    return false;
                }
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return dragging;
        }
    }

    /** Scrolls the list to the row at this height and shows its section title. */
    private void scrollTo(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, y / getHeight()));
        placeHandle(fraction);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.round(fraction * (count - 1));
        recyclerView.scrollToPosition(position);
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
            bubble.setVisibility(VISIBLE);
        }
    }
}
