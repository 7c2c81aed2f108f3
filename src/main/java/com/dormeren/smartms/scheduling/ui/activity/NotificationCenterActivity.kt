/*
 * Shows the notification list and a multi-select delete mode, with NotificationViewModel's
 * observed list feeding a NotificationListAdapter. Adapter callbacks drive the toolbar: the
 * selected count sets the title and whether delete is enabled, and select-mode changes switch the
 * back callback on or off. Back therefore leaves select mode before it leaves the screen. Menu
 * group 0 holds the delete item and the select-all checkbox and is shown only in delete mode. On
 * API 35 and up, system bar insets are applied as padding.
 */
package com.dormeren.smartms.scheduling.ui.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import binding.ActivityNotificationCenterBinding
import binding.HeaderVisibilityHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.adapter.NotificationListAdapter
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.scheduling.ui.viewmodel.NotificationViewModel
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel

class NotificationCenterActivity: AppCompatActivity() {

    /**
     * Starts disabled and is enabled only while the adapter is in select mode (see the listener
     * set at the end of onCreate). In select mode, Back clears the selection mode and restores the
     * normal toolbar. Otherwise the callback disables itself before re-dispatching; if it stayed
     * enabled, the dispatcher would call it again instead of running the default back handling.
     */
    private val onBackInvokedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (mAdapter.isSelectModeEnabled) {
                mAdapter.enableSelectMode(false)
                updateToolbar(isDeleteMode = false, selectedItemsCount = 0)
            } else {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private lateinit var mBinding: ActivityNotificationCenterBinding
    internal lateinit var mAdapter: NotificationListAdapter
    internal lateinit var mNotificationViewModel: NotificationViewModel
    private lateinit var mServiceOrderViewModel: ServiceOrderViewModel
    /**
     * These three stay null until onCreateOptionsMenu runs, which is why updateToolbar reaches
     * them only through safe calls.
     */
    private var mMenu: Menu? = null
    private var mDeleteMenuItem: MenuItem? = null
    private var mSelectAllCheckbox: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_notification_center)
        setSupportActionBar(mBinding.toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // mMenu is still null here, so this call changes only the title, colors and up arrow;
            // onCreateOptionsMenu hides the menu group itself.
            updateToolbar(isDeleteMode = false, selectedItemsCount = 0)
        }
        val mNotificationListLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mBinding.notificationList.layoutManager = mNotificationListLayoutManager
        mAdapter = NotificationListAdapter()
        // The clicked value is cast to Long and passed as the key of the service order to open; a
        // value of any other type throws ClassCastException.
        mAdapter.onItemClickListener = { notification ->
            mServiceOrderViewModel.openServiceOrderContent(this@NotificationCenterActivity, notification as Long)
        }
        // The argument is a count, not an item. The select-all box is checked only when the count
        // equals the list size: 5 of 5 checks it, while 4 of 5 unchecks it. The toolbar then shows
        // the count.
        mAdapter.onSelectItemListener = { selected ->
            mSelectAllCheckbox?.setChecked(selected == mAdapter.notificationList.size)
            updateToolbar(true, selected)
        }
        mBinding.notificationList.adapter = mAdapter
        val mItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mBinding.notificationList.addItemDecoration(mItemDecoration)

        mNotificationViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        // A non-empty list is submitted and shown. A null or empty list only swaps in the empty
        // text, and the adapter keeps whatever list it held before.
        mNotificationViewModel.getNotificationList().observe(this) { notificationList ->
            if (notificationList.isNullOrEmpty().not()) {
                mBinding.notificationList.visibility = View.VISIBLE
                mBinding.emptyText.visibility = View.GONE
                mAdapter.submitList(notificationList)
            } else {
                mBinding.notificationList.visibility = View.GONE
                mBinding.emptyText.visibility = View.VISIBLE
            }
        }
        mServiceOrderViewModel = ViewModelProvider(this).get(ServiceOrderViewModel::class.java)

        // The header string is formatted with the home string as its argument.
        mBinding.titleText.text = getString(R.string.STR_NOTIFICATION_CENTER_HEADER, getString(R.string.STR_HOME))

        onBackPressedDispatcher.addCallback(this, onBackInvokedCallback)

        applyEdgeToEdgePadding()

