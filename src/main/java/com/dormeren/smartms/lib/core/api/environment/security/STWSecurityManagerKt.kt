package com.dormeren.smartms.lib.core.api.environment.security

import android.content.Context
import app.state2.SecurityStatusChecker
import kotlinx.coroutines.flow.Flow

/**
 * Thin facade that forwards every call to the SecurityStatusChecker singleton.
 */
class STWSecurityManagerKt private constructor() {

    /**
     * - isDebuggerConnected method : check if the debugger is connected or waiting to be connected.
     *
     * - when checkBuildType is set and a debugger is connected, a debugging session is waiting
     * or the application is debuggable, this method throws a security exception with message
     * "A debugger is connect to the app , or waiting to be connected"
     *
     * @param context, the sdk application context
     */
    fun isDebuggerConnected(context: Context, checkBuildType: Boolean) {
        // Reports a detected debugger by throwing rather than by returning a value, so callers
        // must be ready to catch the exception.
        SecurityStatusChecker.instance.isDebuggerConnected(context,
            checkBuildType)
    }

    /**
     * - checkSecurityStatus blocking method : check the OS status and return suitable message depending on the current status.
     *
     * @param context, the sdk application context
     * @return check security status string
     */
    fun checkSecurityStatus(context: Context): String {
        // Blocks the calling thread until the check finishes, so avoid calling it on the main
        // thread.
        return SecurityStatusChecker.instance.getSecurityStatus(context)
    }

    /**
     * - checkSecurityStatusAsFlow suspending method : check the OS status
     * and return suitable message depending on the current status as Flow.
     * @return check security status string as Flow
     */
    suspend fun checkSecurityStatusAsFlow(): Flow<String> {
        return SecurityStatusChecker.instance.checkSecurityStatusAsFlow()
    }

    companion object {

        /**
         * Created on first access, and the synchronized lazy guarantees a single instance across
         * threads.
         */
        val instance: STWSecurityManagerKt by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            STWSecurityManagerKt()
        }
    }
}
