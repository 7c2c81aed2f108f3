/*
 * Wraps an inflated DynamicGridView of FavoriteSetting items and a manage button, and switches the
 * adapter between plain display and edit (drag) mode. A long press on an item turns edit mode on,
 * while the manage button and a tap on empty grid space turn it off. setFavoriteList creates the
 * adapter on its first call and reuses it afterwards, picks the button label by whether the list
 * is empty, and attaches a new listener. onMeasure lets the view take its full content height when
 * its layout height is wrap_content.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView.OnNoItemClickListener;
import ui.myrules.FavoriteSetting;
import ui.myrules.FavoriteSettingsAdapter;
import app.download.ExternalHttpConnection;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;

import java.util.List;

/**
 * View containing a {@link DynamicGridView} showing Favorite Setting items and allowing the user to manage visibility / order.
 */
public class FavoriteFeaturesGridView extends LinearLayout implements AdapterView.OnItemLongClickListener, OnNoItemClickListener {

    public final DynamicGridView gridView;
    public final TextView manageButton;

    @Nullable
    public FavoriteSettingsAdapter adapter;

    public FavoriteFeaturesGridView(final Context context) {
        this(context, null);
    }

    public FavoriteFeaturesGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteFeaturesGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final View view = View.inflate(context, 2131558985, this);
        gridView = view.findViewById(R.id.favorite_grid);
        manageButton = view.findViewById(R.id.favorite_edit);
        // The manage button always leaves edit mode; it does not toggle.
        manageButton.setOnClickListener(v -> {
            setEditMode(false);
        });
        gridView.setOnItemLongClickListener(this);
        gridView.setOnNoItemClickListener(this);
    }

    @Nullable
    public FavoriteSettingsAdapter getAdapter() {
        return adapter;
    }

    public TextView getManageFavorite() {
        return manageButton;
    }

    /**
     * Set the Favorite data to display.
     *
     * @param favorites items to fill {@link DynamicGridView}
     */
    public void setFavoriteList(@NonNull final List<FavoriteSetting> favorites) {
        // After the first call, the items are replaced in the existing adapter instead of setting
        // a new adapter on the grid.
        if (adapter != null) {
            adapter.replaceItems(favorites);
        } else {
            adapter = new FavoriteSettingsAdapter(getContext(), favorites);
            gridView.setAdapter(adapter);
        }

        // The label resource depends only on whether the list is empty.
        if (favorites.isEmpty()) {
            manageButton.setText(2132018235);
        } else {
            manageButton.setText(2132018238);
        }

        // Each call replaces the adapter's listener with a new ExternalHttpConnection bound to
        // this view.
        adapter.listener = new ExternalHttpConnection(this);
    }

    /**
     * Set the edit mode in {@link #gridView}.
     *
     * @param isEditMode true to drag and drop items, false to simply display
     */
    public void setEditMode(final boolean isEditMode) {
        if (adapter != null) {
            adapter.setEditMode(isEditMode);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;

        final ViewGroup.LayoutParams params = getLayoutParams();

        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
        // AT_MOST the grid can measure every row instead of being clipped to the parent's height.
        if (params.height == LayoutParams.WRAP_CONTENT) {
            // Let the grid take all the height it needs
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        STWLoggerHelper.LOGGER.i(Pair.create(FavoriteFeaturesGridView.class.getSimpleName(), "initEvent"), "MY_BUSINESS", "Favorite Feature item long click : start EDIT_MODE");

        // An item long press implies items are shown, which happens only after setFavoriteList has
        // set the adapter.
        adapter.setEditMode(true);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public final void onNoItemClick() {
        setEditMode(false);
    }
}
