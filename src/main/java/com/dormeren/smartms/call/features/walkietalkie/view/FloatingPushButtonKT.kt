package com.dormeren.smartms.call.features.walkietalkie.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ptt3.OnState
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import app.resources.ColorResolver
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ptt.view.PttButtonView
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_CALLING
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_DISABLE
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_ENABLE
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_INIT
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_LISTENING
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_PENDING
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_PUSHED
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.Companion.STATE_RINGING
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton

/**
 * Floating push-to-talk button of the conversation and contact screens (floating_push_button
 * layout): the PttButtonView form of ui.view.voip.FloatingPushButton, each PTT state drawn the
 * way that button draws its matching push button state.
 */
class FloatingPushButtonKT @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PttButtonView(context, attrs, defStyleAttr) {

    private val pttButton: CustomAppCompatImageButton
    private val actionButton: View
    private val progressBar: ProgressBar
    private val talkIcon: ImageView
    private val pttRingIcon: ImageView
    private val floatingButton: View
    private val pttIcon: ImageView
    private val queueIcon: ImageView
    private val label: TextView
    private val queueingLayout: View

    init {
        LayoutInflater.from(context).inflate(R.layout.floating_push_button, this, true)
        pttButton = requireViewById(R.id.pttButton)
        actionButton = requireViewById(R.id.actionButton)
        progressBar = requireViewById(R.id.progressBar)
        talkIcon = requireViewById(R.id.talk_icon)
        pttRingIcon = requireViewById(R.id.ptt_ring_icon)
        floatingButton = requireViewById(R.id.floating_button)
        pttIcon = requireViewById(R.id.ptt_icon)
        queueIcon = requireViewById(R.id.queue_icon)
        label = requireViewById(R.id.pushButtonLabel)
        queueingLayout = requireViewById(R.id.queueing_layout)
    }

    override fun getPttButton(): CustomAppCompatImageButton = pttButton

    /** The floating button and its overlay both take the press. */
    override fun getTouchViews(): List<View> = listOf(floatingButton)

    /**
     * The floating button has no replay button of its own (FloatingPushButton had none either); the
     * PTT button consumes its whole touch, so no click reaches it from here.
     */
    override fun getInstantReplayButton(): CustomAppCompatImageButton = pttButton

    override fun setAction(action: Int) {
        progressBar.progress = action
    }

    /** Only the queue indicator of a talking button follows the queue state. */
    override fun renderEffect(effect: PttQueueState) {
        queueingLayout.visibility = if (effect is OnState) VISIBLE else GONE
    }

    override fun handleEvent(event: PttInstantReplayState) {}

