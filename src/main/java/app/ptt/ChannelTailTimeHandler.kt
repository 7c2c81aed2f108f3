/*
 * Reacts to one event. A floor-idle event on a push-to-talk channel call that allows transmission
 * starts a tail-time countdown; any other floor event clears the current tail time. Starting a
 * countdown computes an absolute end time, saves it with the session identifier in preferences,
 * cancels the previous countdown job and launches a TailTimeDelayJob in the application scope.
 * Handlers and delay jobs share state only through ChannelTailTimeManager's job field, state flow
 * and preference key.
 */
package app.ptt

import android.util.Pair
import logging.LogHelper
import app.util.isUserTalking
import preferences.PreferenceHelper
import text.StringFormatter
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

internal class ChannelTailTimeHandler(private val event: STWEvent) {

    suspend fun run() {
        // Events that are not a FloorEvent are ignored. The nested checks below also drop idle
        // events for calls that are not PTT calls, are not channels, or have group transmission
        // denied.
        if (event is FloorEvent) {
            when (event.type) {
                "voip.ptt.floor.idle" -> {
                    val sessionCall = STWCallApi.getCallWithId(event.sessionId)
                    if (sessionCall is STWPTTCall) {
                        if (sessionCall.isChannel) {
                            if (!sessionCall.isGroupDenyTransmission) {
                                val channelCalls = STWCallApi.allChannelCalls
                                //check if there is a session where the user talks
                                val existSessionImTalking = channelCalls.any {
                                    isUserTalking(it)
                                }
                                LogHelper.logValue(
                                    "existSessionImTalking = ",
                                    existSessionImTalking,
                                    STWLoggerHelper.LOGGER,
                                    Pair.create("ChannelTailTimeManager", "init"),
                                    "CHANNEL"
                                )
                                // If the user is talking in any channel call, the idle event
                                // changes nothing: the running countdown and the saved value are
                                // both kept.
                                if (!existSessionImTalking) {
                                    //if user not talks in another session
                                    val context = MainApplication.context
                                    // The tail time is read in seconds and converted to
                                    // milliseconds. For example, 5 seconds at a current time of
                                    // 1,000,000 ms gives an end time of 1,005,000 ms.
                                    val tailTimeDuration =
                                        STWCallApi.getChannelTailTimeValue(context)
                                    //Calculate TailTime end time
                                    val duration =
                                        System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(
                                            tailTimeDuration
                                        )
                                    // The saved string is the session identifier, an en dash (not
                                    // a hyphen), then the end timestamp, for example abc–1005000.
                                    // Anything that parses it must split on that same character.
                                    val sessionDuration =
                                        sessionCall.sessionIdentifier + "–" + duration.toString()
                                    //Save session id and end time
                                    PreferenceHelper.getInstance(MainApplication.context)
                                        .put(
                                            ChannelTailTimeManager.CURRENT_CHANNEL_TAIL_TIME,
                                            sessionDuration
                                        )
                                    val channelId = event.sessionId
                                    STWLoggerHelper.LOGGER.d(
                                        Pair.create("ChannelTailTimeManager", "handleTileTimeChanges"),
                                        "CHANNEL",
                                        LogHelper.withPrefix(duration, "tailTime: ")
                                    )
                                    // By this point the preference has already been written. An
                                    // empty session id returns here without touching the current
                                    // job.
                                    if (channelId.isEmpty()) {
                                        STWLoggerHelper.LOGGER.w(
                                            Pair.create("ChannelTailTimeManager", "handleTileTimeChanges"),
                                            "CHANNEL",
                                            "channelId is Empty"
                                        )
                                        return
                                    }
                                    //Cancel the current job
                                    ChannelTailTimeManager.channelJob?.cancel(null)
                                    ChannelTailTimeManager.channelJob = null
                                    // The job runs in the application scope, so it keeps running
                                    // after this handler returns.
                                    ChannelTailTimeManager.channelJob =
                                        MainApplication.mMainApplicationCoroutineScope.launch {
                                            // The job receives the event's session id, while the
                                            // saved string uses the call's sessionIdentifier.
                                            TailTimeDelayJob(
                                                duration,
                                                channelId
                                            ).run()
                                        }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Any floor event other than idle, such as floor taken, ends the tail time at
                    // once. It does not cancel channelJob, which will later clear the state again.
                    ChannelTailTimeManager.clearChannelTailTime()
                }
            }
        }
    }

}
