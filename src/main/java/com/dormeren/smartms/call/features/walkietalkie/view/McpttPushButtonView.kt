/*
 * Renders a push-to-talk button panel whose look follows the state calls its PttButtonView base
 * makes on it. The constructor inflates a layout, looks up each child by id into a view binding,
 * and sizes one label from the system font scale. Every later method only changes views held by
 * that binding. Each show method repaints the state icon, label, button backgrounds, radar waves
 * and progress bar for one state. updateButtonState acts as the reset that stops animations and
 * hides the overlay views, and setButtonsInteractive sets the shared enabled and pressed flags.
 * Colors and backgrounds switch between two sets, picked either by the inherited directModeActive
 * or by a parameter.
 */
package com.dormeren.smartms.call.features.walkietalkie.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ptt.view.PttButtonView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton
import com.dormeren.smartms.ui.view.CustomLinearLayout
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.resources.ColorResolver
import app.res.DrawableLoader
import databinding.McpttPushButtonViewBinding as BroadcastActivityBinding
import app.ptt3.OnState
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import app.theme.resolveThemeColor
import app.util.FontUtil
import androidx.viewbinding.ViewBindings

/**
 * Supplies the concrete views and the per-state appearance that PttButtonView asks for;
 * directModeActive and the registry read below come from the base class.
 */
class McpttPushButtonView : PttButtonView {
    /**
     * Built once in the constructor. Every method reaches its views only through this binding, so
     * any view they touch must be among those passed to it there.
     */
    val binding: BroadcastActivityBinding
    /**
     * Holds the inherited registry, captured at the end of construction, and backs the lifecycle
     * property.
     */
    private val registry2: LifecycleRegistry

    /**
     * The shorter constructors chain down to the three-argument one, so inflation and binding run
     * exactly once whichever constructor is used.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        // Reused to hold the id being looked up, so each exception message can name the resource
        // that was not found.
        var findViewById = 0
        // Inflated with attachToRoot false and then added by hand, so the inflated root itself
        // becomes the child and can later be cast for the binding.
        val inflate = LayoutInflater.from(context).inflate(R.layout.call_incomming, this, false)
        addView(inflate)
        findViewById = R.id.advancedOptionsExpandedButton

        // Each lookup searches only the inflated tree. A missing id throws here during
        // construction, so the view is never left with part of its binding built.
        val findViewById2 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.appNameAnchor2
        val findViewById3 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.bottom
        val findViewById4 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.callStateImageView
        val findViewById5 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.callStateTextView
        val customFontTextView = ViewBindings.findChildViewById(inflate, findViewById) as CustomFontTextView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.callTimerLayoutSIC
        ViewBindings.findChildViewById(inflate, findViewById) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.contactPhotoImageView
        val findViewById6 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.contactLinkedButton
        val findViewById7 = ViewBindings.findChildViewById(inflate, findViewById) as CustomAppCompatImageButton?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.decouplingState
        val findViewById8 = ViewBindings.findChildViewById(inflate, findViewById) as ProgressBar?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.displayNameTextView
        val findViewById9 = ViewBindings.findChildViewById(inflate, findViewById) as CustomFontTextView?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.encryptCallButton
        val findViewById10 = ViewBindings.findChildViewById(inflate, findViewById) as CustomAppCompatImageButton?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.loudSpeakerButton
        val findViewById11 = ViewBindings.findChildViewById(inflate, findViewById) as CustomAppCompatImageButton?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.muteButton
        val findViewById12 = ViewBindings.findChildViewById(inflate, findViewById) as AppCompatImageButton?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        findViewById = R.id.rootList
        val findViewById13 = ViewBindings.findChildViewById(inflate, findViewById) as CustomLinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(findViewById))

        // The binding constructor takes its views by position, so reordering these arguments would
        // silently attach fields to other views. The root cast throws ClassCastException if the
        // layout's root is not a RelativeLayout.
        this.binding =
            BroadcastActivityBinding(
                findViewById8,
                inflate as RelativeLayout,
                findViewById12,
                findViewById2,
                findViewById3,
                findViewById4,
                findViewById5,
                findViewById6,
                findViewById7,
                findViewById10,
                findViewById11,
                findViewById13,
                customFontTextView,
                findViewById9
            )
        // Shrink the state label by a fifth when the system font scale is enlarged
        val dimension =
            this.resources.getDimension(com.dormeren.smartms.R.dimen.mcptt_broadcast_name_width)
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension resource is applied in raw
        // pixels. The test is strict, so a scale of exactly 1.0 keeps the full size. Example: a
        // 20px dimension at scale 1.3 gives 20 - 20/5 = 16px.
        findViewById9.setTextSize(
            0,
            if (FontUtil.getSystemFontScale() > 1.0f) dimension - dimension / 5.0f else dimension
        )
        // Assigned last, so the val is set exactly once and only after every lookup and the
        // binding have succeeded.
        this.registry2 = this.registry
    }


    /**
     * Always returns the registry captured in the constructor.
     */
    override val lifecycle: Lifecycle get() = this.registry2


