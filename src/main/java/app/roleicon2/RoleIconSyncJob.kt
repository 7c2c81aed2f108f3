/*
 * Reconciles an incoming list of role icons with the stored ones and then starts picture downloads
 * or deletions. Each incoming icon gets the stored id and is compared by modification date to
 * decide whether it needs work. The list is then inserted, and stored icons missing from it are
 * collected for deletion. Picture actions follow from each icon's pictureTimeStamp. The stored
 * rows are deleted, and the timestamp preference is saved last.
 */
package app.roleicon2

import app.di.PreferenceStore
import app.data.entity.RoleIconEntity
import core.SdkEnvironment
import android.util.Pair
import app.callback.ButtonCallback
import app.roleicon.RoleIcon
import app.sync.suspend.RoleIconDbHelper
import com.dormeren.smartms.lib.logger.Logger

class RoleIconSyncJob(
    private val localRoleIcons: List<RoleIcon>,
    private val timestamp: Long
) {

    suspend fun run(){
        // This snapshot is taken before the insert, so the delete set below reflects the state
        // before this run.
        val allRoleIconDb: List<RoleIcon> = RoleIconDbHelper.getAllRoleIcons()
        val roleIconsToUpdate: MutableList<RoleIcon> = ArrayList()
        for (roleIcon in localRoleIcons) {
            val dbRoleIcon = allRoleIconDb.find { icon ->
                icon.roleIconId == roleIcon.roleIconId
            }
            // An incoming icon with no stored match gets a null id.
            roleIcon.id = dbRoleIcon?.id
            // A missing or unparseable date counts as 0.0; for example, "abc" becomes 0.0.
            val localRoleIconModificationDate = roleIcon.lastModificationDate?.toDoubleOrNull() ?: 0.0
            val dbRoleIconModificationDate = dbRoleIcon?.lastModificationDate?.toDoubleOrNull() ?: 0.0
            when {
                // Here the icon is queued with its own pictureTimeStamp unchanged, so it acts only
                // if that value is -1 or 0.
                localRoleIconModificationDate == 0.0 && dbRoleIconModificationDate > 0.0 -> {
                    roleIconsToUpdate.add(roleIcon)
                }

                // For example, a local date of "200" against a stored "150" marks the icon for
                // download. Equal dates queue nothing.
                localRoleIconModificationDate > dbRoleIconModificationDate -> {
                    roleIcon.pictureTimeStamp = -1L
                    roleIconsToUpdate.add(roleIcon)
                }
            }
        }
        RoleIconDbHelper.insertAllRoleIcons(localRoleIcons)
        val serverAllRoleIconsIds = allRoleIconDb.map { it.roleIconId}
        val localRoleIconDbIds = localRoleIcons.map { it.roleIconId}
        // For example, stored ids {1,2,3} and incoming ids {2,3} give [1].
        val roleIconsIdsListToDelete =
            serverAllRoleIconsIds.subtract(localRoleIconDbIds.toSet()).toList()
        val roleIconsToDelete: MutableList<RoleIcon> = ArrayList()
        for (roleIcon in allRoleIconDb) {
            if (roleIconsIdsListToDelete.contains(roleIcon.roleIconId)) {
                roleIconsToDelete.add(roleIcon)
            }
        }
        // Removed icons act on their stored pictureTimeStamp, so a removed icon with 0 has its
        // picture deleted.
        roleIconsToUpdate.addAll(roleIconsToDelete)
        Logger.d(
            Pair.create("RoleIconPictureDownloadSync", "synchronizeRoleIconsPictures"),
            "ROLE_ICON|PICTURE_DOWNLOAD",
            "init sync role icons pictures $roleIconsToUpdate"
        )
        for (roleIcon in roleIconsToUpdate) {
            // Only -1 (download) and 0 (delete picture) trigger an action, and any other timestamp
            // is skipped.
            when (roleIcon.pictureTimeStamp) {
                -1L -> ButtonCallback.downloadRoleIconPicture(roleIcon)
                0L -> ButtonCallback.deleteRoleIconPicture(roleIcon.roleIconId)
            }
        }
        // Null name, picture or date become "" in the entities, and pictureTimeStamp is stored as
        // a string.
        RoleIconDbHelper.deleteRoleIconList(roleIconsToDelete.map { RoleIconEntity(it.id, it.roleIconId.toLong(), it.name ?: "", it.picture ?: "", it.lastModificationDate ?: "", it.pictureTimeStamp.toString()) })
        val pair = Pair.create("RoleIconPrefHelper", "roleIconListTimestamp")
        Logger.d(pair, "ROLE_ICON", "put roleIconListTimestamp $timestamp")
        // If any earlier step throws, this line is not reached and the timestamp is not saved.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong("RoleIconListTimestamp", timestamp)
    }
}
