/*
 * Turns PTT and SOS button broadcasts into pressed and released calls on a HardwareEventListener,
 * in two variants sharing this abstract base. DefaultPttSosDelegate tells down from up by the
 * intent action itself. CustomExtraPttSosDelegate matches one shared action, filters it by a
 * key-code extra, then lets handlePttIntent or handleSosIntent tell down from up by an action
 * extra. forPtt fixes whether an instance serves the PTT or the SOS button, and the delta times
 * throttle through lastTimePtt and lastTimeSos; consume returns false on every path in both
 * variants.
 */
package bluetooth

import android.content.Context
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWConfiguration
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent
import delegates.BaseIntentDelegate

private const val TAG = "DefaultPttSosDelegate"
private const val TAG_CUSTOM = "CustomExtraPttSosDelegate"
abstract class PttSosDelegate(
    protected val configuration: STWConfiguration,
    protected val forPtt: Boolean,
) : BaseIntentDelegate() {

    /**
     * Reports pressed when the intent's action extra matches valueKeyDown, else released when it
     * matches valueKeyUp, else nothing.
     */
    abstract fun handlePttIntent(intent: ValidatingIntent)

    abstract fun handleSosIntent(intent: ValidatingIntent)

    /**
     * Compares expectedAction with the intent's action extra, read by the rule that the
     * parameters' actionType selects.
     */
    abstract fun matchesPttAction(expectedAction: String, intent: ValidatingIntent): Boolean

    abstract fun matchesSosAction(expectedAction: String, intent: ValidatingIntent): Boolean

    /**
     * pressState is passed unchanged to every listener call.
     */
    class DefaultPttSosDelegate(
        configuration: STWConfiguration,
        private val pressState: Boolean?,
        forPtt: Boolean,
        private val listener: HardwareEventListener?,
    ) : PttSosDelegate(configuration, forPtt) {

        override fun consume(context: Context, action: String, intent: ValidatingIntent): Boolean {
            Logger.info(TAG, "action received : $action - forPTT : $forPtt")
            if (forPtt) {
                // Press and release are told apart by the action alone. A press may be throttled,
                // but a release never is.
                if (action == configuration.pttParameters?.pttActionDown) {
                    Logger.debug(TAG, "onPttButtonPressed")
                    // With a positive pttDeltaTime, a press that isTimeToPerform rejects is
                    // dropped, and lastTimePtt is stamped only when the press goes through.
                    if (configuration.pttParameters.pttDeltaTime > 0) {
                        if (!isTimeToPerform(configuration.pttParameters.pttDeltaTime.toLong(), lastTimePtt)) {
                            return false
                        } else {
                            lastTimePtt = System.currentTimeMillis()
                            // A missing listener ends the call with false, the same result as
                            // every other path.
                            listener?.let {
                                listener.onPttButtonPressed(pressState)
                            } ?: return false
                        }
                    } else {
                        listener?.let {
                            listener.onPttButtonPressed(pressState)
                        } ?: return false
                    }
                } else if (action == configuration.pttParameters?.pttActionUp) {
                    Logger.debug(TAG, "onPttButtonReleased")
                    listener?.onPttButtonReleased(pressState)
                }
            } else {
                // The SOS branch mirrors the PTT one, using sosActionDown, sosActionUp,
                // sosDeltaTime and lastTimeSos.
                if (action == configuration.sosParameters?.sosActionDown) {
                    Logger.debug(TAG, "onSosButtonPressed")
                    if (configuration.sosParameters.sosDeltaTime > 0) {
                        if (!isTimeToPerform(configuration.sosParameters.sosDeltaTime.toLong(), lastTimeSos)) {
                            return false
                        } else {
                            lastTimeSos = System.currentTimeMillis()
                            listener?.let {
                                listener.onSosButtonPressed(pressState)
                            } ?: return false
                        }
                    } else {
                        listener?.let {
                            listener.onSosButtonPressed(pressState)
                        } ?: return false
                    }
                } else if (action == configuration.sosParameters?.sosActionUp) {
                    Logger.debug(TAG, "onSosButtonReleased")
                    listener?.onSosButtonReleased(pressState)
                }
            }
            return false
        }

        /**
         * actionType 0 reads the extra under extraActionKey as an int with default -1 and compares
         * its text, so an extra of 1 matches "1". Any other or null actionType reads it as a
         * string. extraActionKey must be set, or the non-null assertion throws.
         */
        override fun matchesPttAction(expectedAction: String, intent: ValidatingIntent): Boolean {
            val actionType = configuration.pttParameters?.actionType
            return if (configuration.pttParameters != null && actionType != null && actionType == 0) {
                val pttAction = intent.getIntExtra(
                    configuration.pttParameters.extraActionKey!!,
                    -1
                ).toString()
                expectedAction == pttAction
            } else {
                val pttAction = intent.getStringExtra(
                    configuration.pttParameters?.extraActionKey!!
                )
                expectedAction == pttAction
            }
        }

        override fun matchesSosAction(expectedAction: String, intent: ValidatingIntent): Boolean {
            val actionType = configuration.sosParameters?.actionType
            return if (configuration.sosParameters != null && actionType != null && actionType == 0) {
                val sosAction = intent.getIntExtra(
                    configuration.sosParameters.extraActionKey!!,
                    -1
                ).toString()
                expectedAction == sosAction
            } else {
                val sosAction = intent.getStringExtra(
                    configuration.sosParameters?.extraActionKey!!
                )
                expectedAction == sosAction
            }
        }

        override fun handlePttIntent(intent: ValidatingIntent) {
            // A missing valueKeyDown counts as no match, so only the release check runs. Example:
            // valueKeyDown "1", valueKeyUp "0" and an int extra of 0 give "0" and a release.
            val matchDown = configuration.pttParameters?.valueKeyDown?.let {
                matchesPttAction(it, intent)
            } ?: false

            // Down is tested first, so when both configured values equal the extra, only the press
            // is reported.
            if (matchDown) {
                listener?.onPttButtonPressed(pressState)
            } else {
                configuration.pttParameters?.valueKeyUp?.let {
                    if (matchesPttAction(it, intent)) {
                        listener?.onPttButtonReleased(pressState)
                    }
                }
            }
        }

        /**
         * Same logic as handlePttIntent, applied to sosParameters and the SOS listener calls.
         */
        override fun handleSosIntent(intent: ValidatingIntent) {
            val matchDown = configuration.sosParameters?.valueKeyDown?.let {
                matchesSosAction(it, intent)
            } ?: false

            if (matchDown) {
                listener?.onSosButtonPressed(pressState)
            } else {
                configuration.sosParameters?.valueKeyUp?.let {
                    if (matchesSosAction(it, intent)) {
                        listener?.onSosButtonReleased(pressState)
                    }
                }
            }
        }
    }

    class CustomExtraPttSosDelegate(
        configuration: STWConfiguration,
        private val pressState: Boolean?,
        forPtt: Boolean,
        private val listener: HardwareEventListener?,
    ) : PttSosDelegate(configuration, forPtt) {

        override fun consume(context: Context, action: String, intent: ValidatingIntent): Boolean {
            Logger.debug(TAG_CUSTOM, "consume : $action - forPTT : $forPtt")
            // Only the configured PTT action enters this branch, and pttParameters is non-null
            // inside it because the safe-call comparison matched.
            if (action == configuration.pttParameters?.action) {
                // A null or empty valueActionPtt accepts any intent. Otherwise it must equal the
                // extra under extraKeyCode, read as int text with default -1 when keyCodeType is 0
                // and as a string otherwise. Example: valueActionPtt "25" with an int extra of 25
                // matches.
                val matchesExtra = configuration.pttParameters.valueActionPtt?.let {
                    it.isEmpty() ||
                        it == if (configuration.pttParameters?.keyCodeType != null && configuration.pttParameters.keyCodeType == 0) {
                        intent.getIntExtra(configuration.pttParameters.extraKeyCode!!, -1).toString()
                    } else {
                        intent.getStringExtra(configuration.pttParameters?.extraKeyCode!!)
                    }
                } ?: true
                // An instance built for SOS skips this block even when the extra matches.
                if (matchesExtra && forPtt) {
                    Logger.debug(TAG_CUSTOM, "handlePTTActions")
                    // pttDeltaTime throttles the whole intent before handlePttIntent runs, so down
                    // and up events both pass the same check against lastTimePtt.
                    if (configuration.pttParameters?.pttDeltaTime!! > 0) {
                        if (!isTimeToPerform(configuration.pttParameters.pttDeltaTime.toLong(), lastTimePtt)) {
                            return false
                        } else {
                            lastTimePtt = System.currentTimeMillis()
                            handlePttIntent(intent)
                        }
                    } else {
                        handlePttIntent(intent)
                    }
                    // Returning here keeps a handled PTT intent out of the SOS checks below.
                    return false
                }
            }

            // A PTT action that was not handled above is still checked as an SOS action
            var matchesSosExtra = true
            if (action == configuration.sosParameters?.action) {
                // matchesSosExtra stays true when valueActionSos is null. Otherwise the comparison
                // follows the PTT filter above, using sosParameters.
                configuration.sosParameters.valueActionSos?.let { valueActionSos ->
                    matchesSosExtra = valueActionSos.isEmpty() ||
                        valueActionSos == if (configuration.sosParameters?.keyCodeType != null && configuration.sosParameters.keyCodeType == 0) {
                            intent.getIntExtra(configuration.sosParameters.extraKeyCode!!, -1).toString()
                        } else {
                            intent.getStringExtra(configuration.sosParameters?.extraKeyCode!!)
                        }
                }
                // Only an instance built for SOS acts here, throttled by sosDeltaTime and
                // lastTimeSos in the same way as the PTT path.
                if (matchesSosExtra && !forPtt) {
                    Logger.debug(TAG_CUSTOM, "handleSOSActions")
                    if (configuration.sosParameters?.sosDeltaTime!! > 0) {
                        if (!isTimeToPerform(configuration.sosParameters.sosDeltaTime.toLong(), lastTimeSos)) {
                            return false
                        } else {
                            lastTimeSos = System.currentTimeMillis()

                            handleSosIntent(intent)
                        }
                    } else {
                        handleSosIntent(intent)
                    }
                }
            }
            return false
        }

        /**
         * Reads the action extra the same way as the default variant: int text with default -1 for
         * actionType 0, and a string otherwise.
         */
        override fun matchesPttAction(expectedAction: String, intent: ValidatingIntent): Boolean {
            val pttAction = if (configuration.pttParameters != null &&
                configuration.pttParameters?.actionType != null &&
                configuration.pttParameters.actionType == 0
            ) {
                intent.getIntExtra(configuration.pttParameters.extraActionKey!!, -1).toString()
            } else {
                intent.getStringExtra(configuration.pttParameters?.extraActionKey!!)
            }
            return expectedAction == pttAction
        }

        override fun matchesSosAction(expectedAction: String, intent: ValidatingIntent): Boolean {
            val sosAction = if (configuration.sosParameters != null &&
                configuration.sosParameters?.actionType != null &&
                configuration.sosParameters.actionType == 0
            ) {
                intent.getIntExtra(configuration.sosParameters.extraActionKey!!, -1).toString()
            } else {
                intent.getStringExtra(configuration.sosParameters?.extraActionKey!!)
            }
            return expectedAction == sosAction
        }

        /**
         * Press wins over release when both configured values match, and nothing is reported when
         * neither does.
         */
        override fun handlePttIntent(intent: ValidatingIntent) {
            val matchDown = configuration.pttParameters?.valueKeyDown?.let {
                matchesPttAction(it, intent)
            } ?: false

            if (matchDown) {
                listener?.onPttButtonPressed(pressState)
            } else {
                configuration.pttParameters?.valueKeyUp?.let {
                    if (matchesPttAction(it, intent)) {
                        listener?.onPttButtonReleased(pressState)
                    }
                }
            }
        }

        /**
         * Mirror of handlePttIntent for sosParameters and the SOS listener calls.
         */
        override fun handleSosIntent(intent: ValidatingIntent) {
            val matchDown = configuration.sosParameters?.valueKeyDown?.let {
                matchesSosAction(it, intent)
            } ?: false

            if (matchDown) {
                listener?.onSosButtonPressed(pressState)
            } else {
                configuration.sosParameters?.valueKeyUp?.let {
                    if (matchesSosAction(it, intent)) {
                        listener?.onSosButtonReleased(pressState)
                    }
                }
            }
        }
    }
}
