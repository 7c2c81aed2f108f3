/*
 * Base for settings fragments that fixes the lifecycle order subclasses plug into. onCreate builds
 * an optional popup menu from getMenuItems. onActivityCreated fetches the
 * OperationalStatusViewModel shared with the activity, then calls initView, initEvent and initData
 * in that order while wiring the operational status button. Bus events reach handleEvent only
 * between onStart and onStop, while eventSubscriber is registered. Back-press registration is
 * deferred through pendingBackPressCallback while the fragment is not added, and replayed in
 * onViewCreated.
 */
package app.settings

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import com.dormeren.smartms.ui.view.ListPopupMenu
import com.dormeren.smartms.ui.view.OperationalStatusButton
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import app.dispatch3.OperationalStatusViewModel
import app.eventbus.EventObserver
import events.MainEvent
import app.eventbus.MessageEventBusService
import android.app.AlertDialog
import dialogs.DialogHelper

abstract class BaseFragment : Fragment() {

    var baseActivity: BaseActivity? = null

    var popupMenu: ListPopupMenu? = null

    var popupCallback: AlertDialog? = null

    var operationalStatusButton: OperationalStatusButton? = null

    /**
     * Because it is lateinit, reading it before onActivityCreated assigns it throws
     * UninitializedPropertyAccessException, so subclasses must not use it in onCreate.
     */
    lateinit var operationalStatusViewModel: OperationalStatusViewModel

    private val eventSubscriber = object : EventObserver<MainEvent>(MainEvent::class.java) {
        override fun onMessageEvent(event: MainEvent) {
            handleEvent(event)
        }
    }

    /**
     * Set only by registerToBacKPressedCallback while the fragment is not yet added; onViewCreated
     * consumes it and clears it.
     */
    private var pendingBackPressCallback: BackPressFunction? = null

    /**
     * Final, so subclasses customise through the init hooks instead; initView must assign
     * operationalStatusButton before the visibility check below reads it.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is shared with the hosting activity
        operationalStatusViewModel = ViewModelProvider(requireActivity())[OperationalStatusViewModel::class.java]
        initView()

        // The button is hidden unless the host's getActivityType() returns 40; with no button or
        // no activity the check is skipped.
        if (operationalStatusButton != null && activity != null && 40 != (activity as BaseActivity?)!!.getActivityType()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseFragment", "onActivityCreated"), "APPLICATION",
                "operational status button hidden."
            )
            operationalStatusButton!!.visibility = View.GONE
        }

        initEvent()

        operationalStatusButton?.apply {
            this.setOnClickListener {
                val intent = Intent(this@BaseFragment.context, OperationalStatusActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                this@BaseFragment.activity?.startActivity(intent)
            }
            // Runs only when a button exists, and before initData, so initData runs after the view
            // model has been given the context.
            operationalStatusViewModel.initOperationalStatusButton(requireContext())
        }
        initData()
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so a
        // recreated view gets its own observer.
        operationalStatusViewModel.operationalStatus.observe(viewLifecycleOwner) { status ->
            operationalStatusButton?.updateStatus(status)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragment", "onCreate"), "APPLICATION",
            "onCreate fragment : " + getFragmentType()
        )
        baseActivity = activity as BaseActivity?
        setHasOptionsMenu(true)
        // The popup is built only when a menu list is supplied and the host is attached; otherwise
        // popupMenu stays null and onPrepareOptionsMenu returns at once.
        if (getMenuItems() != null && this.baseActivity != null)
            popupMenu = ListPopupMenu(
                this.baseActivity, getMenuItems(),
                menuItemClickOption()
            )

    }

    override fun onDestroy() {
        super.onDestroy()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragment", "onDestroy"), "APPLICATION",
            "onDestroy fragment : " + getFragmentType()
        )
        // Both back-press hooks are empty by default; a subclass that registers in
        // requestBackPressCallBack undoes it here.
        unregisterToBackPressedCallback()
    }

    override fun onPause() {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseFragment", "onPause"), "APPLICATION", "dismissPopupMenu")
        dismissPopupMenu()
        DialogHelper.dismissDialog(
            baseActivity,
            popupCallback
        )
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragment", "onPrepareOptionsMenu"), "APPLICATION",
            "------> onPrepareOptionsMenu"
        )
        // The popup is shown in place of a standard menu, at the bottom centre. The isShowing
        // check returns early, so a repeat call while it is up cannot show it twice.
        if (popupMenu == null || popupMenu!!.popupWindow.isShowing) return
        popupMenu!!.popupWindow.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        baseActivity!!.invalidateOptionsMenu()
    }

    override fun onStart() {
        // Registering before super.onStart and unregistering in onStop limits handleEvent to the
        // started state.
        MessageEventBusService.getInstance().register(eventSubscriber)
        super.onStart()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragment", "onStart"), "APPLICATION",
            "onStart fragment : " + getFragmentType()
        )
    }

    override fun onStop() {
        MessageEventBusService.getInstance().unregister(eventSubscriber)
        super.onStop()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragment", "onStop"), "APPLICATION",
            "onStop fragment : " + getFragmentType()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays a registration that was requested before the fragment was added, then clears it
        // so it runs only once.
        pendingBackPressCallback?.let {
            it.fragment.requestBackPressCallBack()
            pendingBackPressCallback = null
        }
    }

    open fun requestBackPressCallBack() {
    }

    open fun unregisterToBackPressedCallback() {
    }

    fun registerToBacKPressedCallback() {
        // Called right after construction, isAdded is false and the call waits for onViewCreated.
        // Once the fragment is added, the hook runs immediately and any pending request is
        // dropped.
        if (isAdded) {
            requestBackPressCallBack()
            pendingBackPressCallback = null
        } else {
            // Deferred until the view is created
            pendingBackPressCallback = BackPressFunction(this)
        }
    }

    /**
     * handle EventBus message
     */
    abstract fun handleEvent(event: MainEvent)

    abstract fun getFragmentType(): Int

    abstract fun initView()

    abstract fun initEvent()

    abstract fun initData()

    abstract fun getMenuItems(): List<Any>?

    abstract fun menuItemClickOption(): PopupItemClickCallback?

    fun dismissPopupMenu() {
        // Does nothing when no popup was built or when it is already hidden.
        if (popupMenu != null && popupMenu!!.popupWindow.isShowing) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseFragment", "dismissPopupMenu"), "APPLICATION",
                "dismissPopupMenu"
            )
            popupMenu!!.hide()
        }
    }
}
