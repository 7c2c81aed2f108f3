/*
 * One-shot pre-draw hook for a drag. It removes itself first, so it runs once per registration. It
 * then adds the target's deltas to the grid's total offsets and moves the mobile view by the
 * stored offsets. Finally it swaps in a freshly built view for the dragged item and hides it.
 * Returning true lets the frame draw.
 */
package ui.draggable;

import app.task.AccountAvailabilityCallback;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;

public final class MobileViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final AccountAvailabilityCallback target;
    public final int offsetX;
    public final int offsetY;

    public MobileViewPreDrawListener(AccountAvailabilityCallback target, int offsetX, int offsetY) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final boolean onPreDraw() {
        ((DynamicGridView)this.target.view).getViewTreeObserver().removeOnPreDrawListener(this);
        DynamicGridView gridView = (DynamicGridView)this.target.view;
        gridView.totalOffsetX += this.target.deltaX;
        gridView.totalOffsetY += this.target.deltaY;
        gridView.moveMobileView(this.offsetX, this.offsetY);
        ((DynamicGridView)this.target.view).getMobileView().setVisibility(View.VISIBLE);
        // Rebuild the mobile view for the currently dragged item
        DynamicGridView currentGridView = (DynamicGridView)this.target.view;
        currentGridView.setMobileView(currentGridView.getViewForId(currentGridView.getMobileItemId()));
        ((DynamicGridView)this.target.view).getMobileView().setVisibility(View.INVISIBLE);
        return true;
    }

}
