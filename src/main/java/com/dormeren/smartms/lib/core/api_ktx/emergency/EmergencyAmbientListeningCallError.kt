package com.dormeren.smartms.lib.core.api_ktx.emergency

import androidx.annotation.IntDef
import com.dormeren.smartms.lib.core.api.call.CallError

/**
 * an [EmergencyAmbientListeningCallError] contains the error's code
 * and the error's message that occurred while making an emergency
 * ambient listening call.
 * This class extends [CallError].
 */
class EmergencyAmbientListeningCallError internal constructor(code: Int, message: String?) :
    CallError(code, message) {

    /**
     * Widens access to the inherited code so callers outside the package can read it; the value
     * comes straight from mCode set by the CallError constructor.
     */
    public override fun getCode(): Int = mCode
    public override fun getMessage(): String? = mMessage

    /**
     * This nested ErrorCode lists only value 1, which may collide with codes defined by CallError.
     * Compare codes together with the error type.
     */
    @IntDef(ErrorCode.EMERGENCY_AMBIENT_LISTENING_CALL_NOT_ALLOWED)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            /**
             * This error code is returned to indicate that
             * the emergency ambient listening call is not allowed
             */
            const val EMERGENCY_AMBIENT_LISTENING_CALL_NOT_ALLOWED = 1
        }
    }
}
