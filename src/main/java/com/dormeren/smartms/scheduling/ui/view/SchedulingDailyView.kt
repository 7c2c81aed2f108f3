/*
 * Daily scheduling screen that inflates a data-bound layout with a date switcher, an action menu,
 * a swipe-to-refresh service order list, a loading view and a top info bar. The owning screen uses
 * its setters to push data and listeners in. The action menu is built once in init with five
 * items, and their click handlers read the listener fields when clicked, so listeners set later
 * still take effect. setServiceOrderList delivers data and also stops the refresh spinner, while
 * errorToRetrieveServiceOrderList stops it without data.
 */
package com.dormeren.smartms.scheduling.ui.view

import binding.SchedulingDailyBinding
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.activity.NotificationCenterActivity
import com.dormeren.smartms.scheduling.ui.activity.SettingsActivity
import com.dormeren.smartms.scheduling.ui.adapter.ServiceOrderListAdapter
import com.dormeren.smartms.scheduling.ui.util.MenuUtil
import com.dormeren.smartms.scheduling.ui.view.actionmenu.Menu
import com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem
import com.dormeren.smartms.scheduling.ui.view.infobar.TopInfoBar
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import datepicker.OnMonthChangedListener
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import java.util.Calendar

class SchedulingDailyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /*
     * Local attributes
     */
    private val mBinding: SchedulingDailyBinding
    /**
     * Single adapter for the list; action clicks reach it through setOnActionClickListener.
     */
    private val mRecyclerAdapter: ServiceOrderListAdapter
    /**
     * Read when the search item is clicked; it stays null until setOnSearchClickListener is
     * called, and clicks before that do nothing.
     */
    private var mOnSearchClickListener: View.OnClickListener? = null
    /**
     * Kept so the unread badge can be changed later; it is assigned inside getMenu, so it must not
     * be read before init has built the menu.
     */
    private lateinit var mNotificationMenu: MenuItem
    /**
     * Passed to the date picker each time the date item is clicked, so a listener set after init
     * is still used; it may be null.
     */
    private var mOnMonthChangedListener: OnMonthChangedListener? = null

    /**
     * Invoked only for the about_app entry of the more-options popup; the settings entry is
     * handled here directly.
     */
    var onMoreOptionsItemClick: ((android.view.MenuItem) -> Unit)? = null

    /*
        * Init block
        */
    init {
        // attachToRoot is true, so the inflated layout becomes a child of this RelativeLayout.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_scheduling, this, true)
        mRecyclerAdapter = ServiceOrderListAdapter()

        mBinding.recyclerView.adapter = mRecyclerAdapter
        mBinding.recyclerView.layoutManager = LinearLayoutManager(context)

        // Building the menu also assigns mNotificationMenu, which updateUnreadNotificationsCount
        // depends on.
        mBinding.actionMenu.setMenu(getMenu())

        applyEdgePadding()
    }

    /*
     * Inner methods
     */
    private fun getMenu(): Menu = Menu().apply {
        // The label is today's day of month, for example "7" on the 7th. A click moves the
        // switcher to now and recomputes the label, because the value set at build time goes stale
        // once the day changes.
        val todayMenu = MenuItem(R.id.show_daily).apply {
            iconRes = R.drawable.ic_menu_show
            mLabel = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
            mOnClickListener = View.OnClickListener {
                mBinding.dateSwitcher.setSelectedDate(System.currentTimeMillis())

                mLabel = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
                mBinding.actionMenu.refreshSubmenu(this)
            }
        }
        addItem(todayMenu)

        val dateMenu = MenuItem(R.id.date_daily).apply {
            iconRes = R.drawable.ic_menu_date
            mOnClickListener = View.OnClickListener {
                mBinding.dateSwitcher.showDatePicker(mOnMonthChangedListener)
            }
        }
        addItem(dateMenu)

        mNotificationMenu = MenuItem(R.id.notifications_daily).apply {
            iconRes = R.drawable.ic_menu_notification
            // The badge starts at 0 until updateUnreadNotificationsCount supplies a real count.
            mBadger = 0
            mGravity = Gravity.END
        }
        addItem(mNotificationMenu)
        mNotificationMenu.mOnClickListener = View.OnClickListener {
            context.startActivity(Intent(context, NotificationCenterActivity::class.java))
        }

        val searchMenu = MenuItem(R.id.search_daily).apply {
            iconRes = R.drawable.ic_menu_search
            mGravity = Gravity.END

            mOnClickListener = View.OnClickListener {
                mOnSearchClickListener?.onClick(it)
            }
        }
        addItem(searchMenu)

        val moreMenu = MenuItem(R.id.more_daily).apply {
            iconRes = R.drawable.ic_menu_more
            mGravity = Gravity.END
            mOnClickListener = View.OnClickListener {
                showMoreOptionsDialog(it)
            }
        }
        addItem(moreMenu)
    }

    private fun showMoreOptionsDialog(view: View) {
        // The callback returns true only for about_app and settings_view; any other id, or a null
        // item, returns false and is left unconsumed.
        MenuUtil.showPopupMenu(context, view, R.menu.scheduling_more) { item ->
            if (item != null && item.itemId == R.id.about_app) {
                onMoreOptionsItemClick?.invoke(item)
                true
            } else if (item != null && item.itemId == R.id.settings_view) {
                context.startActivity(Intent(context, SettingsActivity::class.java))
                true
            } else {
                false
            }
        }
    }

    private fun applyEdgePadding() = b_2.applySystemBarSidePadding(mBinding.swipeContainer)

    /**
     * Only stops the refresh spinner; the current list and the empty state stay as they were.
     */
    fun errorToRetrieveServiceOrderList() = mBinding.swipeContainer.run { isRefreshing = false }

    fun hideInfo() = mBinding.topBar.hide()

    /**
     * Padding is reapplied because the placement of the system bars can change with the
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    fun setHighlightedDays(calendars: ArrayList<Calendar>) {
        mBinding.dateSwitcher.setHighlightedDays(calendars)
    }

    fun setLoading(loading: Boolean) {
        mBinding.loadingView.visibility = if (loading) VISIBLE else GONE
    }

    fun setOnActionClickListener(actionClickListener: ServiceOrderListAdapter.OnActionClickListener) {
        mRecyclerAdapter.actionClickListener = actionClickListener
    }

    fun setOnDateChangedListener(dateChangeListener: SwitchDateView.OnDateChangedListener) {
        mBinding.dateSwitcher.setOnDateChangedListener(dateChangeListener)
    }

    fun setOnMonthChangedListener(onMonthChangedListener: OnMonthChangedListener) {
        mOnMonthChangedListener = onMonthChangedListener
    }

    fun setOnRefreshListener(refreshListener: SwipeRefreshLayout.OnRefreshListener) {
        mBinding.swipeContainer.setOnRefreshListener(refreshListener)
    }

    fun setOnSearchClickListener(listener: View.OnClickListener) {
        mOnSearchClickListener = listener
    }

    fun setSelectedDate(date: Long) {
        mBinding.dateSwitcher.setSelectedDate(date)
    }

    /**
     * A null list and an empty list both show the empty view and hide the list, for example
     * emptyView VISIBLE and recyclerView GONE. The list is passed to the adapter even when it is
     * null, and the spinner stops in either case.
     */
    fun setServiceOrderList(serviceOrders: List<ServiceOrder>?) {
        if (serviceOrders.isNullOrEmpty()) {
            mBinding.emptyView.visibility = VISIBLE
            mBinding.recyclerView.visibility = GONE
        } else {
            mBinding.emptyView.visibility = GONE
            mBinding.recyclerView.visibility = VISIBLE
        }
        mRecyclerAdapter.submitList(serviceOrders)
        mBinding.swipeContainer.isRefreshing = false
    }

    /**
     * Returns the bar itself so the caller can keep working with it after it is shown.
     */
    fun showInfo(@StringRes label: Int, duration: Int): TopInfoBar {
        mBinding.topBar.show(label, duration)
        return mBinding.topBar
    }

    /**
     * The new count does not appear until the action menu refreshes that item.
     */
    fun updateUnreadNotificationsCount(unreadCount: Int) {
        mNotificationMenu.mBadger = unreadCount
        mBinding.actionMenu.refreshSubmenu(mNotificationMenu)
    }
}
