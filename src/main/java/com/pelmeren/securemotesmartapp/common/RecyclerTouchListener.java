/*
 * Turns single taps on a RecyclerView into item clicks. Every touch event passes through a
 * GestureDetector, and only the up event of a recognised single tap over a child reports that
 * child and its adapter position. The listener never claims the touch stream, so the list keeps
 * scrolling normally.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView's item to a ClickListener, with the item's view and its
 * adapter position. Scrolls and other gestures pass on to the list.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        // Returning true here makes gestureDetector.onTouchEvent return true for the up event of a
        // single tap. Other events return false, so they never count as clicks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The child is looked up before the detector runs, from the event's own coordinates. A tap
        // on empty space between items gives a null child, and no click is reported.
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION comes back when the view is no longer bound to an adapter item, for
            // example while its item is being removed. Such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Always false, so the RecyclerView keeps the events and scrolling and flinging still
        // work. This is also why onTouchEvent below is never called and stays empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }
}
