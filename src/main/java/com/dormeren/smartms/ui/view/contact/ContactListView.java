package com.dormeren.smartms.ui.view.contact;

import contact.list.ContactListAdapter;

import android.content.Context;
import android.util.AttributeSet;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.l4digital.fastscroll.FastScroller;

import app.contact.listeners.ContactMarker;
import app.contact.listeners.LoadMoreListener;


/**
 * Recycler list of contacts with fast scroll.
 */
public class ContactListView extends FastScrollRecyclerView {
    /** Whether the list shows search results (set by setSearchMode). */
    public boolean searchMode;

    public ContactListView(Context context) {
        this(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Passes the search query to the adapter, or clears it to null when search mode is off. The
     * cast assumes that any adapter set here is a ContactListAdapter; another kind of adapter
     * throws ClassCastException.
     */
    public void setSearchMode(boolean inSearch, String searchValue) {
        searchMode = inSearch;
        ContactMarker adapter = (ContactMarker) getAdapter();
        if (adapter != null) {
            if (inSearch) {
                ((ContactListAdapter) adapter).searchContent = searchValue;
            } else {
                ((ContactListAdapter) adapter).searchContent = null;
            }
        }
    }

    /**
     * After the adapter's data changed: once the list is laid out again, puts the fast scroller's
     * handle where the list now stands (a shorter or longer list moves it).
     */
    public void refreshList() {
        FastScroller scroller = getFastScroller();
        post(() -> FastScroller.c(scroller, scroller.f(this)));
    }

    /**
     * Sets up the fast scroller once the list has its adapter (MBGroupSelectionActivity): its
     * handle is placed where the list stands after the first layout, as refreshList does after a
     * change.
     */
    public void initFastScroll() {
        if (getFastScroller() != null) {
            refreshList();
        }
    }

    /**
     * Has no body, so the listener passed in is dropped.
     */
    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
    }
}
