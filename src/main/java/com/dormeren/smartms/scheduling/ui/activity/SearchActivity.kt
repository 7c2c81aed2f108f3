/*
 * Runs a search screen for service orders. Text from the search bar goes to
 * ServiceOrderViewModel.search, and results come back through searchServiceOrderObservable to
 * setServiceOrderList, which switches between the empty text and the result list and feeds the
 * adapter. Row buttons report back through onActionClicked, which maps each
 * ServiceOrderListAdapter.Action to a view model call, and most failure callbacks show the same
 * message dialog. Accept and reject first check connectivity and offer Wi-Fi settings when
 * offline, and reject also asks for a reason in a bottom sheet. Companion functions take the
 * activity as a parameter so the contact popup handling and the dialogs can be called statically.
 */
package com.dormeren.smartms.scheduling.ui.activity

import android.content.DialogInterface
import app.maps.CellularDialer
import binding.ActivitySearchBinding
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.scheduling.ui.adapter.ServiceOrderListAdapter
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.scheduling.ui.util.NetworkHelper
import com.dormeren.smartms.scheduling.ui.view.SearchBarView
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import androidx.appcompat.app.AppCompatActivity

/**
 * Receives row button clicks from the adapter itself, through initEvent, so every action on a
 * result lands in onActionClicked.
 */
class SearchActivity : AppCompatActivity(), ServiceOrderListAdapter.OnActionClickListener {

    /**
     * Set in onCreate before any other method runs, since the observer, the search bar and the
     * edge padding all read views from it.
     */
    private lateinit var mBinding: ActivitySearchBinding
    private lateinit var mServiceOrderViewModel: ServiceOrderViewModel
    private lateinit var mRecyclerAdapter: ServiceOrderListAdapter

    companion object {
        private const val CLASS_NAME = "SearchActivity"

        /**
         * The contact options popup of a service order (call the dispatcher, chat with the
         * dispatcher, call the customer), by the index of the chosen entry.
         */
        @JvmStatic
        fun onContactOptionSelected(item: ServiceOrder, activity: SearchActivity, dialog: DialogInterface?, which: Int) {
            // The value of which is the index into the contactOptions array built in the CONTACT
            // branch of onActionClicked, so reordering that array changes which action each entry
            // runs. Any other index does nothing.
            when (which) {
                0 -> {
                    Logger.info("SearchActivity", "OnActionClicked : call dispatcher clicked")
                    // When the order has no dispatcher number, the click is logged and nothing
                    // else happens, with no message to the user.
                    item.dispatcherMSISDN?.let {
                        activity.mServiceOrderViewModel.callDispatcher(
                            activity,
                            it
                        )
                    }
                }

                1 -> {
                    Logger.info("SearchActivity", "OnActionClicked : chat with dispatcher clicked")
                    // The trailing lambda shows a short toast whenever the view model invokes it.
                    activity.mServiceOrderViewModel.chatWithDispatcher(activity, item) {
                        Toast.makeText(activity, 2132018829, Toast.LENGTH_SHORT).show()
                    }
                }

                2 -> {
                    Logger.info("SearchActivity", "OnActionClicked : call customer clicked")
                    // Calls the dialer directly instead of going through the view model, and does
                    // nothing if customerPhone is null.
                    item.customerPhone?.let { CellularDialer.openCellularDialer(activity, it) }
                }

                else -> {}
            }
        }

        // The "content unavailable" dialog that each action below shows when it fails, for the
        // callers that run it outside the activity.
        @JvmStatic
        fun showFinishServiceOrderDialog(context: Context) =
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)

