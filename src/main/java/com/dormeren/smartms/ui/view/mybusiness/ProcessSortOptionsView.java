/*
 * Shows sort options in a RecyclerView through a SortAdapter and tells an OnSortChangeListener
 * which option is selected after each adapter change. setSortData builds the adapter and registers
 * the observer that does the reporting, and getSelectedSortType and getData read the adapter's
 * options. The listener field is read at notification time, so it can be set before or after
 * setSortData. fillFilterParams contributes no filter parameters.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.ListUtils;

import adapter.SelectableItem;
import adapter.SortAdapter;

import app.mybusiness2.FilterSelectionListener;

import app.filter.SortOption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProcessSortOptionsView extends MyBusinessFilterEditionView{

    /**
     * Told when a sort option is picked and when the clear button is pressed.
     */
    public interface OnSortChangeListener {
        /**
         * Gets the first selected option found after an adapter change.
         */
        void onSortedUpdated(SortOption sortedBy);

        /**
         * Fired by the delete-all button, which initView hides.
         */
        void onClearFilterClicked();
    }

    public OnSortChangeListener onSortChangeListener;
    public RecyclerView recyclerView;
    public SortAdapter sortAdapter;

    public ProcessSortOptionsView(Context context) {
        super(context);
        initView(context);
    }

    public ProcessSortOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProcessSortOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context){
        View view = inflate(context, 2131559003, this);
        recyclerView = view.findViewById(2131364760);
        View deleteAllItemButton = view.findViewById(2131364761);
        // The button starts hidden, but its click handler is still set, so it forwards to
        // onClearFilterClicked if the button is shown later; clicks with no listener set are
        // ignored.
        deleteAllItemButton.setVisibility(GONE);
        deleteAllItemButton.setOnClickListener(v -> {
            if (onSortChangeListener != null) {
                onSortChangeListener.onClearFilterClicked();
            }
        });
    }


    public List<SortOption> getData(){
        // Needs setSortData to have run with a non-empty list; otherwise sortAdapter is null and
        // this throws.
        return ListUtils.toArrayList(sortAdapter.options);
    }

    public int getSelectedSortType(){
        // Returns 0 when there is no adapter, no options or no selected option; otherwise the type
        // of the first selected option wins.
        int selectedSortType = 0;
        if(sortAdapter != null){
            List<SortOption> options = sortAdapter.options;
            if(options != null){
                for (SortOption sortOption : options) {
                    if(sortOption.isSelected()) {
                        selectedSortType = sortOption.getType();
                        break;
                    }
                }
            }
        }
        return selectedSortType;
    }

    public void setSortData(List<SortOption> sortOptions, int selectedType, SelectableItem selectableItem){
        if(sortOptions != null && !sortOptions.isEmpty()) {
            // Each call with a non-empty list replaces the adapter and registers a new observer on
            // it, while a null or empty list keeps the old one.
            sortAdapter = new SortAdapter(selectedType, sortOptions);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(sortAdapter);
            final SortAdapter adapter = sortAdapter;
            // The adapter notifies its observers only when a row is picked (SortAdapter.select),
            // so each change reports the option now selected.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (onSortChangeListener == null) {
                        return;
                    }
                    for (SortOption option : adapter.options) {
                        if (option.isSelected()) {
                            onSortChangeListener.onSortedUpdated(option);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public final boolean fillFilterParams(int index, @NonNull FilterSelectionListener selectionListener) {
        // Sorting adds no filter parameters, so this always returns false and never calls the
        // listener.
        return false;
    }
}
