/*
 * Keeps an active media session so headset media-button key events reach this service, and turns
 * them into push-to-talk or click actions on HeadsetManager. onCreate builds the session,
 * publishes its token and sets a stopped playback state. onStartCommand passes the key event of a
 * media-button intent to the session controller, which calls the session callback. The callback
 * takes one of two paths, chosen by HeadsetManager's isActive: a toggle path that flips the shared
 * companion flag on each accepted press, or a debounce path that fires the click callback at most
 * once per second. Both paths share lastEventDownTime.
 */
package com.dormeren.smartms.lib.hardware.api.headset

import headset.HeadsetManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaSession
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.view.KeyEvent
import androidx.media.MediaBrowserServiceCompat
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.util.ArrayList

/**
 * Used as the session tag, the log tag and the browser root id.
 */
private const val CLASS_NAME = "BackgroundAudioService"
/**
 * Toggle path: a release within this many milliseconds of the last accepted press is dropped.
 */
private const val SAVOX_DELTA_TIME = 100L
/**
 * Debounce path: the minimum gap in milliseconds between two handled clicks.
 */
private const val DELTA_TIME = 1000L
/**
 * A down time of zero counts as missing; it is replaced by the event time, then by the clock.
 */
private const val DEFAULT_EVENT_DOWN_TIME = 0L

/**
 * Service that inherits from [MediaBrowserServiceCompat] and responsible for :
 * - Intercept the media buttons from audio sessions
 * using [MediaSessionCompat]
 */
class BackgroundAudioService : MediaBrowserServiceCompat() {
    //region PRIVATE VARIABLES
    private lateinit var mMediaSessionCompat: MediaSessionCompat
    /**
     * Last accepted time, in milliseconds of elapsed realtime, or -1 before any event; both
     * callback paths read and write it.
     */
    private var lastEventDownTime: Long = -1

