/*
 * Reconciles the locally stored KMS entries with a CUG groups membership received from the server.
 * run reads the stored group ids and entries through the CUG DAO, then builds two lists: group ids
 * to delete and entries to insert or reset. Both lists go to the DAO in one call, and a
 * GroupsRefreshEvent is posted only when at least one list is non-empty.
 */
package app.contacts4

import android.content.Context
import android.util.Pair
import bus.AppBus
import com.dormeren.smartms.lib.core.data.sync.item.CugGroupsMembership
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import entity.GmkEntry
import events.GroupsRefreshEvent

class CugGroupsMembershipSaveTask(
    val context: Context,
    private val membership: CugGroupsMembership
) {

    /**
     * Execute task.
     *
     */
    suspend fun run() {
        val daoCugManager = DatabaseProvider.getInstance(context).cugDao()
        // 1. find the group ids of the existing KMS entries
        val nonValidGroupsId = daoCugManager.getAllGmkGroupIds()
        // 2. find existing KMS entries
        val existingKmsEntries = daoCugManager.getAllGmk()
        // 3. save entries according to the given membership
        val deletedGmkEntriesIds = arrayListOf<Long>()
        val addedGmkEntries = arrayListOf<GmkEntry>()
        val kmsItems = membership.kms
        if (!kmsItems.isNullOrEmpty()) {
            Logger.d(
                Pair.create("CugGroupsMembershipTask", "parseAndSaveData"),
                "CUG_GROUPS_MEMBERSHIP",
                "parse kms entries : size = ${kmsItems.size}"
            )
            // keep the existing group ids which are not part of the membership
            val entriesToDelete = nonValidGroupsId?.filterNot { groupId ->
                membership.groups?.contains(groupId) == true
            }
            entriesToDelete?.run { deletedGmkEntriesIds.addAll(entriesToDelete) }
            kmsItems.forEach { kmsItem ->
                val existingEntry = existingKmsEntries?.firstOrNull { entry -> entry.contactGroupId == kmsItem.groupId }
                if (existingEntry != null) {
                    // An entry is reset only when its stored sync timestamp is older than the
                    // server's: stored 100 against server 200 resets it, while equal or newer
                    // values leave it out of the DB change.
                    if (existingEntry.lastServerSyncTimestamp < kmsItem.kmsCugTimestamp) {
                        existingEntry.run {
                            lastServerSyncTimestamp = 0L
                            kmsCugTimestamp = null
                            kmCugTimestamp = null
                            kmsFilesLocalPaths = null
                            kmsFileTimestamp = null
                            kmsLegacy = null
                        }
                        addedGmkEntries.add(existingEntry)
                    }
                } else {
                    // A group with no stored entry gets a fresh entry with a zero sync timestamp
                    // and all KMS fields null.
                    addedGmkEntries.add(
                        GmkEntry(kmsItem.groupId, 0L, null, null, null, null, null)
                    )
                }
            }
        } else {
            Logger.w(
                Pair.create("CugGroupsMembershipTask", "parseAndSaveData"),
                "CUG_GROUPS_MEMBERSHIP",
                "kms field is null or empty : clear KMS entries from DB"
            )
            // no kms entries in the membership
            // => delete all present entries
            deletedGmkEntriesIds.addAll(nonValidGroupsId ?: emptyList())
        }

        // Skipping the write when nothing changed also avoids a needless groups refresh.
        if(addedGmkEntries.isNotEmpty() || deletedGmkEntriesIds.isNotEmpty()) {
            // perform DB changes
            daoCugManager.performCugGroupsMembershipTaskLocalChanges(addedGmkEntries, deletedGmkEntriesIds)
            // notify that the groups changed
            AppBus.instance.post(GroupsRefreshEvent(0))
        }
    }

}
