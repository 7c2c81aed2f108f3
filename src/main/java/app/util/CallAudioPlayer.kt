/*
 * Plays call-related audio cues. Ringtones and beeps go through one shared MediaPlayer,
 * walkie-talkie floor-control sounds are handed to the call object, and a repeating vibration
 * pattern runs alongside. startMediaPlayerRingtone holds the lock, releases any previous player,
 * and picks an audio stream from the resource id, settings and call state, sometimes also an audio
 * mode, vibration and a user-chosen sound URI. It then builds a new MediaPlayer and hands it to
 * preparePlayer, retrying once with a bundled raw resource on any exception.
 * stopMediaPlayerRingtone tears the same player down under the same lock, so the two never
 * interleave on mediaPlayer. The companion's static helpers read preferences and call state but
 * never touch the shared player.
 */
package app.util

import android.content.Context
import android.database.Cursor
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import android.util.Pair

import app.config7.AppConfig
import logging.LogHelper
import app.notify2.CallsMainManager
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.template.security.SecureFileUtil

import java.io.IOException

/**
 * Callers normally reach an instance through getInstance so they share one mediaPlayer; each
 * playback method of the instance works on that field under lock.
 */
class CallAudioPlayer {
    /**
     * The player this object currently owns; null when nothing was started or after
     * stopMediaPlayerRingtone. Only startMediaPlayerRingtone and stopMediaPlayerRingtone reassign
     * or release it, always inside synchronized(lock), and preparePlayer requires it to be
     * non-null.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Monitor that serialises starting and stopping, so a stop cannot release a player that a
     * concurrent start is still configuring.
     */
    val lock = Any()
    /**
     * Fetched once from the application context when the instance is built; used for device
     * listing, speakerphone state, ringer mode and audio mode.
     */
    val audioManager: AudioManager = MainApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    companion object {
        /**
         * Exposed as a plain static field for Java callers; it is a writable var, so any
         * assignment replaces the object that getInstance returns afterwards.
         */
        @JvmField
        var instance: CallAudioPlayer? = null

        @JvmStatic
        fun getInstance(): CallAudioPlayer {
            // Creation is guarded by the class monitor so concurrent first calls create only one
            // instance.
            synchronized(CallAudioPlayer::class.java) {
                if (instance == null) {
                    instance = CallAudioPlayer()
                }
            }
            return instance!!
        }

        @JvmStatic
        fun getRealPathFromUri(contentUri: String?): String? {
            LogHelper.logValue(
                "contentUri = ",
                contentUri,
                STWLoggerHelper.LOGGER,
                Pair.create("AudioUtil", "getRealPathFromURI"),
                "VOIP|VOIP_AUDIO"
            )
            if (StringUtils.isEmpty(contentUri)) return null

            // Already a file path
            if (contentUri != null && contentUri.startsWith("file://")) return contentUri

            // Declared outside the try so the finally block can close it on every path.
            var cursor: Cursor? = null
            return try {
                val projection = arrayOf("_data")
                cursor = MainApplication.context.contentResolver.query(
                    Uri.parse(contentUri),
                    projection,
                    null,
                    null,
                    null
                )
                if (cursor != null) {
                    val column_index: Int = cursor.getColumnIndexOrThrow("_data")
                    // The result of moveToFirst is not checked; with zero rows the following
                    // getString throws and the catch returns the original string.
                    cursor.moveToFirst()
                    cursor.getString(column_index)
                } else {
                    contentUri
                }
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioUtil", "getRealPathFromURI"),
                    "VOIP|VOIP_AUDIO",
                    "Uri not found to return a valid path" + e.message
                )
                contentUri
            } finally {
                cursor?.close()
            }
        }

