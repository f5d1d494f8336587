/*
 * Stand-in for the DynamicGrid library's grid, which no registry serves: a GridView with its
 * adapter's column count, whose item can be dragged onto another cell while in edit mode.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    private OnDragListener dragListener;
    private int editPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void startEditMode(int position) {
        editPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editPosition = INVALID_POSITION;
    }

    /**
     * In edit mode a move onto another cell tells the listener, then moves the dragged item there;
     * lifting the finger ends edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int target = pointToPosition((int) event.getX(), (int) event.getY());
            if (target != INVALID_POSITION && target != editPosition) {
                int original = editPosition;
                if (dragListener != null) {
                    dragListener.onDragPositionsChanged(original, target);
                }
                ((BaseDynamicGridAdapter) getAdapter()).reorderItems(original, target);
                // The listener may have ended edit mode.
                if (editPosition == original) {
                    editPosition = target;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopEditMode();
            // Let the grid clear its own pressed and long-press state.
            super.onTouchEvent(event);
        }
        return true;
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
