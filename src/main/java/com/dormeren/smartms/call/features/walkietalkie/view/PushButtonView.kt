/*
 * Draws each visual state of a push-to-talk button by rewriting the same child views, which are
 * inflated once and reached through a view binding. The constructor inflates the layout and sizes
 * the label. After that, each show method, along with renderEffect, handleEvent and
 * updateButtonState, sets icons, text, colours, alpha, backgrounds and animations on those shared
 * children. Nothing resets the views between calls, so anything a method does not touch keeps the
 * value left by an earlier call. Most state methods first call setButtonsEnabled to set the
 * enabled and pressed flags, and the directModeActive flag picks alternate drawables and colours
 * in several states.
 */
package com.dormeren.smartms.call.features.walkietalkie.view

import com.dormeren.smartms.R

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import databinding.PushButtonViewBinding
import app.process.util.ProcessQueryHelper
import app.util.FontUtil
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import com.dormeren.smartms.call.features.ptt.view.PttButtonView
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import app.ptt3.OnState

class PushButtonView : PttButtonView {

    /**
     * Holds the child views. It is assigned once in the constructor, so every other method depends
     * on construction having finished.
     */
    val binding: PushButtonViewBinding

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {

        // Inflating without attaching returns the layout's own root, which is what bind expects,
        // so the view is added to this container by hand on the next line.
        val buttonLayout = LayoutInflater.from(context).inflate(R.layout.push_button_view, this, false)
        addView(buttonLayout)

        binding = PushButtonViewBinding.bind(buttonLayout)

        // getDimension returns pixels, and for an sp dimension the user's font scale is already
        // included.
        var pttButtonTextSize = resources.getDimension(R.dimen.ptt_text_size)

        // Shrink the label when the system font scale is enlarged
        if (FontUtil.getSystemFontScale() > 1.0f) {
            // Any scale above 1.0 cuts the size by one fifth, whatever the scale is. For example,
            // 20px becomes 20 - 4 = 16px at both 1.1 and 2.0.
            pttButtonTextSize -= pttButtonTextSize / 5
        }

        // The size is applied as raw pixels, so the scaled value from getDimension is not scaled a
        // second time.
        binding.pttText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pttButtonTextSize)
    }

    override fun getInstantReplayButton(): CustomAppCompatImageButton {
        return binding.walkieTalkieInstantReplayButton
    }

    /**
     * Writes the value straight to the progress bar with no clamping, so its meaning depends on
     * the bar's configured maximum.
     */
    override fun setAction(progress: Int) {
        binding.progress.progress = progress
    }

    /**
     * Visibility and enablement are set independently, so the replay button can be visible but
     * disabled, shown at half alpha. GONE also removes the button from the layout.
     */
    override fun handleEvent(pttInstantReplayState: PttInstantReplayState) {
        if (pttInstantReplayState.isPttInstantReplayVisible) {
            binding.walkieTalkieInstantReplayButton.visibility = VISIBLE
        } else {
            binding.walkieTalkieInstantReplayButton.visibility = GONE
        }
        if (pttInstantReplayState.isPttInstantReplayEnable) {
            binding.walkieTalkieInstantReplayButton.alpha = 1.0f
            binding.walkieTalkieInstantReplayButton.isEnabled = true
        } else {
            binding.walkieTalkieInstantReplayButton.alpha = 0.5f
            binding.walkieTalkieInstantReplayButton.isEnabled = false
        }
    }

    /**
     * Only an OnState counts as on, and every other queue state shows the bubble image and the
     * push-to-talk label. In direct mode, the text colour comes from
     * ProcessQueryHelper.resolveThemeColor with a theme attribute and a colour resource.
     * Otherwise, it is read straight from the colour resource.
     */
    override fun renderEffect(pttQueueState: PttQueueState) {
        val isOn = pttQueueState is OnState
        if (isOn) {
            if (directModeActive) {
                binding.queueStateImage.setImageResource(R.drawable.ic_ptt_hf_pressed_on)
                binding.queueStateText.setTextColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.colorPrimaryVariantSec,
                        R.color.colorPrimaryVariantSec
                    )
                )
            } else {
                binding.queueStateImage.setImageResource(R.drawable.ic_ptt_pressed_on)
                binding.queueStateText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryVariantSec))
            }
            binding.queueStateText.setText(R.string.str_PRESS_TO_INTERRUPT)
        } else {
            binding.queueStateImage.setImageResource(R.drawable.ic_ptt_bubble)
            binding.queueStateText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            binding.queueStateText.setText(R.string.push_to_talk_text)
        }
    }

    /**
     * The overlay is the only view in the list, so touches are taken only from that view.
     */
    override fun getTouchViews(): List<View> {
        return listOf(binding.pttActionOverlay)
    }

    override fun getPttButton(): CustomAppCompatImageButton {
        return binding.walkieTalkiePushImageButtonListening
    }

    /**
     * A fresh blink animation is loaded on each call and replaces any animation already running on
     * the overlay. stopTailTimeAnimation clears it.
     */
    override fun startTailTimeAnimation() {
        val blink = AnimationUtils.loadAnimation(
            context, R.anim.blink_animation
        )
        binding.pttActionOverlay.startAnimation(blink)
    }

    override fun stopTailTimeAnimation() {
        binding.pttActionOverlay.clearAnimation()
    }

    /**
     * Leaves the button enabled but not pressed. It shows the blocked-microphone icon and
     * danger-coloured text, starts the error bubble animation, and hides the circle and the
     * progress bar.
     */
    override fun showError() {
        setButtonsEnabled(true, false)
        with(binding.pttContainer) {
            setImageResource(R.drawable.ic_microphone_off)
            visibility = VISIBLE
            alpha = 1.0f
        }
        with(binding.pttText) {
            setTextColor(ContextCompat.getColor(context, R.color.colorDanger))
            setText(resources.getText(R.string.microphone_blocked_err))
            alpha = 1.0f
            visibility = VISIBLE
        }
        binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_bottom_error)
        binding.pttTailTimeContainer.setBackgroundResource(R.drawable.ic_ptt_tail_time_error_bg)
        with(binding.pttBubble) {
            visibility = VISIBLE
            setBackgroundResource(R.drawable.ic_error_bubble)
            startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.bubble_animation
                )
            )
        }
        binding.pttCircleImage.visibility = GONE
        binding.progress.visibility = GONE
    }

    /**
     * Disables the button and dims the icon and text to half alpha. The direct argument, not
     * directModeActive, chooses the hands-free drawable and string. The bubble, circle and
     * progress bar are not touched and stay as earlier calls left them.
     */
    override fun showActive(direct: Boolean, highlighted: Boolean) {
        setButtonsEnabled(false, false)
        with(binding.pttContainer) {
            setImageResource(if (direct) R.drawable.ic_ptt_hf_pressed_off else R.drawable.ic_ptt_pressed_off)
            visibility = VISIBLE
            alpha = 0.5f
        }
        with(binding.pttText) {
            visibility = VISIBLE
            text =
                if (direct) resources.getString(R.string.cannot_speak_now_hf) else resources.getString(
                    R.string.cannot_speak_now
                )
            alpha = 0.5f
            setTextColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorSecondary,
                    R.color.colorPrimary
                )
            )
        }
        // The highlighted flag affects only the overlay background.
        if (highlighted) {
            binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_pressed_highlighted_bg)
        } else {
            binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_page_e_bg)
        }
    }

    /**
     * Re-enables the button at full alpha but does not set the label text, so the text from the
     * previous state remains. The icon follows the direct argument, while the overlay background
     * follows directModeActive, so the two can disagree.
     */
    override fun showAvailable(direct: Boolean) {
        setButtonsEnabled(true, false)
        with(binding.pttContainer) {
            setImageResource(if (direct) R.drawable.ic_ptt_hf_pressed_off else R.drawable.ic_ptt_pressed_off)
            alpha = 1.0f
            visibility = VISIBLE
        }
        with(binding.pttText) {
            setTextColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorSecondary,
                    R.color.colorPrimary
                )
            )
            alpha = 1.0f
            visibility = VISIBLE
        }
        if (directModeActive) {
            binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_hf_bottom_speak)
        } else {
            binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_bottom_speak)
        }
    }

    override fun showBusy() { }

    /**
     * The speaking overlay background is applied whether or not speaking is true. The flag only
     * shows or hides the speaking layout.
     */
    override fun showSpeaking(speaking: Boolean) {
        binding.pttActionOverlay.background = AppCompatResources.getDrawable(
            context, R.drawable.ic_ptt_bottom_speaking
        )
        if (speaking) {
            binding.pttSpeakingLayout.visibility = VISIBLE
        } else {
            binding.pttSpeakingLayout.visibility = GONE
        }
    }

    /**
     * Shows the receiving icon, success-coloured text and the animated success bubble, and hides
     * the progress bar. The circle is shown in both branches with the same animation; only its
     * background colour depends on directModeActive.
     */
    override fun showListening() {
        setButtonsEnabled(true, false)
        with(binding.pttContainer) {
            setImageResource(R.drawable.ic_ptt_listen_off)
            visibility = VISIBLE
            alpha = 1.0f
        }
        with(binding.pttText) {
            setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            setText(resources.getText(R.string.str_in_receiving))
            alpha = 1.0f
            visibility = VISIBLE
        }
        binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_bottom_error)
        binding.pttTailTimeContainer.setBackgroundResource(R.drawable.ic_ptt_listening_bg)
        with(binding.pttBubble) {
            visibility = VISIBLE
            setBackgroundResource(R.drawable.ic_success_bubble)
            startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.bubble_animation
                )
            )
        }
        if (directModeActive) {
            with(binding.pttCircleImage) {
                visibility = VISIBLE
                setBackgroundResource(R.drawable.ic_primary_circle)
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.bubble_animation))
            }
        } else {
            with(binding.pttCircleImage) {
                visibility = VISIBLE
                setBackgroundResource(R.drawable.ic_success_circle)
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.bubble_animation))
            }
        }
        binding.progress.visibility = GONE
    }

    /**
     * Clears the running animations and hides most of the animated children, returning the view to
     * a plain state. isEnabled selects the hands-free variant of the label. Later show methods
     * make the icon and label visible again but never restore the listening button or the status
     * image.
     */
    override fun updateButtonState(isEnabled: Boolean, b: Boolean) {
        binding.walkieTalkiePushImageButtonListening.clearAnimation()
        binding.pttBubble.clearAnimation()
        binding.pttCircleImage.clearAnimation()
        with(binding.pttText) {
            setText(if (isEnabled) R.string.cannot_speak_now_hf else R.string.cannot_speak_now)
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        }
        binding.walkieTalkiePushImageButtonListening.visibility = GONE
        binding.pttStatusImage.visibility = GONE
        binding.progress.visibility = GONE
        binding.pttBubble.visibility = GONE
        binding.pttCircleImage.visibility = GONE
        binding.pttActionOverlay.alpha = 1.0f
        binding.pttSpeakingLayout.visibility = GONE
        binding.pttTailTimeContainer.setBackgroundResource(R.drawable.ic_ptt_instant_replay_bg)
    }

    /**
     * The only state that passes a pressed value of true. Both branches show the same requesting
     * text, but the text colour and progress drawable depend on directModeActive. The progress bar
     * is made visible here, and its value comes from setAction.
     */
    override fun showRequesting() {
        setButtonsEnabled(true, true)

        if (directModeActive) {
            with(binding.pttContainer) {
                setImageResource(R.drawable.ic_ptt_hf_pressed_on)
                visibility = VISIBLE
                alpha = 1.0f
            }
            with(binding.pttText) {
                visibility = VISIBLE
                text = resources.getString(R.string.ptt_requesting_text)
                alpha = 1.0f
                setTextColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.colorPrimaryVariantSec,
                        R.color.colorPrimaryVariantSec
                    )
                )
            }
            val progressDrawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_magenta_progress)
            binding.progress.progressDrawable = progressDrawable
        } else {
            with(binding.pttContainer) {
                setImageResource(R.drawable.ic_ptt_pressed_on)
                visibility = VISIBLE
                alpha = 1.0f
            }
            with(binding.pttText) {
                visibility = VISIBLE
                text = resources.getString(R.string.ptt_requesting_text)
                alpha = 1.0f
                setTextColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.colorSurfaceSec,
                        R.color.colorPrimaryVariantSec
                    )
                )
            }
            val progressDrawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_primary_progress)
            binding.progress.progressDrawable = progressDrawable
        }
        binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_requesting_bg)
        binding.progress.visibility = VISIBLE
    }

    /**
     * Matches showError except for the emergency-call text. It hides the progress bar and circle
     * and starts the error bubble animation.
     */
    override fun showMuted() {
        setButtonsEnabled(true, false)
        with(binding.pttContainer) {
            setImageResource(R.drawable.ic_microphone_off)
            visibility = VISIBLE
            alpha = 1.0f
        }
        with(binding.pttText) {
            visibility = VISIBLE
            text = resources.getString(R.string.on_emergency_call)
            alpha = 1.0f
            setTextColor(ContextCompat.getColor(context, R.color.colorDanger))
        }
        binding.pttActionOverlay.setBackgroundResource(R.drawable.ic_ptt_bottom_error)
        binding.pttTailTimeContainer.setBackgroundResource(R.drawable.ic_ptt_tail_time_error_bg)
        with(binding.pttBubble) {
            visibility = VISIBLE
            setBackgroundResource(R.drawable.ic_error_bubble)
            startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.bubble_animation
                )
            )
        }
        binding.progress.visibility = GONE
        binding.pttCircleImage.visibility = GONE
    }

    /**
     * Applies the same enabled and pressed values to both the overlay and the tail-time container
     * so their drawable states stay in step. isSelected is always cleared. Every show method
     * except showSpeaking and showBusy calls this first.
     */
    fun setButtonsEnabled(isPttButtonEnabled: Boolean, isTouchPressed: Boolean) {
        with(binding.pttActionOverlay) {
            isEnabled = isPttButtonEnabled
            isSelected = false
            isPressed = isTouchPressed
        }
        with(binding.pttTailTimeContainer) {
            isEnabled = isPttButtonEnabled
            isSelected = false
            isPressed = isTouchPressed
        }
    }
}
