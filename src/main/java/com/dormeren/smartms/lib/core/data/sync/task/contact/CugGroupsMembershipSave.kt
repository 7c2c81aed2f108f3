/*
 * Reconciles the stored per-group key entries with the membership payload held in the ref. Stored
 * groups that are no longer listed are collected for deletion. Listed groups with a newer central
 * timestamp are reset, and unknown groups get a blank entry. Both lists go to one upsertAndDelete
 * call, followed by a key update request, and this happens only if either list is non-empty.
 */
package com.dormeren.smartms.lib.core.data.sync.task.contact

import android.util.Pair
import com.dormeren.smartms.lib.core.data.sync.item.CugGroupsMembership
import com.dormeren.smartms.lib.core.kms.KmsManager
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import app.data.entity.GmkEntity
import kotlin.jvm.internal.Ref
import request.KmsUpdateRequest
import sync.CugGroupsMembershipTask

suspend fun CugGroupsMembershipTask.saveCugGroupsMembership(
    cugGroupsMembership: Ref.ObjectRef<CugGroupsMembership>
) {
    // Both reads happen before any change, so the comparisons below use the state as it was on
    // entry.
    val groupsIds = DatabaseProvider.getInstance(mContext).gmkDao().getGroupIds()
    val kmsCugInfo: List<GmkEntity>? =
        DatabaseProvider.getInstance(mContext).gmkDao().getAll()

    // id cug concerned groups changed
    val kmsCugConcernedGroupsIds = mutableListOf<Long>()

    // kms cug to upsert into database
    val kmsCugUpsertList = mutableListOf<GmkEntity>()

    // A null or empty kms list means no group keeps an entry: every stored id is queued for
    // deletion and nothing is upserted.
    if (cugGroupsMembership.element.kms.isNullOrEmpty()) {
        Logger.w(
            Pair.create("CugGroupsMembershipTask", "parseAndSaveData"),
            "CUG_GROUPS_MEMBERSHIP", "kms field is null or empty : clear KMS entries from DB"
        )
        if (!groupsIds.isNullOrEmpty())
            kmsCugConcernedGroupsIds.addAll(groupsIds)
    } else {
        Logger.d(
            Pair.create("CugGroupsMembershipTask", "parseAndSaveData")
            ,
            "CUG_GROUPS_MEMBERSHIP",
            "parse kms entries : size = ${cugGroupsMembership.element.kms!!.size}"
        )

        // clean KMS CUG groupsIds concerned
        val filteredGroups = groupsIds?.filter { groupId ->
            cugGroupsMembership.element.groups?.contains(groupId) != true
        }
        // Stored ids that are missing from the payload's groups list are deleted; if groups is
        // null, every stored id is deleted, because contains then yields null rather than true.
        if (filteredGroups != null && filteredGroups.isNotEmpty()) {
            kmsCugConcernedGroupsIds.addAll(filteredGroups)
        }

        // For a stored timestamp of 100 and a central one of 250, the entry is reset to 0 and its
        // key fields are cleared. With an equal or newer stored timestamp, the entry is left out.
        // With no stored entry, a new one is created with timestamp 0.
        for (valueKmsCentral in cugGroupsMembership.element.kms.orEmpty()) {
            kmsCugInfo?.find { kmsCug ->
                kmsCug.groupId == valueKmsCentral.groupId
            }?.let {
                // id exists in db
                if (it.kmsCugTimestamp < valueKmsCentral.kmsCugTimestamp) {

                    // update required
                    it.kmsCugTimestamp = 0

                    // clear the stored key data
                    it.gmkIMessage = null
                    it.gmkValue = null
                    it.gmkId = null
                    it.gmkRand = null
                    it.csbId = null

                    kmsCugUpsertList.add(it)
                }

            } ?: kmsCugUpsertList.add(
                // id doesn't exist in db
                GmkEntity(
                    valueKmsCentral.groupId,0,null,null,null,null,null
                )
            )
        }
    }
    // When both lists are empty there is no database write and no key update request.
    if ((kmsCugConcernedGroupsIds.isNotEmpty() || (kmsCugUpsertList.isNotEmpty()))) {
        DatabaseProvider.getInstance(mContext)
            .gmkDao()
            .upsertAndDelete(
                kmsCugUpsertList, kmsCugConcernedGroupsIds
            )

        // This is submitted only after upsertAndDelete has returned.
        KmsManager.instance.submit(KmsUpdateRequest())
    }
}
