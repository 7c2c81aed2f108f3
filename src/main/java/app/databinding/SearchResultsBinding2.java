/*
 * Abstract data-binding base for a search-results layout that holds a RecyclerView and four text
 * views in public final fields; it observes no fields and leaves rebind logic to subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public  abstract class SearchResultsBinding2
    extends  ViewDataBinding {

    public static final int DEFAULT_FLAGS = 0;

    public final RecyclerView recyclerView;
    public final CustomFontTextView titleView;

    public final CustomFontTextView subtitleView;
    public final CustomFontTextView detailView;
    public final CustomFontTextView actionView;

    public SearchResultsBinding2(Object _bindingComponent, View _root
        , RecyclerView recyclerView
        , CustomFontTextView titleView
        , CustomFontTextView subtitleView
        , CustomFontTextView detailView
        , CustomFontTextView actionView
    ) {
        // 0 local fields, so the parent registers no observable-field listeners.
        super(_bindingComponent, _root, 0);
        this.recyclerView = recyclerView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.actionView = actionView;
    }

}
