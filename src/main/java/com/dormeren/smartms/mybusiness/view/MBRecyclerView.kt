/*
 * Wraps a RecyclerView together with an empty-state text and a loading layout, all inflated from
 * one layout into this ConstraintLayout. The init block looks up the three children, fails fast
 * when one is absent, and keeps them in a GeolocTrackingRulesDataProvider holder. recyclerView and
 * the emptyText setter read back through that holder, while emptyTextView and loadingLayout are
 * exposed directly. showEmptyState switches the view to its empty state.
 */
package com.dormeren.smartms.mybusiness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import androidx.viewbinding.ViewBindings

class MBRecyclerView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val binding: GeolocTrackingRulesDataProvider
    val emptyTextView: CustomFontTextView
    val loadingLayout: LinearLayout
    /**
     * Setting this also writes the text into the empty-state view held by binding, so the stored
     * value and the shown text stay the same.
     */
    private var emptyText: String = ""
        set(value) {
            field = value
            (binding.emptyTextView as CustomFontTextView).text = value
        }

    val recyclerView: RecyclerView
        get() = binding.myBusinessRecyclerView as RecyclerView

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.mb_recycler_view, this)
        // Each required child must exist, otherwise the layout is reported as broken
        val emptyView = ViewBindings.findChildViewById<View>(this, R.id.my_business_empty_text_view) as CustomFontTextView?
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.my_business_empty_text_view))
        val loadingView = ViewBindings.findChildViewById<View>(this, R.id.my_business_loading_layout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.my_business_loading_layout))
        val foundRecyclerView = ViewBindings.findChildViewById<View>(this, R.id.my_business_recycler_view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.my_business_recycler_view))
        // The holder takes this view as its root plus the empty text and the list; the loading
        // layout is not stored in it.
        val viewHolder = GeolocTrackingRulesDataProvider()
        viewHolder.root = this
        viewHolder.emptyTextView = emptyView
        viewHolder.myBusinessRecyclerView = foundRecyclerView
        binding = viewHolder
        emptyTextView = emptyView
        loadingLayout = loadingView
    }

    fun showEmptyState(emptyText: String?) {
        // A null argument keeps the previous text, e.g. showEmptyState(null) after
        // showEmptyState("No items") still shows "No items". Then the loading layout and the list
        // are hidden and only the text stays visible.
        this.emptyText = emptyText ?: this.emptyText
        loadingLayout.visibility = View.GONE
        emptyTextView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

}
