/*
 * Shows filter sets in a RecyclerView through a MultiModeAdapter, with the layout's delete-all
 * button hidden. Each set is reported to a FilterSelectionListener as a partner-type code plus a
 * list of contacts. Each constructor runs the base constructor and then initView. setFilterData
 * creates the adapter, so getData and fillFilterParams depend on it having run with a non-empty
 * list.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData;

import java.util.ArrayList;
import java.util.List;

public class ProcessFilterByNameOptionsView extends MyBusinessFilterEditionView{

    public RecyclerView recyclerView;
    public MultiModeAdapter adapter;

    public ProcessFilterByNameOptionsView(Context context) {
        super(context);
        initView(context);
    }

    public ProcessFilterByNameOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProcessFilterByNameOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates into this view, so the ids below are looked up inside the new layout; the
     * delete-all button is hidden and gets no click handler.
     */
    public final void initView(Context context){
        View view = inflate(context, 2131559003, this);
        recyclerView = view.findViewById(2131364760);
        View deleteAllButton = view.findViewById(2131364761);
        deleteAllButton.setVisibility(GONE);
    }


    /**
     * Throws NullPointerException if setFilterData has not yet built an adapter.
     */
    public List<FilterSet> getData(){
        return ListUtils.copyList(adapter.items);
    }

    /**
     * A null or empty list leaves any earlier adapter and layout manager in place.
     */
    public void setFilterData(List<FilterSet> items, int mode, ProcessClickListener processClickListener, FilterDataListener filterDataListener){
        if(items != null && !items.isEmpty()) {
            adapter = new MultiModeAdapter(items, mode, processClickListener, filterDataListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final boolean fillFilterParams(int index, @NonNull FilterSelectionListener selectionListener) {
        if(adapter != null){
            List<FilterSet> filterSets =  ListUtils.copyList(adapter.items);
            if(ListUtils.isNotEmpty(filterSets)){
                for (FilterSet filterSet : filterSets) {
                    if (filterSet != null) {
                        // The set name is compared with three localized strings to pick the code:
                        // a match gives 2, 1 or 3, and any other name keeps -1.
                        int partnerType = -1;
                        if (getContext().getString(2132018344).equals(filterSet.getName())) {
                            partnerType = 2;
                        }else if(getContext().getString(2132018337).equals(filterSet.getName())) {
                            partnerType = 1;
                        }else if(getContext().getString(2132018342).equals(filterSet.getName())) {
                            partnerType = 3;
                        }
                        // A set with no filters still produces a call, with an empty list; each
                        // filter's data is cast to STWContact, so data of any other type throws
                        // ClassCastException.
                        ArrayList<STWContact> stwContactArrayList = new ArrayList<>();
                        if(ListUtils.isNotEmpty(filterSet.getFilters())) {
                            for (ProcessFilterData filterData : (List<ProcessFilterData>) (List) filterSet.getFilters()) {
                                if (filterData != null) {
                                    stwContactArrayList.add((STWContact) filterData.getData());
                                }
                            }
                        }
                        // Called once per non-null set, with the partner type in the place of
                        // index, which this method never reads; three sets named after the first,
                        // second and third strings give calls with 2, 1 and 3.
                        selectionListener.onContactSelected(partnerType, stwContactArrayList);
                    }
                }
                // True once the list is non-empty, even if every entry was null and no call was
                // made.
                return true;
            }
        }
        return false;
    }
}
