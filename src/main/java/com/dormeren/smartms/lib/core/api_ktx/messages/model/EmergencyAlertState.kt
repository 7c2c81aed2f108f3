package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

/**
 * Possible alert ack state values
 */
@IntDef(
    EmergencyAlertState.ALERT_STATE_DEFAULT,
    EmergencyAlertState.ALERT_STATE_PENDING,
    EmergencyAlertState.ALERT_STATE_PENDING_CANCELED,
    EmergencyAlertState.ALERT_STATE_ALERT_MODE_ON,
    EmergencyAlertState.ALERT_STATE_ALERT_MODE_OFF)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPE
)
/**
 * States 1 to 4 describe the alert lifecycle, and 0 is the default. ConversationMapper maps any
 * value outside 1 to 4 back to ALERT_STATE_DEFAULT, so adding a state here also needs a branch
 * there, or it is silently stored as 0.
 */
annotation class EmergencyAlertState {
    companion object {
        const val ALERT_STATE_DEFAULT = 0 //default value

        /**
         * When an emergency alert is sent, then its status becomes PENDING.
         * <br></br>
         * It can appear in both management and corresponding emergency card
         * when the current user did not acknowledge the alert via PTT
         */
        const val ALERT_STATE_PENDING = 1

        /**
         * When a corresponding acknowledge is sent for the emergency alert,
         * then this emergency alert status becomes PENDING_CANCELED
         */
        const val ALERT_STATE_PENDING_CANCELED = 2

        /**
         * when the alert badge is yet alive for it, and when this
         * alert is acknowledged, then its system message status becomes ALERT_MODE_ON
         */
        const val ALERT_STATE_ALERT_MODE_ON = 3

        /**
         * when the alert goes out of the limited history message, like
         * OFFLINE situations, etc
         */
        const val ALERT_STATE_ALERT_MODE_OFF = 4
    }
}
