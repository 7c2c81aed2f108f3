package com.dormeren.smartms.mdm.api_ktx

import dispatch.DataFlow
import dispatch.FlowBuilders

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
    fun getAppRestrictionFlow(context: Context) : DataFlow {
        // Each call builds a new flow around a fresh task bound to the given context.
        return FlowBuilders.buildFlow(ContinuationTask(context, 0, null))
    }
}
