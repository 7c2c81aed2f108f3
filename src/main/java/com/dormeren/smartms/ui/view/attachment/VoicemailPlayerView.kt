/*
 * Shows a play/pause button, a seek bar and a remaining-time label for one audio attachment, with
 * playback run by the shared AttachmentAudioPlayer singleton. Either setAttachment overload stores
 * the uri, asks AudioDurationMemory for the duration without waiting for it, and then binds this
 * view as the session callback under the string form of attachmentId. The player then drives the
 * UI through onDurationComputed, onProgress and onAudioStateChanged, and the last of these also
 * forwards start and stop to the optional PlaybackStateObserver. A tap on the button toggles
 * playback by the same id key, so the id in use when the session is bound and the id used on a tap
 * have to match.
 */
package com.dormeren.smartms.ui.view.attachment

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.findViewTreeLifecycleOwner

import app.databinding.AttachmentSeekBarBaseBinding
import com.dormeren.smartms.ui.util.audio.AudioDurationMemory
import app.attachment6.AttachmentAudioPlayer
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder.IAudioSessionCallback
import kotlin.jvm.internal.Ref
import app.util.DateUtils2
import app.ui.click.PlayerSeekBarListener
import app.attachment5.PlaybackStateObserver

/**
 * View that plays a voicemail attachment.
 *
 */
class VoicemailPlayerView : LinearLayout, IAudioSessionCallback {
    /**
     * Stored only after setAttachment has accepted a non-null attachment with a uri; no code here
     * ever sets it back to null.
     */
    private var mVoiceMailAttachment: STWBaseAttachment? = null
    private var stateListener: PlaybackStateObserver? = null
    private var attachmentUri: Uri? = null
    /**
     * Stays -1 until the duration is known. It is written both by the duration lookup and by
     * onDurationComputed, whichever arrives, and each writer also sets the seek bar maximum.
     */
    var duration = -1
    val binding: AttachmentSeekBarBaseBinding
    /**
     * Turned into a string with toString to key both bindSession and startOrPausePlayer, so the
     * key starts as "-1", and a null id gives the key "null".
     */
    var attachmentId: Int? = -1

    /**
     * The only constructor takes an AttributeSet, so the view is built from XML; inflate attaches
     * the layout directly to this view.
     */
    constructor(context: Context?, att: AttributeSet) : super(context, att) {
        binding =
            AttachmentSeekBarBaseBinding.inflate(LayoutInflater.from(context), this, true)
        binding.imageView?.setOnClickListener { view: View -> onPlayPauseButtonClicked(view) }
        // User drags on the seek bar are handled by a PlayerSeekBarListener that is given this
        // view.
        binding.seekBar?.setOnSeekBarChangeListener(
            PlayerSeekBarListener(
                this,
                2
            )
        )
    }

