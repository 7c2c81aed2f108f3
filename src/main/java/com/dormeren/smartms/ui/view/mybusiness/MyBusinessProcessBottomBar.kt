/*
 * A bottom bar of nine image buttons for a business process screen, reporting clicks to one
 * HistoryModeListener. initView inflates the layout and binds all nine buttons. bindClickListeners
 * then makes this view their single OnClickListener, and it runs only from setHistoryMode or
 * setMyBusinessProcessBottomBarListener. setHistoryMode is the only call that stores the listener
 * and decides which buttons show, so clicks do nothing until it has run. In onClick, only the
 * message button calls the listener; every other button just writes a log line.
 */
package com.dormeren.smartms.ui.view.mybusiness

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.BaseBottomBar
import listeners.HistoryModeListener

open class MyBusinessProcessBottomBar : BaseBottomBar, View.OnClickListener {
    /**
     * No menu view is supplied to BaseBottomBar.
     */
    override fun getMenuView(): View? = null

    lateinit var messageButton: AppCompatImageButton
    lateinit var saveButton: AppCompatImageButton
    lateinit var takeLeadButton: AppCompatImageButton
    lateinit var moreMenuButton: AppCompatImageButton
    lateinit var menuButton: AppCompatImageButton
    lateinit var submitButton: AppCompatImageButton
    lateinit var forwardButton: AppCompatImageButton
    lateinit var completeButton: AppCompatImageButton
    lateinit var cancelButton: AppCompatImageButton
    /**
     * Set only by setHistoryMode; while it is null, onClick ignores every button.
     */
    var historyListener: HistoryModeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    final override fun initView(context: Context) {
        inflate(context, R.layout.my_business_process_bottom_bar, this)
        // Each !! makes inflation fail at once if the layout lacks that id, so later code can use
        // the lateinit fields without checks.
        messageButton = findViewById(R.id.my_business_process_message_button)!!
        saveButton = findViewById(R.id.my_business_process_save_button)!!
        takeLeadButton = findViewById(R.id.my_business_process_lead_button)!!
        moreMenuButton = findViewById(R.id.my_business_process_more_menu_button)!!
        menuButton = findViewById(R.id.my_business_process_menu_button)!!
        submitButton = findViewById(R.id.my_business_process_submit_button)!!
        forwardButton = findViewById(R.id.my_business_process_forward_button)!!
        completeButton = findViewById(R.id.my_business_process_complete_button)!!
        cancelButton = findViewById(R.id.my_business_process_cancel_button)!!
    }

    /**
     * Repeated calls just set the same listener again on each button.
     */
    fun bindClickListeners() {
        messageButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        takeLeadButton.setOnClickListener(this)
        moreMenuButton.setOnClickListener(this)
        menuButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        forwardButton.setOnClickListener(this)
        completeButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    final override fun onClick(view: View) {
        // The null check comes first, so even the per-button logging below is skipped when no
        // listener is set.
        if (historyListener == null) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onAttachmentClick"), "MY_BUSINESS", "Listener is null")
            return
        }

        // This is the only branch that acts; onGotoProcessDetail is the single listener callback
        // used here.
        if (view.id == R.id.my_business_process_message_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Message button is pressed")
            historyListener?.onGotoProcessDetail()
        } else if (view.id == R.id.my_business_process_save_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Save button is pressed")
        } else if (view.id == R.id.my_business_process_lead_button) {
            // Only the log text depends on the button's selected state. setHistoryMode clears that
            // state to false, so the first press after it logs the take branch.
            if (view.isSelected) {
                STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Untake the lead button is pressed")
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Take the lead button is pressed")
            }
        } else if (view.id == R.id.my_business_process_more_menu_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Menu button is pressed")
        } else if (view.id == R.id.my_business_process_menu_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Menu button is pressed")
        } else if (view.id == R.id.my_business_process_submit_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Submit button is pressed")
        } else if (view.id == R.id.my_business_process_forward_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Forward button is pressed")
        } else if (view.id == R.id.my_business_process_complete_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Complete button is pressed")
        } else if (view.id == R.id.my_business_process_cancel_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessBottomBar", "onClick"), "MY_BUSINESS", "Cancel button is pressed")
        }
    }

    open fun setHistoryMode(historyMode: Boolean, listener: HistoryModeListener) {
        // In history mode, only the message button is shown and enabled; otherwise all nine
        // buttons are gone. Every other button is hidden in both modes.
        messageButton.visibility = if (historyMode) View.VISIBLE else View.GONE
        messageButton.isEnabled = true
        saveButton.visibility = View.GONE
        submitButton.visibility = View.GONE
        menuButton.visibility = View.GONE
        moreMenuButton.visibility = View.GONE
        forwardButton.visibility = View.GONE
        takeLeadButton.isSelected = false
        takeLeadButton.visibility = View.GONE
        cancelButton.visibility = View.GONE
        completeButton.visibility = View.GONE

        // The listener is stored here, before binding. setMyBusinessProcessBottomBarListener binds
        // without storing one, which leaves onClick returning early.
        this.historyListener = listener
        bindClickListeners()
    }

    /**
     * Only binds the buttons; whether clicks do anything still depends on the listener that
     * setHistoryMode sets.
     */
    @Suppress("UNUSED_PARAMETER")
    open fun setMyBusinessProcessBottomBarListener(featureLambda: () -> Unit) {
        bindClickListeners()
    }
}
