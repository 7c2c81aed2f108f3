/*
 * Shows the user's favorite templates in a draggable grid with an expand/collapse toggle.
 * setFavoriteList builds the FavoriteProcessAdapter on first use or updates it afterwards, sizes
 * the grid to the adapter's reported height and decides whether the toggle is needed. Taps, long
 * presses and the toggle go to listener classes that receive this view. When the grid reports a
 * tap outside any item, persistFavoriteOrder leaves edit mode, saving the adapter's current order
 * through STWTemplateManager and calling the registered OnFavoriteItemRemovedListener.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import text.StringFormatter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;
import com.teamontherun.R;

import logging.LogHelper;
import app.util.ListUtils;
import adapter.FavoriteProcessAdapter;
import app.core.base.ui.view.listener.ExpandCollapseClickListener;
import app.mybusiness.listeners.FavoriteItemClickListener;
import app.core.base.ui.view.listener.FavoriteLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyBusinessFavoriteProcessView extends LinearLayout implements DynamicGridView.OnNoItemClickListener {
    /**
     * Called by persistFavoriteOrder once the reordered list has been handed to the manager;
     * registered through setOnAllFavoriteRemovedListener.
     */
    public OnFavoriteItemRemovedListener onFavoriteItemRemovedListener;

    public RelativeLayout                expandCollapseContainer;
    public DynamicGridView               gridView;
    public FavoriteProcessAdapter        adapter;
    /**
     * Holds the list from the last setFavoriteList call, as returned by ListUtils.copyList.
     */
    public List<TemplateItem>            favoriteList;

    public MyBusinessFavoriteProcessView(@NonNull Context context) {
        this(context, null);
    }

    public MyBusinessFavoriteProcessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBusinessFavoriteProcessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        View view = View.inflate(context, R.layout.view_my_business_favorite_process, this);

        expandCollapseContainer = view.findViewById(R.id.my_business_expand_collapse_container);

        gridView = view.findViewById(R.id.my_business_favorite_grid_view);
        // Registering this view lets a tap on empty grid space end edit mode through
        // onNoItemClick.
        gridView.setOnNoItemClickListener(this);

        expandCollapseContainer.setOnClickListener(new ExpandCollapseClickListener(this));
        gridView.setOnItemLongClickListener(new FavoriteLongClickListener(this));
        gridView.setOnItemClickListener(new FavoriteItemClickListener(this));
    }

    @Override
    public void onNoItemClick() {
        persistFavoriteOrder();
    }

    /**
     * Returns true only when an adapter exists and is in edit mode; in that case it saves the
     * order and turns edit mode off. In every other case nothing changes and it returns false.
     */
    public boolean persistFavoriteOrder() {
        if (adapter != null) {
            if (adapter.editMode) {
                // The list is created lazily, so an adapter with no items leaves it null: the save
                // and the listener call are skipped, but edit mode is still turned off below.
                List<TemplateItem> favoriteList = null;
                for (int i = 0; i < adapter.getCount(); i++) {
                    TemplateItem item = (TemplateItem) adapter.getItem(i);
                    if (favoriteList == null) {
                        favoriteList = new ArrayList<>();
                    }
                    favoriteList.add(item);
                }

                if (favoriteList != null) {
                    STWTemplateManager.getInstance().changeTemplateFavoriteListOrder(getContext(), favoriteList, null);
                    onFavoriteItemRemovedListener.onFavoriteItemRemoved();
                }

                adapter.setEditMode(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the toggle when every line fits. For example, 2 lines with maxLinesToDisplay 2 gives
     * GONE, and 3 lines gives VISIBLE. It reads the adapter, so it is only called once
     * setFavoriteList has built one.
     */
    public void updateExpandCollapseVisibility() {

        int favoriteProcessCount = adapter.getLineCount();

        int maxFavoriteProcessPerRow = adapter.maxLinesToDisplay;

        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessView", "checkExpandCollapseImageViewVisibility"), "MY_BUSINESS", StringFormatter.concat(" count line :", favoriteProcessCount, " max line to display :", maxFavoriteProcessPerRow));

        if (favoriteProcessCount <= maxFavoriteProcessPerRow) {
            expandCollapseContainer.setVisibility(View.GONE);
        } else {
            expandCollapseContainer.setVisibility(View.VISIBLE);
        }

    }

    public FavoriteProcessAdapter getAdapter() {
        return adapter;
    }

    public DynamicGridView getFavoriteProcessGridView() {
        return gridView;
    }

    public List<TemplateItem> getFavoriteProcessList() {
        return ListUtils.copyList(favoriteList);
    }

    public OnFavoriteItemRemovedListener getOnFavoriteItemRemovedListener() {
        return onFavoriteItemRemovedListener;
    }

    /**
     * A non-empty list fills the grid and sizes it from adapter.getGridHeight. An empty or null
     * list sets the grid height to 0 but keeps the adapter and the toggle's visibility as they
     * were.
     */
    public void setFavoriteList(@Nullable List<TemplateItem> favoriteList) {
        this.favoriteList = ListUtils.copyList(favoriteList);
        if (this.favoriteList != null && !this.favoriteList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessView", "setFavoriteList"), "MY_BUSINESS", text.StringFormatter.newBuilder("size favorite list :").append(this.favoriteList.size()).toString());
            if (adapter == null) {
                // The adapter is created once, with 3 as its last argument, and later calls reuse
                // it through updateItems.
                adapter = new FavoriteProcessAdapter(getContext(), this.favoriteList, 3);
                gridView.setAdapter(adapter);
            } else {
                adapter.updateItems(this.favoriteList);
            }
            // The height is set explicitly from the adapter instead of being left to the grid's
            // own measuring.
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = adapter.getGridHeight();
            gridView.setLayoutParams(params);
            updateExpandCollapseVisibility();
        } else {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = 0;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Stores the listener that persistFavoriteOrder calls after saving a reordered list.
     */
    public void setOnAllFavoriteRemovedListener(@NonNull OnFavoriteItemRemovedListener onFavoriteItemRemovedListener) {
        this.onFavoriteItemRemovedListener = onFavoriteItemRemovedListener;
    }

    public interface OnFavoriteItemRemovedListener {
        void onFavoriteItemRemoved();
    }
}