    /**
     * Only OnState counts as enabled. Every other PttQueueState, whatever its subtype, falls into
     * the disabled branch with its grey color and disabled text. In the enabled case, direct mode
     * picks the themed primary color with a blue fallback; otherwise the plain blue color resource
     * is used.
     */
    override fun renderEffect(pttQueueState: PttQueueState) {
        if (pttQueueState is OnState) {
            if (directModeActive) {
                binding.queueStateImageView.setImageResource(R.drawable.ic_inter_pen_callization)
                binding.queueStateTextView.setTextColor(
                    resolveThemeColor(context, R.attr.primaryButtonColor, R.color.broadcast_incomming_blue))
            } else {
                binding.queueStateImageView.setImageResource(R.drawable.ic_incom_pen_callization)
                binding.queueStateTextView.setTextColor(
                    ColorResolver.resolveColor(context,R.color.broadcast_incomming_blue))
            }
            binding.queueStateTextView.setText(R.string.enabled)
        } else {
            binding.queueStateImageView.setImageResource(R.drawable.ic_disabled)
            binding.queueStateTextView.setTextColor(
                ColorResolver.resolveColor(context,R.color.mcptt_disabled_color))
            binding.queueStateTextView.setText(R.string.disabled)
        }
    }

    /**
     * A one-element list, so only the main push button is reported as a touch target; the
     * secondary button and the replay button are not included.
     */
    public override fun getTouchViews(): List<View> {
        return listOf(binding.walkieTalkiePushImageButton)
    }

    /**
     * Hands the base class the listening-variant button from the binding, not the main push button
     * returned by getTouchViews.
     */
    public override fun getPttButton(): CustomAppCompatImageButton {
        return binding.walkieTalkiePushImageButtonListening
    }

    public override fun getInstantReplayButton(): CustomAppCompatImageButton {
        return binding.walkieTalkieInstantReplayButton
    }

    /**
     * The value goes straight into ProgressBar.progress, which clamps it to the bar's range.
     * Example: with a max of 100, an action of 150 shows as 100 and a negative action shows as 0.
     */
    public override fun setAction(action: Int) {
        binding.walkieTalkieProgressBar.progress = action
    }

    /**
     * The animation is reloaded from resources on each call and replaces any animation already
     * running on the push button.
     */
    public override fun startTailTimeAnimation() {
        val animation =
            AnimationUtils.loadAnimation(context,R.anim.twr_tailtime_animation)
        binding.walkieTalkiePushImageButton.startAnimation(animation)
    }

    /**
     * Clears only the push button's animation; the wave animations are stopped in
     * updateButtonState.
     */
    public override fun stopTailTimeAnimation() {
        binding.walkieTalkiePushImageButton.clearAnimation()
    }

