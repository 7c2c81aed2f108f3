package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dormeren.smartms.messaging.util.AttachmentUtilKt

/**
 * @see AttachmentUtilKt.retrieveImageUriFromData
 * @param data The intent data holding the image.
 * @param updateUi [Function1] [Uri] Uri of image to be displayed on sending.
 */
suspend fun BaseMessagingViewModel.retrieveImageUriCoroutine(
    context: Context, data: Intent?, updateUi: (Uri?) -> Unit
) {
    // May be null when the intent holds no usable image.
    val imageUri = AttachmentUtilKt.retrieveImageUriFromData(context, data)
    // Always invoked, so the callback must accept null.
    updateUi(imageUri)
}
