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
    companion object{
        private const val DEFAULT_VALUE = 0
    }
}