    /**
     * Does nothing when no uri is stored. Otherwise it registers this view as the callback of the
     * session keyed by attachmentId, passing the forward flag through.
     */
    private fun bindPlayerView(isForForward: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoicemailPlayerView", "bindPlayerView"),
            "ATTACHMENT",
            "bind AudioPlayerSession for audio attachment with attachmentId = $attachmentId"
        )
        attachmentUri?.let {
            AttachmentAudioPlayer.getInstance().bindSession(
                attachmentId.toString(),
                it,
                this,
                isForForward,
                17
            )
        }
    }

    /**
     * Called by the player. Setting max to the same units as progress lets the bar fill completely
     * when progress equals the duration.
     */
    override fun onDurationComputed(duration: Int) {
        this.duration = duration
        binding.seekBar?.max = duration
    }

    /**
     * Moves the bar only; the remaining-time label changes only in onAudioStateChanged.
     */
    override fun onProgress(progress: Int) {
        binding.seekBar?.progress = progress
    }

    /**
     * Runs on each play or pause transition: it swaps the icon, notifies the observer, and resets
     * the bar and label from the supplied values. For example, duration 30 and progress -1 give a
     * bar at 0 and a label formatted from 30.
     */
    override fun onAudioStateChanged(
        playing: Boolean,
        duration: Int,
        progress: Int,
        isForForward: Boolean
    ) {
        // Boxed so that the posted lambda below reads the value after the -1 clamp.
        val progress1 = Ref.IntRef()
        progress1.element = progress
        if (playing) {
            binding.imageView?.setImageResource(R.drawable.ic_pause_play)
            stateListener?.onStart(isForForward)
        } else {
            binding.imageView?.setImageResource(R.drawable.ic_play_green)
            stateListener?.onStop(isForForward)
        }
        binding.seekBar?.max = duration
        // A progress of -1 means no position yet, so it is shown as the start.
        if (progress1.element == -1) {
            progress1.element = 0
        }
        binding.seekBar?.progress = progress1.element
        // Posted to the label's queue, so the text is set after the current work. For example,
        // duration 30 and progress 12 format 18.
        binding.durationText?.post {
            // The remaining time: the supplied total duration minus the played position.
            binding.durationText?.setText(DateUtils2.formatElapsedTime((duration - progress1.element).toLong()))
        }
    }

    /**
     * Set the current voicemail attachment.
     *
     * @param voiceMailAttachment the voicemail attachment.
     */
    fun setAttachment(
        voiceMailAttachment: STWBaseAttachment?,
        isForForward: Boolean
    ) {
        // A null attachment, or one without a uri, is ignored, and whatever was bound before stays
        // in place.
        if (voiceMailAttachment == null || voiceMailAttachment.uri == null) {
            return
        }
        mVoiceMailAttachment = voiceMailAttachment
        // Only voicemail attachments set the id and uri and bind a session; any other type is
        // stored but binds nothing.
        if (mVoiceMailAttachment is STWVoiceMailAttachment) {
            attachmentId = (mVoiceMailAttachment as STWVoiceMailAttachment).attachmentId
            attachmentUri = mVoiceMailAttachment!!.uri
            attachmentUri?.let {
                // The lookup is tied to the view tree's lifecycle owner, and its callback resizes
                // the bar whenever it completes.
                AudioDurationMemory.getDurationFromUri(
                    findViewTreeLifecycleOwner(),
                    context,
                    it
                ) { computedDuration ->
                    duration = computedDuration
                    binding.seekBar?.max = duration
                }
            }
            // Binds at once rather than waiting for the duration callback.
            bindPlayerView(isForForward)
        }
    }

    /**
     * Sets only the uri; attachmentId and the stored attachment keep their earlier values, so the
     * session key is the earlier id, initially "-1".
     */
    fun setAttachment(attachmentUri: Uri, isForForward: Boolean) {
        this.attachmentUri = attachmentUri
        AudioDurationMemory.getDurationFromUri(
            findViewTreeLifecycleOwner(),
            context,
            attachmentUri
        ) { computedDuration ->
            this.duration = computedDuration
            binding.seekBar?.max = duration
        }
        bindPlayerView(isForForward)
    }

    override fun onOutputChanged() {
        // No Implementation Needed
    }

    /**
     * Set listener for player state.
     *
     * @param listenerVoiceMail the player state listener.
     */
    fun setOnVoiceMailPlayerStateChangedListener(listenerVoiceMail: PlaybackStateObserver?) {
        // A null argument is ignored, so the current listener cannot be removed through this
        // method.
        if (listenerVoiceMail != null) {
            stateListener = listenerVoiceMail
        }
    }

    /**
     * On voicemail player button clicked, the playback of the attachment is toggled
     *
     * @param v the voicemail player view
     */
    private fun onPlayPauseButtonClicked(v: View?) {
        // Only asks the player to toggle; the icon changes later, when the player calls
        // onAudioStateChanged.
        AttachmentAudioPlayer.getInstance().startOrPausePlayer(attachmentId.toString())
    }

    /**
     * Method used to set normal and progress drawable colors of the voicemail
     * player.
     *
     * @param color the new color value
     */
    fun setVoiceMailPlayColor(color: Int) {
        // The icon, label, thumb and track all get one colour. SRC_ATOP keeps each drawable's
        // shape and alpha and replaces only its colour.
        binding.imageView?.setColorFilter(color)
        binding.durationText?.setTextColor(color)

        binding.seekBar?.thumb?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        binding.seekBar?.progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    companion object{
        private const val DEFAULT_VALUE = 0
    }
}
