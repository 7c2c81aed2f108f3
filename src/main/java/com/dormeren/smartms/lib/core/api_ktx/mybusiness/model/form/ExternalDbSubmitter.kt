/*
 * Sends a form item's data to an external system and interprets the reply for the caller. invoke
 * builds an ExternalSystemConfig from the item's fields and extracted data, then makes the request
 * on the IO dispatcher, passing the caller's three callbacks inside callback objects. The
 * companion functions take those same callbacks explicitly, as static methods: one forwards a
 * submitted value, one turns a raw response string into onSuccess or onError, and one logs and
 * forwards an error.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.util.Pair
import app.business.process.SwitchLambda
import app.call.video2.ConversationIconCallback
import app.mybusiness.process.ProcessManager
import app.mybusiness.process.requestDataFromExternalSystem
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mybusiness.ExternalSystemConfig
import org.json.JSONException
import org.json.JSONObject

internal class ExternalDbSubmitter(
    private val item: ExternalItem,
    private val context: Context,
    private val onValueSubmitted: (id: String, label: String, data: String) -> Unit,
    private val onSuccess: (received: Boolean) -> Unit,
    private val onError: (error: Any?) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // When the item has nothing to extract, an empty object is sent, so the payload is "{}"
        // rather than null.
        val dataForExternalDb = item.extractDataForExternalDB()?.toString() ?: JSONObject().toString()
        // A missing expiration becomes an empty string in the config.
        val config = ExternalSystemConfig(
            item.uuid,
            item.label,
            item.url,
            item.mode,
            dataForExternalDb,
            item.expiration?.toString() ?: ""
        )

        // With no processUUID nothing is sent and none of the callbacks is called.
        item.processUUID?.let { processUUID ->
            withContext(Dispatchers.IO) {
                requestDataFromExternalSystem(
                    context,
                    processUUID,
                    CallbackRouter(6, onError),
                    config,
                    SwitchLambda(2, onValueSubmitted, dataForExternalDb),
                    ConversationIconCallback(onSuccess, scope, item, onError, 2)
                )
            }
        }
    }

    companion object {
        // Passes the submitted value on together with the data that was sent.
        @JvmStatic
        fun forwardSubmittedValue(
            onValueSubmitted: (id: String, label: String, data: String) -> Unit,
            data: String,
            id: String,
            label: String
        ) {
            // The parameter order differs from the callback's: data comes first here but is passed
            // last.
            onValueSubmitted(id, label, data)
        }

        /**
         * An empty or null body counts as a non-error reply and yields onSuccess(false). A body
         * that is not JSON, or whose success flag is not true, yields onError with a
         * MyBusinessError.
         */
        @JvmStatic
        fun handleResponse(
            onSuccess: (received: Boolean) -> Unit,
            scope: CoroutineScope,
            item: ExternalItem,
            onError: (error: Any?) -> Unit,
            data: String?
        ) {
            with(STWLoggerHelper.LOGGER) {
                i(
                    Pair.create("ExternalFieldItem", "onSuccess"),
                    "MY_BUSINESS",
                    "Data successfully received from external system"
                )
                if (!data.isNullOrEmpty()) {
                    val jsonObject: JSONObject? = try {
                        JSONObject(data)
                    } catch (e: JSONException) {
                        STWLoggerHelper.LOGGER.e(
                            Pair.create("ExternalFieldItem", "onSuccess"),
                            e,
                            "MY_BUSINESS",
                            "Exception occurred when parsing data response"
                        )
                        null
                    }
                    if (jsonObject != null) {
                        // optBoolean gives false when the key is missing or not a boolean, and
                        // also accepts the string "true", so {"data":"x"} goes to onError while
                        // {"success":"true"} succeeds.
                        val success = jsonObject.optBoolean("success")
                        i(
                            Pair.create("ExternalFieldItem", "onSuccess"),
                            "MY_BUSINESS",
                            "success is $success"
                        )
                        if (success == true) {
                            // optString returns an empty string for a missing key, so
                            // {"success":true} with no data stores an empty string before
                            // onSuccess(true).
                            item.putDataFromExternalDB(jsonObject.optString("data"))
                            onSuccess(true)
                        } else {
                            onError(
                                MyBusinessError(2, "Server respond with error!")
                            )
                        }
                    } else {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ExternalFieldItem", "onDataSubmitted"),
                            "MY_BUSINESS",
                            "jsonObject is null"
                        )
                        onError(
                            MyBusinessError(
                                2,
                                "An error occurred while parsing result"
                            )
                        )
                    }
                } else {
                    w(
                        Pair.create("ExternalFieldItem", "onSuccess"),
                        "MY_BUSINESS",
                        "data is empty or null"
                    )
                    onSuccess(false)
                }
            }
        }

        @JvmStatic
        fun handleError(onError: (error: Any?) -> Unit, e: MyBusinessError) {
            // The error is logged at info level and then handed to onError unchanged.
            STWLoggerHelper.LOGGER.i(
                Pair.create("ExternalFieldItem", "onError"),
                "MY_BUSINESS",
                "${e.code}: ${e.message}"
            )
            onError(e)
        }
    }
}
