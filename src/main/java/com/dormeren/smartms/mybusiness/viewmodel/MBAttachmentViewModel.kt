/*
 * Deletes, loads and saves the image attachments of a process, along with their thumbnails, and
 * runs all storage work on Dispatchers.IO inside viewModelScope. For both delete and save, the
 * thumbnail's file name comes from the attachment name: the last extension is stripped and the
 * base name is passed to getMyBusinessThumbnailName. Results reach the caller's callbacks on
 * Dispatchers.Main. Because every coroutine runs in viewModelScope, clearing the ViewModel cancels
 * any work that has not yet finished.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWAddAttachmentCallback
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import app.dispatch3.OpenIdViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.BitmapUtil
import core.SdkEnvironment
import storage.DbUtil.getThumbnailName as getMyBusinessThumbnailName

class MBAttachmentViewModel : OpenIdViewModel() {

    /**
     * Returns at once and gives the caller no signal when deletion finishes. The main file is
     * deleted first, and its thumbnail is removed only when needDeleteThumbnail is true.
     */
    fun deleteImageAttachment(
        context: Context,
        processUUID: String,
        signatureFileName: String,
        needDeleteThumbnail: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            STWProcessManager.getInstance()
                .deleteAttachment(context, processUUID, signatureFileName)
            if (needDeleteThumbnail) {
                // Without a dot the suffix is empty and imgName is the whole name. For
                // "sign.png" the suffix is ".png" and imgName is "sign".
                val suffix: String = signatureFileName.substring(
                    signatureFileName.lastIndexOf(".").takeIf { it >= 0 } ?: signatureFileName.length
                )
                val imgName = signatureFileName.replace(suffix, "")
                val thumbnailName: String = getMyBusinessThumbnailName(imgName)
                // The second delete call is skipped when getMyBusinessThumbnailName returns an
                // empty name for the base name.
                if (thumbnailName.isNotEmpty()) {
                    STWProcessManager.getInstance()
                        .deleteAttachment(context, processUUID, thumbnailName)
                }
            }
        }
    }

    /**
     * Reads the bitmap on an IO thread, then switches to the main thread so that finish can update
     * views directly.
     */
    fun getBitmapAttachment(
        processUUID: String,
        signatureFileName: String,
        finish: (bitmap: Bitmap) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val bitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(
                processUUID,
                signatureFileName
            )

            // If the scope is cancelled before this switch, finish is never called.
            withContext(Dispatchers.Main) {
                finish(bitmap)
            }
        }
    }

    /* Saves the attachment, then its thumbnail once the first save succeeds. */
    fun saveAttachment(
        context: Context,
        processUUID: String,
        signatureFileName: String,
        bitmap: Bitmap,
        onSuccess: ((attachmentPath: String?) -> Unit)?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The thumbnail is produced only from inside this success callback, so a failed first
            // save never writes a thumbnail.
            STWProcessManager.getInstance().addAttachment(
                context,
                processUUID,
                bitmap,
                signatureFileName,
                object : STWAddAttachmentCallback<MyBusinessError> {
                    override fun onError(error: MyBusinessError) {
                    }

                    override fun onSuccess(attachmentPath: String) {
                        // The caller's callback runs in its own coroutine on Main, so it is told
                        // of success before the thumbnail is built or stored.
                        viewModelScope.launch(Dispatchers.Main) {
                            onSuccess?.invoke(attachmentPath)
                        }
                        // An empty file name yields an empty thumbnail name instead of reaching
                        // substring.
                        val thumbnailSignatureFileName: String = if (signatureFileName.isNotEmpty()) {
                            val suffix: String = signatureFileName.substring(
                                signatureFileName.lastIndexOf(".").takeIf { it >= 0 } ?: signatureFileName.length
                            )
                            val imgName = signatureFileName.replace(suffix, "")
                            getMyBusinessThumbnailName(imgName)
                        } else {
                            ""
                        }
                        // The thumbnail is built with the SDK-wide context held in SdkEnvironment,
                        // not the context passed in by the caller.
                        val copiedBitmap = BitmapUtil.createThumbnail(SdkEnvironment.sdkState.context, bitmap)

                        // The thumbnail is stored under the same processUUID as the full image,
                        // and the outcome of this save is not reported to the caller.
                        STWProcessManager.getInstance()
                            .addAttachment(
                                context,
                                processUUID,
                                copiedBitmap!!,
                                thumbnailSignatureFileName,
                                object : STWAddAttachmentCallback<MyBusinessError> {
                                    override fun onError(error: MyBusinessError) {
                                    }

                                    override fun onSuccess(attachmentPath: String) {
                                    }
                                }
                            )
                    }
                })
        }
    }
}
