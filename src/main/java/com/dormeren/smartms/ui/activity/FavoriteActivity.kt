/*
 * Shows the favorites list with search filtering. onCreate first subscribes to two event topics,
 * "myrules.list.package.changed" and "account.feature.user.availability.changed", and hands both
 * subscriptions to the view model. It then starts collecting favoritesState, passing every
 * emission to setupFavoriteList. After that it builds the toolbar and the RecyclerView, and
 * finally calls refreshSettings. Search queries from the options menu are filtered through the
 * adapter held in subscriptionJob.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.setupFavoriteList
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import events.MainEvent
import ui.myrules.FavoriteAdapter
import app.ixnotro.FavoritesEventListener
import app.ixnotro.SettingFavoritesViewModel
import lifecycle.collectLifecycleFlow
import app.camera.ui.CallbackClickListener

class FavoriteActivity : BaseActivity() {
    lateinit var mRecyclerView: RecyclerView
    /**
     * Holds the favorites adapter. While it is null, search queries are ignored.
     */
    var subscriptionJob: FavoriteAdapter? = null
    lateinit var mSearchView: SearchView
    lateinit var viewModel: SettingFavoritesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(SettingFavoritesViewModel::class.java)
        // Each subscription gets its own FavoritesEventListener, tagged 1 for package-list changes
        // and 0 for availability changes. Both returned disposables are registered with the view
        // model.
        viewModel.addDisposable(
            viewModel.myToolsApi.subscribeFor(
                arrayOf(
                    "myrules.list.package.changed",
                ),
                FavoritesEventListener(viewModel, this, 1),
            ),
        )
        viewModel.addDisposable(
            STWAccountManagerKt.subscribeFor(
                arrayOf(
                    "account.feature.user.availability.changed",
                ),
                FavoritesEventListener(
                    viewModel,
                    this,
                    0,
                ),
            ),
        )

        // Collection starts before setContentView, so setupFavoriteList must not assume the
        // list view is ready on its first value.
        collectLifecycleFlow(
            viewModel.favoritesState,
            { list -> list.setupFavoriteList(
                this,
            ) },
        )
        setContentView(R.layout.activity_favorites)
        val toolbar = findViewById<Toolbar>(R.id.activity_favorites_toolbar)!!
        toolbar.setTitle(R.string.fav_Title)
        setSupportActionBar(toolbar)
        val drawable =
            ContextCompat.getDrawable(
                this@FavoriteActivity,
                R.drawable.ic_arrow_back_black_24dp,
            )
        supportActionBar!!.apply {
            setHomeAsUpIndicator(drawable)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
        toolbar.setNavigationOnClickListener(CallbackClickListener(this, 11))

        // The !! fails fast if the layout has no list view.
        mRecyclerView = findViewById(R.id.activity_favorites_recycler_view)!!
        mRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mRecyclerView.setHasFixedSize(true)
        // The layout manager is set before refreshSettings, so the list is fully configured before
        // the refresh is requested.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Runs last in onCreate, after the collector, the subscriptions and the list setup are all
        // in place.
        viewModel.refreshSettings(this)
    }

    override fun onMainEventReceived(event: MainEvent) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.menu_search)

        mSearchView =
            searchItem.actionView as SearchView

        // Without this, the SearchView keeps its default maximum width instead of filling the
        // toolbar when expanded.
        mSearchView.maxWidth = Integer.MAX_VALUE
        // Each query change filters the favorites list through the adapter's filter.
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling. Filtering
            // happens only on text changes.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // If the adapter or its filter is null, the query is dropped. A null query is
                // passed to the filter as is.
                subscriptionJob?.filter?.filter(newText)
                return true
            }
        })

        return true
    }

    /**
     * The toolbar and the list both get side padding.
     */
    override fun sidePaddingViews(): List<View> {
        val toolbar = findViewById<View>(R.id.activity_favorites_toolbar)!!
        val favoritesList = findViewById<View>(R.id.activity_favorites_recycler_view)!!
        return listOf(toolbar, favoritesList)
    }

    override fun getActivityType(): Int = 66

    companion object {
        const val ID = 0
    }
}
