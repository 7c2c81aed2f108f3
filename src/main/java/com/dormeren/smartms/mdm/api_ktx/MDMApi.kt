package com.dormeren.smartms.mdm.api_ktx

import android.os.Bundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import app.audio.ContinuationTask

import android.content.Context

/**
 * Kotlin compatible MDM API with
 * Kotlin Coroutines support.
 */
object MDMApi {

    /**
     * Get an observable flow of Application restrictions
     *
     * @param context a context to use.
     */
    fun getAppRestrictionFlow(context: Context) : Flow<Bundle> {
        // Each call builds a new flow around a fresh task bound to the given context.
        return callbackFlow { ContinuationTask(context, 0, this).invokeSuspend() }
    }
}
