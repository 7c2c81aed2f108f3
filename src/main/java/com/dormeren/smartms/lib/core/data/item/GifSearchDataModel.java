/*
 * Holds one page of GIF search results: the items, plus the count, offset, total count and
 * response status that came with them. The item list passes through ListUtils.copyList both when
 * it is set and when it is read. The int fields stay at 0 until set.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.List;


public class GifSearchDataModel {

    private List<GifSearchItem> listGifSearchItems;
    /**
     * Stored as given and not checked against the size of the item list.
     */
    private int count;
    private int responseStatus;
    private int offset;
    private int totalCount;

    public GifSearchDataModel() {
        // empty constructor
    }

    public int getCount() {
        return count;
    }

    public List<GifSearchItem> getListGifSearchItems() {
        return ListUtils.copyList(listGifSearchItems);
    }

    public int getOffset() {
        return offset;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListGifSearchItems(List<GifSearchItem> listGifSearchItems) {
        this.listGifSearchItems = ListUtils.copyList(listGifSearchItems);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
