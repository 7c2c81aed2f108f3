/*
 * Releases the user's hold on a business process in one suspending call. It first runs guard
 * checks on the UUID, the network, the stored row, its version and its ownership, and each failed
 * check returns an error without contacting the server. If all checks pass, it sends a "cancel"
 * owner request through the EventBus and waits for the reply. On success it copies the label and
 * recipients from the stored metadata into the row, writes those columns and clears the draft
 * directory. Server errors are passed back to the caller unchanged.
 */
package app.mybusiness.process

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.api.EventBus
import database.DatabaseProvider
import app.json.JsonSerializer
import app.media.FileUtils
import app.sip.request.BaseRequest
import app.mybusiness.helper.MyBusinessFileStorage
import java.util.UUID
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.logger.Logger
import device2.NetworkManager
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Releases the user's control over the process identified by [processUuid] by sending a
 * "cancel" request, then refreshes the local process data and clears its draft directory.
 */
suspend fun releaseTheControl(processUuid: String, context: Context): ApiResult<String?> {
    if (processUuid.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "processUUID is empty")
        return ApiResult.Error(MyBusinessError(1, "processUUID is empty"))
    }

    // This runs before the database lookup, so an offline device gets error code 3 even for an
    // unknown UUID.
    if (!NetworkManager.getInstance().imSendingAvailable()) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Network unavailable!")
        return ApiResult.Error(MyBusinessError(3, "Network connection unavailable"))
    }

    val processDao = DatabaseProvider.getInstance(context).processDao()
    val process = processDao.getProcess(processUuid)
    if (process == null) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process is null")
        return ApiResult.Error(MyBusinessError(1, "Process not found!"))
    }

    val processVersion = process.currentVersion
    // Any version below 1 is refused. Otherwise the same version number is sent with the request
    // below.
    if (processVersion < 1) {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process not started yet!")
        return ApiResult.Error(
            MyBusinessError(
                5,
                "Cannot release the control on process not started yet",
                null
            )
        )
    }

    // Only 0 is refused, so any nonzero value of this integer flag counts as owned.
    if (process.iOwn == 0) {
        Logger.i(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Process is not owned by user")
        return ApiResult.Error(
            MyBusinessError(
                5,
                "User have no control on the process"
            )
        )
    }

    val request: BaseRequest = b_2.processOwnerRequest(context, processUuid, "cancel", processVersion)
    // Each call gets a new random request UUID, so a repeated release is sent as a separate
    // request.
    request.uuid = UUID.randomUUID().toString()

    // Suspends until the reply arrives or the default timeout runs out.
    val result = EventBus.requestWithDefaultTimeout(request)
    val resultOut: ApiResult<String?>
    when (result) {
        is ApiResult.Success<*> -> {
            Logger.i(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process owner request successfully sent")
            // This only changes the in-memory object. The column is written by the update below.
            process.hasLocalChanges = 0
            // handle release control succeed
            val version = process.currentVersion
            val uuid = process.processUuid
            val processStr = MyBusinessFileStorage.readProcessMetaData(version, uuid, false)
            // If the metadata is null or empty, the label and recipients keep the values loaded
            // from the database.
            if (processStr != null && processStr.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(processStr)
                    // optString gives an empty string when "Label" is missing, so a missing label
                    // clears the stored one.
                    val label = jsonObject.optString("Label")
                    if (jsonObject.opt("Recipients") != null) {
                        var recipients: String? = null
                        val jsonArray = jsonObject.optJSONArray("Recipients")
                        // If "Recipients" is present but not an array, recipients stays null, and
                        // null is written over the stored list.
                        if (jsonArray != null) {
                            val jsonSerializer = JsonSerializer()
                            // The array is read into a list and serialized again, so the stored
                            // text is the serializer's output, not the raw metadata text.
                            val array = jsonSerializer.fromJson(MutableList::class.java, jsonArray.toString())
                            if (array != null) {
                                recipients = jsonSerializer.toJson(array)
                            }
                        }
                        process.recipients = recipients
                    }
                    process.label = label
                } catch (ex: JSONException) {
                    // A parse failure is only logged. The columns update and the draft cleanup
                    // still run.
                    STWLoggerHelper.LOGGER.e(Pair.create("ProcessManager", "handleReleaseControlSucceed"), ex, "MY BUSINESS", "an error occurred ")
                }
            }
            // The reset flag, label and recipients are stored through the process cache, as columns
            // only, so a stale copy of the row does not overwrite the owner columns.
            NotificationHelper.getInstance().updateProcessByUuid(context, uuid, ContentValues().apply {
                put("has_local_changes", 0)
                put("label", process.label)
                put("recipients", process.recipients)
            })

            // Clear draft directory
            try {
                // A failed delete is only logged and does not turn the result into an error.
                FileUtils.deleteDirectory(File(MyBusinessFileStorage.getDraftDirectoryPath(uuid)))
            } catch (e: IOException) {
                Logger.e(Pair.create("ProcessManager", "constructCallBack"), e, "MY_BUSINESS_PROCESS", "Error when trying to clear draft directory!")
            } catch (e: IllegalArgumentException) {
                Logger.e(Pair.create("ProcessManager", "constructCallBack"), e, "MY_BUSINESS_PROCESS", "Error when trying to clear draft directory!")
            }
            // A successful release returns an empty string as its value.
            resultOut = ApiResult.Success("")
        }

        else -> {
            // Any result that is not a success is read as an error, and its error object is
            // returned as is.
            val apiError = (result as ApiResult.Error<String?>).error
            Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Process owner request error: " + apiError?.message)
            resultOut = ApiResult.Error(apiError)
        }
    }
    return resultOut
}
