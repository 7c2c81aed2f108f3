/*
 * Replays each HTTP request stored for retry and decides, one by one, whether to drop it or keep
 * it. Each request is sent again as POST through HttpRequestExecutor. Its response body is parsed
 * with Gson and mapped to a local status: 17 when the body has no "error" key, 18 when it has one,
 * and 19 for a null or empty body or any exception. Status 17 deletes the stored request. Status
 * 18 deletes it too, but for CONTACT requests it first passes the favorites lists from the stored
 * body to InternalContactApi. Status 19 leaves the request stored for a later run.
 */
package com.dormeren.smartms.lib.core.network.http.retry

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import network.HttpRequestExecutor
import network.HttpResponse
import org.json.JSONObject
import retry.HttpRetryRequestWrapper
import java.net.HttpURLConnection

internal suspend fun handleRetry(context: Context) {
    val tag = Pair.create("HttpRetryManager", "handleRetry")
    Logger.i(tag, "CONTACT", "Start retry Http requests")
    // All stored requests are read first and then handled in order. Each one is wrapped so that
    // the wrapper supplies the final URL and the connection setup.
    DatabaseProvider.getInstance(context)
        .httpRetryRequestDao().getAll()
        .forEach { httpRetryRequestItem ->
            val httpRetryRequest = HttpRetryRequestWrapper(httpRetryRequestItem)
            // The try expression yields an HttpResponse whose status alone drives the when below.
            var contactResponse = try {
                // Always sent as POST, as every stored request was first sent, with raiseException
                // set so failures land in the catch below.
                val response = HttpRequestExecutor()
                    .execute(
                        /* method = */ "POST",
                        /* url = */ httpRetryRequest.buildUrl(httpRetryRequest.request.url),
                        /* body = */ httpRetryRequest.request.body,
                        /* raiseException = */ true
                    ) { response: HttpURLConnection ->
                        httpRetryRequest.configureConnection(response)
                    } ?: HttpResponse()
                // The null check comes before toString, so a missing body gives null instead of
                // the text "null".
                val responseBody =
                    if (response.body == null) null else response.body.toString()
                Logger.d(
                    Pair.create("HttpRetryRequest", "execute"), "NETWORK|HTTP",
                    "http request executed : $responseBody"
                )
                // A null body and an empty body both lead to status 19, so the request stays
                // queued.
                if (responseBody != null && !responseBody.isEmpty()) {
                    // Only the top-level keys are checked. A body that is not a JSON object makes
                    // Gson throw, and the catch turns that into status 19.
                    val map = Gson().fromJson(responseBody, MutableMap::class.java)
                    if (map.containsKey("error")) {
                        // For example, {"error":"x"} gives status 18, while {"ok":true} falls to
                        // the else branch and gives 17.
                        response.apply { status = 18 }
                    } else {
                        response.apply { status = 17 }
                    }
                } else {
                    response
                        .apply { status = 19 }
                }
            } catch (e: Exception) {
                Logger.e(
                    Pair.create("HttpRetryRequest", "execute"),
                    e,
                    "NETWORK|HTTP",
                    "Error"
                )
                // A new response carrying status 19 means the request stays in the database for
                // the next run.
                HttpResponse()
                    .apply { status = 19 }
            }


            when (contactResponse.status) {
                // No "error" key came back, so the stored copy is deleted.
                17 -> {
                    Logger.i(tag, "CONTACT", "Http request success")
                    DatabaseProvider.getInstance(context)
                        .httpRetryRequestDao().delete(httpRetryRequest.request)
                }
                // An "error" key came back, so the request is dropped instead of retried.
                18 -> {
                    Logger.w(
                        tag, "CONTACT",
                        "Synchronization failed from server"
                    )
                    // This stays null when the type is not CONTACT or the body has no Favorites
                    // array, and in that case no favorite update is made.
                    var favRequest: Pair<ArrayList<String>, ArrayList<String>>? = null
                    // check if http request is favorites request
                    if ("CONTACT" == httpRetryRequest.request.type) {
                        // get favorites contact keys
                        favRequest = JSONObject(httpRetryRequest.request.body)
                            .optJSONArray("Favorites")
                            ?.let {
                                var contactKey: String
                                val favoriteContacts = arrayListOf<String>()
                                val normalContacts = arrayListOf<String>()
                                var contactItem: JSONObject
                                it.run {
                                    // Each Favorites entry is sorted by its IsFavorite flag. A
                                    // missing flag counts as false, so such an entry goes to the
                                    // normal list.
                                    for (i in 0 until length()) {
                                        contactItem = this.getJSONObject(i)
                                        contactKey = contactItem.optString("ContactId")
                                        val isGroup = contactItem.optBoolean("IsGroup")
                                        val isFavorite = contactItem.optBoolean("IsFavorite")
                                        if (isGroup) {
                                            // Group ids get a prefix, so ContactId 42 with IsGroup
                                            // true becomes "group:42" and differs from contact 42.
                                            contactKey = "group:${contactKey}"
                                        }
                                        if (isFavorite) {
                                            favoriteContacts.add(contactKey)
                                        } else {
                                            normalContacts.add(contactKey)
                                        }
                                    }
                                }
                                // first holds the favorites and second the others. An empty array
                                // still yields two empty lists, and the call below still happens.
                                Pair.create<ArrayList<String>, ArrayList<String>>(
                                    favoriteContacts,
                                    normalContacts
                                )
                            }

                        favRequest?.let {
                            val pins = it.first
                            val unPins = it.second
                            // The non-favorites are passed first and the favorites second.
                            InternalContactApi.updateFavoriteStatus(context, unPins, pins)
                        }
                    }

                    // remove http request from retry db
                    DatabaseProvider.getInstance(context)
                        .httpRetryRequestDao().delete(httpRetryRequest.request)
                    return@forEach
                }
                else -> {
                    // Status 19 leaves the row untouched, so the same request is tried again the
                    // next time handleRetry runs.
                    Logger.i(tag, "CONTACT", "Synchronization failed, need retry...")
                }
            }
        }
}