    /**
     * Only logs and then reuses the disabled look of showActive, with the current direct-mode flag
     * and the non-broadcast icon.
     */
    public override fun showError() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onCalling"),
            "VOIP_PTT",
            "on Calling  "
        )
        showActive(isBroadcast = false, isDirectModeActive = directModeActive)
    }

    /**
     * The base handling runs first; this override only adds a log of the new visibility value.
     */
    public override fun onVisibilityChanged(changedView: View, i: Int) {
        super.onVisibilityChanged(changedView, i)
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onVisibilityChanged"),
            "VOIP_PTT",
            "visibility " + i
        )
    }

    /**
     * Unlike showAvailable, this method takes direct mode from its parameter rather than from the
     * inherited directModeActive, so callers decide which background set is used.
     */
    public override fun showActive(isBroadcast: Boolean, isDirectModeActive: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onDisabled"),
            "VOIP_PTT",
            "isDirectModeActive " + isDirectModeActive + " "
        )
        // Disables both buttons and clears the pressed state before the half-alpha icon and label
        // mark them as inactive.
        setButtonsInteractive(interactive = false, pressed = false)
        binding.walkieTalkieStateImageView.setImageResource(if (isBroadcast) R.drawable.tp_true else R.drawable.pri_true)
        binding.walkieTalkieStateImageView.visibility = View.VISIBLE

        binding.walkieTalkieStateImageView.alpha = 0.5f
        binding.walkieTalkieStateTextView.visibility = View.VISIBLE
        binding.walkieTalkieStateTextView.text = binding.walkieTalkieStateTextView.resources.getString(R.string.push_to_talk_title)
        binding.walkieTalkieStateTextView.alpha = 0.5f
        binding.walkieTalkieStateTextView.setTextColor(
            resolveThemeColor(
                binding.walkieTalkieStateTextView.context,
                R.attr.textAppColor,
                R.color.black
            )
        )
        // Direct mode picks the red disabled drawables for both buttons; otherwise the standard
        // disabled pair is used.
        if (isDirectModeActive) {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_red_button_disabled)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_red_button_secondary_disabled)
        } else {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_button_disabled)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_disabled)
        }
    }

    /**
     * Restores full alpha on the icon and label and enables both buttons. The label keeps whatever
     * text an earlier call gave it, because only its color, alpha and visibility are set here.
     */
    public override fun showAvailable(isBroadcast: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onEnabled"),
            "VOIP_PTT",
            "isBroadcast " + isBroadcast + " "
        )
        setButtonsInteractive(interactive = true, pressed = false)
        binding.walkieTalkieStateImageView.setImageResource(if (isBroadcast) R.drawable.tp_true else R.drawable.pri_true)

        binding.walkieTalkieStateImageView.alpha = 1.0f
        binding.walkieTalkieStateImageView.visibility = View.VISIBLE
        binding.walkieTalkieStateTextView.setTextColor(
            resolveThemeColor(
                binding.walkieTalkieStateTextView.context,
                R.attr.textAppColor,
                R.color.black
            )
        )
        binding.walkieTalkieStateTextView.alpha = 1.0f
        binding.walkieTalkieStateTextView.visibility = View.VISIBLE
        // Reads the inherited directModeActive to pick the red or the standard available
        // backgrounds for both buttons.
        if (directModeActive) {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_red_button)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_red_button_secondary_available)
        } else {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_button_available)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_available)
        }
    }

    /**
     * Only logs; none of the views change, so the panel keeps whatever the previous state left on
     * screen.
     */
    public override fun showBusy() {
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButtonView", "onCalling"), "VOIP_PTT", "on init  ")
    }

    /**
     * Leaves the enabled and pressed flags, the icon and the label as earlier calls set them. It
     * only swaps the push button background and shows or hides the queue layout.
     */
    public override fun showSpeaking(isQueuingEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onListening"),
            "VOIP_PTT",
            "isQueuingEnabled = " + isQueuingEnabled + " "
        )

        // Sets the drawable object loaded at runtime instead of a resource id, so the background
        // is replaced directly.
        binding.walkieTalkiePushImageButton.background =
            DrawableLoader.load(context,R.drawable.press_ptt)
        if (isQueuingEnabled) {
            binding.walkieTalkieQueueLayout.visibility = View.VISIBLE
        }else{
            binding.walkieTalkieQueueLayout.visibility = View.GONE
        }
    }

    /**
     * Switches to the listening look: an availability icon, a border-colored label, listening
     * backgrounds and two pulsing radar waves. The pulses keep running until updateButtonState
     * clears them.
     */
    public override fun showListening() {
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButtonView", "onPending"), "VOIP_PTT", "onPending ")
        setButtonsInteractive(interactive = true, pressed = false)
        binding.walkieTalkieStateImageView.setImageResource(R.drawable.tp_availability)
        binding.walkieTalkieStateImageView.visibility = View.VISIBLE
        binding.walkieTalkieStateImageView.alpha = 1.0f
        binding.walkieTalkieStateTextView.setTextColor(
            ColorResolver.resolveColor(binding.walkieTalkieStateTextView.context,R.color.border_color))
        binding.walkieTalkieStateTextView.text = binding.walkieTalkieStateTextView.resources.getText(R.string.listening)
        binding.walkieTalkieStateTextView.alpha = 1.0f
        binding.walkieTalkieStateTextView.visibility = View.VISIBLE

        binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_button_listening)
        binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_listening)

        // The first wave is made visible before its animation starts. Its drawable does not depend
        // on direct mode.
        binding.walkieTalkieFirstWaveImageView.visibility = View.VISIBLE

        binding.walkieTalkieFirstWaveImageView.setBackgroundResource(R.drawable.ptt_listening_radar_wave1)
        binding.walkieTalkieFirstWaveImageView.startAnimation(
            AnimationUtils.loadAnimation(
                binding.walkieTalkieFirstWaveImageView.context,
                R.anim.twr_pulse_animation
            )
        )

        // Both branches show the second wave and start the same pulse animation; only the wave
        // drawable differs, with a red variant in direct mode.
        if (directModeActive) {
            binding.walkieTalkieSecondWaveImageView.visibility = View.VISIBLE
            binding.walkieTalkieSecondWaveImageView.setBackgroundResource(R.drawable.ptt_listening_radar_wave2_red)
            binding.walkieTalkieSecondWaveImageView.startAnimation(
                AnimationUtils.loadAnimation(
                    binding.walkieTalkieSecondWaveImageView.context,
                    R.anim.twr_pulse_animation
                )
            )
        } else {
            binding.walkieTalkieSecondWaveImageView.visibility = View.VISIBLE
            binding.walkieTalkieSecondWaveImageView.setBackgroundResource(R.drawable.ptt_listening_radar_wave2)
            binding.walkieTalkieSecondWaveImageView.startAnimation(
                AnimationUtils.loadAnimation(
                    binding.walkieTalkieSecondWaveImageView.context,
                    R.anim.twr_pulse_animation
                )
            )
        }

        // Hides the progress bar, which showRequesting made visible.
        binding.walkieTalkieProgressBar.visibility = View.GONE

    }

    /**
     * Acts as the reset between states. It stops the animations of the listening button and both
     * waves, sets disabled backgrounds and hides every overlay view. The enabled and pressed flags
     * of the buttons are left unchanged.
     */
    public override fun updateButtonState(isBroadcast: Boolean, isDirectModeActive: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onPreState"),
            "VOIP_PTT",
            "isBroadcast = " + isBroadcast + " isDirectModeActive =  " + isDirectModeActive + " "
        )
        // clearAnimation is needed because hiding a view alone does not end the pulse animations
        // that showListening and showMuted started.
        binding.walkieTalkiePushImageButtonListening.clearAnimation()
        binding.walkieTalkieFirstWaveImageView.clearAnimation()
        binding.walkieTalkieSecondWaveImageView.clearAnimation()
        binding.walkieTalkiePushImageButton.alpha = 1.0f
        // Takes direct mode from the parameter, like showActive, to choose the red or the standard
        // disabled backgrounds.
        if (isDirectModeActive) {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_red_button_disabled)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_red_button_secondary_disabled)
        } else {
            binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_button_disabled)
            binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_disabled)
        }

        // The label text depends only on isBroadcast: the multicast title when it is true,
        // otherwise the push-to-talk title.
        binding.walkieTalkieStateTextView.setText(if (isBroadcast) R.string.push_to_mcast_title else R.string.push_to_talk_title)
        binding.walkieTalkieStateTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER

        // Hides the listening button, the secondary image, the progress bar, both waves and the
        // queue layout, so a later show method only has to reveal what its own state needs.
        binding.walkieTalkiePushImageButtonListening.visibility = View.GONE
        binding.walkieTalkieSecondaryImageView.visibility = View.GONE
        binding.walkieTalkieProgressBar.visibility = View.GONE
        binding.walkieTalkieFirstWaveImageView.visibility = View.GONE
        binding.walkieTalkieSecondWaveImageView.visibility = View.GONE
        binding.walkieTalkieQueueLayout.visibility = View.GONE
    }

    /**
     * Both buttons stay enabled and are drawn pressed. Direct mode picks the state icon, the theme
     * attribute for the label color and the progress drawable; the label text, the push button
     * background and the progress bar visibility are the same in both branches.
     */
    public override fun showRequesting() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onPushed"),
            "VOIP_PTT",
            "on pused "
        )
        // Passing pressed true is the only place the buttons are forced into the pressed state;
        // every other caller clears it.
        setButtonsInteractive(interactive = true, pressed = true)
        if (directModeActive) {
            binding.walkieTalkieStateImageView.setImageResource(R.drawable.ic_inter_pen_callization)
            binding.walkieTalkieStateImageView.visibility = View.VISIBLE
            binding.walkieTalkieStateImageView.alpha = 1.0f
            binding.walkieTalkieStateTextView.visibility = View.VISIBLE
            binding.walkieTalkieStateTextView.text = binding.walkieTalkieStateTextView.resources.getString(R.string.requesting)
            binding.walkieTalkieStateTextView.alpha = 1.0f
            binding.walkieTalkieStateTextView.setTextColor(
                resolveThemeColor(
                    binding.walkieTalkieStateTextView.context,
                    R.attr.primaryButtonColor,
                    R.color.broadcast_incomming_blue
                )
            )

            // The progress drawable is swapped on each call so the bar's color matches the current
            // mode before it is shown below.
            var drawable = DrawableLoader.load(context, R.drawable.progressbar_red)

            binding.walkieTalkieProgressBar.progressDrawable = drawable
        } else {
            binding.walkieTalkieStateImageView.setImageResource(R.drawable.ic_incom_pen_callization)
            binding.walkieTalkieStateImageView.visibility = View.VISIBLE
            binding.walkieTalkieStateImageView.alpha = 1.0f
            binding.walkieTalkieStateTextView.visibility = View.VISIBLE
            binding.walkieTalkieStateTextView.text = binding.walkieTalkieStateTextView.resources.getString(R.string.requesting)
            binding.walkieTalkieStateTextView.alpha = 1.0f
            binding.walkieTalkieStateTextView.setTextColor(
                resolveThemeColor(
                    binding.walkieTalkieStateTextView.context,
                    R.attr.secondaryButtonColor,
                    R.color.broadcast_incomming_blue
                )
            )

            val drawable = DrawableLoader.load(context,R.drawable.progressbar_blue)

            binding.walkieTalkieProgressBar.progressDrawable = drawable
        }

        // The red pressed background is applied whether or not direct mode is active.
        binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.press_ptt_red)

        binding.walkieTalkieProgressBar.visibility = View.VISIBLE

        binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_pressed)

    }

    /**
     * Shows the muted look: a listen icon, the mute text in the mute color, the listening
     * background with a muted secondary button, and a pulse on the first wave only.
     */
    public override fun showMuted() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onRinging"),
            "VOIP_PTT",
            "on Ringing "
        )
        setButtonsInteractive(interactive = true, pressed = false)
        binding.walkieTalkieStateImageView.setImageResource(R.drawable.listen_icon)
        binding.walkieTalkieStateImageView.visibility = View.VISIBLE
        binding.walkieTalkieStateImageView.alpha = 1.0f
        binding.walkieTalkieStateTextView.visibility = View.VISIBLE
        binding.walkieTalkieStateTextView.text = binding.walkieTalkieStateTextView.resources.getString(R.string.mcptt_id_mute_text)
        binding.walkieTalkieStateTextView.alpha = 1.0f
        binding.walkieTalkieStateTextView.setTextColor(
            ColorResolver.resolveColor(binding.walkieTalkieStateTextView.context,R.color.mcptt_mute_color))
        binding.walkieTalkiePushImageButton.setBackgroundResource(R.drawable.ptt_button_listening)
        binding.walkieTalkieSecondaryButton.setBackgroundResource(R.drawable.ptt_button_secondary_muted)

        binding.walkieTalkieFirstWaveImageView.visibility = View.VISIBLE

        binding.walkieTalkieFirstWaveImageView.setBackgroundResource(R.drawable.ptt_mute_radar_wave1)
        binding.walkieTalkieFirstWaveImageView.startAnimation(
            AnimationUtils.loadAnimation(
                binding.walkieTalkieFirstWaveImageView.context,
                R.anim.twr_pulse_animation
            )
        )
        // Hides the progress bar and the second wave so only the single muted pulse stays visible.
        binding.walkieTalkieProgressBar.visibility = View.GONE
        binding.walkieTalkieSecondWaveImageView.visibility = View.GONE
    }

    /**
     * Shared by the show methods to set both buttons together, so the push button and the
     * secondary button never disagree on their enabled or pressed state.
     */
    fun setButtonsInteractive(interactive: Boolean, pressed: Boolean) {
        binding.walkieTalkiePushImageButton.isEnabled = interactive
        // Selected is always cleared, so no selected-state drawable can stay on a button from an
        // earlier state.
        binding.walkieTalkiePushImageButton.isSelected = false
        binding.walkieTalkiePushImageButton.isPressed = pressed
        binding.walkieTalkieSecondaryButton.isEnabled = interactive
        binding.walkieTalkieSecondaryButton.isSelected = false
        binding.walkieTalkieSecondaryButton.isPressed = pressed
    }

    /**
     * Visibility and enabled state are set independently. A replay button can therefore be visible
     * but disabled, in which case it is drawn at half alpha and ignores clicks.
     */
    override fun handleEvent(pttInstantReplayState: PttInstantReplayState) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("McpttPushButtonView", "onNewInstantReplayState"),
            "VOIP_PTT",
            "pttInstantReplayState = $pttInstantReplayState"
        )

        // Hidden uses GONE rather than INVISIBLE, so the button also gives up its space in the
        // layout.
        if (pttInstantReplayState.isPttInstantReplayVisible) {
            binding.walkieTalkieInstantReplayButton.visibility = View.VISIBLE
        } else {
            binding.walkieTalkieInstantReplayButton.visibility = View.GONE
        }

        // Alpha and the enabled flag change together, so the half-transparent look always matches
        // a button that cannot be clicked.
        if (pttInstantReplayState.isPttInstantReplayEnable) {
            binding.walkieTalkieInstantReplayButton.alpha = 1.0f
            binding.walkieTalkieInstantReplayButton.isEnabled = true
        } else {
            binding.walkieTalkieInstantReplayButton.alpha = 0.5f
            binding.walkieTalkieInstantReplayButton.isEnabled = false
        }
    }
}
