/*
 * Fetches the device auto-support configuration over HTTP and broadcasts it.
 * fetchDeviceConfiguration builds the URL, runs a GET request, logs the outcome and tags the
 * response with a result code. When the HTTP status is 200, it hands the response to parseData.
 * parseData splits the JSON body into its Device and Configuration parts, saves each part it finds
 * in preferences, and wraps both strings in a DeviceAutoSupportConfigurationReceived event that is
 * dispatched through ObservableManagerHolder.
 */
package com.dormeren.smartms.lib.core.internal_ktx.hardware.autosupportdevices

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.dormeren.smartms.lib.core.api_ktx.hardware.events.DeviceAutoSupportConfigurationReceived
import com.dormeren.smartms.lib.logger.Logger
import net.gotev.uploadservice.NameValue
import network.HttpRequestExecutor
import network.HttpResponse
import observers.ObservableManagerHolder
import app.di.PreferenceStore
import requests.ConfigurationUrlBuilder
import java.util.ArrayList

internal suspend fun fetchDeviceConfiguration(context: Context) {
    val deviceConfigurationRequest =
        ConfigurationUrlBuilder()
    var response: HttpResponse? = HttpResponse()
    val headers: MutableList<NameValue?> = ArrayList<NameValue?>()
    headers.add(NameValue("Range", "0"))
    try {
        val finalUrl: String = deviceConfigurationRequest.buildUrl()
        Logger.d(
            Pair.create(
                "GetDeviceConfigurationRequest",
                "execute"
            ), "NETWORK|HTTP",
            "http request url : $finalUrl"
        )
        // The URL is passed as a lambda that returns the string already built; any exception from
        // building or executing the request goes to the catch block, which sets result code 19.
        response = HttpRequestExecutor().execute(
            "GET",
            headers,
            null,
            true,
            { finalUrl }
        )
        /* Log result */
        val result: String? =
            if (response != null && response!!.body != null) response!!.body.toString() else null

        val responseCode: Int? = if (response != null) response!!.responseCode else null
        Logger.d(
            Pair.create(
                "GetDeviceConfigurationRequest",
                "execute"
            ), "NETWORK|HTTP",
            "http request executed : result = $result - responseCode = $responseCode"
        )

        // Makes sure a response object exists before result codes are assigned; a null from
        // execute becomes an empty HttpResponse.
        response = if (response != null) response else HttpResponse()
        // The result code depends on the body: 19 when it is missing or empty, 18 when the parsed
        // object has a top-level "error" key, and 17 otherwise. A body that is not a JSON object
        // makes fromJson throw, which also ends in 19.
        if (result == null || result.isEmpty()) {
            response.resultCode = 19
        }
        else {
            val gson = Gson()
            val hashtableResult: Map<*, *> =
                gson.fromJson(result, MutableMap::class.java)
            if (hashtableResult.containsKey("error"))
                response.resultCode = 18
            else
                response.resultCode = 17
        }
    } catch (e: Exception) {
        Logger.e(
            Pair.create(
                "GetDeviceConfigurationRequest",
                "execute"
            ), e, "NETWORK|HTTP",
            "Error"
        )
        // Keeps the response non-null so the status check after the try block can read it.
        if (response == null) {
            response = HttpResponse()
        }
        response.resultCode = 19
    }
    // Only an HTTP status of 200 leads to parsing and dispatch; any other status is just logged.
    if (response!!.responseCode == 200) {
        Logger.d(
            Pair.create("AutoSupportDevicesManager", "getDeviceConfigurationRequest"), "CONTACT",
            "SUCCESS result " + response.body
        )
        ObservableManagerHolder.instance
            .dispatch(parseData(context, response))
    } else {
        Logger.d(
            Pair.create("AutoSupportDevicesManager", "getDeviceConfigurationRequest"), "CONTACT",
            "FAILED result " + response.responseCode
        )
    }

}

private fun parseData(context: Context, response: HttpResponse): DeviceAutoSupportConfigurationReceived {
    Logger.d(
        Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"), "CONTACT",
        "result " + response.body
    )
    var deviceJsonContent = ""
    var configurationJsonContent = ""
    val content = if ((response.body == null)) null else response.body.toString()
    if (content != null && !content.isEmpty()) {
        val gson = Gson()
        // A body that is not valid JSON falls back to an empty map, so neither key is found and
        // the event carries two empty strings.
        val jsonContent: Map<*, *> = try {
            gson.fromJson(content, MutableMap::class.java)
        } catch (e: Exception) {
            emptyMap<Any?, Any?>()
        }
        // Each section is turned back into JSON and saved only when its key is present; a missing
        // key leaves the stored preference as it was and the event field empty. Gson reads untyped
        // numbers as Double, so {"Device":{"id":1}} is stored as {"id":1.0}.
        if (jsonContent.containsKey("Device")) {
            deviceJsonContent = gson.toJson(jsonContent["Device"])
            Logger.d(
                Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"), "CONTACT",
                "DEVICE = " + jsonContent["Device"]
            )
            //Store device configuration json
            PreferenceStore.getPreferences(context)
                .putString("DeviceJsonContent", deviceJsonContent)
        }
        if (jsonContent.containsKey("Configuration")) {
            configurationJsonContent = gson.toJson(jsonContent["Configuration"])
            Logger.d(
                Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"), "CONTACT",
                "CONFIGURATION = " + jsonContent["Configuration"]
            )
            //Store device configuration json
            PreferenceStore.getPreferences(context)
                .putString("ConfigurationJsonContent",
                    configurationJsonContent)
        }
    }
    return DeviceAutoSupportConfigurationReceived(
        deviceJsonContent,
        configurationJsonContent,
        "device.configuration.received"
    )
}