        @JvmStatic
        fun showStartServiceOrderDialog(context: Context) =
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)

        @JvmStatic
        fun showRejectMessageDialog(context: Context) =
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)

        @JvmStatic
        fun showCompleteServiceOrderDialog(context: Context) =
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)

        /** Shows the search results as the view model's observer does. */
        @JvmStatic
        fun showSearchResults(activity: SearchActivity, serviceOrders: List<ServiceOrder>?) =
            activity.setServiceOrderList(serviceOrders)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initObserver, initView and applyEdgeToEdgePadding run,
        // because all three reach views through mBinding.
        mBinding = DataBindingUtil.setContentView(this, 2131558500)
        mServiceOrderViewModel = ViewModelProvider(this)[ServiceOrderViewModel::class.java]
        mRecyclerAdapter = ServiceOrderListAdapter()
        // Search mode is set before the adapter is attached, so the first submitted list is
        // already shown in that mode.
        mRecyclerAdapter.isSearchMode = true
        mBinding.resultList.setAdapter(mRecyclerAdapter)
        val linearLayoutManager = LinearLayoutManager(this)
        mBinding.resultList.setLayoutManager(linearLayoutManager)
        initObserver()
        initView()
        initEvent()
        applyEdgeToEdgePadding()
    }

    private fun initEvent() {
        mRecyclerAdapter.actionClickListener = this
    }

    private fun initObserver() {
        // Each emission from the view model, including null, goes straight to setServiceOrderList,
        // which decides which view is visible.
        mServiceOrderViewModel.searchServiceOrderObservable.observe(this) { list ->
            setServiceOrderList(list)
        }
    }

    override fun onActionClicked(
        action: ServiceOrderListAdapter.Action,
        item: ServiceOrder,
        position: Int
    ) {
        when (action) {
            ServiceOrderListAdapter.Action.OPEN -> {
                Logger.info("SearchActivity", "OnActionClicked : Open linked process")
                // The lambda passed here shows the shared failure dialog; the order's id is all
                // that is sent.
                mServiceOrderViewModel.openServiceOrderContent(this, item.id) {
                    DialogUtil.showMessageDialog(this, 2132018840, 2132018839, true, 2132017187)
                }
            }

            ServiceOrderListAdapter.Action.CONTACT -> {
                Logger.info("SearchActivity", "OnActionClicked : Open contact options popup")
                // The order of these three strings fixes the indices 0, 1 and 2 that
                // onContactOptionSelected switches on.
                val contactOptions =
                    arrayOf(getString(2132018637), getString(2132018638), getString(2132018636))
                DialogUtil.showListDialog(
                    this,
                    2132018838,
                    contactOptions
                ) { dialog, which -> onContactOptionSelected(item, this, dialog, which) }
            }

            ServiceOrderListAdapter.Action.ITINERARY -> {
                Logger.info("SearchActivity", "OnActionClicked : Itinerary button clicked")
                openItinerary(this, item)
            }

            ServiceOrderListAdapter.Action.ACCEPT -> {
                Logger.info("SearchActivity", "OnActionClicked : accept button clicked")
                acceptServiceOrder(item)
            }

            ServiceOrderListAdapter.Action.REJECT -> {
                Logger.info("SearchActivity", "OnActionClicked : reject button clicked")
                rejectServiceOrder(this, item)
            }

            ServiceOrderListAdapter.Action.START -> {
                Logger.info("SearchActivity", "OnActionClicked : start button clicked")
                startServiceOrder(this, item)
            }

            ServiceOrderListAdapter.Action.FINISH -> {
                Logger.info("SearchActivity", "OnActionClicked : finish button clicked")
                finishServiceOrder(this, item)
            }

            ServiceOrderListAdapter.Action.COMPLETE -> {
                Logger.info("SearchActivity", "OnActionClicked : complete button clicked")
                completeServiceOrder(this, item)
            }
        }
    }

    private fun initView() {
        mBinding.searchBar.requestFocus()
        // Back hides the keyboard before finish() so it does not stay open over the previous
        // screen.
        mBinding.searchBar.setListener(object : SearchBarView.SearchBarListener {
            override fun onBackClicked() {
                hideKeyboard(this@SearchActivity)
                finish()
            }

            override fun onTextChanged(newText: String) {
                // Runs a search on every text change, with no delay or minimum length, and the
                // results come back through the observer.
                mServiceOrderViewModel.search(newText)
            }
        })
    }

    private fun rejectServiceOrder(context: Context, item: ServiceOrder) {
        // When offline, the connectivity dialog has already been shown by the check, so this
        // method only logs and returns.
        if (!checkNetworkToPerformAction(context)) {
            Logger.warning("SearchActivity", "rejectServiceOrder: No Network!")
            return
        }
        // Takes two callbacks: the first builds the reject bottom sheet, the second shows the
        // shared failure dialog.
        mServiceOrderViewModel.isServiceOrderContentAvailable(
            item,
            {
                val view = View.inflate(context, 2131559025, null)

                val mainMessage = view.findViewById<View>(2131364691) as TextView
                // The customer's first and last name, joined by one space, fill the format
                // argument of an HTML string, so markup in the resource is rendered in the
                // message.
                mainMessage.text = HtmlCompat.fromHtml(
                    context.getString(
                        2132018862,
                        "${item.customerFirstName} ${item.customerLastName}"
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )

                val rejectReasonText = view.findViewById<View>(2131364692) as EditText

                DialogUtil.showBottomSheet(
                    context,
                    2132018864,
                    view,
                    2132017186,
                    null,
                    2132017190,
                    object : DialogUtil.OnActionClickListener {
                        // Returns false when the reason is empty and true once the reject request
                        // has been handed to the view model. A reason of only spaces is not empty,
                        // so it passes.
                        override fun onClick(): Boolean {
                            val comment = rejectReasonText.text.toString()
                            // A reject reason is required before the order can be rejected
                            if (comment.isEmpty()) {
                                return false
                            }
                            // The success and error callbacks only log and show a toast; this
                            // activity does not refresh the list after a rejection.
                            mServiceOrderViewModel.rejectServiceOrder(
                                item.id,
                                comment,
                                {
                                    Logger.info("SearchActivity", "rejectServiceOrder: Service Order successfully rejected")
                                    Toast.makeText(context, 2132018835, Toast.LENGTH_SHORT).show()
                                },
                                { errorMessage ->
                                    Logger.warning("SearchActivity", "rejectServiceOrder: $errorMessage")
                                    Toast.makeText(context, 2132018834, Toast.LENGTH_LONG).show()
                                }
                            )
                            return true
                        }
                    }
                )
            },
            {
                DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)
            }
        )
    }

    private fun acceptServiceOrder(item: ServiceOrder) {
        // Like reject, this checks the network first; start, finish, complete and open do not.
        if (!checkNetworkToPerformAction(this)) {
            Logger.warning("SearchActivity", "acceptServiceOrder: No Network!")
            return
        }
        mServiceOrderViewModel.acceptServiceOrder(item) {
            DialogUtil.showMessageDialog(this, 2132018840, 2132018839, true, 2132017187)
        }
    }

    private fun startServiceOrder(context: Context, item: ServiceOrder) {
        // Passes only a failure lambda that shows the shared dialog; success is handled inside the
        // view model.
        mServiceOrderViewModel.startServiceOrder(item) {
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)
        }
    }

    private fun finishServiceOrder(context: Context, item: ServiceOrder) {
        mServiceOrderViewModel.finishServiceOrder(item) {
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)
        }
    }

    private fun completeServiceOrder(context: Context, item: ServiceOrder) {
        mServiceOrderViewModel.completeServiceOrder(item) {
            DialogUtil.showMessageDialog(context, 2132018840, 2132018839, true, 2132017187)
        }
    }

    private fun openItinerary(context: Context, item: ServiceOrder) {
        mServiceOrderViewModel.startMapActivity(
            context,
            item.customerAddress,
            item.customerAddressLatitude,
            item.customerAddressLongitude
        )
    }

    /**
     * Null hides both the empty text and the list and leaves the adapter's old items in place. An
     * empty list shows the empty message, and a non-empty list shows the results and submits them.
     */
    private fun setServiceOrderList(serviceOrders: List<ServiceOrder>?) {
        if (serviceOrders == null) {
            mBinding.emptyText.visibility = View.GONE
            mBinding.resultList.visibility = View.GONE
        } else if (!serviceOrders.isEmpty()) {
            mBinding.emptyText.visibility = View.GONE
            mBinding.resultList.visibility = View.VISIBLE
            mRecyclerAdapter.submitList(serviceOrders)
        } else {
            mBinding.emptyText.visibility = View.VISIBLE
            mBinding.emptyText.setText(2132018847)
            mBinding.resultList.visibility = View.GONE
        }
    }

    /**
     * Returns the connection state. When offline it also shows a dialog whose action opens Wi-Fi
     * settings.
     */
    private fun checkNetworkToPerformAction(context: Context): Boolean {
        val connected = NetworkHelper.isConnected(context)
        if (!connected) {
            DialogUtil.showMessageDialog(
                context,
                2132017558,
                2132017557,
                true,
                2132017189,
                object : DialogUtil.OnActionClickListener {
                    override fun onClick(): Boolean {
                        val myIntent = Intent("android.settings.WIFI_SETTINGS")
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the
                        // context passed in is not an Activity.
                        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(myIntent)
                        return true
                    }
                },
                2132017187,
                null
            )
        }
        return connected
    }

    private fun hideKeyboard(context: Context, view: View) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun hideKeyboard(activity: Activity) {
        var view = activity.currentFocus
        // With nothing focused, a new unattached View is used so the two-argument overload always
        // gets a non-null view to take a window token from.
        if (view == null) {
            view = View(activity)
        }
        hideKeyboard(activity, view)
    }

    private fun applyEdgeToEdgePadding() {
        val applyPadding: (Int, Int, Int, Int) -> Unit = ::applyEdgePadding
        // Insets are only listened for on API 35 and above; on older versions no padding is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
                // Pad the content by the system bar insets
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                applyPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                // Returns the insets unchanged after padding.
                insets
            }
        }
    }

    /**
     * The top inset is received but not applied. The list and empty text get only side padding,
     * and the root gets bottom padding, so with insets of left 0, top 63, right 0 and bottom 48
     * only the root gains 48 pixels at the bottom.
     */
    fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBinding.emptyText.setPadding(left, 0, right, 0)
        mBinding.resultList.setPadding(left, 0, right, 0)
        mBinding.root.setPadding(0, 0, 0, bottom)
    }
}
