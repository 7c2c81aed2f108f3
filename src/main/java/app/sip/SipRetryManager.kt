/*
 * Runs the SIP reconnection retry loop as a single coroutine in the application scope, along with
 * helpers for connection failures and pending messages. handleConnectionFailure decides whether a
 * retry is needed, sets the connection state to CONNECTING, registers the network receiver and
 * calls startJob, which launches the loop unless an earlier job is still active. The loop waits a
 * random time within the SIP retry bounds plus a growing backoff, then calls
 * SipManager.handleReconnect. It repeats until stopRetry or cancelRetry clears the flag and
 * cancels the job. Both the flag and the job live in the companion, so INSTANCE and every static
 * caller share them.
 */
package app.sip

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.mybusiness.process.ProcessBackgroundTask
import app.prefs.PreferenceStoreFactory
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.service.MessagesWaitingManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import java.security.SecureRandom
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SipRetryManager private constructor() {
    companion object {
        /**
         * Set to true when a loop starts and cleared only by cancelRetry. The loop checks it after
         * each attempt, so a cancel that arrives while func is running still ends the loop before
         * its next wait.
         */
        private var retryScheduled = false
        /**
         * Holds the last loop that startJob launched. startJob checks isActive, so repeated calls
         * to startJob never run two loops at once.
         */
        private var retryJob: Job? = null
        val INSTANCE = SipRetryManager()

        fun startJob(context: Context) {
            // A call made while a loop is active only logs, and the running loop keeps its current
            // backoff.
            if (retryJob?.isActive == true) {
                Logger.d(
                    Pair.create(SipRetryManager::class.java.simpleName, "startJob"),
                    "SIP-RETRY",
                    "retry mechanism is already started"
                )
            } else {
                Logger.d(
                    Pair.create(SipRetryManager::class.java.simpleName, "startJob"),
                    "SIP-RETRY",
                    "start retry mechanism "
                )
                // The coroutine keeps the given context for the whole life of the loop, and each
                // attempt calls handleReconnect on the SipManager singleton.
                retryJob = SdkEnvironment.mApplicationCoroutineScope.launch {
                    INSTANCE.startRetry(context) {
                        SipManager.getInstance().handleReconnect()
                    }
                }
            }

        }


        /** The retry loop of the one manager, for callers that reach it through the class. */
        suspend fun startRetry(context: Context, func: (suspend () -> Unit)) = INSTANCE.startRetry(context, func)

        fun updatePendingMessageNotAddedInSipLayer(
            context: Context, delay: Long
        ) {

            // The delay argument is passed straight to the DAO query. Each returned message then
            // gets its box_type set to 5.
            val pendingNotFailedMgmMessageList =
                MessageDataProvider.getInstance().localDao.getMgmMessagesToRetryReSend(
                    delay
                )

            // Only a null result returns early. An empty list logs a size of 0 and updates
            // nothing.
            if (pendingNotFailedMgmMessageList == null) {
                Logger.d(
                    Pair.create(
                        SipRetryManager::class.java.simpleName,
                        "updatePendingMessageNotAddedInSipLayer"
                    ), "SIP-RETRY", "updatePendingMessageNotAddedInSipLayer : no pending messages"
                )
                return
            }
            Logger.d(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "updatePendingMessageNotAddedInSipLayer"
                ),
                "SIP-RETRY",
                "updatePendingMessageNotAddedInSipLayer : pendingNotFailedMgmMessageList size = ${pendingNotFailedMgmMessageList.size}"
            )
            for (mgmMessage in pendingNotFailedMgmMessageList) {
                // A new ContentValues is made for each message, so each update carries only the
                // box_type column.
                val messageValues = ContentValues()
                messageValues.put(
                    "box_type",
                    5
                )
                MessageDataProvider.getInstance().updateMessage(
                    context, mgmMessage, messageValues, false
                )
            }
        }

        fun handleConnectionFailure(context: Context) {
            Logger.i(
                Pair.create(
                    SipRetryManager::class.java.simpleName, "handleConnectionFailure"
                ), "SIP-RETRY", "handleConnectionFailure"
            )

            val isAlwaysConnectedModeFlavor =
                PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode()
            val remoteAlwaysConnectedMode = PreferenceStore.getPreferences(context)
                .getBooleanLocked("AlwaysConnected", false)
            Logger.d(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "handleConnectionFailure"
                ), "SIP-RETRY", "isAlwaysConnectedModeFlavor = $isAlwaysConnectedModeFlavor"
            )
            Logger.d(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "handleConnectionFailure"
                ), "SIP-RETRY", "remoteAlwaysConnectedMode = $remoteAlwaysConnectedMode"
            )
            // The pending-work checks run only when neither always-connected setting is on. In
            // always-connected mode a retry always starts.
            if (!isAlwaysConnectedModeFlavor && !remoteAlwaysConnectedMode) {
                val existSipPendingRequest =
                    SipManager.getInstance().requestQueue.size > 0
                Logger.d(
                    Pair.create(
                        SipRetryManager::class.java.simpleName,
                        "handleConnectionFailure"
                    ), "SIP-RETRY", "existSipPendingRequest = $existSipPendingRequest"
                )

                val messagesWaiting = MessagesWaitingManager.isMessagesWaiting(
                    context
                )
                Logger.d(
                    Pair.create(
                        SipRetryManager::class.java.simpleName,
                        "handleConnectionFailure"
                    ), "SIP-RETRY", "messagesWaiting = $messagesWaiting"
                )
                // With no queued SIP request and no waiting messages, it returns without changing
                // the state, registering the receiver or starting a job.
                if (!existSipPendingRequest && !messagesWaiting) {
                    Logger.i(
                        Pair.create(
                            SipRetryManager::class.java.simpleName,
                            "handleConnectionFailure"
                        ), "SIP-RETRY",
                        "there is no pending requests no need to listen for network and start retry"
                    )
                    return
                }
            }


            // Every call repeats the state change and the receiver registration, even when
            // startJob then finds a loop already running.
            SipManager.getInstance().setCurrentConnectionState("CONNECTING")
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.RetryManager)

            startJob(context)
        }

        /** Retries the old requests once the app has started (the process background job 3). */
        @JvmStatic
        fun handleAppStarted(context: Context) {
            // Launched in the application scope, so the caller does not wait for the background
            // task.
            SdkEnvironment.mApplicationCoroutineScope.launch {
                ProcessBackgroundTask(context, 3).run()
            }
        }

        fun stopRetry() {
            Logger.i(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "stopRetry"
                ), "SIP-RETRY", "stop retry"
            )
            // Differs from cancelRetry only by its extra log line.
            cancelRetry()
        }

        @JvmStatic
        fun cancelRetry() {
            Logger.i(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "cancelRetry"
                ), "SIP-RETRY", "retry cancelled"
            )
            // The flag is cleared before the job is cancelled, so a loop that is past its
            // cancellation point still stops at its next flag check.
            retryScheduled = false
            retryJob?.cancel()
        }

    }

    /**
     * Both delay bounds are in seconds and are read from the preferences. The maximum must be
     * greater than the minimum, because SecureRandom.nextInt throws IllegalArgumentException for a
     * bound that is not positive.
     */
    suspend fun startRetry(
        context: Context,
        func: (suspend () -> Unit)
    ) {
        retryScheduled = true
        var retryMinDelay = PreferenceStore.getPreferences(context).getIntLocked(
            Application.SharedPreferenceDefault.SipConnectionRetryAfterMinDelay,
            "sip_connection_retry_after_min_delay"
        )
        var retryMaxDelay = PreferenceStore.getPreferences(context).getIntLocked(
            Application.SharedPreferenceDefault.SipConnectionRetryAfterMaxDelay,
            "sip_connection_retry_after_max_delay"
        )
        // Worked example with min 10 and max 30: nextInt(20) gives 0 to 19, plus 10 gives 10 to
        // 29, minus 2 gives 8 to 27. The first delay adds the 2 back, so the first wait is 10 to
        // 29 seconds.
        val firstRetryWaitTime = (SecureRandom().nextInt(retryMaxDelay - retryMinDelay) + retryMinDelay) - 2
        // Backoff seed in seconds. It is raised by computeRetryDelay before every attempt.
        var currentRetryDelay = 2
        if (!retryScheduled) {
            return
        }
        Logger.d(
            Pair.create(
                SipRetryManager::class.java.simpleName,
                "startRetry"
            ), "SIP-RETRY", "start retry after ${firstRetryWaitTime.plus(currentRetryDelay)} seconds"
        )

        // The sum is in seconds and is converted to milliseconds. A cancel of the job ends this
        // wait, since delay is cancellable.
        delay(firstRetryWaitTime.plus(currentRetryDelay) * 1000L)

        while (true) {
            // The backoff grows before the first attempt, so with a multiplier of 2 the extra wait
            // after the first call is 4 seconds, not 2.
            currentRetryDelay = computeRetryDelay(context, currentRetryDelay)
            // the delay bounds are read again from the preferences on every attempt
            retryMinDelay = PreferenceStore.getPreferences(context).getIntLocked(
                Application.SharedPreferenceDefault.SipConnectionRetryAfterMinDelay,
                "sip_connection_retry_after_min_delay"
            )
            retryMaxDelay = PreferenceStore.getPreferences(context).getIntLocked(
                Application.SharedPreferenceDefault.SipConnectionRetryAfterMaxDelay,
                "sip_connection_retry_after_max_delay"
            )
            // Computed outside the try block, so invalid bounds end the loop instead of being
            // logged and retried.
            val retryWaitTime = SecureRandom().nextInt(retryMaxDelay - retryMinDelay) + retryMinDelay
            try {
                Logger.d(
                    Pair.create(
                        SipRetryManager::class.java.simpleName,
                        "startRetry"
                    ), "SIP-RETRY", "time to start retry"
                )
                // An exception from func is logged and the loop goes on, so a failed reconnect
                // does not end the retries.
                func.invoke()
            } catch (e: Exception) {
                Logger.e(
                    Pair.create(
                        SipRetryManager::class.java.simpleName, "startRetry"
                    ), e, "SIP-RETRY", "exception on start retry"
                )
            }
            if (!retryScheduled) {
                return
            }
            Logger.d(
                Pair.create(
                    SipRetryManager::class.java.simpleName,
                    "startRetry"
                ), "SIP-RETRY", "start retry after ${retryWaitTime.plus(currentRetryDelay)} seconds"
            )
            // Each later wait is a fresh random time in [min, max) plus the capped backoff, for
            // example 10 to 29 seconds plus 4, 8, 16 and so on.
            delay(retryWaitTime.plus(currentRetryDelay) * 1000L)
        }
    }

    /**
     * Multiplies the previous backoff and caps it at retry_max_delay. With a multiplier of 2 and a
     * cap of 60, 2 becomes 4, 8, 16, 32, then 60 from then on.
     */
    private fun computeRetryDelay(context: Context, currentRetryDelay: Int): Int {
        Logger.d(
            Pair.create(
                SipRetryManager::class.java.simpleName,
                "computeRetryDelay"
            ), "SIP-RETRY", "compute delay for next retry , currentRetryDelay = $currentRetryDelay"
        )
        val retryMaxDelay = PreferenceStore.getPreferences(context).getIntLocked(
            Application.SharedPreferenceDefault.RetryMaxDelay,
            "retry_max_delay"
        )
        val retryMultiplier = PreferenceStore.getPreferences(context).getIntLocked(
            Application.SharedPreferenceDefault.RetryMultiplier,
            "retry_multiplier"
        )
        // roundToInt clamps a product beyond the Int range to Int.MAX_VALUE, which the cap below
        // then lowers.
        val retryDelayComputed = (currentRetryDelay * retryMultiplier.toDouble()).roundToInt()
        // A multiplier of 1 keeps the backoff at 2 seconds, and 0 drops it to 0, leaving only the
        // random wait.
        val newRetryDelay = if (retryDelayComputed > retryMaxDelay) {
            retryMaxDelay
        } else {
            retryDelayComputed
        }
        Logger.d(
            Pair.create(
                SipRetryManager::class.java.simpleName,
                "computeRetryDelay"
            ), "SIP-RETRY", "next retry will start in  $newRetryDelay seconds"
        )
        return newRetryDelay
    }
}
