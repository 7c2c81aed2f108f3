/*
 * Binds a list of audio outputs into AudioOutputItemBinding rows, with a bold title row always in
 * first place. submitList puts UnknownAudioOption.INSTANCE in front of whatever list it is given,
 * and bindItemData draws that entry as the title. Speaker, earpiece, headset and Bluetooth entries
 * each get a label, an active marker and a theme-based text colour, and they look dimmed and
 * disabled when the device is absent. Each bound row gets an AudioOptionClickListener that holds
 * this adapter and the row's option. AudioOutputDiffCallback decides which rows are rebound when
 * the list changes.
 */
package app.audio.output

import com.dormeren.smartms.R

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter

import audio.route.AudioOption
import audio.route.EarpieceAudioOption
import audio.route.HeadsetAudioOption
import audio.route.SpeakerAudioOption
import audio.route.UiBluetoothAudioOutput
import audio.route.UnknownAudioOption

import app.voip.click.AudioOptionClickListener

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.databinding.AudioOutputItemBinding

import app.theme.resolveThemeColor

/**
 * The adapter itself never reads themeColor or title. Both are copied into every view holder, and
 * bindItemData reads them back from there.
 */
class AudioOutputListAdapter(
    val context: Context?,
    val themeColor: Int,
    val title: String,
) :
    ListAdapter<AudioOption, AudioOutputViewHolder>(AudioOutputDiffCallback) {

    private val log
        get() = STWLoggerHelper.LOGGER
    /**
     * The owner sets this after construction, and nothing in this class calls it. The listener
     * attached to each row receives this adapter along with the option.
     */
    var onItemSelected: ((AudioOption) -> Unit)? = null

    override fun onBindViewHolder(holder: AudioOutputViewHolder, position: Int) {
        val data = getItem(position)
        log.d(Pair.create("AudioOutputListAdapter", "onBindViewHolder"), "VOIP", "data: $data")
        // The !! throws a NullPointerException at once if the list ever holds null at this
        // position.
        bindItemData(holder, data!!)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AudioOutputViewHolder {
        log.d(Pair.create("AudioOutputListAdapter", "onCreateViewHolder"), "VOIP", "")
        val inflater = LayoutInflater.from(context)
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        val binding = AudioOutputItemBinding.inflate(inflater, parent, false)
        // The inflated text colour, put back on the header row when a recycled holder shows it.
        binding.text.tag = binding.text.textColors
        val audioOutputViewHolder = AudioOutputViewHolder(binding, themeColor, title)
        return audioOutputViewHolder
    }

    private fun bindItemData(holder: AudioOutputViewHolder, data: AudioOption) {
        log.d(Pair.create("AudioOutputListAdapter", "bindItemData"), "VOIP", "item: $data")
        with(holder.binding) {
            // With showIcon false the icon view is hidden. When it is true, the icon keeps its
            // inflated visibility.
            if (!holder.showIcon) {
                icon.isVisible = holder.showIcon
            }
            // This theme attribute id is passed to resolveThemeColor both as the attribute and as
            // its fallback, for every device that is present.
            val textColor = holder.themeColor
            // There is no else branch. An option of any other subtype gets no text, colour or
            // enabled change, so a recycled row keeps its old look, though it still gets a new
            // click listener.
            when (data) {
                is UnknownAudioOption -> {
                    // Title row: the dialog title in bold at full opacity, enabled. The colour is
                    // restored from the tag so that a holder which earlier showed a themed or
                    // dimmed device row does not carry that colour over.
                    text.text = holder.title
                    text.setTypeface(null, Typeface.BOLD)
                    (text.tag as? ColorStateList)?.let { text.setTextColor(it) }
                    text.alpha = 1F
                    root.isEnabled = true
                }
                is SpeakerAudioOption -> {
                    text.text = text.context.getString(R.string.voip_audio_device_phone_speaker)
                    // The active device is shown in bold and the others in normal weight.
                    text.setTypeface(null, if (data.isActive) Typeface.BOLD else Typeface.NORMAL)
                    // The colour depends only on exists, because both isActive branches choose the
                    // same way. Present devices take the theme colour; absent ones take
                    // colorEnabledChannelsTextColor, with color_text_secondary as the fallback.
                    text.setTextColor(
                        if (data.isActive) {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else
                                resolveThemeColor(
                                    text.context,
                                    R.attr.colorEnabledChannelsTextColor,
                                    R.color.color_text_secondary
                                )
                        } else {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else resolveThemeColor(
                                text.context,
                                R.attr.colorEnabledChannelsTextColor,
                                R.color.color_text_secondary
                            )
                        }
                    )
                    // An absent device drops to 10% opacity, and its disabled root does not
                    // deliver clicks.
                    text.alpha =
                        if (data.exists) 1F else 0.1F
                    root.isEnabled = data.exists
                    // This replaces the plain label set above with the label, a space, then the
                    // active marker or nothing. An inactive speaker therefore reads "<speaker
                    // label> " with a trailing space.
                    text.text = "${text.context.getString(R.string.voip_audio_device_phone_speaker)} ${
                        if (data.isActive) text.context.getString(
                            R.string.voip_active
                        ) else ""
                    }"
                    if (holder.showIcon) icon.setBackgroundResource(R.drawable.ic_call_speaker)
                }
                is EarpieceAudioOption -> {
                    // Unlike the speaker branch, no plain label is set first; the text comes only
                    // from the template further down.
                    text.setTypeface(null, if (data.isActive) Typeface.BOLD else Typeface.NORMAL)
                    text.setTextColor(
                        if (data.isActive) {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else
                                resolveThemeColor(
                                    text.context,
                                    R.attr.colorEnabledChannelsTextColor,
                                    R.color.color_text_secondary
                                )
                        } else {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else resolveThemeColor(
                                text.context,
                                R.attr.colorEnabledChannelsTextColor,
                                R.color.color_text_secondary
                            )
                        }
                    )
                    text.alpha =
                        if (data.exists) 1F else 0.1F
                    root.isEnabled = data.exists
                    // The text is the voip_audio_device_phone label followed by a space and the
                    // active marker, if the device is active.
                    text.text = "${text.context.getString(R.string.voip_audio_device_phone)} ${
                        if (data.isActive) text.context.getString(
                            R.string.voip_active
                        ) else ""
                    }"
                    if (holder.showIcon) icon.setBackgroundResource(R.drawable.ic_call_handset)
                }
                is HeadsetAudioOption -> {
                    text.setTypeface(null, if (data.isActive) Typeface.BOLD else Typeface.NORMAL)
                    text.setTextColor(
                        if (data.isActive) {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else
                                resolveThemeColor(
                                    text.context,
                                    R.attr.colorEnabledChannelsTextColor,
                                    R.color.color_text_secondary
                                )
                        } else {
                            if (data.exists) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else resolveThemeColor(
                                text.context,
                                R.attr.colorEnabledChannelsTextColor,
                                R.color.color_text_secondary
                            )
                        }
                    )
                    text.alpha =
                        if (data.exists) 1F else 0.1F
                    root.isEnabled = data.exists
                    text.text =
                        "${text.context.getString(R.string.voip_audio_device_headset)} ${
                            if (data.isActive) text.context.getString(
                                R.string.voip_active
                            ) else ""
                        }"
                    if (holder.showIcon) icon.setBackgroundResource(R.drawable.ic_call_cable)
                }
                is UiBluetoothAudioOutput -> {
                    text.setTypeface(
                        null,
                        if (data.isBluetoothActive) Typeface.BOLD else Typeface.NORMAL
                    )
                    text.setTextColor(
                        if (data.isBluetoothActive) {
                            if (data.isBluetoothExist) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else
                                resolveThemeColor(
                                    text.context,
                                    R.attr.colorEnabledChannelsTextColor,
                                    R.color.color_text_secondary
                                )
                        } else {
                            if (data.isBluetoothExist) resolveThemeColor(
                                text.context,
                                textColor,
                                textColor
                            ) else resolveThemeColor(
                                text.context,
                                R.attr.colorEnabledChannelsTextColor,
                                R.color.color_text_secondary
                            )
                        }
                    )
                    text.alpha =
                        if (data.isBluetoothExist) 1F else 0.1F
                    root.isEnabled = data.isBluetoothExist
                    // The text is the Bluetooth label, deviceName, then the marker, each separated
                    // by one space. An inactive device reads "<bluetooth label> <deviceName> ".
                    text.text = "${
                        text.context.getString(R.string.voip_audio_device_bluetooth)
                    } ${data.deviceName} ${
                        if (data.isBluetoothActive) text.context.getString(R.string.voip_active) else ""
                    }"
                    if (holder.showIcon) icon.setBackgroundResource(R.drawable.ic_bluetooth)
                }
            }
            // A listener is set on every bind, replacing the one for the item this holder showed
            // before. The title row gets one too.
            root.setOnClickListener(
                AudioOptionClickListener(this@AudioOutputListAdapter, data)
            )
        }
    }

    /**
     * Every update, even a null list, becomes a new list that starts with
     * UnknownAudioOption.INSTANCE, so the title is always at position 0. For example, [speaker,
     * headset] is held as [title, speaker, headset]. If the caller's list already contains an
     * UnknownAudioOption, a second title row appears.
     */
    override fun submitList(list: List<AudioOption>?) {
        log.d(Pair.create("AudioOutputListAdapter", "submitList"), "VOIP", "list: $list")
        val withSpeakerList = mutableListOf<AudioOption>()
        withSpeakerList.add(UnknownAudioOption.INSTANCE)
        list?.let { withSpeakerList.addAll(it) }
        super.submitList(withSpeakerList)
    }
}
