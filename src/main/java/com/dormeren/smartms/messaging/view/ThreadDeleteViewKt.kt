/*
 * Provides the top bar for thread delete mode and installs itself as the custom view of the
 * activity's support action bar. Back cancels delete mode through the view model and
 * onCancelDeleteMode. The select-all checkbox drives selection. The delete button hands the view
 * model's selected list to onDeleteTrashButtonClicked. Callers push state in through
 * onDeleteAction, which stores the status in mTypeSelected for the checkbox listener to read
 * later. Every method that touches mBinding needs initView to have run first, or the lateinit
 * access throws.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import databinding.ViewThreadDeleteBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.view.BaseTopBar

class ThreadDeleteViewKt(context: Context,
                         private val viewModel: ThreadViewModel?,
                         attrs: AttributeSet? = null,
                         defStyle: Int = 0,
                         val onCancelDeleteMode: (() -> Unit)? = null,
                         val onDeleteSelectedConversations: (() -> Unit)? = null)
    : BaseTopBar(context, attrs) {

    /**
     * Creates the bar with no view model and no callbacks, so every view model call below is
     * skipped by its safe call.
     */
    constructor(context: Context) : this(context, null, null, 0, null)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, null, attrs, defStyle, null)

    lateinit var mBinding: ViewThreadDeleteBinding
    /**
     * Last status applied by setSelectedStatus, always one of the companion codes; it starts as
     * SELECTED_NON.
     */
    private var mTypeSelected: Int = 0
    /**
     * As a plain field it gets no generated accessor, which leaves room for the explicit
     * getActionBar and setActionBar below.
     */
    @JvmField
    var actionBar: ActionBar? = null


    fun performSearch() {
    }

    override fun initView(context: Context) {
        // The context must be an AppCompatActivity for the cast below; if the activity has no
        // support action bar, the block is skipped and actionBar stays null.
        mBinding = ViewThreadDeleteBinding.inflate(LayoutInflater.from(context), this, true)

        // Use this view as the custom content of the support action bar
        actionBar = (context as AppCompatActivity).supportActionBar?.apply {
            setCustomView(this@ThreadDeleteViewKt, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
            // The main screen's toolbar shows a custom view only with this display option (its theme sets none).
            setDisplayShowCustomEnabled(true)
            show()
            // Asks the activity to rebuild its options menu now that the bar content has changed.
            invalidateOptionsMenu()
        }

        handleBackButtonClick()
        handleSelectButtonClick()
        // Besides setting the click listener, this call starts the delete button disabled.
        handleDeleteButtonClick()

    }

    private fun handleBackButtonClick() {
        mBinding.actionButtonBack.setOnClickListener {
            STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "handlerButtonClick"), "THREAD", "Thread delete back button is pressed")
            onCancelDeleteAction()
        }
    }

    private fun handleSelectButtonClick() {
        // Only user taps pass the isPressed check; the programmatic isChecked writes in
        // setSelectedStatus and onCancelDeleteAction also fire this listener but are ignored.
        mBinding.mcbSelectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "initEvent"), "THREAD", "isChecked : $isChecked")
                // Checking enables delete at once and leaves the actual selecting to
                // onDeleteSelectedConversations.
                if (isChecked) {
                    mBinding.buttonDelete.isEnabled = true
                    onDeleteSelectedConversations?.invoke()
                } else {
                    val TAG = Pair.create("ThreadDeleteViewKt", "initEvent")
                    STWLoggerHelper.LOGGER.i(TAG, "THREAD", "TypeSelected : $mTypeSelected")
                    // Clearing the view model selection and passing 0 disables the delete button
                    // before the stored status is read; with SELECTED_ALL no branch below matches,
                    // so the button simply stays disabled.
                    viewModel?.removeAllSelectedItem()
                    setSelectedCount(0)
                    when (mTypeSelected) {
                        SELECTED_NON -> {
                            STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "initEvent"), "THREAD", "Set Selected Status :SELECTED_NON")
                            mBinding.buttonDelete.isEnabled = false
                            // Re-applies SELECTED_NON with the list's current size, so the button
                            // ends enabled only if that size is above zero; a size of 3 enables
                            // it, and 0 keeps it off.
                            viewModel?.selectedList?.let { onDeleteAction(SELECTED_NON, it.size) }
                        }
                        SELECTED_PARTIAL -> {
                            STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "initEvent"), "THREAD", "Set Selected Status :SELECTED_PARTIAL")
                            // With a partial selection the delete button stays disabled, matching
                            // the count of zero set above.
                            mBinding.buttonDelete.isEnabled = false
                        }
                    }
                }
            }
        }
    }

    private fun onCancelDeleteAction() {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "onCancelDeleteAction"), "THREAD", "cancel delete mode")
        // The view model leaves delete mode first, then the checkbox is unchecked without passing
        // the listener's isPressed check, and only then is the owner told.
        viewModel?.cancelDeleteMode()
        mBinding.mcbSelectAll.isChecked = false
        onCancelDeleteMode?.invoke()
    }


    private fun handleDeleteButtonClick() {
        // Stays disabled until a selection count above zero or a select-all tap enables it.
        mBinding.buttonDelete.isEnabled = false
        mBinding.buttonDelete.setOnClickListener {
            STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "handlerButtonClick"), "THREAD", "Thread delete trash button is pressed + ${viewModel?.selectedList}")
            viewModel?.selectedList?.let { list -> viewModel.onDeleteTrashButtonClicked(list) }
        }
    }


    /**
     * Records the status and syncs the checkbox; only SELECTED_NON also disables the delete
     * button, and an unknown code changes nothing.
     */
    private fun setSelectedStatus(selectedType: Int) {
        when (selectedType) {

            SELECTED_ALL -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_ALL")
                mTypeSelected = SELECTED_ALL
                mBinding.mcbSelectAll.isChecked = true
            }

            SELECTED_NON -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_NON")
                mTypeSelected = SELECTED_NON
                mBinding.mcbSelectAll.isChecked = false
                mBinding.buttonDelete.isEnabled = false
            }

            SELECTED_PARTIAL -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "setSelectedStatus"), "THREAD", "Set Selected Status :SELECTED_PARTIAL")
                mTypeSelected = SELECTED_PARTIAL
                mBinding.mcbSelectAll.isChecked = false
            }

        }

    }

    /**
     * A -1 in either argument leaves that part unchanged. Status is applied before count, so the
     * count decides the button: (SELECTED_NON, 4) first disables it, then enables it;
     * (SELECTED_ALL, -1) checks the box and leaves the button as it was.
     */
    fun onDeleteAction(selectedType: Int, countSelected: Int) {

        STWLoggerHelper.LOGGER.d(Pair.create("ThreadDeleteViewKt", "onDeleteAction"), "THREAD", "delete action  , selectedType = $selectedType , countSelected = $countSelected")
        when {
            selectedType != -1 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "onDeleteAction"), "THREAD", "THREAD_DELETE_SELECTED, selecte type :$selectedType")
                setSelectedStatus(selectedType)
            }
        }

        when {
            countSelected != -1 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "onDeleteAction"), "THREAD", " THREAD_DELETE_SELECTED_COUNT, count :$countSelected")
                setSelectedCount(countSelected)
            }
        }
    }

    fun getActionBar(): ActionBar? {
        return actionBar
    }

    fun setActionBar(actionBar: ActionBar?) {
        this.actionBar = actionBar
    }


    fun show() {
        // Resets to SELECTED_NON only on the change to visible, so calling show again while
        // visible keeps the current selection.
        if (visibility != View.VISIBLE) {
            setSelectedStatus(SELECTED_NON)
            setVisibility(View.VISIBLE)
            bringToFront()
        }
    }

    fun setSelectedCount(selectedCount: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadDeleteViewKt", "setSelectedCount"), "THREAD", "selectedCount :$selectedCount")
        // Zero or a negative count disables the button; a count of 1 enables it.
        mBinding.buttonDelete.isEnabled = selectedCount > 0
    }

    /**
     * Selection status codes for setSelectedStatus; onDeleteAction treats -1 as meaning no status.
     */
    companion object {
        const val SELECTED_ALL = 1
        const val SELECTED_NON = 0
        const val SELECTED_PARTIAL = 2
    }

}
