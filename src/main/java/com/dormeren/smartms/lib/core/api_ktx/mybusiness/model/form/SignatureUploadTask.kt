/*
 * Replaces a signature item's stored image by deleting the current attachment and its thumbnail on
 * the IO dispatcher, then saving the new bitmap as a PNG attachment in the item's process. The
 * result, new file name and both callbacks then go to SignatureResultCoroutine on the main
 * dispatcher.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import app.mybusiness.process.AddProcessImageAttachment
import app.mybusiness.process.AttachmentAndThumbDeleter
import android.graphics.Bitmap
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

suspend fun SignatureUploadTask(signatureItem: SignatureItem, signature: Bitmap, successCallback: (ApiResult<*>) -> Unit, failureCallback: () -> Unit) {
    val currentFile = signatureItem._currentFile.value

    // When no file is stored yet, deletion is skipped.
    currentFile?.let {
        withContext(Dispatchers.IO) {
            AttachmentAndThumbDeleter(SdkEnvironment.sdkState.context, signatureItem.processUUID!!, it).delete()
        }
    }

    // A random name keeps the new attachment distinct from the file just deleted.
    val newFileName = UUID.randomUUID().toString() + ".png"

    val result = withContext(Dispatchers.IO) {
        AddProcessImageAttachment(SdkEnvironment.sdkState.context, signatureItem.processUUID!!, signature, newFileName)()
    }

    withContext(
        Dispatchers.Main,
        SignatureResultCoroutine(result, signatureItem, newFileName, successCallback, failureCallback, null)
            as suspend kotlinx.coroutines.CoroutineScope.() -> Any?
    )
}
