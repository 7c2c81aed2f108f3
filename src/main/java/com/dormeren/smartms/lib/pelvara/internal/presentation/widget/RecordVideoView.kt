/*
 * Holds the record button and two labels inflated from its own layout, and forwards record button
 * clicks to the RecordVideoListener set last. reset returns the view to its idle look: both labels
 * cleared, any held job cancelled and the record icon restored.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.Job

/**
 * Custom ConstraintLayout to hold the buttons controlling video recording
 */
class RecordVideoView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultState
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var recordVideoViewListener: RecordVideoListener? = null

    /**
     * Must come before the requireViewById lookups below, which throw if the layout is not yet
     * inflated.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_record_video_view, this, true)
    }

    val recordButton: ImageButton = requireViewById(R.id.record_btn)
    val durationLabel: TextView = requireViewById(R.id.recording_duration)
    val statusLabel: TextView = requireViewById(R.id.recording_status_tv)


    private var elapsedSeconds: Int = 0

    private var recordingJob: Job? = null

    private var recording = false

    init {
        recordButton.setOnClickListener {
            recordVideoViewListener?.onRecordVideoClick()
        }
    }

    /**
     * Resets the elements of this view
     */
    fun reset() {
        recording = false
        // Does nothing when no job is held, and cancelling a job that has already finished has no
        // effect.
        recordingJob?.cancel(null)
        durationLabel.text = ""
        statusLabel.text = ""
        // The tag and the drawable are reset together, so both show the start state.
        recordButton.tag = "Start.Recording"
        recordButton.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_record, null)
        )
    }


    fun setOnRecordVideoViewListener(recordVideoListener: RecordVideoListener) {
        this.recordVideoViewListener = recordVideoListener
    }

    private val videoDuration: Int
        get() = 60

    private companion object {
        private const val defaultState: Int = 0
    }
}
