/*
 * Source-retained IntDef for emergency message kinds numbered 1 to 4, so 0 is not a member. These
 * codes differ from ConversationSubTypes, where EMERGENCY_CALL is 5, so the two sets must not be
 * mixed.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

@IntDef(EmergencyMessageTypes.EMERGENCY_CALL, EmergencyMessageTypes.EMERGENCY_ALERT, EmergencyMessageTypes.EMERGENCY_MAN_DOWN, EmergencyMessageTypes.EMERGENCY_AMBIENT_LISTENING)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS,
    AnnotationTarget.TYPE
)
annotation class EmergencyMessageTypes {

    companion object {

        const val EMERGENCY_CALL = 1

        const val EMERGENCY_ALERT = 2

        const val EMERGENCY_MAN_DOWN = 3

        const val EMERGENCY_AMBIENT_LISTENING = 4
    }
}
