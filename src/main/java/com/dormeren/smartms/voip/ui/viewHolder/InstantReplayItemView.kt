/*
 * Shows one last push-to-talk burst as a row with its name, start time, remaining time and a seek
 * bar, and keeps the row in step with the shared audio player. setLastPTTBurst stores the burst
 * and the three callbacks, then runs initData in the view tree's lifecycle scope. initData also
 * runs on attach and on output change. It formats the start time on IO, fills the texts on Main,
 * and registers this view as the player's session callback. Player callbacks update the icon,
 * background, seek bar and remaining time, while seek bar gestures go back out through the pause,
 * seek and start callbacks.
 */
package com.dormeren.smartms.voip.ui.viewHolder

import app.attachment6.AttachmentAudioPlayer
import databinding.InstantReplayBinding
import app.process.util.ProcessQueryHelper
import app.util.DateUtils2
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Pair
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder
import com.dormeren.smartms.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class InstantReplayItemView(context: Context) : LinearLayout(context) , AttachmentAudioSessionHolder.IAudioSessionCallback{

    var binding: InstantReplayBinding? = null
    /**
     * Read by initData, the listeners and every player callback, so setLastPTTBurst must run
     * before any of them. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var stwLastPTTBurst : STWLastPTTBurst
    var instantReplayViewStartClicked: ((item : STWLastPTTBurst) -> Unit)? = null
    var instantReplayViewPauseClicked: ((item : STWLastPTTBurst) -> Unit)? = null
    var instantReplayViewSeekClicked: ((item : STWLastPTTBurst , newPosition : Int) -> Unit)? = null
    /**
     * One-shot flag: initData fires the start callback once and then clears it, so later runs from
     * attach or an output change do not start playback again.
     */
    var needPlay = false

    /**
     * Last known seek bar position, in the same units as burstDuration; initData writes it back to
     * the seek bar after rebinding.
     */
    var progressLastBurst: Int = 0

    init {
        // Inflated with attachToRoot false and then added by hand, so the binding wraps the
        // inflated child itself.
        LayoutInflater.from(context)
            .inflate(R.layout.instant_replay, this, false)
            .also { view ->
                addView(view)
                binding = InstantReplayBinding.bind(view)
                initView()
                initEvent()
            }
    }


    private suspend fun initData() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initData"), TAG, "init Data")
        // Formatted on Dispatchers.IO before the switch to Main, so only view writes happen on the
        // main thread.
        val startTime = retrieveStartTime(context, stwLastPTTBurst.burstStartTime)

        withContext(Dispatchers.Main) {

            binding?.displayNameText?.text = stwLastPTTBurst.displayName ?: context.getString(R.string.voip_windows_title)
            binding?.startTimeText?.text = startTime
            binding?.durationText?.text = DateUtils2.formatVideoDuration(stwLastPTTBurst.burstDuration)

            // Binding the burst to this view as the callback is how onAudioStateChanged,
            // onProgress and the other overrides reach this row.
            AttachmentAudioPlayer.getInstance()
                .bindAudioPlayerSession(stwLastPTTBurst, this@InstantReplayItemView)

            if (needPlay) {
                instantReplayViewStartClicked?.invoke(stwLastPTTBurst)
                needPlay = false
            }
            // Applied last, after any start callback, so the restored position is what the bar
            // shows once initData finishes.
            binding?.seekBar?.progress = progressLastBurst
        }

    }


    private fun initEvent() {

        binding?.playButton?.setOnClickListener {
            instantReplayViewStartClicked?.invoke(stwLastPTTBurst)
        }
        binding?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Remaining time is duration minus progress, e.g. 12000 - 4500 = 7500, then
                // formatted. Programmatic progress changes also pass through here, with fromUser
                // false.
                val remainingTime = (stwLastPTTBurst.burstDuration.toInt() - progress).toLong()
                binding?.durationText?.text = DateUtils2.formatElapsedTime(remainingTime)
                progressLastBurst = progress
                binding?.seekBar?.progress = progressLastBurst

                // Only a drag by the user sends a seek request; updates from the player just
                // refresh the text.
                if (fromUser) {
                    instantReplayViewSeekClicked?.invoke(stwLastPTTBurst , progress)
                }
            }

            // A drag pauses playback, the seek callback follows from onProgressChanged, and
            // releasing the thumb calls start so playback resumes at the new spot.
            override fun onStartTrackingTouch(p0: SeekBar?) {
                instantReplayViewPauseClicked?.invoke(stwLastPTTBurst)
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                instantReplayViewStartClicked?.invoke(stwLastPTTBurst)
            }
        }
        )


    }

    private fun initView() {
        // Tints the thumb and the track with the theme foreground colour, falling back to black
        // when the attribute does not resolve.
        val toolbarColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.themeForegroundColor, R.color.black)
        binding?.seekBar?.thumb?.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP)
        binding?.seekBar?.progressDrawable?.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP)
    }

    private suspend fun retrieveStartTime(context: Context?, startTimestamp: Long): String {

        return withContext(Dispatchers.IO)
        {
            val date = Date(startTimestamp)
            DateUtils2.formatTimeOfDay(context, date)
        }
    }

    fun setLastPTTBurst(
        lastPTTBurst: STWLastPTTBurst,
        needPlay: Boolean,
        instantReplayViewStartClicked: ((item: STWLastPTTBurst) -> Unit)? = null,
        instantReplayViewPauseClicked: ((item: STWLastPTTBurst) -> Unit)? = null,
        instantReplayViewSeekClicked: ((item: STWLastPTTBurst , newPosition: Int) -> Unit)? = null
    ) {
        stwLastPTTBurst = lastPTTBurst
        this.instantReplayViewStartClicked = instantReplayViewStartClicked
        this.instantReplayViewPauseClicked = instantReplayViewPauseClicked
        this.instantReplayViewSeekClicked = instantReplayViewSeekClicked
        this.needPlay = needPlay

        // When the view has no lifecycle owner yet, nothing is launched here and
        // onAttachedToWindow runs initData later. If both paths apply, initData runs twice.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                initData()
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                initData()
            }
        }
    }

    override fun onAudioStateChanged(
        isPlaying: Boolean,
        duration: Int,
        progress: Int,
        needChangeActivityVolumeControlStream: Boolean
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "onAudioStateChanged"),
            TAG,
            "isPlaying $isPlaying, progress $progress, duration $duration"
        )
        // A detached row ignores player updates and changes no views.
        if (!isAttachedToWindow) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onAudioStateChanged"), TAG, " not attached to window ")
            return
        }
        binding?.playButton?.post{
            // Progress -1 together with duration 0 is treated as the idle state: play icon and
            // transparent background. The change is posted to the button's thread.
            if (progress == -1 && duration == 0) {
                binding?.playButton?.setImageResource(R.drawable.ic_play)
                setBackgroundColor(Color.TRANSPARENT)
            } else {
                if (isPlaying) {
                    binding?.playButton?.setImageResource(R.drawable.ic_pause)
                    setBackgroundColor(ContextCompat.getColor(context, R.color.live_cell_current_item_bg))
                } else {
                    binding?.playButton?.setImageResource(R.drawable.ic_play)
                    setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }

        // The maximum comes from burstDuration, not from the duration argument.
        binding?.seekBar?.max = stwLastPTTBurst.burstDuration.toInt()
        // Progress -1 is clamped to 0 so the bar and the remaining time start from the beginning.
        val newProgress = if (progress == -1) {
            0
        } else
            progress
        binding?.seekBar?.progress = newProgress

        progressLastBurst = newProgress

        binding?.durationText?.post{
            // Long arithmetic here, unlike the Int conversion in onProgressChanged.
            val remainingTime  = stwLastPTTBurst.burstDuration - newProgress
            binding?.durationText?.text = DateUtils2.formatElapsedTime(remainingTime)
        }

    }

    override fun onDurationComputed(duration: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onDurationComputed"), TAG, "duration $duration")
        // The computed duration is only logged; the maximum stays at burstDuration.
        binding?.seekBar?.max = stwLastPTTBurst.burstDuration.toInt()
    }

    override fun onOutputChanged() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onOutputChanged"), TAG, "out put change ")
        if (!isAttachedToWindow) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onOutputChanged"), TAG, " not attached to window ")
            return
        }
        // Reruns initData, which rebinds the session and refreshes the texts after an output
        // change.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                initData()
            }
        }
    }

    override fun onProgress(progress: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onProgress"), TAG, "progress $progress")
        if (!isAttachedToWindow) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onProgress"), TAG, " not attached to window ")
            return
        }
        // Setting the progress triggers onProgressChanged with fromUser false, which also updates
        // the remaining time text.
        binding?.seekBar?.progress = progress
        progressLastBurst = progress

    }

    companion object {

        private const val CLASS_NAME = "InstantReplayItemView"
        private const val TAG = "VOIP"
    }


}
