/*
 * Pairs one process category with the process items in it. The constructor, the getter and the
 * setter all route the list through ListUtils.copyList.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.List;

public class MBProcessCategoryModel {

    private ProcessCategoryItem mCategory;

    private List<ProcessItem> mProcessList;

    /**
     * The constructor takes the same copyList path as setProcessList. A list given at construction
     * is therefore handled the same way as one set later.
     */
    public MBProcessCategoryModel(ProcessCategoryItem category, List<ProcessItem> processList) {
        this.mCategory = category;
        this.mProcessList = ListUtils.copyList(processList);
    }

    public ProcessCategoryItem getCategory() {
        return mCategory;
    }

    public List<ProcessItem> getProcessList() {
        return ListUtils.copyList(mProcessList);
    }

    public void setCategory(ProcessCategoryItem mCategory) {
        this.mCategory = mCategory;
    }

    public void setProcessList(List<ProcessItem> mProcessList) {
        this.mProcessList = ListUtils.copyList(mProcessList);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MBProcessCategoryModel{");
        sb.append("mCategory=").append(mCategory);
        sb.append(", mTemplateList=").append(mProcessList);
        sb.append('}');
        return sb.toString();
    }
}
