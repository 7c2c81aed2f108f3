/*
 * Bottom bar of a conversation thread that relays button clicks to optional lambdas supplied by
 * its owner. initView must run first: it inflates the data-bound layout, registers this object as
 * the binding's click handler and attaches the ThreadViewModel. The binding's click events then
 * reach the on...Clicked methods, which log and invoke the matching lambda. Other methods build
 * the delete/pin menu entries, position that popup above the bar, and show or hide the streaming
 * and call buttons from permission flags.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import app.channel.ValviRoTimerState
import app.databinding.BaseThreadBottomBarBinding
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.view.ListPopupMenu

private const val CLASS_NAME = "ThreadBottomBarKt"
class ThreadBottomBarKt constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), ThreadBottomBarHandler {
    /**
     * Assigned only in initView; calling createMenuInfos or either refresh method earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: BaseThreadBottomBarBinding
    var mThreadViewModel: ThreadViewModel? = null
     /**
      * Set by the owner; while one of these lambdas is null, the matching click is only logged.
      */
     var newMessageButtonClicked: Function0<Unit>? = null
     var searchButtonClicked: Function0<Unit>? = null
    var videoStreamingButtonClicked: Function0<Unit>? = null
    var menuButtonClicked: Function0<Unit>? = null
    var voipCallButtonButtonClicked: Function0<Unit>? = null

    /**
     * Returns [pin, delete] only when switchPosition is 0 and pinning is allowed, otherwise just
     * [delete]. It also forces videoButton visible as a side effect.
     */
    fun createMenuInfos(
        switchPosition: Int,
        isPinConversationAllowed: Boolean = false,
        hasConversations: Boolean = false
    ): List<ValviRoTimerState> {
        val menuInfos: MutableList<ValviRoTimerState> = ArrayList()
        val deleteConversationInfo = ValviRoTimerState(
            R.drawable.ic_trash_orange,
            R.string.label_delete_conversation
        )
        // Built with the no-arg constructor; rangeStart takes a drawable id, in the slot where the
        // delete entry passes its drawable through the constructor.
        val pinConversationInfo = ValviRoTimerState()

        pinConversationInfo.rangeStart = R.drawable.ic_pin
        pinConversationInfo.rangeEnd = 2132018165
        // The pin entry is active only when the caller reports existing conversations; both
        // defaults are false.
        pinConversationInfo.active = hasConversations

        if (switchPosition == 0 && isPinConversationAllowed) {
            menuInfos.add(0, pinConversationInfo)
            menuInfos.add(1, deleteConversationInfo)
        } else {
            menuInfos.add(0, deleteConversationInfo)
        }
        // init video stream btn visibility
        mBinding.videoButton.visibility = VISIBLE
        return menuInfos
    }

    /**
     * Shows the popup right-aligned with the bar and lifted above it; with a null context or popup
     * nothing is shown, only logged.
     */
    fun handleMenuDeleteButtonSelected(context: Context?, popupMenu: ListPopupMenu?) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleMenuDeleteButtonSelected"), "THREAD", "Menu conversation icon is pressed")
        if (context != null && popupMenu != null) {
            val menuWidth: Int = popupMenu.maxWidth
            // Right edge of the menu lines up with the bar's right edge.
            val xOffset = width - menuWidth

            val menuHeight: Int = popupMenu.totalHeight
            val rowHeight: Int = height + menuHeight
            // -100 marks the cached screen density as not read yet
            if (UiHelpers.density == -100f) {
                UiHelpers.density = context.resources.displayMetrics.density
            }
            // showAsDropDown places the popup below the anchor, so subtracting bar height plus
            // menu height moves it above, with an 8×density gap. Example: density 2.75 truncates
            // to 2; height 120 and menu 300 give -(16+420) = -436.
            val yOffset = -(UiHelpers.density.toInt() * 8 + rowHeight)
            popupMenu.popupWindow.showAsDropDown(this, xOffset, yOffset)
        }
    }

    /**
     * Must be called once before any other method here, since it creates mBinding.
     */
    fun initView(context: Context, threadViewModel: ThreadViewModel) {
        val layoutInflater = LayoutInflater.from(context)
        mBinding = DataBindingUtil.inflate<BaseThreadBottomBarBinding>(
            layoutInflater,
            R.layout.thread_bottom_bar_kt,
            this,
            true
        )
        mThreadViewModel = threadViewModel
        // Only logs whether a live stream call exists; the button state is not changed here.
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "initVideoStreamingButton"), "VIDEO_STREAMING",
            " isStreaming value ${STWCallManager.getInstance().containsLiveStreamCall()}"
        )
        // Routes the layout's click bindings back to the on...Clicked methods of this object.
        mBinding.setBottomBarHandler(this)
        mBinding.viewModel = mThreadViewModel
        // Applies the handler and view model now instead of on the next frame.
        mBinding.executePendingBindings()
    }

    override fun onNewMessageClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onNewMessageClicked"), "THREAD", "new message bottom bar is pressed")
        newMessageButtonClicked?.invoke()
    }

    override fun onSearchButtonClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onSearchButtonClicked"), "THREAD", "search thread bottom bar is pressed")
        searchButtonClicked?.invoke()
    }

    override fun onVideoStreamingClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onVideoStreamingClicked"), "THREAD", "video streaming thread bottom bar is pressed")
        videoStreamingButtonClicked?.invoke()
    }

    override fun onMenuButtonClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onMenuButtonClicked"), "THREAD", "menu bottom bar is pressed")
        menuButtonClicked?.invoke()
    }

    override fun onVoipCallClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onVoipCallClicked"), "THREAD", "voip call bottom bar is pressed")
        voipCallButtonButtonClicked?.invoke()
    }

    /**
     * emojiButton appears only when broadcast video is allowed, and its selected state mirrors
     * isStreaming; otherwise it is GONE and takes no space.
     */
    fun refreshShareVideoStreamingButtonVisibility(isStreaming: Boolean, isBroadcastVideoAllowed: Boolean) {
        if (isBroadcastVideoAllowed) {
            mBinding.emojiButton.visibility = VISIBLE
            mBinding.emojiButton.isSelected = isStreaming
        } else {
            mBinding.emojiButton.visibility = GONE
        }
    }

    fun refreshVoipCallButtonVisibility(
        isVoipCallAllowed: Boolean,
        isWalkieTalkieAllowed: Boolean,
        isVoipVideoCallAllowed: Boolean,
        isCallOutAllowed: Boolean,
        isCellularCallAllowed: Boolean,
        isConferenceCallAllowed: Boolean
    ) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "setVoipBtnVisibility"), "CONTACT", "isVoipCallAllowed : $isVoipCallAllowed, " +
                    "isWalkieTalkieAllowed : $isWalkieTalkieAllowed, " +
                    "isCallOutAllowed : $isCallOutAllowed, isCellularCallAllowed : $isCellularCallAllowed, " +
                    "isConferenceCallAllowed : $isConferenceCallAllowed"
        )

        // sendButton is shown if any single call capability is allowed and hidden only when all
        // six flags are false.
        if (
            isVoipCallAllowed || isWalkieTalkieAllowed ||
            isVoipVideoCallAllowed || isCallOutAllowed ||
            isCellularCallAllowed || isConferenceCallAllowed
        ) {
            mBinding.sendButton.visibility = VISIBLE
        } else {
            mBinding.sendButton.visibility = GONE
        }
    }
}
