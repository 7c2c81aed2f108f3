/*
 * Fetches one group's details from the server, stores them through ContactCache, and returns the
 * group as read back from the local database. Any failure along the way yields null rather than an
 * error. That covers a missing or non-17 response, unparseable or empty JSON, or no local row
 * afterwards.
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

import android.content.Context
import android.util.Pair
import bf.GroupRequest
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.data.sync.item.GroupDetailItem
import com.dormeren.smartms.lib.logger.Logger
import f7.GsonProvider
import database.DatabaseProvider
import pc.ContactCache

internal fun getRemoteGroupDetails(groupId: Long, context: Context): STWGroup? {
    Logger.d(
            Pair.create("InternalContactApi", "getRemoteGroupDetails"),
            "CONTACT",
            "groupId = $groupId"
    )
    val groupRequest = GroupRequest(
            "group",
            groupId.toString()
    )

    // A null result is allowed here and falls through to the final null return.
    val httpResult = groupRequest.execute()
    Logger.d(
            Pair.create("InternalContactApi", "getRemoteGroupDetails"),
            "CONTACT",
            "httpResult = " + httpResult?.statusCode

    )
    // 17 marks a successful request
    if (httpResult != null && httpResult.statusCode == 17) {
        val resultToParse = httpResult.body.toString()
        Logger.d(
                Pair.create("InternalContactApi", "getRemoteGroupDetails"),
                "CONTACT",
                "resultToParse = $resultToParse"
        )
        var groupDetailItem: GroupDetailItem? = null
        try {
            // A JsonSyntaxException is logged and leaves groupDetailItem null, so a malformed body
            // ends in the null return below instead of propagating.
            groupDetailItem = GsonProvider().gson.fromJson (
                            resultToParse,
                            GroupDetailItem::class.java
                    )
        } catch (jse: JsonSyntaxException) {
            Logger.e(
                    Pair.create("InternalContactApi", "getRemoteGroupDetails"),
                    jse,
                    "CONTACT",
                    "Error when create Group Details!"
            )
        }

        if(groupDetailItem == null ) {
            return null
        }

        // The current time in milliseconds, as a string, is passed along with the parsed details.
        ContactCache.getInstance().saveGroupDetails(context, groupDetailItem.getGroupDetails(), System.currentTimeMillis().toString())

        // The returned STWGroup is built from the database row, not from the parsed item, so a
        // group with no local row still yields null even after a successful fetch.
        var entity = DatabaseProvider.getInstance(context).contactDao().findGroupById(groupId)
        if(entity != null) {

            return STWGroup(entity)

        }
    }

    return null
}