        /**
         * Decides whether a walkie-talkie floor-control sound should play and, if so, asks the
         * call itself to play it. Checks run in order: global sound setting, null call,
         * per-direction option for the two burst assets, call type, then repeated floor state.
         * Only after all of them is the gain setting read and passed along.
         */
        @JvmStatic
        fun startFloorControlSound(
            call: STWVCall?,
            soundFile: String?,
            looping: Boolean,
            option: Pair<Boolean, Boolean>
        ) {
            val currentVoipCall = CallsMainManager.currentVoipCall
            // Runs before any of the checks, so the request ringtone is stopped even when no floor
            // sound ends up playing.
            CallsMainManager.stopRenvaVelRequestRingtoneSound()
            // The default for this setting is AppConfig.enableMediaPreview, so that flag decides
            // until the user changes it.
            if (!PreferenceHelper.getPreferences(MainApplication.context)
                    .getBoolean(
                        "setting_walkie_talkie_floor_control_sounds",
                        AppConfig.enableMediaPreview
                    )
            ) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startFloorControlSound"),
                    "VOIP|VOIP_AUDIO",
                    " should not play media burst sounds since disabled from app settings "
                )
                return
            }
            if (call == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioUtil", "startFloorControlSound"),
                    "VOIP|VOIP_AUDIO",
                    " call is null"
                )
                return
            }
            val lastActionTime = VoipCallUtil.lastActionTime
            var ringtoneAssetName = soundFile
            // Only the two standard burst assets are filtered by the direction option and swapped
            // for a variant; any other soundFile skips this block and goes straight to the
            // call-type checks.
            if ("media_burst_release_ok_voip.opus" == ringtoneAssetName || "media_burst_request_ok_voip.opus" == ringtoneAssetName) {
                var defaultWTPttFloorControlSoundOption = 3

                // option.first wins when both flags are true. The 'for me' preference defaults to
                // 0 and the 'for others' one to 3; when both flags are false the value stays 3.
                if (option.first) {
                    defaultWTPttFloorControlSoundOption =
                        PreferenceHelper.getPreferences(MainApplication.context).getInt("setting_walkie_talkie_floor_control_play_sound_for_me_when_option", 0)
                } else if (option.second) {
                    defaultWTPttFloorControlSoundOption =
                        PreferenceHelper.getPreferences(MainApplication.context).getInt("setting_walkie_talkie_floor_control_play_sound_for_others_when_option", 3)
                }
                LogHelper.logValue(
                    " pttFloorControlSoundOption = ",
                    defaultWTPttFloorControlSoundOption,
                    STWLoggerHelper.LOGGER,
                    Pair.create("AudioUtil", "startFloorControlSound"),
                    "VOIP|VOIP_AUDIO"
                )

                // With option.first true and the preference unset, the value is 0, so a release
                // asset is skipped while a request asset goes on to play. Value 1 is the reverse,
                // 3 skips both, and any other value plays both. Skipping also stops any floor
                // sound the call may still be playing.
                if ((defaultWTPttFloorControlSoundOption == 1
                            && "media_burst_request_ok_voip.opus" == ringtoneAssetName)
                    || (defaultWTPttFloorControlSoundOption == 0
                            && "media_burst_release_ok_voip.opus" == ringtoneAssetName)
                    || defaultWTPttFloorControlSoundOption == 3
                ) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startFloorControlSound"),
                        "VOIP|VOIP_AUDIO",
                        " no need to play sound"
                    )
                    call.stopFloorControlSound()
                    return
                } else {
                    // Picks the sound set; when the user has not chosen one, the default comes
                    // from integer resource 2131427354.
                    val ringtoneOption =
                        PreferenceHelper.getPreferences(MainApplication.context).getInt(
                            "setting_walkie_talkie_floor_control_sounds_name",
                            MainApplication.context.getResources()
                                .getInteger(2131427354)
                        )
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startFloorControlSound"),
                        "VOIP|VOIP_AUDIO",
                        " ringtoneOption = $ringtoneOption"
                    )
                    // Option 0 keeps the standard asset; every other value maps to the matching
                    // _low asset, keeping release as release and request as request.
                    ringtoneAssetName =
                        if (ringtoneOption == 0) {
                            if ("media_burst_release_ok_voip.opus" == ringtoneAssetName)
                                "media_burst_release_ok_voip.opus"
                            else "media_burst_request_ok_voip.opus"
                        } else {
                            if ("media_burst_release_ok_voip.opus" == ringtoneAssetName) "media_burst_release_ok_voip_low.opus"
                            else "media_burst_request_ok_voip_low.opus"
                        }
                }
            }
            // Only call types 12 and 4 go on to play; any other type returns, logging the same
            // 'already played' text.
            if (call.currentCallType == 12) {
                val groupCall = call as FloorControlChannel
                // The floor state value is 6 while the session is not running
                val currentFloorStateValue =
                    if (groupCall.isSessionRunning) FloorControlChannel.toFloorStateValue(groupCall.currentFloorState) else 6
                // Suppresses a repeat: when the floor state value equals the previous one and is 5
                // or 3, the sound is taken as already played. Example: previous 5 and current 5
                // returns, while previous 3 and current 5 plays.
                if (groupCall.previousFloorStateValue == currentFloorStateValue
                    && (currentFloorStateValue == 5 || currentFloorStateValue == 3)
                ) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startFloorControlSound"),
                        "VOIP|VOIP_AUDIO",
                        " sound already played"
                    )
                    return
                }
            } else if (call.currentCallType == 4) {
                val pttCall = call as STWPTTCall
                // Same repeat guard as the type 12 branch, but the PTT call supplies its current
                // value directly rather than depending on isSessionRunning.
                if (pttCall.previousFloorStateValue == pttCall.currentFloorStateValue
                    && (pttCall.currentFloorStateValue == 5 || pttCall.currentFloorStateValue == 3)
                ) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startFloorControlSound"),
                        "VOIP|VOIP_AUDIO",
                        " sound already played"
                    )
                    return
                }
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioUtil", "startFloorControlSound"),
                    "VOIP|VOIP_AUDIO",
                    " sound already played"
                )
                return
            }
            // The gain defaults to 0 and is passed through unchanged with the asset name and
            // looping flag.
            val gainValue =
                PreferenceHelper.getPreferences(MainApplication.context).getInt("settings_audio_gain_floor_beeps", 0)
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioUtil", "startFloorControlSound"),
                "VOIP|VOIP_AUDIO",
                "ringtoneAssetName =  $ringtoneAssetName gainValue = $gainValue"
            )
            // The call plays the asset itself; true is passed as the third argument in every case.
            call.startFloorControlSound(ringtoneAssetName, looping, true, gainValue)
        }

        /**
         * Start the vibrator
         */
        @JvmStatic
        fun startVibrator() {
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioUtil", "startVibrator"),
                "VOIP|VOIP_AUDIO",
                "---startVibrator"
            )
            val vibrator: Vibrator =
                MainApplication.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The pattern alternates off and on durations in milliseconds, starting with a 0 ms
            // wait: buzz 200, pause 500, buzz 300, pause 500. Repeat index 0 restarts from the
            // beginning, so it keeps going until stopVibrator cancels it. Each call fetches the
            // vibrator service afresh, so start and stop share no reference.
            vibrator.vibrate(longArrayOf(0, 200, 500, 300, 500), 0)
        }

        /**
         * Stop the floor control audio player
         *
         * @param call the call whose floor control sound is stopped
         */
        @JvmStatic
        fun stopFloorControlSound(call: STWVCall?) {
            // A null call is only logged; unlike startFloorControlSound there is no preference
            // check here, so stopping works even when floor sounds are disabled in settings.
            if (call == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioUtil", "stopFloorControlSound"),
                    "VOIP|VOIP_AUDIO",
                    " call is null"
                )
                return
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioUtil", "stopFloorControlSound"),
                "VOIP|VOIP_AUDIO",
                "stopFloorControlSound =  "
            )
            call.stopFloorControlSound()
        }

        /**
         * Stop the vibrator
         */
        @JvmStatic
        fun stopVibrator() {
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioUtil", "stopVibrator"),
                "VOIP|VOIP_AUDIO",
                "---stopVibrator"
            )
            val vibrator: Vibrator =
                MainApplication.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Cancelling also ends the repeating pattern that startVibrator leaves running.
            vibrator.cancel()
        }
    }

    /**
     * Get the first built-in speaker or wired headset output device
     *
     * @return AudioDeviceInfo Speaker device
     */
    fun getPreferredSpeakerDevice(): AudioDeviceInfo? {
        val audioDevices = audioManager.getDevices(
            AudioManager.GET_DEVICES_OUTPUTS
        )
        // Returns the first match in the order AudioManager lists outputs, so when both a built-in
        // speaker and a wired headset exist, whichever is listed first wins; null if neither type
        // is present.
        for (deviceInfo: AudioDeviceInfo in audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
            ) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "getPreferredSpeakerDevice"),
                    "VOIP",
                    "speaker device found with type = " + deviceInfo.getType()
                )
                return deviceInfo
            }
        }
        return null
    }

    /**
     * Prepare the MediaPlayer
     *
     * @param looping        the player should loop of not
     * @param numberOfRepeat number of times the sound is played when not looping
     * @param streamType     as described by {AudioManager}
     * @param preferredSpeakerDevice device to route the sound to when a Bluetooth output is connected
     */
    @Throws(IOException::class)
    fun preparePlayer(
        looping: Boolean,
        numberOfRepeat: Int,
        streamType: Int,
        preferredSpeakerDevice: AudioDeviceInfo?
    ) {
        // Precondition: the caller must already have assigned mediaPlayer, otherwise checkNotNull
        // throws IllegalStateException. The local copy avoids re-reading the mutable field during
        // setup.
        val mediaPlayer = checkNotNull(mediaPlayer)
        // The stream type is set before prepare(). API 26 and later express it through
        // AudioAttributes built from the legacy stream type; older APIs use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(streamType)
                    .build()
            )
        } else {
            @Suppress("DEPRECATION")
            mediaPlayer.setAudioStreamType(streamType)
        }

        // The preferred device is applied only on API 28 and later, only when a device was found,
        // and only while a Bluetooth audio output is connected. In every other case routing is
        // left to the system.
        if (preferredSpeakerDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && STWCallManager.getInstance()
                .isBluetoothWithAudioOutputConnected()
        ) {
            mediaPlayer.setPreferredDevice(preferredSpeakerDevice)
        }

        // Set on prepared listener
        mediaPlayer.setOnPreparedListener(
            MediaPlayer.OnPreparedListener
            { currentMediaPlayer -> currentMediaPlayer.start() })
        // Set before preparing; with looping true the completion listener below is never
        // installed, so numberOfRepeat has no effect.
        mediaPlayer.isLooping = looping
        mediaPlayer.prepare() // might take long! (for buffering, etc)
        // Set looping listener
        if (!looping && numberOfRepeat > 0) {
            // The listener captures this counter. Example: numberOfRepeat 3 plays once; completion
            // then drops it to 2 and restarts, to 1 and restarts, then to 0 and stops, for three
            // plays in total. A value of 0 or less installs no listener, leaving a single play.
            var remainingPlays = numberOfRepeat
            mediaPlayer.setOnCompletionListener(
                MediaPlayer.OnCompletionListener { completedPlayer ->
                    remainingPlays--
                    if (remainingPlays > 0) {
                        completedPlayer.start()
                    }
                }
            )
        }
    }

    /**
     * Plays the ringtone, or stops the current one when the application is not active
     * and the sound is not one of those always allowed
     *
     * @param soundToPlayResId The sound file's resource id to play
     * @param ringtoneType     The kind of ringtone
     * @param numberOfPlays    The number of times the sound file is repeated
     * @param looping          the player should loop of not
     */
    fun playRingtone(
        soundToPlayResId: Int,
        ringtoneType: Int,
        numberOfPlays: Int,
        looping: Boolean
    ) {
        // When the app is not active, only resource id -1 and the two listed ids may still sound;
        // any other request stops the current player and vibration instead. When the app is
        // active, every id goes through with routeToEarpiece false.
        if (!SmartMsSDK.getInstance().isApplicationActive
            && soundToPlayResId != -1
            && soundToPlayResId != 2131951627
            && soundToPlayResId != 2131951637
        ) {
            stopMediaPlayerRingtone()
            return
        }
        startMediaPlayerRingtone(
            soundToPlayResId,
            ringtoneType,
            numberOfPlays,
            looping,
            false
        )
    }

    /**
     * Handle ringtone audio
     *
     * @param soundToPlayResId  The sound file's resource id to play
     * @param numberOfPlays The number of times the sound file is repeated
     */
    fun startMediaPlayerRingtone(
        soundToPlayResId: Int,
        ringtoneType: Int,
        numberOfPlays: Int,
        looping: Boolean,
        routeToEarpiece: Boolean
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
            "VOIP|VOIP_AUDIO",
            "---startMediaPlayerRingtone"
        )
        // Every sound except resource 2131951635 first stops the request ringtone kept by
        // CallsMainManager.
        if (soundToPlayResId != 2131951635) {
            val call = CallsMainManager.currentVoipCall
            CallsMainManager.stopRenvaVelRequestRingtoneSound()
        }
        // Everything from here runs under lock. The previous player is stopped and released and
        // the vibrator cancelled before the new sound is chosen, so any early return below leaves
        // no player behind.
        synchronized(lock) {
            mediaPlayer?.let { mediaPlayer ->
                if (mediaPlayer.isPlaying) mediaPlayer.stop()
                mediaPlayer.release()
                this@CallAudioPlayer.mediaPlayer = null
            }
            stopVibrator()
            // Both stay empty in every branch except the final else; an empty soundUri later means
            // the bundled raw resource is played.
            var soundUri: String? = ""
            var sourcePath: String? = ""
            var streamType: Int
            var preferredSpeakerDevice: AudioDeviceInfo? = null

            // Resource 2131951617 plays on the music stream and is the only sound that looks up a
            // preferred speaker device, which preparePlayer applies only while Bluetooth is
            // connected.
            if (soundToPlayResId == 2131951617) {
                preferredSpeakerDevice = getPreferredSpeakerDevice()
                streamType = AudioManager.STREAM_MUSIC
            } else if (soundToPlayResId == 2131951637) {
                streamType = AudioManager.STREAM_VOICE_CALL
                val ongoingSession = STWCallApi.getOngoingActiveSession()
                // Speaker state comes from the ongoing session when there is one, otherwise from
                // AudioManager.
                val isSpeakerOn =
                    if (ongoingSession != null) ongoingSession.speakerState
                    else audioManager.isSpeakerphoneOn
                // Sound is treated as going to the earpiece only when the speaker is off, no wired
                // headset is plugged in and no Bluetooth output is connected. In any other case
                // the vibrator starts alongside the sound.
                val isEarpieceAudioOutput = !(isSpeakerOn
                        || STWCallManager.getInstance().isHeadsetPlugged()
                        || STWCallManager.getInstance().isBluetoothWithAudioOutputConnected())
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "is audio for second_call_beep and isEarpieceAudioOutput = $isEarpieceAudioOutput"
                )
                if (!isEarpieceAudioOutput) startVibrator()
            } else if (soundToPlayResId == 2131951623
                || soundToPlayResId == 2131951625
                || soundToPlayResId == 2131951626
                || soundToPlayResId == 2131951631
                || soundToPlayResId == 2131951630
                || soundToPlayResId == 2131951624
            ) {
                streamType = AudioManager.STREAM_VOICE_CALL
            } else if (soundToPlayResId == 2131951635 || soundToPlayResId == 2131951619) {
                // For these two ids, routeToEarpiece true selects STREAM_MUSIC and false selects
                // STREAM_VOICE_CALL; playRingtone always passes false.
                streamType = if (routeToEarpiece) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL
            } else if (soundToPlayResId == 2131951627 || soundToPlayResId == 2131951618) {
                streamType = AudioManager.STREAM_VOICE_CALL
                // No call is connected and active
                var noActiveCall = true
                // A call counts as active when it is not on hold, its type is not 3 and its status
                // is 3; one such call ends the search.
                for (call in STWCallManager.getInstance().allCalls) {
                    if (!call.isSessionOnHold && call.currentCallType != 3 && call.callStatus == 3) {
                        noActiveCall = false
                        break
                    }
                }
                // These three readings are only logged in this branch; the mode decision below
                // uses the call checks instead.
                val existConnectedBluetoothDevice: Boolean =
                    STWCallManager.getInstance().isBluetoothWithAudioOutputConnected()
                val existPluggedHeadset: Boolean = STWCallManager.getInstance().isHeadsetPlugged()
                val isRingerModeEnabled =
                    audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "existConnectedBluetoothDevice = " + existConnectedBluetoothDevice + "  existPluggedHeadset = " + existPluggedHeadset + " isRingerModeEnabled = " + isRingerModeEnabled
                )
                // Ringtone mode and STREAM_RING are used only when there is no active call and no
                // cellular call; otherwise the sound stays on STREAM_VOICE_CALL and the audio mode
                // is left alone. Outside normal ringer mode the vibrator also starts, and the
                // sound still plays.
                if (noActiveCall && !STWCallManager.getInstance().existOngoingCellularCall()) {
                    audioManager.mode = AudioManager.MODE_RINGTONE
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                        "VOIP|VOIP_AUDIO",
                        "startMediaPlayerRingtone : Audio Manager -> set Mode MODE_RINGTONE = " + audioManager.mode
                    )
                    if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                        startVibrator()
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "startMediaPlayerRingtone : Audio Manager -> start Vibrator because current RingerMode =  " + audioManager.ringerMode
                        )
                    }
                    streamType = AudioManager.STREAM_RING
                }
            } else if (soundToPlayResId == 2131951616) {
                // Counts calls that are not video streaming sessions. Example: 2 calls of which 2
                // are streaming gives 0, so the music stream is used; 3 calls with 1 streaming
                // gives 2, so the voice call stream is used.
                streamType =
                    if (STWCallApi
                            .getAllCalls().size - STWCallApi.allVideoStreamingSessions().size > 0
                    ) {
                        AudioManager.STREAM_VOICE_CALL
                    } else {
                        AudioManager.STREAM_MUSIC
                    }
            } else {
                // Default branch for every other id, and the only one that can use the user's
                // chosen ringtone. With no call at all it returns without playing; with more than
                // one call it also returns unless ringtoneType is 3.
                val stackSize = STWCallManager.getInstance().allCalls.size
                if (stackSize == 0) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                        "VOIP|VOIP_AUDIO",
                        "No active session in stack -> Do not set Mode MODE_RINGTONE !"
                    )
                    return
                }
                if (stackSize > 1 && ringtoneType != 3) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                        "VOIP|VOIP_AUDIO",
                        "startMediaPlayerRingtone : there is more than 1 active sessions -> Do not set Mode MODE_RINGTONE !"
                    )
                    return
                }

                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "startMediaPlayerRingtone : Audio Manager -> set Mode MODE_RINGTONE = " + audioManager.mode
                )
                val existConnectedBluetoothDevice: Boolean =
                    STWCallManager.getInstance().isBluetoothWithAudioOutputConnected()
                val existPluggedHeadset: Boolean = STWCallManager.getInstance().isHeadsetPlugged()
                val isRingerModeEnabled =
                    audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "existConnectedBluetoothDevice = " + existConnectedBluetoothDevice + "  existPluggedHeadset = " + existPluggedHeadset + " isRingerModeEnabled = " + isRingerModeEnabled
                )
                // Reads as (no Bluetooth and no headset) or normal ringer. Bluetooth connected
                // with the ringer normal gives ringtone mode on STREAM_RING, while Bluetooth with
                // the ringer silent or on vibrate gives STREAM_VOICE_CALL with the speakerphone
                // turned off. With nothing connected, ringtone mode is always chosen.
                if (!existConnectedBluetoothDevice
                    && !existPluggedHeadset || isRingerModeEnabled
                ) {
                    audioManager.mode = AudioManager.MODE_RINGTONE
                    streamType = AudioManager.STREAM_RING
                } else {
                    audioManager.isSpeakerphoneOn = false
                    streamType = AudioManager.STREAM_VOICE_CALL
                }
                // Stays empty unless the ringtoneType branch below fills it; compared later
                // against a string resource.
                var soundUriId: String? = ""
                val vibrationEnable: Boolean
                // Types 1 and 3 read the call notification settings and type 2 the push-to-talk
                // ones; any other type plays the bundled sound with vibration on. When the enable
                // switch for the chosen type is off, the method returns before anything plays.
                // Defaults for every switch come from AppConfig flags.
                if (ringtoneType == 1 || ringtoneType == 3) {
                    if (!PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean("setting_call_notification_enable", AppConfig.enableFileSharing)
                    ) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "Call ringtone is disabled from settings"
                        )
                        return
                    }
                    vibrationEnable =
                        PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean(
                                "setting_call_notification_vibration",
                                AppConfig.enableContactSync
                            )
                    val callDefaultSystemSoundsEnable: Boolean =
                        PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean(
                                "setting_call_notification_use_default_system_sounds",
                                AppConfig.showMissedCalls
                            )
                    // The stored URI and its index are used only when the 'use default system
                    // sounds' switch is on; otherwise both stay empty and the bundled resource
                    // plays. The URI defaults to the system default ringtone URI.
                    soundUriId =
                        if (callDefaultSystemSoundsEnable) PreferenceHelper.getPreferences(
                            MainApplication.context
                        )
                            .getString(
                                "setting_call_notification_sound_uri_index",
                                ""
                            ) else ""
                    soundUri =
                        if (callDefaultSystemSoundsEnable) PreferenceHelper.getPreferences(
                            MainApplication.context
                        )
                            .getString(
                                "setting_call_notification_sound_uri",
                                Settings.System.DEFAULT_RINGTONE_URI.toString()
                            ) else ""
                } else if (ringtoneType == 2) {
                    if (!PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean(
                                "setting_push_talk_notification_enable",
                                AppConfig.enableFileSharing
                            )
                    ) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "Push to talk ringtone is disabled from settings"
                        )
                        return
                    }
                    vibrationEnable =
                        PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean(
                                "setting_push_talk_notification_vibration",
                                AppConfig.enableAutoSave
                            )
                    val pttDefaultSystemSoundsEnable =
                        PreferenceHelper.getPreferences(MainApplication.context)
                            .getBoolean(
                                "setting_push_talk_notification_use_default_system_sounds",
                                AppConfig.enableVideoCalls
                            )
                    soundUriId =
                        if (pttDefaultSystemSoundsEnable) PreferenceHelper.getPreferences(
                            MainApplication.context
                        )
                            .getString(
                                "setting_push_talk_notification_sound_uri_index",
                                ""
                            ) else ""
                    soundUri =
                        if (pttDefaultSystemSoundsEnable) PreferenceHelper.getPreferences(
                            MainApplication.context
                        )
                            .getString(
                                "setting_push_talk_notification_sound_uri",
                                Settings.System.DEFAULT_RINGTONE_URI.toString()
                            ) else ""
                } else {
                    soundUri = ""
                    vibrationEnable = true
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "vibration enable = $vibrationEnable"
                )
                // The vibrator starts here, before the mute and path checks, so it keeps running
                // even if one of them returns without sound.
                if (vibrationEnable) startVibrator()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "sound uri = $soundUri SoundUriId $soundUriId"
                )
                if (!StringUtils.isEmpty(soundUri)) {
                    // A stored index equal to string resource 2132019040 ends the method with no
                    // player set up.
                    if (soundUriId != null && soundUriId == MainApplication.context.resources
                            .getString(2132019040)
                    ) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "mute index ignore "
                        )
                        return
                    }
                    // The generic default-ringtone URI is resolved to the actual ringtone URI
                    // before the path lookup; if the system reports none, sourcePath stays empty.
                    if (soundUri == Settings.System.DEFAULT_RINGTONE_URI.toString()) {
                        val actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                            MainApplication.context,
                            RingtoneManager.TYPE_RINGTONE
                        )
                        if (actualDefaultRingtoneUri != null) {
                            sourcePath = getRealPathFromUri(actualDefaultRingtoneUri.toString())
                        }
                    } else {
                        sourcePath = getRealPathFromUri(soundUri)
                    }
                    // A path that validateFilePath rejects ends the method without sound; an
                    // IOException from the check is only logged, and playback goes on with that
                    // path.
                    if (!StringUtils.isEmpty(sourcePath)) {
                        try {
                            if (!SecureFileUtil.validateFilePath(
                                    MainApplication.context,
                                    sourcePath,
                                    false
                                )
                            ) {
                                STWLoggerHelper.LOGGER.w(
                                    Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                                    "VOIP|VOIP_AUDIO",
                                    "path not valid, symbolic link"
                                )
                                return
                            }
                        } catch (e: IOException) {
                            STWLoggerHelper.LOGGER.w(
                                Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                                "VOIP|VOIP_AUDIO",
                                "IOException occurred" + e.message
                            )
                        }
                    }
                }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                "VOIP|VOIP_AUDIO",
                "start Media Player Ringtone with streamType = $streamType and soundToPlayResId = $soundToPlayResId"
            )
            // The raw resource played when soundToPlayResId is -1.
            var soundResId = 2131951636
            try {
                mediaPlayer = MediaPlayer()
                // An empty soundUri selects the bundled raw resource; otherwise the player takes
                // sourcePath, not soundUri, as its data source.
                if (StringUtils.isEmpty(soundUri)) {
                    if (soundToPlayResId == -1) {
                        soundResId = 2131951636
                    } else {
                        soundResId = soundToPlayResId
                    }
                    val afd = MainApplication.context.resources.openRawResourceFd(soundResId)
                    if (afd == null) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "startMediaPlayerRingtone : AssetFileDescriptor is null -> can not open file descriptor for this sound !"
                        )
                        return
                    }
                    mediaPlayer!!.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                    )
                    // Once setDataSource returns, the player no longer needs this descriptor, so
                    // closing it here does not stop playback.
                    afd.close()
                } else mediaPlayer!!.setDataSource(
                    MainApplication.context,
                    Uri.parse(sourcePath)
                )
                // preparePlayer calls prepare() in place, so a source that cannot be read or
                // decoded throws here and takes the catch path.
                preparePlayer(looping, numberOfPlays, streamType, preferredSpeakerDevice)
            } catch (e: Exception) {
                // Retry path: it ignores any user sound and plays the raw resource for
                // soundToPlayResId, or 2131951636 for -1; a second failure is only logged.
                try {
                    // The player created in the first attempt is released before it is replaced.
                    mediaPlayer?.release()
                    mediaPlayer = MediaPlayer()
                    val audioResId = if (soundToPlayResId == -1) 2131951636 else soundToPlayResId
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                        "VOIP|VOIP_AUDIO",
                        "audioResId = $audioResId"
                    )
                    val afd = MainApplication.context.resources.openRawResourceFd(audioResId)
                    if (afd == null) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                            "VOIP|VOIP_AUDIO",
                            "startMediaPlayerRingtone : AssetFileDescriptor is null -> can not open file descriptor for this sound !"
                        )
                        return
                    }
                    mediaPlayer!!.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                    )
                    afd.close()
                    preparePlayer(looping, numberOfPlays, streamType, preferredSpeakerDevice)
                } catch (ep: Exception) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                        "VOIP|VOIP_AUDIO",
                        "startMediaPlayerRingtone -> Exception 2 :  " + ep.message
                    )
                }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioUtil", "startMediaPlayerRingtone"),
                "VOIP|VOIP_AUDIO",
                "startMediaPlayerRingtone : return instance of mediaplayer = $mediaPlayer"
            )
        }
    }

    /**
     * Will stop current ringtone
     */
    fun stopMediaPlayerRingtone() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("AudioUtil", "stopMediaPlayerRingtone"),
            "VOIP|VOIP_AUDIO",
            "---stopMediaPlayerRingtone"
        )
        // Shares lock with startMediaPlayerRingtone, so a stop waits until any start in progress
        // has finished choosing and preparing its player.
        synchronized(lock) {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer = null
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AudioUtil", "stopMediaPlayerRingtone"),
                    "VOIP|VOIP_AUDIO",
                    "stopMediaPlayerRingtone : mediaPlayer is null"
                )
            }
            stopVibrator()
            // Runs even when there was no player, together with the vibrator stop, so every stop
            // call also asks AlertHelper to stop the ScreenLock alert.
            AlertHelper
                .getInstance(MainApplication.context)
                .stopAlert(AlertType.ScreenLock)
        }
    }
}
