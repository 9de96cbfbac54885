/*
 * Turns raw touch events on a RecyclerView into item tap and long-press callbacks. A gesture
 * detector decides what counts as a tap. onInterceptTouchEvent reports taps for the child under
 * the finger, while long presses arrive through the detector's own onLongPress callback. Touches
 * are never consumed, so scrolling and the child views still receive them.
 */
package com.fennora.osmo.ui.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


    public interface OnItemClickListener {


        void onItemClick(View view, int position);


        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetectorCompat gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Looks up the child at the press point; presses on empty space, or with no
                // listener set, are dropped.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector is fed only when a child lies under the event
        // and a listener is set, so other events never reach it, long presses included.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Always false so the RecyclerView keeps handling the gesture itself; as a result
        // onTouchEvent below is not called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
        // do nothing

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // do nothing
    }
}
