/*
 * Drives a voip-stack Player for three kinds of playback: a stored attachment read into memory and
 * queued as an opus buffer, a PTT burst queued by filename with a key from SecureFileStrategy, and
 * a one-shot asset beep played with a gain. initSTWAudioPlayer creates the player, resolves the
 * file path and duration and registers handleInitEvent. checkPlayBackState then switches between
 * start, resume and pause, and stopSTWAudioPlayer tears the player down. Player events and these
 * calls share the flags mIsPlaying, mIsPaused, mSeekTime and mStopRequested, and stops caused by
 * events are scheduled on TaskExecutor. While playing, a background thread polls the position
 * every 300 ms until stopProgress interrupts it.
 */
package com.dormeren.smartms.lib.core.data.item

import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Pair
import app.di.PreferenceStore
import app.media.AudioHelper
import app.media.StringUtil
import app.provider.ContentProviderHelper
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.timer.TaskExecutor
import app.ui.SecureFileStrategy
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.file.Player
import com.dormeren.smartms.voip.file.PlaylistEntry
import config.AppResources
import core.SdkEnvironment
import java.io.ByteArrayOutputStream

//Plays audio attachments and PTT bursts. This class wraps voip-stack audio Player API.
class STWStackVoipPlayer : STWAudioPlayer {
    /**
     * Null means there is no active player; each start path checks this first, and
     * stopSTWAudioPlayer stops and clears it.
     */
    private var mStackPlayer: Player? = null
    /**
     * Thread running runProgressLoop; the reference is kept so stopProgress can interrupt it.
     */
    private var progressThread: Thread? = null
    private var mIsPlaying = false
    /**
     * Last reset flag passed to pause or stopSTWAudioPlayer; the event-driven stop handlers reuse
     * it, so an automatic stop resets audio the same way the last explicit call did.
     */
    private var needResetAudioMode = true
    /**
     * Fallback duration, used only when the file metadata gives 0.
     */
    private var mAudioAttachmentDuration
            : Int = 0

    constructor(audioUri: Uri, callback: AttachmentAudioSessionHolder.IAudioSessionCallback, messageUri: Int) : super(audioUri, callback, messageUri)

    constructor(burst: STWLastPTTBurst, callback: AttachmentAudioSessionHolder.IAudioSessionCallback) : super(burst, callback)

    constructor() : super()

    override fun setAudioDuration(audioDuration: Int) {
        // Only affects playback if set before initSTWAudioPlayer, because that is where the
        // duration is computed.
        mAudioAttachmentDuration = audioDuration
    }

    //Burst duration if any, else the file metadata duration, else the attachment duration
    private val audioFileDuration: Int
        get() {
            // A burst returns its own duration and never touches the retriever. For a file,
            // METADATA_KEY_DURATION is parsed as milliseconds; a blank value or any exception
            // leaves 0. For example, an unreadable uri after setAudioDuration(4500) yields 4500.
            var duration = 0

            if (mSTWLastPTTBurst != null) {
                //This is a STWLastPTTBurst play
                return mSTWLastPTTBurst!!.burstDuration.toInt()
            } else {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(SdkEnvironment.sdkState.context, mAudioUri)
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    if (!StringUtil.isBlank(time)) {
                        duration = Integer.parseInt(time!!)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create(CLASS_NAME, "getAudioFileDuration"), "ATTACHMENT", "Failed to calculate audio file duration")
                } finally {
                    // Released in finally so the retriever is freed on both the success and the
                    // exception path.
                    retriever.release()
                }
            }