    override fun startTailTimeAnimation() {
        floatingButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ptt_animation))
    }

    override fun stopTailTimeAnimation() {
        floatingButton.clearAnimation()
    }

    /** The common baseline each state starts from, as FloatingPushButton.setPushButtonState. */
    override fun updateButtonState(broadCast: Boolean, direct: Boolean) {
        label.setText(R.string.tap_to_talk)
        label.textAlignment = TEXT_ALIGNMENT_CENTER
        floatingButton.clearAnimation()
        floatingButton.visibility = GONE
        pttIcon.visibility = GONE
        progressBar.visibility = GONE
        talkIcon.visibility = GONE
        pttRingIcon.visibility = GONE
        pttButton.alpha = 0.8f
        queueingLayout.visibility = GONE
    }

    private fun setImageButtonStatus(enabled: Boolean, selected: Boolean, pressed: Boolean) {
        pttButton.isEnabled = enabled
        pttButton.isSelected = selected
        pttButton.isPressed = pressed
        actionButton.isEnabled = enabled
        actionButton.isSelected = selected
        actionButton.isPressed = pressed
    }

    private fun showLabel(text: String?, alpha: Float, color: Int) {
        if (text != null) label.text = text
        label.visibility = VISIBLE
        label.alpha = alpha
        label.setTextColor(ColorResolver.resolveColor(context, color))
    }

    /** FloatingPushButton's disable state, with the given label. */
    private fun showDisabled(text: String?, color: Int) {
        setImageButtonStatus(false, false, false)
        queueIcon.setImageResource(R.drawable.shape_push_button)
        queueIcon.visibility = VISIBLE
        queueIcon.alpha = 0.5f
        showLabel(text, 0.5f, color)
        pttButton.setBackgroundResource(R.drawable.push_button_disable)
        actionButton.setBackgroundResource(R.drawable.voip_action_button_disable)
    }

    /** Talking is not possible now. */
    override fun showActive(broadCast: Boolean, direct: Boolean) {
        showDisabled(
            resources.getString(if (direct) R.string.cannot_speak_now_hf else R.string.cannot_speak_now),
            R.color.grey_text_3_color
        )
    }

    override fun showAvailable(broadCast: Boolean) {
        setImageButtonStatus(true, false, false)
        queueIcon.setImageResource(R.drawable.shape_push_button_enable)
        queueIcon.visibility = VISIBLE
        queueIcon.alpha = 1f
        showLabel(null, 1f, R.color.grey_text_3_color)
        pttButton.setBackgroundResource(R.drawable.push_button_enable)
        actionButton.setBackgroundResource(R.drawable.voip_action_button_enable)
    }

    /** The floor is asked for: FloatingPushButton's pushed state. */
    override fun showRequesting() {
        actionButton.setBackgroundResource(R.drawable.voip_action_button_enable)
        progressBar.visibility = VISIBLE
        setImageButtonStatus(true, false, true)
        queueIcon.setImageResource(R.drawable.shape_push_button_pushed)
        queueIcon.visibility = VISIBLE
        queueIcon.alpha = 1f
        showLabel(resources.getString(R.string.updating), 1f, R.color.main_color_1)
        pttButton.setBackgroundResource(R.drawable.push_button_pushed)
    }

    /** We hold the floor: FloatingPushButton's talking look. */
    override fun showSpeaking(queueingEnabled: Boolean) {
        pttButton.isEnabled = true
        pttButton.isSelected = true
        pttButton.isPressed = false
        queueIcon.visibility = GONE
        pttIcon.visibility = VISIBLE
        floatingButton.visibility = VISIBLE
        pttButton.alpha = 0.6f
        label.visibility = GONE
        floatingButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ptt_animation))
        pttButton.setBackgroundResource(R.drawable.push_button_talking)
        actionButton.setBackgroundResource(R.drawable.voip_action_button_in_ptt)
        queueingLayout.visibility = if (queueingEnabled) VISIBLE else GONE
    }

    /** Another participant talks. */
    override fun showListening() {
        setImageButtonStatus(true, false, false)
        queueIcon.setImageResource(R.drawable.shape_push_button_pending)
        queueIcon.visibility = VISIBLE
        queueIcon.alpha = 1f
        showLabel(resources.getString(R.string.str_in_receiving), 1f, R.color.colorSuccess)
        pttButton.setBackgroundResource(R.drawable.push_button_ringing)
        actionButton.setBackgroundResource(R.drawable.voip_action_button_ringing)
        talkIcon.visibility = VISIBLE
        talkIcon.setBackgroundResource(R.drawable.shape_talk_icon)
        pttRingIcon.visibility = VISIBLE
        pttRingIcon.setBackgroundResource(R.drawable.shape_ptt_ring_icon)
    }

    /** Busy changes nothing, as in PushButtonView. */
    override fun showBusy() {}

    override fun showError() {
        showDisabled(resources.getString(R.string.microphone_blocked_err), R.color.colorDanger)
    }

    override fun showMuted() {
        showDisabled(resources.getString(R.string.on_emergency_call), R.color.colorDanger)
    }

    /** The contacts picked for a PTT call from this button (ContactFragment's selection), null when none. */
    var phoneContactSelectedListForPoc: ArrayList<STWContact>? = null

    /**
     * The STWVCallFloorState the button shows, taken as FloatingPushButton.setPushButtonState takes
     * it: nothing happens while the button is not visible, a disable is dropped during INIT,
     * CALLING or RINGING, and PUSHED is stored only after ENABLE, PENDING or RINGING; the
     * requested state is drawn either way.
     */
    var pushButtonState = 0
        set(next) {
            if (visibility != VISIBLE) return
            if ((field == STATE_INIT || field == STATE_CALLING || field == STATE_RINGING) && next == STATE_DISABLE) return
            if (next != STATE_PUSHED) {
                field = next
            } else if (field == STATE_ENABLE || field == STATE_PENDING || field == STATE_RINGING) {
                field = STATE_PUSHED
            }
            updateButtonState(broadCast, directModeActive)
            when (next) {
                STATE_INIT -> {
                    setImageButtonStatus(true, false, false)
                    queueIcon.setImageResource(R.drawable.shape_push_button)
                    queueIcon.visibility = VISIBLE
                    queueIcon.alpha = 1f
                    showLabel(resources.getString(R.string.connecting), 1f, R.color.grey_text_3_color)
                    pttButton.setBackgroundResource(R.drawable.push_button_init)
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_disable)
                }
                STATE_DISABLE -> showDisabled(null, R.color.grey_text_3_color)
                STATE_ENABLE -> showAvailable(broadCast)
                STATE_PUSHED -> showRequesting()
                STATE_PENDING -> {
                    showListening()
                    queueIcon.setImageResource(R.drawable.shape_push_button_pending)
                    showLabel(resources.getString(R.string.pending), 1f, R.color.main_color_4)
                }
                STATE_RINGING, STATE_CALLING -> {
                    showListening()
                    queueIcon.setImageResource(R.drawable.shape_push_button_calling)
                    showLabel(resources.getString(if (next == STATE_RINGING) R.string.ringing else R.string.calling), 1f, R.color.main_color_8)
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_transferred)
                    talkIcon.setBackgroundResource(R.drawable.shape_talking_icon)
                    pttRingIcon.visibility = GONE
                }
                STATE_LISTENING -> showSpeaking(false)
            }
        }
}
