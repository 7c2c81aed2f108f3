/*
 * Forwards AbsListView scroll events to a DynamicGridView. While a dragged (mobile) cell is
 * active, it refreshes neighbor views and checks for a cell switch whenever the visible window
 * shifts. Every event is then passed on to the grid's user scroll listener, if one is set.
 */
package ui.draggable;

import android.widget.AbsListView;

import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;

public final class DynamicGridScrollListener implements AbsListView.OnScrollListener {

    public final DynamicGridView gridView;
    public int lastFirstVisibleItem;
    public int lastVisibleItemCount;
    public int visibleItemCount;
    public int firstVisibleItem;
    public int scrollState;

    public DynamicGridScrollListener(DynamicGridView gridView) {
        this.gridView = gridView;
        // -1 marks that no scroll event has been seen yet.
        lastFirstVisibleItem = -1;
        lastVisibleItemCount = -1;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        // The first event seeds the previous window, so it never counts as a shift.
        if (lastFirstVisibleItem == -1)
            lastFirstVisibleItem = firstVisibleItem;
        if (lastVisibleItemCount == -1)
            lastVisibleItemCount = visibleItemCount;
        if (firstVisibleItem != lastFirstVisibleItem && gridView.mobileCellActive && gridView.getMobileItemId() != -1) {
            gridView.updateNeighborViews(gridView.getMobileItemId());
            gridView.handleCellSwitch();
        }

        // Compares end positions to catch changes where the first item stays put, e.g. first 0,
        // count 8 to first 0, count 9 gives 8 versus 9. If both the start and the end moved, the
        // neighbor update and switch run twice.
        if ((firstVisibleItem + visibleItemCount) != (lastFirstVisibleItem + lastVisibleItemCount)) {
            if (gridView.mobileCellActive && gridView.getMobileItemId() != -1) {
                gridView.updateNeighborViews(gridView.getMobileItemId());
                gridView.handleCellSwitch();
            }
        }

        lastFirstVisibleItem = this.firstVisibleItem;
        lastVisibleItemCount = this.visibleItemCount;
        if (gridView.getUserScrollListener() != null) {
            gridView.getUserScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        gridView.setScrollState(scrollState);
        // On reaching idle with items visible, a drag that is scrolling keeps scrolling the mobile
        // cell; otherwise touch events waiting on the scroll are finished.
        if (visibleItemCount > 0 && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (gridView.mobileCellActive && gridView.mobileScrolling) {
                gridView.scrollMobileCell();
            } else if (gridView.waitingForScrollFinish) {
                gridView.finishTouchEvents();
            }
        }
        if (gridView.getUserScrollListener() != null) {
            gridView.getUserScrollListener().onScrollStateChanged(view, scrollState);
        }
    }
}
