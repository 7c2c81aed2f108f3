/*
 * Wraps the attachment transfer calls of STWAttachmentApi in static entry points, marked JvmStatic
 * so Java callers can reach them without the object instance. Each start or stop is logged under
 * the ATTACHMENT tag before being handed on, with callbacks passed through untouched. The two
 * start methods drop a null attachment id after logging, while the two stop methods pass any id
 * on, null included.
 */
package com.dormeren.smartms.messaging.usecase

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi

object TransactionUseCase {

    private const val CLASS_NAME = "TransactionUseCase"

    private const val LOGGER_TAG = "ATTACHMENT"

    @JvmStatic
    fun startDownloadAttachment(
        context: Context,
        attachmentId: Int?,
        progressChanged: (Any?, Any?, Any?) -> Unit
    ) {
        // A null id is logged and dropped, so neither the library nor progressChanged is called
        // for it.
        if (attachmentId == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "startDownloadAttachment"),
                LOGGER_TAG, "attachment id is null"
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "startDownloadAttachment"),
            LOGGER_TAG,
            "download started - attachmentId =$attachmentId"
        )
        STWAttachmentApi.startDownloadAttachment(context, attachmentId, progressChanged)
    }

    @JvmStatic
    fun startUploadAttachment(
        context: Context,
        attachmentId: Int?,
        progressChanged: (Any?, Any?, Any?) -> Unit,
        onSuccess: (Any?) -> Unit,
        onError: (Any?) -> Unit
    ) {
        // A null id returns before the library call, so neither onSuccess nor onError fires and
        // the caller gets no signal beyond the log.
        if (attachmentId == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "startUploadAttachment"),
                LOGGER_TAG, "attachment id is null"
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "startUploadAttachment"),
            LOGGER_TAG,
            "upload started - attachmentId =$attachmentId"
        )
        STWAttachmentApi.startUploadAttachment(
            context,
            attachmentId,
            progressChanged,
            onSuccess,
            onError
        )
    }

    @JvmStatic
    fun stopDownloadingAttachment(context: Context, attachmentId: Int?) {
        // Unlike the start methods, this passes a null id to the library without checking it.
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "stopDownloadingAttachment"),
            LOGGER_TAG,
            "onPause downloading- attachmentId =$attachmentId"
        )
        STWAttachmentApi.stopDownloadingAttachment(context, attachmentId)
    }

    @JvmStatic
    fun stopUploadingAttachment(context: Context, attachmentId: Int?) {
        // Uses the same unchecked pass-through as the download stop, only for the upload side.
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "stopUploadingAttachment"),
            LOGGER_TAG,
            "onPause uploading- attachmentId =$attachmentId"
        )
        STWAttachmentApi.stopUploadingAttachment(context, attachmentId)
    }
}
