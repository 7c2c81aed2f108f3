package com.dormeren.smartms.ui.view.channel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import databinding.ChannelSpeakerBinding
import com.dormeren.smartms.R

/**
 * Class for channel speaker item view.
 *
 *
 */
class HighPriorityChannelSpeakerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: ChannelSpeakerBinding

    init {
        // The layout is inflated without attaching and then added, so bind receives the inflated
        // root itself.
        val view = LayoutInflater.from(context).inflate(R.layout.channel_speaker, this, false)
        addView(view)
        binding = ChannelSpeakerBinding.bind(view)
        // The view starts hidden and stays GONE until a caller makes it visible.
        visibility = GONE
    }
    /** Shows who is speaking on the busy high-priority channel. */
    fun updateSpeakerName(name: String) {
        binding.speakerName.text = name
    }

    /**
     * Shows the busy channel's name. Nothing in the app gives a channel a colour of its own, so the
     * banner keeps its layout colours; the session id is the channel a tap on the banner opens.
     */
    fun updateChannelNameAndColor(channelName: String, channelSessionId: String?) {
        binding.channelName.text = channelName
        this.channelSessionId = channelSessionId
    }

    /** The session id of the channel shown, null until updateChannelNameAndColor is called. */
    var channelSessionId: String? = null
        private set

    companion object{
        private const val DEFAULT_VALUE = 0
    }
}
