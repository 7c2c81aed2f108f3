/*
 * Uploads a JPEG taken for a location field, then builds and stores a thumbnail for it and adds
 * the resulting item to the upload field. Control runs through three steps: RoomCoroutineHelper
 * stores the file under a random name, UriUtil resolves the stored copy on the IO dispatcher, and
 * BitmapUtil with STWProcessApi make and store the thumbnail. Only a fully successful run calls
 * successCallback, and each failure calls errorCallback once, except when the field has no
 * processUUID or the upload result is neither success nor error, where neither callback runs.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.net.Uri
import app.category.RoomCoroutineHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import app.audio3.DbUtil
import kotlinx.coroutines.withContext
import app.util.BitmapUtil
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers

suspend fun uploadThumbnail(
    uploadItem: UploadFileItem,
    context: Context,
    file: File,
    longitude: String,
    latitude: String,
    successCallback: (() -> Unit)?,
    errorCallback: ((error: MyBusinessError) -> Unit)?
) {
    val fileUUID = uploadItem.processUUID ?: return
    // The random name without extension feeds the thumbnail name, while the name with .jpg is used
    // for the stored file and the item, e.g. a UUID u gives u.jpg.
    val fileName = UUID.randomUUID().toString()
    val extension = ".jpg"
    val filenameWithExtension = fileName.plus(extension)
    val result = RoomCoroutineHelper.uploadAttachment(
        context,
        fileUUID,
        file,
        filenameWithExtension,
    )
    when (result) {
        is ApiResult.Success<*> -> {
            // Only this lookup moves to the IO dispatcher; thumbnail creation and the callbacks
            // run in the caller's context.
            val uri = withContext(Dispatchers.IO) {
                UriUtil.getBitmapFromUri(
                    fileUUID,
                    filenameWithExtension
                )
            }
            uri?.let {
                val thumbnailBitmap = BitmapUtil.createThumbnail(context, it)
                val thumbnailFileName =
                    DbUtil.getThumbnailFileName(fileName)
                thumbnailBitmap?.run {
                    // The thumbnail save writes the generated bitmap under the thumbnail name.
                    val thumbnailResult =
                        STWProcessApi.addImageAttachment(
                            context,
                            fileUUID,
                            this,
                            thumbnailFileName
                        )
                    when (thumbnailResult) {
                        is ApiResult.Success<*> -> {
                            val fileDataItem =
                                FileDataItem().apply {
                                    // The upload's success data is taken as the file uri and the
                                    // thumbnail save's data as the thumbnail uri.
                                    fileUri = result.data as Uri
                                    fileAttachment = filenameWithExtension
                                    thumbnailUri = thumbnailResult.data as Uri
                                    this.fileName = filenameWithExtension
                                    locationLon = longitude
                                    locationLat = latitude
                                    mimeType = "image/jpeg"
                                    // Typed as a location item with the given coordinates,
                                    // although its MIME type is image/jpeg.
                                    mediaType = FileDataItem.FileMediaType.TYPE_LOCATION.type
                                }
                            uploadItem.addFileToCurrentValue(fileDataItem)
                            successCallback?.invoke()
                            return
                        }
                        is ApiResult.Error<*> -> {
                            errorCallback?.invoke(thumbnailResult.error as MyBusinessError)
                            return
                        }
                        else -> {}
                    }
                }
            }
            // Reached on any failure after the main save other than a thumbnail save error, which
            // returns after reporting its own error.
            errorCallback?.invoke(MyBusinessError(8, "Cannot generate thumbnail"))
        }
        is ApiResult.Error<*> -> {
            errorCallback?.invoke(result.error as MyBusinessError)
        }
        else -> {}
    }
}
