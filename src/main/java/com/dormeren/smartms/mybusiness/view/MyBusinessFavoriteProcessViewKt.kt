/*
 * Hosts the favorite templates in a draggable DynamicGridView. Its FavoriteProcessAdapter is
 * created by the first non-empty setFavoriteList call and reused afterwards. Each list update sets
 * the grid height from the adapter's getListHeight and shows the expand/collapse container only
 * when there are more rows than the adapter's collapsed limit; tapping that container flips the
 * expanded state and resizes the grid. A tap outside any item saves the adapter's current order to
 * the server through saveFavoriteOrder when edit mode is on. Item clicks and long clicks are
 * handled by listener objects that receive this view.
 */
package com.dormeren.smartms.mybusiness.view

import adapter.FavoriteProcessAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView
import app.databinding.GridBinding
import app.dispatch5.DispatchingCallable
import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView.OnNoItemClickListener as NoItemClickListener
import app.mybusiness.listeners.FavoriteItemClickListener
import app.mybusiness.listeners.FavoriteItemLongClickListener
import app.mybusiness.listeners.OwnerCallback as FavoriteItemRemovedListener
import app.util.ListUtils

class MyBusinessFavoriteProcessViewKt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), NoItemClickListener {
    lateinit var favoriteProcessGridView: DynamicGridView
    var adapter: FavoriteProcessAdapter? = null
    private lateinit var mExpandCollapseImageView: RelativeLayout
    var favoriteList: ArrayList<STWTemplate>? = null
    var allFavoriteRemovedListener: FavoriteItemRemovedListener? = null
    var updateCallback: DispatchingCallable? = null

    init {
        val binding = GridBinding.inflate(LayoutInflater.from(context), this, true)
        mExpandCollapseImageView = binding.rootLayout
        favoriteProcessGridView = binding.gridView
        favoriteProcessGridView.setOnNoItemClickListener(this)
        mExpandCollapseImageView.setOnClickListener { toggleExpanded() }
        favoriteProcessGridView.setOnItemLongClickListener(FavoriteItemLongClickListener(this))
        favoriteProcessGridView.setOnItemClickListener(FavoriteItemClickListener(this))
    }

    /** Whether the grid shows all rows (the expand/collapse container was tapped open). */
    private var expanded = false

    /**
     * The expand/collapse container: shows every favorite row, or folds the grid back to its
     * collapsed rows, and sizes the grid to the rows it now shows.
     */
    fun toggleExpanded() {
        // Before the first adapter exists, a tap does nothing and expanded stays unchanged.
        val favoriteAdapter = adapter ?: return
        expanded = !expanded
        favoriteAdapter.setExpanded(expanded)
        val gridLayoutParams = favoriteProcessGridView.layoutParams
        // The adapter is told the new state before its height is read, so getListHeight reflects
        // the rows now shown.
        gridLayoutParams.height = favoriteAdapter.getListHeight()
        favoriteProcessGridView.layoutParams = gridLayoutParams
    }

    override fun onNoItemClick() {
        saveFavoriteOrder()
    }

    /**
     * Change Favorite List Order in the server
     */
    fun saveFavoriteOrder(): Boolean {
        adapter?.let {
            // Outside edit mode nothing is sent and false is returned. In edit mode the items are
            // copied, in adapter order, into a new list, and each item must be an STWTemplate or
            // the cast throws.
            if (it.editMode) {
                var newList: ArrayList<STWTemplate>? = null
                for (`object` in it.items) {
                    val processResource = `object` as STWTemplate
                    if (newList == null) {
                        newList = ArrayList()
                    }
                    newList.add(processResource)
                }
                // An empty adapter leaves newList null, so no request is made, yet edit mode is
                // still switched off and true is returned.
                if (newList != null) {
                    STWTemplatesApi.changeTemplateFavoriteListOrder(context, newList, null)
                }
                it.editMode = false

                return true
            }
        }
        return false
    }

    fun updateExpandCollapseVisibility() {

        // Requires an adapter; setFavoriteList calls this only after creating or updating one.
        // With maxCollapsedRows 2, three rows show the container and two rows hide it.
        val rowCount = adapter!!.getRowCount()
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessViewKt", "checkExpandCollapseImageViewVisibility"), "MY_BUSINESS", " count line :$rowCount max line to display :" + adapter!!.maxCollapsedRows)
        if (rowCount <= adapter!!.maxCollapsedRows) {
            mExpandCollapseImageView.visibility = android.view.View.GONE
        } else {
            mExpandCollapseImageView.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Set Favoriteprocess list
     * @param favoriteProcessList
     */
    fun setFavoriteList(favoriteProcessList: List<STWTemplate>?) {
        favoriteList = ListUtils.toArrayList(favoriteProcessList) as ArrayList<STWTemplate>?
        // A null or empty list empties an existing adapter, hides the expand/collapse container
        // and collapses the grid to zero height.
        if (favoriteList == null || favoriteList!!.isEmpty()) {
            adapter?.setItems(ArrayList<STWTemplate>())
            mExpandCollapseImageView.visibility = android.view.View.GONE

            val favoriteTableGridViewLayoutParams = favoriteProcessGridView.layoutParams
            favoriteTableGridViewLayoutParams.height = DEFAULT_VALUE
            favoriteProcessGridView.layoutParams = favoriteTableGridViewLayoutParams

            return
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessViewKt", "setFavoriteList"), "MY_BUSINESS", "size favorite list :" + favoriteList?.size)
        favoriteList?.let {
            if (adapter != null) {
                adapter!!.setItems(it)
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessFavoriteProcessViewKt", "setFavoriteList"), "MY_BUSINESS", "initialize adapter")
                // The first non-empty list creates the adapter and attaches it to the grid.
                // updateCallback runs only in this case, not on later updates.
                adapter = FavoriteProcessAdapter(context, it)
                favoriteProcessGridView.adapter = adapter
                updateCallback?.invoke()
            }
        }
        val favoriteTableGridViewLayoutParams = favoriteProcessGridView.layoutParams
        // The height is taken after the items change, so the grid fits the new row count.
        favoriteTableGridViewLayoutParams.height = adapter!!.getListHeight()
        favoriteProcessGridView.layoutParams = favoriteTableGridViewLayoutParams

        updateExpandCollapseVisibility()
    }

    /**
     * @param onFavoriteItemRemovedListener the allFavoriteRemovedListener to set
     */
    fun setOnAllFavoriteRemovedListener(onFavoriteItemRemovedListener: FavoriteItemRemovedListener) {
        allFavoriteRemovedListener = onFavoriteItemRemovedListener
    }

    companion object {
        /**
         * Grid height used when the list is null or empty, which folds the grid away.
         */
        private const val DEFAULT_VALUE = 0
    }
}
