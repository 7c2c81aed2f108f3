/*
 * Base for a push-to-talk button view that is also its own LifecycleOwner and redraws itself from
 * the flows held in a PttUiData. initialize copies the broadcast and direct-mode flags and starts
 * the collectors. Attaching to a window moves the registry to STARTED and restarts the collectors
 * against this view. Detaching moves it to CREATED and cancels them. Each collector forwards
 * values to the abstract render, event and action methods that subclasses implement, while
 * setUpListeners routes raw touches to a caller's callback through handleTouchEvent.
 */
package com.dormeren.smartms.call.features.ptt.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.ptt3.OffState
import app.ptt3.PttInstantReplayState
import app.ptt3.PttQueueState
import app.ptt3.PttState
import app.ptt3.PttUiData
import app.ptt6.PttTimeoutCoroutine

private const val DEFAULT_CODE = 0

abstract class MvvmPTTButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_CODE
) :
    RelativeLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Null until initialize sets it; each collector reads it when its block runs, so with null
     * every collector ends at once and nothing is rendered.
     */
    internal var uiData: PttUiData? = null
    var broadCast = false
    var directModeActive = false
    internal val registry = LifecycleRegistry(this)
    /**
     * Jobs of the current collectors; collectStates and onDetachedFromWindow cancel them and
     * replace the list, so at most one set runs at a time.
     */
    protected var jobs: ArrayList<Job> = ArrayList()
    override val lifecycle: Lifecycle = registry

    abstract fun getPttButton(): CustomAppCompatImageButton

    abstract fun getTouchViews(): List<View>

    abstract fun getInstantReplayButton(): CustomAppCompatImageButton

    abstract fun setAction(action: Int)

    abstract fun renderState(state: PttState)

    abstract fun renderEffect(effect: PttQueueState)

    abstract fun handleEvent(event: PttInstantReplayState)

    fun initialize(
        uiData: PttUiData?,
        lifecycleOwner: LifecycleOwner?
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                MvvmPTTButton::class.java.simpleName, "initializePttUiData"
            ),
            "VOIP_PTT",
            "initialize PTT UI data and actions"
        )
        this.uiData = uiData
        uiData?.let {
            broadCast = it.pttCallInfo.isBroadcast
            it.pttQueueState.value == OffState.INSTANCE
            // The cast throws if the flow's current value is null or not a Boolean.
            directModeActive = it.isDirectModeActive.value as Boolean
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                MvvmPTTButton::class.java.simpleName, "initializePttUiData"
            ),
            "VOIP_PTT",
            "isDirectModeActive = $directModeActive"
        )
        // With no owner the view itself is used, and then its collectors run only between attach
        // and detach.
        collectStates(lifecycleOwner ?: this)
    }

    fun setUpListeners(
        onClickInstantReplay: () -> Unit, onTouch: (event: Int) -> Unit
    ) {
        val touchViews = getTouchViews()
        val pttButton = getPttButton()
        val instantReplayButton = getInstantReplayButton()
        touchViews.forEach {
            it.setOnTouchListener { _, event ->
                handleTouchEvent(event, onTouch)
                // Returning false leaves the event unconsumed, so the touch view still gets its
                // own handling.
                false
            }
        }
        pttButton.setOnTouchListener { _, event ->
            handleTouchEvent(event, onTouch)
            // Returning true consumes the event, so the button's own touch handling does not run.
            true
        }
        instantReplayButton.setOnClickListener { onClickInstantReplay.invoke() }
    }

    private fun launchCollector(owner: LifecycleOwner, collect: suspend () -> Unit) {
        val job = owner.lifecycleScope.launch {
            // The block is cancelled whenever the owner drops below STARTED and launched again
            // when it returns, so each collector resubscribes from scratch.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collect() }
        }
        jobs.add(job)
    }

    fun collectStates(owner: LifecycleOwner) {
        // Cancelling first keeps a second call, such as initialize followed by attach, from
        // leaving two collectors per flow.
        jobs.forEach { it.cancel() }
        jobs = ArrayList()
        // Add a collector for the viewState
        launchCollector(owner) { uiData?.pttStateFlow?.collect { renderState(it as PttState) } }
        launchCollector(owner) { uiData?.instantReplayState?.collect { handleEvent(it as PttInstantReplayState) } }
        launchCollector(owner) { (uiData?.floorProgressFlow as Flow<*>?)?.collect { setAction(it as Int) } }
        launchCollector(owner) {
            (uiData?.channelTailTimeDuration as Flow<*>?)?.collectLatest {
                // collectLatest cancels the block still running for the previous duration when a
                // new one arrives; any Number is accepted, so an Int 3000 becomes 3000L.
                PttTimeoutCoroutine((it as Number).toLong(), this@MvvmPTTButton)()
            }
        }

        // Add a collector for the effect
        launchCollector(owner) { uiData?.pttQueueState?.collect { renderEffect(it as PttQueueState) } }
    }

    fun getViewLifeCycleOwner(): LifecycleOwner {
        return this
    }

    fun getRegistry(): LifecycleRegistry {
        return registry
    }

    /**
     * Overridable hook; the base only logs, as does stopTailTimeAnimation.
     */
    open fun startTailTimeAnimation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(MvvmPTTButton::class.java.simpleName, "startTileTimeAnimation"), "VOIP_PTT", ""
        )
    }

    open fun stopTailTimeAnimation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(MvvmPTTButton::class.java.simpleName, "stopTailTimeAnimation"), "VOIP_PTT", ""
        )

    }


    /**
     * Final so subclasses cannot skip the lifecycle steps: the registry must reach STARTED before
     * collectStates, or repeatOnLifecycle would hold every collector back until it does.
     */
    final override fun onAttachedToWindow() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                MvvmPTTButton::class.java.simpleName, "onAttachedToWindow"
            ),
            "VOIP_PTT",
            "data ${uiData.toString()}"
        )
        super.onAttachedToWindow()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        collectStates(this)

    }

    final override fun onDetachedFromWindow() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                MvvmPTTButton::class.java.simpleName, "onDetachedFromWindow"
            ),
            "VOIP_PTT",
            "data ${uiData.toString()}"
        )
        super.onDetachedFromWindow()
        // ON_STOP lowers the registry to CREATED, which already stops the repeatOnLifecycle
        // blocks; cancelling the jobs also ends the outer launches.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        jobs.forEach {
            if (it?.isActive == true)
                it.cancel()
        }
        jobs = ArrayList()

    }

    companion object {
        /**
         * Forwards only ACTION_DOWN, ACTION_UP and ACTION_CANCEL; moves, other actions and a null
         * event are dropped. For example a press calls onTouch(0) and its release calls
         * onTouch(1).
         */
        fun handleTouchEvent(event: MotionEvent?, onTouch: (event: Int) -> Unit) {
            event?.let {
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            MvvmPTTButton::class.java.simpleName, "onInterceptTouchEvent"
                        ), "VOIP_PTT", "handle touch event with action : ${event.action} "
                    )
                    onTouch.invoke(event.action)
                }
            }
        }
    }
}
