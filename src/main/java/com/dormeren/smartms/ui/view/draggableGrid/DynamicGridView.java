package com.dormeren.smartms.ui.view.draggableGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.callbacks.MultiItemClickListener;
import ui.draggable.StableIdListAdapter;

import java.util.List;

/**
 * The app's drag-and-drop grid (its own copy of the DynamicGrid GridView). The owner's long-press
 * listener puts the grid in edit mode and starts dragging the pressed cell (startDrag); the dragged
 * cell follows the finger and takes the place of the cell it is moved over, in the adapter's items
 * (StableIdListAdapter). In edit mode, a press on a cell drags it again and item clicks are held
 * back (MultiItemClickListener kind 5). A tap on no cell leaves edit mode and calls the
 * OnNoItemClickListener, where the owners save the new order.
 */
public class DynamicGridView extends GridView {

    public interface OnNoItemClickListener {
        void onNoItemClick();
    }

    public boolean editMode;
    public boolean canStartDrag = true;
    public boolean dragOnLongPress = true;

    private OnItemClickListener userItemClickListener;
    private OnNoItemClickListener noItemClickListener;
    private BitmapDrawable hoverCell;
    private final Rect hoverBounds = new Rect();
    private int dragPosition = INVALID_POSITION;
    private float downX, downY, lastX, lastY;
    private final int touchSlop;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new MultiItemClickListener(this, 5));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        userItemClickListener = listener;
    }

    public OnItemClickListener getUserItemClickListener() {
        return userItemClickListener;
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        noItemClickListener = listener;
    }

    /** Lifts the cell at position: a picture of it is drawn under the finger, the cell itself is hidden. */
    public void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() <= 0 || cell.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCell.setBounds(hoverBounds);
        dragPosition = position;
        cell.setVisibility(INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                if (editMode && canStartDrag && isEnabled()) {
                    int position = pointToPosition((int) x, (int) y);
                    if (position != INVALID_POSITION) {
                        startDrag(position);
                    }
                    if (hoverCell != null) {
                        // The list does not see this gesture: no click or long press follows the drag.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    hoverBounds.offset((int) (x - lastX), (int) (y - lastY));
                    hoverCell.setBounds(hoverBounds);
                    lastX = x;
                    lastY = y;
                    int target = pointToPosition(hoverBounds.centerX(), hoverBounds.centerY());
                    if (target != INVALID_POSITION && target != dragPosition && moveItem(dragPosition, target)) {
                        dragPosition = target;
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hoverCell != null) {
                    endDrag();
                    // The list ends the gesture begun by the long press without a click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop
                        && pointToPosition((int) x, (int) y) == INVALID_POSITION) {
                    editMode = false;
                    if (noItemClickListener != null) {
                        noItemClickListener.onNoItemClick();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (hoverCell != null) {
                    endDrag();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the adapter's item from one position to another; false when the adapter keeps no movable items. */
    private boolean moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StableIdListAdapter)) {
            return false;
        }
        List items = ((StableIdListAdapter) adapter).items;
        items.add(to, items.remove(from));
        ((StableIdListAdapter) adapter).notifyDataSetChanged();
        return true;
    }

    private void endDrag() {
        hoverCell = null;
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (hoverCell != null) {
            // After a move the cells are laid out again: the one at the dragged position stays hidden.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