    //endregion
    /**
     * Instantiate an new [MediaSessionCompat] object and configure it
     */
    private fun initMediaSession() {
        // Create a MediaSessionCompat
        mMediaSessionCompat = MediaSessionCompat(this, CLASS_NAME, ComponentName(this, HeadsetMediaButtonReceiver::class.java), null)

        // Enable callbacks from MediaButtons and TransportControls
        mMediaSessionCompat.setCallback(mMediaSessionCallback, Handler())

        // Route the media button events to the broadcast receiver
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, HeadsetMediaButtonReceiver::class.java)
        // The explicit class makes the broadcast target the receiver; AudioServiceUtil gives
        // FLAG_IMMUTABLE on API 31 and above, and 0 below.
        val mediaButtonPendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            mediaButtonIntent,
            AudioServiceUtil.getMutableFlag()
        )
        mMediaSessionCompat.setMediaButtonReceiver(mediaButtonPendingIntent)

        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mMediaSessionCompat.sessionToken)

        // Enable the session
        mMediaSessionCompat.isActive = true

        // Set an initial PlaybackState
        setMediaPlaybackState()
    }

    /**
     * Set the [MediaSession] state
     */
    private fun setMediaPlaybackState() {
        // Timestamp for the state's position update, taken when the state is built.
        val eventTime = SystemClock.elapsedRealtime()
        // state STOPPED, unknown position, speed 1, action SKIP_TO_NEXT, unknown active item
        val state = PlaybackStateCompat.Builder()
            .setActions(32L)
            .setState(1, -1L, 1f, eventTime)
            .build()
        mMediaSessionCompat.setPlaybackState(state)
    }

    /**
     * The callback property is set during construction, so it is already non-null when
     * initMediaSession hands it to the session here.
     */
    override fun onCreate() {
        super.onCreate()
        initMediaSession()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release() also drops the pending callback messages (API 27) and clears the callback first,
        // so no event reaches this service after destruction.
        mMediaSessionCompat.release()
    }

    /**
     * Only ACTION_MEDIA_BUTTON intents that carry a key event extra are dispatched; every other
     * intent goes straight to super.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val sessionCompat = mMediaSessionCompat
        if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action) {
            if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                val controller = sessionCompat.controller
                // If the extra key exists but holds no KeyEvent, this throws out of
                // onStartCommand.
                if (event == null) {
                    throw IllegalArgumentException("KeyEvent may not be null")
                }
                // The session delivers the event to mMediaSessionCallback.onMediaButtonEvent on
                // the Handler given in initMediaSession.
                controller.dispatchMediaButtonEvent(event)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * To allow other apps interact with this application, we must return a [MediaBrowserServiceCompat.BrowserRoot]
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        // Only this app's own package gets a root; any other client gets null and cannot connect.
        if (TextUtils.equals(clientPackageName, packageName)) {
            return BrowserRoot(CLASS_NAME, null)
        }
        return null
    }

    /**
     * The application doesn't provide media children
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Always answers with an empty list.
        result.sendResult(mutableListOf())
    }

    /**
     * [MediaSessionCompat.Callback] to define the media session actions to interact with the service
     */
    private var mMediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            // A null intent or null extras only logs an error and falls through to super.
            mediaButtonEvent?.extras?.run {
                // Despite its name this is HeadsetManager's isActive flag, and it selects the
                // toggle path.
                val keyEvent = HeadsetManager.getInstance().isActive
                // The cast throws if the extras hold no KeyEvent under EXTRA_KEY_EVENT.
                val event = get(Intent.EXTRA_KEY_EVENT) as KeyEvent
                val keyAction = event.action
                var eventDownTime = event.downTime
                // Snapshot used only in the log line; the branches below read the live flag.
                val isButtonPressed = isButtonPreviouslyPressed
                Logger.debug(
                    CLASS_NAME,
                    "onMediaButtonEvent : keyCode = ${event.keyCode} - keyAction =" +
                            "$keyAction - eventDownTime = $eventDownTime --- isButtonPreviouslyPressed = $isButtonPressed "
                )
                if (keyEvent) {
                    var keyActionSavox = keyAction

                    // Uses the same millisecond clock as lastEventDownTime.
                    val eventTime = SystemClock.elapsedRealtimeNanos() / 1000000
                    // Example: a press is accepted at 5000 ms. A release at 5080 gives 80 ≤ 100,
                    // so it is dropped and false is returned. A release at 5300 gives 300 and is
                    // handled as a press.
                    if (1 == keyActionSavox) { // RELEASE
                        if (eventTime - lastEventDownTime <= SAVOX_DELTA_TIME) {
                            Logger.debug(CLASS_NAME,
                                "onMediaButtonEvent : ignore the received Up event")
                            return false
                        } else {
                            Logger.debug(CLASS_NAME,
                                "onMediaButtonEvent : change the received Up event to behave like a DOWN event")
                            keyActionSavox = 0
                        }
                    }
                    // Each press stores its time and flips the shared flag: the first press calls
                    // onHeadsetPttButtonPressed, the next calls onHeadsetPttButtonReleased, and so
                    // on.
                    if (keyActionSavox == 0) { // PRESS
                        lastEventDownTime = SystemClock.elapsedRealtimeNanos() / 1000000
                        // handle media button clicked
                        if (!isButtonPreviouslyPressed) {
                            HeadsetManager.getInstance().onHeadsetPttButtonPressed()
                            isButtonPreviouslyPressed = true
                        } else {
                            HeadsetManager.getInstance().onHeadsetPttButtonReleased()
                            isButtonPreviouslyPressed = false
                        }
                    }
                } else {

                    // If both down time and event time are zero, the current clock is used
                    // instead.
                    if (eventDownTime == DEFAULT_EVENT_DOWN_TIME) {
                        eventDownTime = event.eventTime
                    }
                    if (eventDownTime == DEFAULT_EVENT_DOWN_TIME) {
                        eventDownTime = SystemClock.elapsedRealtimeNanos() / 1000000
                    }
                    Logger.debug(CLASS_NAME,
                        "onMediaButtonEvent : event.getDownTime : ${event.downTime} - event.getEventTime = ${event.eventTime} - SystemClock.elapsedRealtimeNanos = ${SystemClock.elapsedRealtimeNanos() / 1000000}")
                    // Ignored events leave lastEventDownTime unchanged, so the gap is measured
                    // from the last handled click. Example: last 10000, new 10600 gives 600 and is
                    // ignored; new 11000 is handled and stored.
                    if (eventDownTime - lastEventDownTime >= DELTA_TIME) {
                        Logger.debug(CLASS_NAME,
                            "onMediaButtonEvent :   eventDown times is >= 1000ms : handle media button clicked...")
                        lastEventDownTime = eventDownTime
                        // handle media button clicked
                        HeadsetManager.getInstance().run {
                            // A null callback, or one that returns false, aborts with a log; only
                            // true triggers the click.
                            if (headsetActionCallback?.shouldHandleActions() != true) {
                                Logger.info("HeadsetManager",
                                    "onHeadsetMediaButtonClicked : abort handle action")
                            } else {
                                headsetActionCallback?.onHeadsetMediaButtonClicked()
                            }
                        }
                    }
                }
            } ?: run { Logger.error(CLASS_NAME, "onMediaButtonEvent : empty intent") }

            // Every path except the dropped release returns super's result.
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        // Only logs.
        override fun onSkipToNext() {
            Logger.debug(CLASS_NAME, "onSkipToNext : onSkipToNext")
        }
    }

    companion object {
        /**
         * Lives in the companion, so it outlasts one service instance; it is true between a
         * toggle-path press and the next toggle.
         */
        var isButtonPreviouslyPressed = false
    }
}
