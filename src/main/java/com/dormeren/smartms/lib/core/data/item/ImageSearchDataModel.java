/*
 * Holds one page of image search results together with a total count, passing the item list
 * through ListUtils.copyList both when it is set and when it is read.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.List;


public class ImageSearchDataModel
{

    private List<ImageSearchItem> listImageSearchItems;
    private int totalCount;

    // //////////////////////////////////////////////////////////////////////////////

    public List<ImageSearchItem> getListImageSearchItems()
    {
        return ListUtils.copyList(this.listImageSearchItems);
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setListImageSearchItems(List<ImageSearchItem> listImageSearchItems)
    {
        this.listImageSearchItems = ListUtils.copyList(listImageSearchItems);
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

}
