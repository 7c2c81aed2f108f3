/*
 * Describes one named entry in a filter-and-sort list: either a filter holding ProcessFilterItem
 * entries, or a sort option with an id and a selected flag. Each constructor fills only its own
 * fields, so a filter entry keeps sortId 0 and is unselected, and a sort entry leaves the list
 * field null. Lists go through ListUtils.copyList both when stored and when returned.
 */
package com.dormeren.smartms.lib.core.data.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ListUtils;

import java.util.List;

public class FilterAndSortItem {
    private String mName;
    private List<ProcessFilterItem> mFilterItemList;
    private int mSortId;
    private boolean isSelected;

    public FilterAndSortItem(@NonNull String name, @NonNull List<ProcessFilterItem> filterItemList) {
        this.mName = name;
        mFilterItemList = ListUtils.copyList(filterItemList);
    }

    public FilterAndSortItem(@NonNull String name, int sortId, boolean IsSelected) {
        this.mName = name;
        this.mSortId = sortId;
        this.isSelected = IsSelected;
    }

    /**
     * Nullable because the sort constructor never sets the list.
     */
    @Nullable
    public List<ProcessFilterItem> getFilterListDetailItems() {
        return ListUtils.copyList(mFilterItemList);
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public int getSortId() {
        return mSortId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFilterListDetailItems(@NonNull List<ProcessFilterItem> filterItems) {
        mFilterItemList = ListUtils.copyList(filterItems);
    }

    /**
     * Selection and the filter list are the only state that can change after construction.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
