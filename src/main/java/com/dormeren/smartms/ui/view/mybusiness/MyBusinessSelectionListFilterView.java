/*
 * Lets the user pick values for one filter from a list shown in a RecyclerView, in single- or
 * multi-select mode, and passes the choice to a FilterSelectionListener. Callers first fill items
 * through setItem and set the initial selection and the multi-select flag. They then call
 * setupRecyclerView, which passes these three fields to a new FilterSelectionAdapter.
 * fillFilterParams later reads the adapter's selectedValues and turns them into one listener call.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.ListUtils;

import ui.mybusiness.adapter.FilterSelectionAdapter;

import app.mybusiness2.FilterSelectionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.mybusiness.widgets.FilterDate;

public class MyBusinessSelectionListFilterView extends MyBusinessFilterEditionView {
    /** List view component */
    public final RecyclerView recyclerView;
    /** Items to display */
    public ArrayList items;
    /** Tells whether multi-select is enabled */
    public boolean multiSelect;
    /** Items selected initially */
    public HashSet selectedItems;

    /**
     * Stays null until setupRecyclerView runs with a non-empty item list; while it is null,
     * fillFilterParams logs a warning and returns false.
     */
    public FilterSelectionAdapter adapter;

    public MyBusinessSelectionListFilterView(Context context) {
        this(context, null);
    }

    public MyBusinessSelectionListFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyBusinessSelectionListFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), 2131559009, this);

        View layout = this;

        recyclerView = (RecyclerView) layout.findViewById(2131363737);
    }

    /**
     * Appends one item per call and creates the list on first use, so repeated calls build the
     * list up and nothing is ever removed.
     */
    public void setItem(FilterDate item) {
        if (items==null) items = new ArrayList();
        items.add(item);
    }

    public void setSelectedList(Set<Object> selectedItems) {
        this.selectedItems = ListUtils.toHashSet(selectedItems);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Will setup component based on its properties
     */
    public final void setupRecyclerView() {
        // With null or empty items no layout manager or adapter is set, and the adapter field
        // keeps its earlier value.
        if (items != null && !items.isEmpty()) {

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), mLayoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);

            adapter = new FilterSelectionAdapter(items, multiSelect, selectedItems);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean fillFilterParams(int index, @NonNull FilterSelectionListener selectionListener){
        // Stays null when every item is selected, so the listener then gets null, just as it does
        // when items is null.
        List selectedValues = null;
        if (recyclerView != null && adapter != null) {

            HashSet selectedItems = ListUtils.toHashSet(adapter.selectedValues);
            if (!selectedItems.isEmpty()) {
                if (items == null) {
                    selectionListener.onContactSelected(index, null);
                    return true;
                } else if (selectedItems.size() < items.size()) {
                    // List.copyOf makes an unmodifiable list, and its order follows the HashSet,
                    // not the item list.
                    selectedValues = List.copyOf(selectedItems);
                }
            } else {
                // With an empty selection, multi-select reports null and counts as done, while
                // single-select returns false without calling the listener.
                if (multiSelect) {
                    selectionListener.onContactSelected(index, null);
                    return true;
                }
                return false;
            }
            selectionListener.onContactSelected(index, selectedValues);
            return true;
        }
        else STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessFilterView", "applyFilter"), "MY_BUSINESS", "Option list is empty");
        return false;
    }
}
