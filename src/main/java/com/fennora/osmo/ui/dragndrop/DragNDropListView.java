package com.fennora.osmo.ui.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose items are reordered by dragging: pressing an item picks it up, an image of it
 * follows the finger, and lifting the finger drops it. The DropListener gets the old and the new
 * position; the adapter does the reordering.
 */
public class DragNDropListView extends ListView {
    private DropListener dropListener;
    private DragListener dragListener;

    private int dragFrom = INVALID_POSITION;
    private View dragView;
    private Bitmap dragImage;
    private int dragY;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = pointToPosition(x, y);
                if (dragFrom == INVALID_POSITION) {
                    break;
                }
                startDrag(y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    break;
                }
                dragY = y;
                if (dragListener != null) {
                    dragListener.onDrag(x, y, this);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView == null) {
                    break;
                }
                int from = dragFrom;
                stopDrag();
                // Once the picked row shows again, so that a drop on its own place finds it.
                int to = dropPosition(y);
                if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.onDrop(from, to);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Above the first item drops at 0, below the last (or between items) at the last position.
     */
    private int dropPosition(int y) {
        int to = pointToPosition(0, y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? 0 : getCount() - 1;
        }
        return to;
    }

    private void startDrag(int y) {
        dragView = getChildAt(dragFrom - getFirstVisiblePosition());
        if (dragView == null) {
            return;
        }
        // The image is taken before the listener changes the item's look.
        dragImage = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
        dragView.draw(new Canvas(dragImage));
        dragY = y;
        if (dragListener != null) {
            dragListener.onStartDrag(dragView);
        }
        invalidate();
    }

    private void stopDrag() {
        if (dragListener != null) {
            dragListener.onStopDrag(dragView);
        }
        dragView = null;
        dragImage = null;
        dragFrom = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, 0, dragY - dragImage.getHeight() / 2f, null);
        }
    }
}
