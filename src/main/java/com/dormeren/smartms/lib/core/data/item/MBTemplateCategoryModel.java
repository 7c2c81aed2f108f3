/*
 * Pairs one template category with its template items, mirroring the process version. The
 * constructor, the getter and the setter all pass the list through ListUtils.copyList.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.List;

public class MBTemplateCategoryModel {

    private TemplateCategoryItem mCategory;

    private List<TemplateItem> mTemplateList;

    public MBTemplateCategoryModel(TemplateCategoryItem category, List<TemplateItem> templateList) {
        this.mCategory = category;
        this.mTemplateList = ListUtils.copyList(templateList);
    }

    public TemplateCategoryItem getCategory() {
        return mCategory;
    }

    public List<TemplateItem> getTemplateList() {
        return ListUtils.copyList(mTemplateList);
    }

    public void setCategory(TemplateCategoryItem mCategory) {
        this.mCategory = mCategory;
    }

    public void setTemplateList(List<TemplateItem> templateList) {
        this.mTemplateList = ListUtils.copyList(templateList);
    }

    /**
     * Output looks like MBTemplateCategoryModel{mCategory=..., mTemplateList=[...]}, using the
     * toString of the category and of each list element. A null list prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MBTemplateCategoryModel{");
        sb.append("mCategory=").append(mCategory);
        sb.append(", mTemplateList=").append(mTemplateList);
        sb.append('}');
        return sb.toString();
    }
}
