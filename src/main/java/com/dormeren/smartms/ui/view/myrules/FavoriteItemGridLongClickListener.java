package com.dormeren.smartms.ui.view.myrules;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * Long press of a favourite item (FavoriteItemView). The item view handles its own taps, so the grid
 * that holds it never sees the long press itself; this hands it to the grid's item long-click
 * listener (FavoriteFeaturesGridView: "a long press on an item enters" edit mode), with the item's
 * position and id. Outside a grid, or with no such listener, the long press is not consumed.
 */
public final class FavoriteItemGridLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof AdapterView)) {
            return false;
        }
        AdapterView<?> grid = (AdapterView<?>) parent;
        AdapterView.OnItemLongClickListener listener = grid.getOnItemLongClickListener();
        int position = grid.getPositionForView(view);
        if (listener == null || position == AdapterView.INVALID_POSITION) {
            return false;
        }
        return listener.onItemLongClick(grid, view, position, grid.getItemIdAtPosition(position));
    }
}
