/*
 * Runs a ProcessBackgroundTask for one message id on the IO dispatcher. The task's run call
 * happens off the caller's thread, and invoke suspends until run returns.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mybusiness.process.ProcessBackgroundTask

class LoadAttachmentLambda : suspend (CoroutineScope) -> Unit {

    val context: Context
    val messageId: Int

    constructor(context: Context, messageId: Int) {
        this.context = context
        this.messageId = messageId
    }

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(
            Dispatchers.IO
        ) { ProcessBackgroundTask(context, messageId, 1).run() }
    }
}