        // Keeps the back callback enabled exactly while the adapter reports select mode as on.
        mAdapter.selectModeEnabledChanged = {
            onBackInvokedCallback.isEnabled = it
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notification_center, menu);
        mMenu = menu
        mDeleteMenuItem = menu?.findItem(R.id.delete_notification_center)
        // Requires the menu to contain checkbox_all with a CheckBox action view; if the item is
        // missing, the cast of null throws.
        mSelectAllCheckbox = menu?.findItem(R.id.checkbox_all)?.actionView as CheckBox
        mSelectAllCheckbox?.setText(R.string.STR_ALL)
        mSelectAllCheckbox?.setOnClickListener {
            // The checkbox state after the click decides whether every item is selected or every
            // item is cleared. The toolbar count is then read back from the adapter's selected
            // list.
            mAdapter.selectAll(mSelectAllCheckbox!!.isChecked)
            updateToolbar(true, mAdapter.selectedList.size)
        }
        // Group 0, the delete item and the checkbox, stays hidden until delete mode.
        menu?.setGroupVisible(0, false)
        return true
    }

    override fun onDestroy() {
        // Drops the adapter's lambda, which refers to this activity's back callback, before the
        // activity goes away.
        mAdapter.selectModeEnabledChanged = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_notification_center) {
            DialogUtil.showMessageDialog(this, R.string.STR_DELETE_ITEM, R.string.STR_ARE_YOU_SURE_ABOUT_CHOSEN_ITEMS_DELETE, true,
                R.string.STR_DELETE, object : DialogUtil.OnActionClickListener {
                    override fun onClick(): Boolean {
                        // Select mode, the toolbar and the toast are reset only inside the
                        // completion callback, after deletion of the selected items reports back.
                        mNotificationViewModel.deleteNotificationList(mAdapter.selectedList) {
                            mAdapter.enableSelectMode(false)
                            updateToolbar(false, 0)
                            Toast.makeText(this@NotificationCenterActivity, R.string.STR_ITEM_DELETED, Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                }, R.string.STR_CANCEL, null
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Delete mode shows the count as the title, or a blank title with delete disabled at 0. It
     * uses a blue bar with white-smoke text and a tinted arrow, and shows group 0. Normal mode
     * shows the reminder title, black on white smoke, and hides the group. The up arrow drawable
     * is fetched and tinted again on each call.
     */
    private fun updateToolbar(isDeleteMode: Boolean, selectedItemsCount: Int) {
        val toolbar = mBinding.toolbar
        if (isDeleteMode) {
            if (selectedItemsCount > 0) {
                toolbar.title = selectedItemsCount.toString()
                mDeleteMenuItem?.setEnabled(true)
            } else {
                toolbar.title = ""
                mDeleteMenuItem?.setEnabled(false)
            }
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_smoke))
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dodger_blue))
            mMenu?.setGroupVisible(0, true)
            val upArrow = AppCompatResources.getDrawable(this, R.drawable.abc_ic_ab_back_material)
            upArrow?.setColorFilter(
                resources.getColor(R.color.white_smoke),
                PorterDuff.Mode.SRC_ATOP
            )
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        } else {
            toolbar.setTitle(R.string.STR_REMINDER_CENTER)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white_smoke))
            mMenu?.setGroupVisible(0, false)
            val upArrow = AppCompatResources.getDrawable(this, R.drawable.abc_ic_ab_back_material)
            upArrow?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
    }

    private fun applyEdgeToEdgePadding() {
        val applyPadding: (Int, Int, Int, Int) -> Unit = ::applyEdgePadding
        // The listener is installed only on API 35 and above; below that, no inset padding is
        // applied.
        if (Build.VERSION.SDK_INT >= 35) {
            // Pads the content by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                applyPadding(bars.left, bars.top, bars.right, bars.bottom)
                // Returning the insets unconsumed leaves them available to the child views.
                insets
            }
        }
    }

    /**
     * The left and right insets pad each content view, and the bottom inset pads only the
     * container. The top inset is ignored, so nothing here adds top padding.
     */
    private fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBinding.toolbar.setPadding(left, 0, right, 0)
        mBinding.titleText.setPadding(left, 0, right, 0)
        mBinding.emptyText.setPadding(left, 0, right, 0)
        mBinding.notificationList.setPadding(left, 0, right, 0)
        mBinding.container.setPadding(0, 0, 0, bottom)
    }

    override fun onResume() {
        super.onResume()

        // Registers again on every resume: the first lambda hides the header title and the second
        // shows it.
        HeaderVisibilityHelper.observe(this, {
            mBinding.titleText.visibility = View.GONE
        }, {
            mBinding.titleText.visibility = View.VISIBLE
        })
    }
}