            return if (duration == 0) mAudioAttachmentDuration else duration
        }

    /**
     * Reports the player position to onProgress every 300 ms, and a paused player ends the loop.
     * Once progress reaches duration minus 200, for example 9800 of 10000, the position is no
     * longer read and only the hold message is logged. The last reported value then stays fixed
     * until the thread is interrupted.
     */
    private fun runProgressLoop() {
        try {
            var progress = 0
            while (mStackPlayer != null || !isStopRequested()) {
                if (mStackPlayer!!.isPaused) break
                if (mStackPlayer != null) {
                    if (getIsPlaying() && progress < duration - 200) {
                        progress = mStackPlayer!!.position.toInt()
                        if (audioSessionCallback != null) {
                            audioSessionCallback!!.onProgress(progress)
                        }
                    } else {
                        Logger.d(Pair.create(CLASS_NAME, "setProgressListener"),
                                "ATTACHMENT", "Player with (" + audioPath + ") PROGRESS -> HOLD ( " + progress + " )")
                    }
                }
                // The sleep is where an interrupt from stopProgress usually lands, ending the loop
                // through the catch below.
                Thread.sleep(300)
            }
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "setProgressListener"), "ATTACHMENT", "Player with (" + audioPath + ") PROGRESS -> Exception :" + e)
            // Preserve interrupt status
            if (e is InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

    }

    private fun runInitStop() {
        stopSTWAudioPlayer(needResetAudioMode)
    }

    private fun runInitStopRetry() {
        stopSTWAudioPlayer(needResetAudioMode)
    }

    /**
     * Listener for players created by initSTWAudioPlayer, and it always returns true. NEW marks
     * playback as running and applies a pending seek. EOF and STOPPED schedule a full stop on
     * TaskExecutor only when stopSTWAudioPlayer did not cause them, because that method sets
     * mStopRequested first.
     */
    private fun handleInitEvent(event: Player.Event): Boolean {
        Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "event : $event")
        when (event) {
            Player.Event.AUDIO_READY -> Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "AUDIO_READY")
            Player.Event.STARTED -> Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "STARTED event")
            Player.Event.NEW -> {
                Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "NEW event")
                setIsPlaying(true)
                // A seek saved by an earlier pause or seek is applied here, once the newly queued
                // entry reports NEW.
                if (mSeekTime > 0 && !mStackPlayer!!.isPaused) {
                    Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"),
                            "ATTACHMENT",
                            "Voip Stack Player :  SEEK")
                    mStackPlayer!!.setPosition(mSeekTime.toLong())
                }
            }
            Player.Event.EOF -> {
                // EOF clears the seek with -1, which refreshPlayer and checkPlayBackState treat as
                // no seek, so the next start begins at the beginning.
                setSeekTime(-1)
                setIsPlaying(false)
                if (!mStopRequested) {
                    TaskExecutor.execute(Runnable { runInitStop() })
                }
            }
            Player.Event.STOPPED -> {
                Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "STOP Voip Stack Player")
                if (!mStopRequested) {
                    TaskExecutor.execute(Runnable { runInitStopRetry() })
                }
            }
            Player.Event.PAUSED -> {
                Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "PAUSE Voip Stack Player")
                mIsPaused = true
                setIsPlaying(false)
            }
            Player.Event.VOLUME -> {
                // VOLUME arriving while paused and not stopped is treated as a resume: the current
                // position becomes the seek time, listeners are refreshed and polling restarts.
                if (!mIsPlaying && mIsPaused && !mStopRequested) {
                    Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "RESUME Voip Stack Player")
                    mIsPlaying = true
                    mSeekTime = mStackPlayer!!.position.toInt()
                    refreshPlayer(true)
                    configProgress()
                }
            }
            else -> {
            }
        }
        return true
    }

    private fun runBeepStop() {
        stopSTWAudioPlayer(needResetAudioMode)
    }

    /**
     * Listener for beep playback. Only EOF and STOPPED matter, and they trigger one scheduled stop
     * unless a stop was already requested.
     */
    private fun handleBeepEvent(event: Player.Event): Boolean {
        Logger.d(Pair.create(CLASS_NAME, "startBeepAudioPlayerWithGain"), "ATTACHMENT", "event : $event")
        if (event == Player.Event.STOPPED || event == Player.Event.EOF) {
            if (!mStopRequested) {
                TaskExecutor.execute(Runnable { runBeepStop() })
            }
        }
        return true
    }

    /**
     * Does nothing when a player already exists. The player is created before
     * setAudioPlayerStreamType, which returns early on a null player. The duration is computed and
     * reported before playback starts, and any exception is only logged.
     */
    override fun initSTWAudioPlayer(isPlay: Boolean) {
        if (mStackPlayer == null) {
            // Cleared so that end events from the new player trigger the automatic stop.
            mStopRequested = false
            try {
                mStackPlayer = Player()
                if (mSTWLastPTTBurst == null) {
                    Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "Player with (" + audioPath + ") has STATE  INITIALIZED")
                    tempFilePath = ContentProviderHelper.getFilePath(SdkEnvironment.sdkState.context, mAudioUri)
                } else {
                    Logger.d(Pair.create(CLASS_NAME, "initStackPlayer"), "ATTACHMENT", "Player with (" + mSTWLastPTTBurst!!.fileName + ") has STATE  INITIALIZED")
                    // The burst path is the instant replay directory plus the burst file name, the
                    // same file checkPlayBackState enqueues.
                    tempFilePath = AppStorage.getInstantReplayRecordingDir() + mSTWLastPTTBurst!!.fileName
                }
                setAudioPlayerStreamType()
                duration = audioFileDuration
                if (audioSessionCallback != null) {
                    audioSessionCallback!!.onDurationComputed(duration)
                }
                if (isPlay) {
                    checkPlayBackState()
                }
                mStackPlayer!!.setEventListener { event -> handleInitEvent(event) }
            } catch (ex: Exception) {
                Logger.d(Pair.create(CLASS_NAME, "initPlay"), "ATTACHMENT", "Player with (" + audioPath + ") has STATE  ERROR : " + ex)
            }

        }
    }

    //Start, resume or pause the Voip Stack player
    override fun checkPlayBackState() {
        Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", " PLAYBACK ")
        if (mStackPlayer == null) {
            //No player yet: create it and play
            initSTWAudioPlayer(true)
        } else {
            // When not playing, the pending seek is set first, then a paused player is resumed or
            // a new source is enqueued. When playing, the call pauses.
            if (!mIsPlaying) {
                if (mSeekTime > 0) {//In case of SEEK the stack payer must set the position
                    Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", " PLAYBACK  SEEK")
                    mStackPlayer!!.setPosition(mSeekTime.toLong())
                }
                if (mStackPlayer!!.isPaused) {
                    //Paused => Play
                    val isResumed = mStackPlayer!!.resume()
                    Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", "RESUME, isResumed =" + isResumed)
                    // Only a successful resume changes state; on false the flags and progress
                    // thread stay as they were.
                    if (isResumed) {
                        mIsPlaying = true
                        refreshPlayer(true)
                        configProgress()
                    }
                } else {
                    Logger.d(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", "Start Playing new file")
                    if (mSTWLastPTTBurst != null) {
                        //Play Voip audio burst
                        val entry = PlaylistEntry().setFilename(AppStorage.getInstantReplayRecordingDir() + mSTWLastPTTBurst!!.fileName).setAsset(false)
                        // getInstance is called before SecureFileStrategy.key is read; the
                        // returned instance itself is not used.
                        SecureFileStrategy.getInstance(SdkEnvironment.sdkState.context)
                        mStackPlayer!!.enqueue(entry.setKey(SecureFileStrategy.key!!.data).setUsage(1))
                    } else {
                        //Read the audio bytes from the stored file
                        var stream: ByteArray? = null
                        val filePath = tempFilePath
                        if (filePath != null && filePath.length != 0) {
                            // Only local paths are read. A non-local path leaves stream null, so
                            // the method returns below without starting playback.
                            if (AppStorage.isLocalPath(filePath)) {
                                try {
                                    val input = SecureFileStorage().read(filePath)
                                    if (input != null) {
                                        val output = ByteArrayOutputStream()
                                        // use closes the input stream after the copy, even when
                                        // the copy throws.
                                        input.use { it.copyTo(output) }
                                        stream = output.toByteArray()
                                    }
                                } catch (e: Exception) {
                                    Logger.w(Pair.create("FileUtilImpl", "getAudioStream"), "APPLICATION", "Exception :" + e)
                                }
                            }
                        } else {
                            Logger.w(Pair.create("FileUtilImpl", "getAudioStream"), "APPLICATION", "filepath is null or empty")
                        }

                        //Check if audio stream is not null before send it to the stack player
                        if (stream == null) {
                            Logger.w(Pair.create(CLASS_NAME, "checkPlayBackState"), "ATTACHMENT", "Audio stream is NULL !!!")
                            // Returning here leaves mIsPlaying false and starts no progress
                            // thread.
                            return
                        }
                        val entry = PlaylistEntry()
                        // The whole file is handed over as an in-memory buffer tagged with the
                        // opus extension.
                        entry.setBuffer(stream, OPUS_EXTENSION)
                        mStackPlayer!!.enqueue(entry)
                    }
                    // Marked as playing straight after enqueue, before the player sends NEW.
                    mIsPlaying = true
                    refreshPlayer(true)
                    configProgress()
                }
            } else {
                //Playing => Pause
                pause(needResetAudioMode)
            }
        }

    }

    override fun pauseAudio() {
        // Storing the result means resumePausedSession only resumes after a pause that actually
        // succeeded.
        mIsPaused = pause(needResetAudioMode)
    }

    //Pause played Voip-stack audio attachment
    override fun pause(needResetAudioMode: Boolean): Boolean {
        // Acts only on an existing player that is playing, and returns true only when the stack
        // pause succeeds. The position is saved in mSeekTime so checkPlayBackState can set it
        // again before resuming.
        if (mStackPlayer != null && mIsPlaying) {
            Logger.d(Pair.create(CLASS_NAME, "pausePlay"), "ATTACHMENT", "Player with (" + mAudioUri + ") has STATE PAUSED")
            this.needResetAudioMode = needResetAudioMode
            if (mStackPlayer!!.pause()) {
                mIsPlaying = false
                mSeekTime = mStackPlayer!!.position.toInt()
                refreshPlayer(needResetAudioMode)
                stopProgress()
                if (needResetAudioMode) {
                    AudioHelper.instance.resetPttAudioOutputStatus()
                }
                return true
            }
        }
        return false
    }

    //Stop player (Voip Stack Player)
    override fun stopSTWAudioPlayer(needResetAudioMode: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "stopPlay"),
                "ATTACHMENT",
                "Player with (" + mAudioUri + ") PLAYBACK STOP  needResetAudioMode = " + needResetAudioMode)
        this.needResetAudioMode = needResetAudioMode
        setSeekTime(-1)
        setIsPlaying(false)
        if (mStackPlayer != null) {
            // Set before stop() so the STOPPED or EOF event this stop produces does not schedule a
            // second stop.
            mStopRequested = true
            mStackPlayer!!.stop()
            mStackPlayer = null
        }
        // Runs even when there was no player, so the callback still receives the stopped state.
        refreshPlayer(needResetAudioMode)
        if (needResetAudioMode) {
            AudioHelper.instance.resetPttAudioOutputStatus()
            if (mAudioSessionCallback != null) {
                mAudioSessionCallback!!.onOutputChanged()
            }
        }
        stopProgress()
    }

    override fun refreshPlayer(needChangeActivityVolumeControlStream: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"), "ATTACHMENT", "Player with (" + audioPath + ") PROGRESS INITIAL STATE")
        // A seek at or below 0, or within 200 ms of the end, is reset to -1. For example, with a
        // duration of 10000, a seek of 9850 becomes -1, and so does 0.
        if (mSeekTime <= 0 || mSeekTime >= mDuration - 200) {
            Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"),
                    "ATTACHMENT",
                    "mSeekTime = " + mSeekTime + " - mDuration = " + mDuration)
            mSeekTime = -1
        }
        Logger.d(Pair.create(CLASS_NAME, "refreshPlayer"),
                "ATTACHMENT",
                "needChangeActivityVolumeControlStream = $needChangeActivityVolumeControlStream")
        // The callback is notified only when the caller asks for it; the seek normalisation above
        // happens either way.
        if (needChangeActivityVolumeControlStream && mAudioSessionCallback != null) {
            mAudioSessionCallback!!.onAudioStateChanged(mIsPlaying, mDuration, mSeekTime, true)
        }
    }

    override fun resumePausedSession() {
        // Only resumes after a pause that was recorded in mIsPaused, by pauseAudio or the PAUSED
        // event.
        if (mIsPaused) {
            checkPlayBackState()
        }
    }

    override fun configProgress() {
        val r = Runnable { runProgressLoop() }
        progressThread = Thread(r).also { it.start() }
    }

    fun getIsPlaying(): Boolean {
        return mIsPlaying
    }

    fun setIsPlaying(mIsPlaying: Boolean) {
        this.mIsPlaying = mIsPlaying
    }

    fun stopProgress() {
        // Does nothing when no thread is running. Otherwise the thread is interrupted and the
        // reference dropped, so the next configProgress starts a fresh one.
        if (progressThread != null) {
            progressThread!!.interrupt()
            progressThread = null
        }
    }

    /**
     * Route the audio output (bluetooth, headset, speaker or earpiece) for the stack player
     */
    override fun setAudioPlayerStreamType() {
        // Routing priority: with Bluetooth SCO on, nothing is changed. A wired headset or a
        // connected Bluetooth device turns the speakerphone off. Otherwise a value of 0 plays on
        // the speaker with MODE_NORMAL, and any other value plays on the earpiece with
        // MODE_IN_COMMUNICATION.
        if (mStackPlayer == null) {
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " mStackPlayer is null")
            return
        }
        val audioHelper = AudioHelper.instance
        var voiceClipAudioOutput = 0//to play in speaker
        // The preference is read only for mType 15 or 17. For any other type the value stays 0, so
        // with no accessory those types play on the speaker.
        if (mType == 15 || mType == 17) {
            voiceClipAudioOutput = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getInt(
                            AppResources.twentyThirdIntValue,
                            "setting_voice_message_action_mode"
                    )
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " voiceClipAudioOutput = " + voiceClipAudioOutput)
        }
        val isBluetoothScoOn = audioHelper.isBluetoothScoOn
        val isHeadsetConnected = audioHelper.isHeadsetConnected
        val existConnectedBluetoothDevice = audioHelper.existConnectedBluetoothDevice()
        Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"),
                "ATTACHMENT",
                "isBluetoothScoOn = $isBluetoothScoOn  --  isHeadsetConnected = $isHeadsetConnected"
                        + " existConnectedBluetoothDevice = $existConnectedBluetoothDevice")
        val audioManager = SdkEnvironment.sdkState.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (isBluetoothScoOn) {
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", "play audio with bluetooth accessory")
        } else if (isHeadsetConnected || existConnectedBluetoothDevice) {
            // Speakerphone OFF
            audioManager.isSpeakerphoneOn = false
        } else if (voiceClipAudioOutput == 0) {
            // play in speaker
            Logger.d(Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " play voice message in speaker =>  STREAM_MUSIC & MODE_NORMAL")
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = true
        } else {
            //play in ear-piece
            Logger.d(
                    Pair.create(CLASS_NAME, "setAudioPlayerStreamType"), "ATTACHMENT", " play voice message in earpiece => STREAM_VOICE_CALL & MODE_IN_COMMUNICATION & speaker OFF")
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = false
        }
    }

    override fun notifyOutPutChange() {
        if (mAudioSessionCallback != null) {
            mAudioSessionCallback!!.onOutputChanged()
        }
        // Pausing, rerouting and resuming applies the new output to the running playback. The
        // playing flags and progress thread are left untouched.
        if (mStackPlayer != null && mIsPlaying) {
            mStackPlayer!!.pause()
            setAudioPlayerStreamType()
            mStackPlayer!!.resume()
        }
    }

    /**
     * Plays an asset file once on the stack player with the given gain
     *
     * @param voipRingtonePath is the path of the file
     * @param gain is the gain applied to the played file
     */
    override fun startBeepAudioPlayerWithGain(voipRingtonePath: String, gain: Int) {
        Logger.d(Pair.create(CLASS_NAME, "startBeepAudioPlayerWithGain"),
                "ATTACHMENT",
                "voipRingtonePath = $voipRingtonePath & gain = $gain &  mStackPlayer = $mStackPlayer")
        // Does nothing while any player exists, including one started for an attachment or burst.
        if (mStackPlayer == null) {
            mStackPlayer = Player()
            // Cleared so the beep's own end event triggers the scheduled stop.
            mStopRequested = false
            setAudioPlayerStreamType()
            mStackPlayer!!.setEventListener { event -> handleBeepEvent(event) }
            // Queued as an asset that plays once with the given gain, using the same usage value 1
            // as burst playback.
            mStackPlayer!!.enqueue(PlaylistEntry().setFilename(voipRingtonePath).setAsset(true)
                    .setGain(gain).setOnRepeat(false).setUsage(1))
        }
    }

    companion object {
        private val CLASS_NAME = "STWStackVoipPlayer"
        private val OPUS_EXTENSION = "opus"
    }

}
