/*
 * Lists filter sets in a RecyclerView through a MultiModeAdapter, with a delete-all button that
 * callers can show and wire up. setFilterData builds the adapter and hides the button, while
 * setOnDeleteAllFiltersClickListener shows it, so the later of these two calls decides whether it
 * is visible. fillFilterParams turns each filter set into a partner-type code and a contact list
 * for the FilterSelectionListener.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.ListUtils;

import ui.mybusiness.adapter.FilterDataListener;
import ui.mybusiness.adapter.MultiModeAdapter;
import ui.mybusiness.adapter.ProcessClickListener;

import app.mybusiness2.FilterSelectionListener;

import app.filter.FilterSet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData;

import java.util.ArrayList;
import java.util.List;

/**
 * View in the filter by list selection type.
 */
public class ProcessFilterOptionsView extends MyBusinessFilterEditionView {

    public RecyclerView recyclerView;
    /**
     * Found in the inflated layout; its visibility is changed by setFilterData,
     * setDeleteAllVisibility and setOnDeleteAllFiltersClickListener.
     */
    public Button deleteAllButton;
    public MultiModeAdapter adapter;

    public ProcessFilterOptionsView(Context context) {
        super(context);
        initView(context);
    }

    public ProcessFilterOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProcessFilterOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context){
        View view = inflate(context, 2131559003, this);
        recyclerView = view.findViewById(2131364760);
        deleteAllButton = view.findViewById(2131364761);
    }


    /**
     * Needs the adapter built by setFilterData; before that, adapter is null and this throws.
     */
    public List<FilterSet> getData(){
        return ListUtils.copyList(adapter.items);
    }

    public void setFilterData(List<FilterSet> items, int mode, ProcessClickListener processClickListener, FilterDataListener filterDataListener){
        if(items != null && !items.isEmpty()) {
            adapter = new MultiModeAdapter(items, mode, processClickListener, filterDataListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            // Hidden whenever new data is loaded; a null or empty list changes neither the adapter
            // nor the button.
            deleteAllButton.setVisibility(GONE);
        }
    }

    public void setDeleteAllVisibility(boolean isVisible){
        // Uses GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        deleteAllButton.setVisibility(isVisible?VISIBLE:GONE);
    }

    public void setOnDeleteAllFiltersClickListener(OnClickListener onClickListener){
        // Setting the handler also shows the button, and a later setFilterData with data hides it
        // again.
        deleteAllButton.setVisibility(VISIBLE);
        deleteAllButton.setOnClickListener(onClickListener);
    }

    @Override
    public final boolean fillFilterParams(int index, @NonNull FilterSelectionListener selectionListener) {
        if(adapter != null){
            List<FilterSet> filterSets =  ListUtils.copyList(adapter.items);
            if(ListUtils.isNotEmpty(filterSets)){
                for (FilterSet filterSet : filterSets) {
                    if (filterSet != null) {
                        int partnerType = -1;
                        // Names matching the three localized strings give codes 2, 1 and 3 in this
                        // order of checks, and any other name gives -1.
                        if (getContext().getString(2132018344).equals(filterSet.getName())) {
                            partnerType = 2;
                        }else if(getContext().getString(2132018337).equals(filterSet.getName())) {
                            partnerType = 1;
                        }else if(getContext().getString(2132018342).equals(filterSet.getName())) {
                            partnerType = 3;
                        }
                        // Null filters are skipped, and each remaining filter's data is cast to
                        // STWContact, so data of another type throws ClassCastException.
                        ArrayList<STWContact> stwContactArrayList = new ArrayList<>();
                        if(ListUtils.isNotEmpty(filterSet.getFilters())) {
                            for (ProcessFilterData filterData : (List<ProcessFilterData>) (List) filterSet.getFilters()) {
                                if (filterData != null) {
                                    stwContactArrayList.add((STWContact) filterData.getData());
                                }
                            }
                        }
                        // Makes one call per non-null set, with the partner type where the index
                        // would go; the index argument is never read.
                        selectionListener.onContactSelected(partnerType, stwContactArrayList);
                    }
                }
                // Returns true for any non-empty list and false when there is no adapter or it
                // holds no sets.
                return true;
            }
        }
        return false;
    }
}
