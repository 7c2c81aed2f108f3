/*
 * Releases the user's control over a stored process. After local checks it sends a "cancel" action
 * request for the process's current version. On success it refreshes the entity's label and
 * recipients from the cached version data and empties the process's draft directory. Each failed
 * check returns an ApiResult.Error before any request is built, with code 1 for an empty UUID or
 * missing process, 3 for no network, and 5 for a process that is not started or not owned.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import device2.NetworkManager
import app.media.FileUtils
import com.dormeren.smartms.lib.logger.Logger
import bg.ProcessTemplateFiles
import bg.ProcessVersionCache
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject
import qf.SipMessageFactory
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Permet de libérer le process donné
 *
 * @param context the context used to access the database
 * @param processUUID the process identifier
 */
public suspend fun ProcessManager.releaseTheControl(context: Context, processUUID: String): ApiResult<String> {
    // On a non-null String this acts as a plain empty check.
    if (processUUID.isNullOrEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "releaseTheControl"),
            "MY_BUSINESS_PROCESS", "processUUID is empty"
        )
        return ApiResult.Error(
            MyBusinessError(
                1,
                "processUUID is empty"
            )
        )
    }
    // The network is checked before the database lookup, so an offline call returns code 3 even
    // for an unknown UUID.
    if (!NetworkManager.getInstance().imSendingAvailable()) {
        Logger.w(
            Pair.create("ProcessManager", "releaseTheControl"),
            "MY_BUSINESS_PROCESS", "Network unavailable!"
        )
        return ApiResult.Error(
            MyBusinessError(
                3,
                "Network connection unavailable"
            )
        )
    }
    val processEntity =
        DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
    if (processEntity == null) {
        Logger.w(
            Pair.create("ProcessManager", "releaseTheControl"),
            "MY_BUSINESS_PROCESS", "Process is null"
        )
        return ApiResult.Error(
            MyBusinessError(
                1,
                "Process not found!"
            )
        )
    }
    val currentVersion = processEntity.currentVersion
    // Version 0 or below counts as not started. For example, currentVersion 0 returns code 5 here,
    // and so does an isOwnerShip of 0 below, so callers cannot tell these two cases apart by code
    // alone.
    if (currentVersion < 1) {
        Logger.w(
            Pair.create("ProcessManager", "releaseTheControl"),
            "MY_BUSINESS_PROCESS", "Process not started yet!"
        )
        return ApiResult.Error(
            MyBusinessError(5, "Cannot release the control on process not started yet", null)
        )
    }
   if (processEntity.isOwnerShip == 0) {
       Logger.i(
           Pair.create("ProcessManager", "takeTheLead"),
           "MY_BUSINESS_PROCESS",
           "Process is not owned by user"
       )
       return ApiResult.Error(
           MyBusinessError(5, "User have no control on the process")
       )
   }
    // The request carries the action string "cancel" and the currentVersion checked above.
    val sipRequest = SipMessageFactory.buildActionRequest(context, processUUID, "cancel", currentVersion)
    sipRequest.requestId = UUID.randomUUID().toString()
    val sipResult =
        ProcessManager.request(10000L, sipRequest)
    return when (sipResult) {
        is ApiResult.Success -> {
            Logger.i(
                Pair.create("ProcessManager", "releaseTheControl"),
                "MY_BUSINESS_PROCESS", "Process owner request successfully sent"
            )
            // The entity's fields change only after the server accepted the request.
            processEntity.hasControl = 0

            val currentVersion=processEntity.currentVersion
            val processNextVersionCachedData = ProcessVersionCache.getCachedVersionData(processEntity.id, currentVersion, false)
            // A null or empty cache result skips the label and recipients refresh.
            if (!processNextVersionCachedData.isNullOrEmpty()) {
                try {
                    val cachedJSONObject = JSONObject(processNextVersionCachedData)
                    // optString gives an empty string when "Label" is missing, so the entity's
                    // label is still overwritten in that case.
                    val label = cachedJSONObject.optString("Label")
                    // If "Recipients" exists but is not an array, recipients stays null and
                    // overwrites the entity's value; if the key is absent, the stored recipients
                    // are left as they were.
                    if (cachedJSONObject.opt("Recipients") != null) {
                        val recipientsJSONArray = cachedJSONObject.optJSONArray("Recipients")
                        var recipients: String? = null
                        if (recipientsJSONArray != null) {
                            val gson = Gson()
                            // Gson reads the array into an untyped list and writes it back, so
                            // JSON numbers come back as doubles, e.g. 3 becomes 3.0.
                            val recipientsObject: List<*>? = gson.fromJson(
                                recipientsJSONArray.toString(),
                                MutableList::class.java
                            )
                            if (recipientsObject != null) {
                                recipients = gson.toJson(recipientsObject)
                            }
                        }
                        processEntity.recipients = recipients
                    }
                    processEntity.label = label
                } catch (e: JSONException) {
                    // Malformed cached JSON is only logged; the label and recipients keep their
                    // earlier values, and the release still returns Success.
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("ProcessManager", "handleReleaseControlSucceed"),
                        e,
                        "MY BUSINESS",
                        "an error occurred "
                    )
                }
            }

            // Both caught exception types are only logged, so a failed draft cleanup never turns
            // the result into an error.
            try {
                val directory = File(ProcessTemplateFiles.getDraftDirectoryPath(processEntity.id))
                FileUtils.cleanDirectory(directory)
            } catch (e: IOException) {
                Logger.e(
                    Pair.create("ProcessManager", "constructCallBack"),
                    e,
                    "MY_BUSINESS_PROCESS",
                    "Error when trying to clear draft directory!"
                )
            } catch (e: IllegalArgumentException) {
                Logger.e(
                    Pair.create("ProcessManager", "constructCallBack"),
                    e,
                    "MY_BUSINESS_PROCESS",
                    "Error when trying to clear draft directory!"
                )
            }

            ApiResult.Success("")
        }
        is ApiResult.Error -> {
            val logMessage = "Process owner request error: ${sipResult.error?.message ?: null}"
            Logger.w(
                Pair.create("ProcessManager", "releaseTheControl"),
                "MY_BUSINESS_PROCESS", logMessage
            )
           // The request's error is returned as is, so its code comes from ProcessManager.request
           // rather than from this function.
           ApiResult.Error(sipResult.error)
        }
    }
}
