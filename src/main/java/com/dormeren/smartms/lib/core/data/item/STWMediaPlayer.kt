/*
 * Plays one audio attachment through an Android MediaPlayer and reports its state, duration and
 * progress to the session callback given to the base player. checkPlayBackState works as a
 * play/pause toggle. With no player it builds one through initSTWAudioPlayer, which prepares
 * asynchronously and starts playback from the prepared listener. Otherwise it resumes from the
 * saved mSeekTime or pauses. mMediaPlayer, mSeekTime and mIsPaused are shared by all these
 * methods: pause stores the position, refreshPlayer normalises it, and stopSTWAudioPlayer releases
 * the player and its temporary file but keeps that position. Output routing is fixed in
 * setAudioPlayerStreamType before preparing, so an output change is applied by stopping and
 * rebuilding the player.
 */
package com.dormeren.smartms.lib.core.data.item

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.Pair
import app.di.PreferenceStore
import app.media.AudioHelper
import app.media.AudioHelper2
import app.media.AudioOutputManager
import app.media.FileUtilImpl
import app.media.FileUtils
import app.provider.ContentProviderHelper
import app.timer.ExecutorHolder
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import java.util.concurrent.atomic.AtomicBoolean

class STWMediaPlayer(audioUri: Uri?, audioSessionCallback: AttachmentAudioSessionHolder.IAudioSessionCallback, type: Int) :
    STWAudioPlayer(audioUri, audioSessionCallback, type) {

    /**
     * Null until initSTWAudioPlayer succeeds, and null again after a stop or a failed init; the
     * other methods treat null as "no player", and checkPlayBackState rebuilds the player when it
     * finds null.
     */
    var mMediaPlayer : MediaPlayer? = null

    /**
     * True while a progressLoop task is queued or running, so configProgress never starts a second
     * one; that task's finally block clears it.
     */
    private val mProgressLoopRunning = AtomicBoolean(false)

    override fun initSTWAudioPlayer(playWhenReady: Boolean) {

        // Repeated calls while a player exists do nothing, and their playWhenReady is ignored.
        if (mMediaPlayer == null) {
            try {
                if (mAudioUri == null) {
                    Logger.w(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "mAudioUri is null")
                    return
                }

                val coreConfig = SdkEnvironment.sdkState
                // The resolved path is used only to find the mime type; the player itself is built
                // from the Uri.
                val path = ContentProviderHelper.getFilePath(coreConfig.context, mAudioUri!!)
                if (path == null) {
                    Logger.w(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "path is null")
                    return
                }

                val mimeType = FileUtils.getMimeType(path)

                // The pair gives the player (first) and a temporary file path (second), which is
                // kept in tempFilePath so stopSTWAudioPlayer can delete it when it is not null.
                val pair = FileUtilImpl.prepareMediaPlayer(coreConfig.context, mAudioUri!!, mimeType.orEmpty())

                mMediaPlayer = pair.first

                tempFilePath = pair.second

                // Audio attributes only take effect when set before preparing, so routing is
                // decided here, before prepareAsync, rather than at start.
                setAudioPlayerStreamType()
                Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with ("
                        + audioPath
                        + ") has STATE "
                        + " INITIALIZED")

                mMediaPlayer?.setOnPreparedListener {
                    Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with ("
                            + audioPath
                            + ") has STATE "
                            + " PREPARED")
                    // The duration is only known once preparation has finished.
                    setDuration(mMediaPlayer!!.duration)

                    if (audioSessionCallback != null) {
                        audioSessionCallback.onDurationComputed(duration!!)
                    }

                    // With playWhenReady the call now finds a prepared, idle player and starts it,
                    // seeking first to mSeekTime if that is positive.
                    if (playWhenReady) {
                        checkPlayBackState()
                    }
                }

                mMediaPlayer?.setOnErrorListener(app.camera.PlayerErrorListener(1))

                mMediaPlayer?.setOnCompletionListener {
                    Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with ("
                            + audioPath
                            + ") PLAYBACK "
                            + " COMPLETE")
                    // Resetting the position makes the next play start from the beginning instead
                    // of the last paused position.
                    mSeekTime = -1
                    stopSTWAudioPlayer(true)
                }

                mMediaPlayer?.setOnSeekCompleteListener {
                    Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with ("
                            + audioPath
                            + ") PLAYBACK "
                            + " SEEK COMPLETE")
                    // seekTo is asynchronous, so the callback is told the state again once the
                    // seek has landed.
                    refreshPlayer(true)
                }
                // From here on, preparation errors arrive through the error listener, not through
                // the catch block below.
                mMediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                // Any failure leaves no player, so the next checkPlayBackState tries to initialise
                // again.
                Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with ($audioPath) has STATE  ERROR")
                mMediaPlayer?.release()
                mMediaPlayer = null
            }
        }
    }

    /**
     * Pauses only a playing player and returns whether it did. The position is saved in mSeekTime
     * for a later resume. When the flag is false, as in notifyOutPutChange, the callback is not
     * told and the PTT output status is left alone.
     */
    override fun pause(isPausedSessionRequiredToResumed: Boolean): Boolean {
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
            Logger.d(Pair.create(CLASS_NAME, "pausePlay"), "ATTACHMENT", " PLAYBACK "
                    + "PAUSE")
            mMediaPlayer!!.pause()
            mSeekTime = mMediaPlayer!!.currentPosition
            refreshPlayer(isPausedSessionRequiredToResumed)
            Logger.d(
                Pair.create(
                    CLASS_NAME,
                    "pausePlay"
                ),
                "ATTACHMENT",
                "Player with ($mAudioUri) has STATE PAUSED"
            )
            if (isPausedSessionRequiredToResumed) {
                AudioHelper.instance.resetPttAudioOutputStatus()
            }
            return true
        }
        return false
    }

    override fun pauseAudio() {
        // Records whether this call paused anything, so resumePausedSession restarts only playback
        // that was paused here.
        mIsPaused = pause(true)
    }

    override fun resumePausedSession() {
        // checkPlayBackState is a toggle; this guard keeps it from acting unless this player
        // paused itself through pauseAudio.
        if (mIsPaused) {
            checkPlayBackState()
        }
    }

    override fun setAudioPlayerStreamType() {

        if (mMediaPlayer == null) {
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " mMediaPlayer is null")
            return
        }

        // voice clip types follow the user's voice message output setting
        val mode = if(mType == 15 || mType == 17) {
            // Only types 15 and 17 read the voice message output preference, and for them the
            // earpiece route is allowed only when that value is 0; every other type always allows
            // it.
            val voiceClipAudioOutput = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getInt(
                    AppResources.twentyThirdIntValue,
                    "setting_voice_message_action_mode"
                )

            Logger.d(Pair.create(
                CLASS_NAME,
                "setAudioPlayerStreamType"
            ), "ATTACHMENT", " voiceClipAudioOutput = $voiceClipAudioOutput")

            voiceClipAudioOutput == 0
        } else
            true

        val preferencesAudioPathSettings = mode

        val isBluetoothScoOn = if(AudioOutputManager.isAudioOutputReady()
        ) {
            true
        } else {
            false
        }

        val audioHelper = AudioHelper.instance
        val hasHeadSetOutput = AudioHelper2.isHeadsetPlugged(audioHelper.audioManager)
        val hasBluetoothOutput = AudioHelper2.hasBluetoothOutput(audioHelper.audioManager)

        Logger.d(Pair.create(
            CLASS_NAME,
            "setAudioPlayerStreamType"
        ), "ATTACHMENT", "isBluetoothScoOn = $isBluetoothScoOn  --  isHeadsetPlugged = $hasHeadSetOutput existConnectedBluetoothDevice = $hasBluetoothOutput")


        val audioManager = SdkEnvironment.sdkState.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val builder: AudioAttributes.Builder
        var attributes: AudioAttributes
        // The earpiece branch needs all four conditions: the preference allows it, and there is no
        // SCO, wired headset or Bluetooth output. Example: type 15 with preference value 1 takes
        // the media branch even with no accessory connected.
        if (preferencesAudioPathSettings && !isBluetoothScoOn && !hasHeadSetOutput && !hasBluetoothOutput) {
            builder = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            attributes = builder.build()
            mMediaPlayer?.setAudioAttributes(attributes)

            // Communication mode with the speakerphone off sends the voice-communication stream to
            // the earpiece.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = false
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " play voice message in earpiece => STREAM_VOICE_CALL & MODE_IN_COMMUNICATION & speaker OFF")
        } else {
            builder = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
            attributes = builder.build()
            mMediaPlayer?.setAudioAttributes(attributes)
            // The speaker is forced off only when an accessory is present; otherwise its current
            // state is left as it is.
            if (hasBluetoothOutput || hasHeadSetOutput) {
                audioManager.isSpeakerphoneOn = false
            }
            audioManager.mode = AudioManager.MODE_NORMAL
            // setPreferredDevice needs API 28. Each SCO output found is set in turn, so when there
            // are several, the last one listed ends up preferred.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val inOutputs =  audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                if (isBluetoothScoOn) {
                    for (d in inOutputs) {
                        if (d.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            mMediaPlayer!!.setPreferredDevice(d)
                        }
                    }
                    Logger.d(Pair.create("AudioHelperImpl", "setAudioPlayerStreamType"), "VOIP_AUDIO", "isBluetoothScoOn is ON, so play audio with bluetooth accessory")
                }
            }
        }
    }

    fun getMediaPlayer(): MediaPlayer? {
        return mMediaPlayer
    }

    /**
     * Does nothing when there is no player. mStopRequested is set so that progressLoop can end
     * once the player is also null. mSeekTime is not cleared here, so a later checkPlayBackState
     * can resume from it.
     */
    override fun stopSTWAudioPlayer(needChangeAudioPathModeInStop: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "stopPlay"), "ATTACHMENT", "Player with ($mAudioUri) PLAYBACK STOP")
        if(mMediaPlayer != null) {
            mStopRequested = true
            mMediaPlayer?.stop()

            Logger.d(Pair.create(CLASS_NAME, "stopPlay"), "ATTACHMENT", "Player with ($mAudioUri) has STATE STOPPED")
            mMediaPlayer?.release()
            mMediaPlayer = null

            tempFilePath?.let {
                FileUtils.deleteFileByPath(it)
            }

            Logger.d(
                Pair.create(
                    CLASS_NAME,
                    "stopPlay"
                ),
                "ATTACHMENT",
                "Player with ($mAudioUri) has STATE END"
            )
            // Runs after release, so the callback is told that nothing is playing.
            refreshPlayer(needChangeAudioPathModeInStop)
            if (needChangeAudioPathModeInStop) {
                AudioHelper.instance.resetPttAudioOutputStatus()

                if(mAudioSessionCallback != null) {
                    mAudioSessionCallback.onOutputChanged()
                }
            }

            var audioHelper = AudioHelper.instance

            // Focus and the audio manager mode are recomputed on every stop, whatever the flag,
            // replacing the mode that setAudioPlayerStreamType may have set.
            val audioMode = audioHelper.computeMode()

            audioHelper.requestAudioFocus(audioMode, true)
            audioHelper.setAudioManagerMode(audioMode)
        }
    }

    override fun refreshPlayer(togglePausePlay: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"), "ATTACHMENT", "Player with ($audioPath) PROGRESS INITIAL STATE")
        // Positions at or below 0, or within 200 ms of the end, become -1, so the next play starts
        // from the beginning. Example: with mDuration 10000, an mSeekTime of 9850 meets 9850 >=
        // 9800 and becomes -1, while 5000 is kept.
        if (mSeekTime <= 0 || mSeekTime >= mDuration - 200) {
            Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"), "ATTACHMENT", "mSeekTime = $mSeekTime - mDuration = $mDuration")
            mSeekTime = -1
        }
        Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"), "ATTACHMENT", "needChangeActivityVolumeControlStream = $togglePausePlay")
        // The flag only gates the callback; the position normalisation above always runs.
        if (togglePausePlay && mAudioSessionCallback != null) {
            mAudioSessionCallback.onAudioStateChanged(mMediaPlayer != null && mMediaPlayer!!.isPlaying, mDuration, mSeekTime, true)
        }
    }

    /**
     * With no player, builds one that plays once prepared; starts an idle player; pauses a playing
     * one.
     */
    override fun checkPlayBackState() {
        Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", " PLAYBACK "
                + " RESUME")

        if (mMediaPlayer == null) {
            initSTWAudioPlayer(true)
        } else if (!mMediaPlayer!!.isPlaying) {

            // Only a positive saved position is sought to; after -1, a newly prepared player
            // starts from its beginning.
            if (mSeekTime > 0) {
                Logger.d(Pair.create(
                    CLASS_NAME,
                    "checkPlayBackState"
                ), "ATTACHMENT", " PLAYBACK "
                        + " SEEK")
                mMediaPlayer!!.seekTo(mSeekTime)
            }
            Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", " PLAYBACK "
                    + " PLAY")
            mMediaPlayer!!.start()
            mIsPaused = false
            refreshPlayer(true)
            // configProgress ignores this call if a progress loop is already running.
            configProgress()
            Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", "Player with ("
                    + mAudioUri
                    + ") has STATE "
                    + " STARTED")
        } else {
            pause(true)
        }
    }

    override fun configProgress() {
        // The atomic swap lets only one caller at a time schedule the loop, even across threads.
        if (!mProgressLoopRunning.compareAndSet(false, true)) return
        val executor = ExecutorHolder.executor
        executor.execute {
            try {
                progressLoop()
            } finally {
                // Cleared even when the loop throws, so a later configProgress can start a new
                // loop.
                mProgressLoopRunning.set(false)
            }
        }
    }

    companion object  {

        private const val CLASS_NAME = "STWMediaPlayer"

        /** PlayerErrorListener kind 1: the error handling of this player's own error listener. */
        @JvmStatic
        fun handleError(player: MediaPlayer, what: Int, extra: Int): Boolean = onPlayerError(player, what, extra)

        /**
         * Returning true tells MediaPlayer the error was handled, so when this is an
         * OnErrorListener's result, the completion listener is not called for that error.
         */
        private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean{
            Logger.w(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Error in media player with what = $what and extra = $extra")
            return true
        }
    }

    // reports the playback position to the callback until the player is stopped
    private fun progressLoop() {
        var newPosition = 0
        try {
            // The loop ends only when the player is gone and a stop has been requested; between
            // players it keeps polling without reporting.
            while(mMediaPlayer != null || !isStopRequested()){
                // Reports only while playing, and only until a position within 200 ms of the end
                // has been read. Example: with duration 10000, reporting stops after a read of
                // 9800 or more.
                if(mMediaPlayer != null && mMediaPlayer!!.isPlaying && newPosition < (duration!! - 200)) {
                    newPosition = mMediaPlayer!!.currentPosition
                    if(audioSessionCallback !=null){
                        audioSessionCallback.onProgress(newPosition)
                    }
                }
                // Polls every 300 ms, which sets how finely onProgress follows playback.
                Thread.sleep(300L)
            }
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "configProgress"), "ATTACHMENT", "Exception = $e")
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // executor thread still sees the interruption.
            if(e is InterruptedException)
                Thread.currentThread().interrupt()
        }
    }

    override fun setAudioDuration(duration: Int) {

    }

    override fun startBeepAudioPlayerWithGain(path: String, gainPercent: Int) {

    }

    /**
     * Rebuilds the player so that setAudioPlayerStreamType picks the new route. pause(false) saves
     * the position without notifying, stop(false) releases the player but keeps mSeekTime, and
     * checkPlayBackState creates a new player that seeks back to that position once prepared. A
     * player that was not playing stays released until the next play.
     */
    override fun notifyOutPutChange() {
        if (mAudioSessionCallback != null)
            mAudioSessionCallback.onOutputChanged()
        if(mMediaPlayer != null) {
            Logger.d(Pair.create(CLASS_NAME, "notifyOutPutChange"), "ATTACHMENT", "change speaker/earpiece or earpiece/speaker")
            val needAudioPlayerPlay = mMediaPlayer!!.isPlaying
            pause(false)
            stopSTWAudioPlayer(false)
            if (needAudioPlayerPlay)
                checkPlayBackState()
        }
    }
}
