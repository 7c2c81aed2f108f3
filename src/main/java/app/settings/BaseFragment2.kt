package app.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dispatch3.OperationalStatusViewModel
import com.dormeren.smartms.ui.view.OperationalStatusButton

/**
 * Base for the pager fragments (conversations, MyBusiness, dialer, channels): BaseFragment's init
 * hooks, its deferred back-press registration and its operational status button wiring (the
 * button opens the operational status screen and shows the user's status), without its event bus
 * and popup menu.
 */
abstract class BaseFragment2 : Fragment() {

    private var backPressCallbackPending = false

    /** The tab's operational status button, set by the tab in initView. */
    var mOperationStatusButton: OperationalStatusButton? = null

    /** The page type, for callers that read it as a property. */
    val fragmentType: Int
        @JvmName("fragmentTypeOf") get() = getFragmentType()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEvent()
        initOperationalStatusButton()
    }

    /** Wires the button the tab set in initView, as BaseFragment does for its own button. */
    private fun initOperationalStatusButton() {
        val button = mOperationStatusButton ?: return
        button.setOnClickListener(OperationalStatusClickHandler(this))
        val viewModel = ViewModelProvider(requireActivity())[OperationalStatusViewModel::class.java]
        viewModel.initOperationalStatusButton(requireContext())
        viewModel.operationalStatus.observe(viewLifecycleOwner) { status -> button.updateStatus(status) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Completes a registration that was requested before the fragment was added, once.
        if (backPressCallbackPending) {
            backPressCallbackPending = false
            requestBackPressCallBack()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterToBackPressedCallback()
    }

    open fun requestBackPressCallBack() {
    }

    open fun unregisterToBackPressedCallback() {
    }

    /** Called when the pager leaves a page whose search is open; nothing to close by default. */
    open fun onCancelSearch(): Boolean = false

    /** The activity's search key on this tab; not handled by default. */
    open fun onSearchKeyPressed(): Boolean = false

    /**
     * If the fragment is attached the callback is requested now; otherwise it is requested in
     * onViewCreated.
     */
    fun registerToBacKPressedCallback() {
        if (isAdded) {
            requestBackPressCallBack()
            backPressCallbackPending = false
        } else {
            backPressCallbackPending = true
        }
    }

    abstract fun getFragmentType(): Int

    abstract fun initView()

    abstract fun initEvent()
}
