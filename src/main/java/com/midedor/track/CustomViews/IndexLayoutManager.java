/*
 * Overlays a floating section-letter header on a RecyclerView of rows grouped by first letter.
 * onFinishInflate inflates internal_index_layout into this frame, creates the scroll listener and
 * binds the header, so it must run before setRecyclerView registers that listener. On every
 * scroll, updateHeader reads the section_title TextView in the first two visible rows. The header
 * shows the first row's letter; where the next row starts a new letter, the header gives way to
 * the rows' own letters and the first one fades as it leaves. In sticky mode, row letters stay
 * hidden under a visible header, and rows tagged "true" hide both.
 */
package com.midedor.track.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midedor.track.R;

public class IndexLayoutManager extends FrameLayout {

    private RecyclerView.OnScrollListener scrollListener;
    private boolean sticky = false;

    private TextView header;
    private RecyclerView recyclerView;

    public IndexLayoutManager(Context context) {
        super(context);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.internal_index_layout, this, true);
        scrollListener = getListener();
        this.bindHeaderView();
    }



    /**
     * Stores the list and the mode, registers the listener, then updates with zero deltas. That
     * sets the header from the current first row without running either scroll-direction branch.
     */
    public void setRecyclerView(RecyclerView recyclerView, boolean sticky) {
        this.recyclerView = recyclerView;
        this.sticky = sticky;

        this.recyclerView.addOnScrollListener(scrollListener);

        updateHeader(recyclerView, 0, 0);

    }

    private RecyclerView.OnScrollListener getListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                updateHeader(recyclerView, dx, dy);
            }
        };
    }



    private void bindHeaderView() {
        this.header = (TextView) findViewById(R.id.section_title);
    }

    /**
     * Check if 2 different textviews start with different letters
     */
    private Boolean isDifferentSection(TextView firstView, TextView secondView) {

        // Compares only first characters, ignoring case, so "alice" and "Adam" share a section;
        // each row's section_title needs at least one character.
        return !isSameLetter(
                firstView.getText().charAt(0),
                secondView.getText().charAt(0));
    }

    private Boolean isSameLetter(char firstLetter, char secondLetter) {

        return Character.toLowerCase(firstLetter) == Character.toLowerCase(secondLetter);

    }

    /**
     * Scroll the list to the current first view at its current top offset
     */
    private void alignToFirstItem(RecyclerView recyclerView) {

        // Scrolls back to the first visible child at its own top offset, keeping the position
        // while forcing a new layout pass; the list's layout manager must be a
        // LinearLayoutManager.
        View childView = recyclerView.getChildAt(0);
        int position = recyclerView.getChildAdapterPosition(childView);
        ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, childView.getTop());
    }


    public void updateHeader(RecyclerView recyclerView, float dx, float dy) {
        // With fewer than three visible children the header is set to GONE and nothing else
        // changes.
        if (this.recyclerView == null || !(this.recyclerView.getChildCount() > 2)) {hide();return;}

        show();

        this.alignToFirstItem(recyclerView);

        View currentView = this.recyclerView.getChildAt(0);
        View nextView = this.recyclerView.getChildAt(1);

        TextView currentLetter = (TextView) currentView.findViewById(R.id.section_title);
        TextView nextLetter = (TextView) nextView.findViewById(R.id.section_title);

        final int childCount = this.recyclerView.getChildCount();
        final int firstPosition = this.recyclerView.getChildAdapterPosition(currentView);
        final int nextPosition = firstPosition + 1;
        final int endPosition = childCount + firstPosition;
        // For example, a first row titled "bob" sets the header to "B"; that row's letter is reset
        // to full opacity before the direction checks.
        this.header.setText(String.valueOf(this.firstLetter(currentLetter)).toUpperCase());

        this.header.setVisibility(View.VISIBLE);
        ViewCompat.setAlpha(currentLetter, 1.0f);


        if (dy > 0) {

            System.out.println(">>>> USER SCROLLING DOWN THE RecyclerView");

            if (nextPosition <= endPosition) {

                if (this.isDifferentSection(currentLetter, nextLetter)) {

                    this.header.setVisibility(View.INVISIBLE);

                    currentLetter.setVisibility(View.VISIBLE);
                    // Fades the leaving row's letter by how far the row has moved above the top. A
                    // row at y = -30 with a 60-pixel letter gets alpha 1 - 30/60 = 0.5, and the
                    // letter reaches 0 after a full letter height.
                    ViewCompat.setAlpha(currentLetter, 1.0f - Math.abs(ViewCompat.getY(currentView)) / currentLetter.getHeight());
                    nextLetter.setVisibility(View.VISIBLE);

                } else {

                    currentLetter.setVisibility(View.INVISIBLE);
                    this.header.setVisibility(View.VISIBLE);

                }
            }

        } else if (dy < 0) {

            System.out.println(">>>> USER SCROLLING UP THE RecyclerView");

            if (nextPosition <= endPosition) {

                // When scrolling up, the first row's letter is hidden unless the next row starts
                // another section. In that case both row letters show, with the same fade, and the
                // floating header hides.
                currentLetter.setVisibility(View.INVISIBLE);

                if ((this.isDifferentSection(currentLetter, nextLetter) && this.firstLetter(currentLetter) == this.firstLetter(nextLetter)) || this.isDifferentSection(currentLetter, nextLetter)) {

                    this.header.setVisibility(View.INVISIBLE);

                    currentLetter.setVisibility(View.VISIBLE);
                    ViewCompat.setAlpha(currentLetter, 1.0f - Math.abs(ViewCompat.getY(currentView) / currentLetter.getHeight()));
                    nextLetter.setVisibility(View.VISIBLE);

                } else {
                    nextLetter.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Sticky mode runs after the direction logic and overrides what it set.
        if (this.sticky) {

            if (this.header.getVisibility() == View.VISIBLE)
                currentLetter.setVisibility(View.INVISIBLE);

            // A row whose letter view's tag reads "true", in any case, hides its own letter and
            // the header.
            if (currentLetter.getTag() != null && currentLetter.getTag().toString().equalsIgnoreCase("true")) {
                this.header.setVisibility(View.INVISIBLE);
                currentLetter.setVisibility(View.INVISIBLE);
            }

            if (nextLetter.getTag() != null && nextLetter.getTag().toString().equalsIgnoreCase("true")) {
                this.header.setVisibility(View.INVISIBLE);
                nextLetter.setVisibility(View.INVISIBLE);
            }
        }



    }

    private char firstLetter(TextView textView) {
        return textView.getText().charAt(0);
    }

    /**
     * Display section header
     */
    public void show() {
        this.header.setVisibility(View.VISIBLE);
    }

    /**
     * Hide section header
     */
    public void hide() {
        this.header.setVisibility(View.GONE);
    }


}
