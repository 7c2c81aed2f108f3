/*
 * Wraps the role icon and phone DAOs in suspend calls, converting stored role icon entities to
 * RoleIcon for reads and RoleIcon to entities for inserts, and logs results after most calls. Both
 * DAOs are getters, so each call fetches them again from DatabaseProvider with the current SDK
 * context and nothing is cached here. updatePhoneRoleIcons reconciles phone rows with a
 * number-to-icon map: it inserts numbers not yet stored, then rewrites the icon of stored phones
 * whose value differs.
 */
package app.sync.suspend

import android.util.Pair
import app.data.entity.PhonesEntity
import app.data.entity.RoleIconEntity
import app.roleicon.RoleIcon
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import mapper.toRoleIcon
import core.SdkEnvironment

object RoleIconDbHelper {

    private val roleIconDao get() = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).roleIconDao()

    private val db get() = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).phoneDao()

    suspend fun getAllRoleIcons(): List<RoleIcon> {
        val list = roleIconDao.getAllRoleIcons().map { it.toRoleIcon() }
        Logger.d(Pair.create(TAG, "getAllRoleIcons"), "ROLE_ICON", "role icons = $list")
        return list
    }

    suspend fun updateRoleIconPictureTimeStamp(roleIconId:Int, time:Long):Int{
        val updatedRows = roleIconDao.updateRoleIconPictureTimeStamp(time, roleIconId)
        Logger.d(Pair.create(TAG,"updateRoleIconPictureTimeStamp"), "ROLE_ICON", "updated rows : $updatedRows")
        return updatedRows
    }

    suspend fun getRoleIconById(roleIconId: Int):RoleIcon? {
        return roleIconDao.getRoleIconById(roleIconId)?.toRoleIcon()
    }

    suspend fun updatePhoneRoleIcons(map: kotlin.collections.LinkedHashMap<String?, Int>) {
        // phones that currently have a role icon
        val phonesEntities = db.getPhonesWithRoleIcon()
        // phones already stored for the given numbers
        val x = db.findPhones(map.mapNotNull { it.key })
        // Keeps map entries whose number matches no looked-up phone; a null key was left out of
        // the lookup but can still land here, and it is inserted with an empty number.
        val missingPhones = map.filterNot { entry -> x.any { it.internationalNumber == entry.key } }
        val rxPhones = missingPhones.mapTo(mutableListOf()) {
            PhonesEntity(internationalNumber = it.key ?: "",
                    roleIconId = it.value.toLong(),
                    mgmType = 1L,
                    isValid = 1L,
                    hidden = 1L)

        }
        // store the numbers that are not known yet
        db.insertPhones(rxPhones)

        // Distinct removes only equal objects, so the filter below also keeps just the first
        // entity per number, because add returns false for a repeat.
        val unique = (x + phonesEntities).distinct()
        //get a list without duplicated values
        val resultSet = hashSetOf<String?>()
        val selection: List<PhonesEntity> = unique.filter { resultSet.add(it.internationalNumber) }
        val withUpdatedRoles = mutableListOf<PhonesEntity>()
        selection.forEach {
            // Phones missing from the map get 0, clearing their icon: a phone holding icon 5 but
            // absent from the map becomes 0 and is updated, while one already matching is skipped.
            val roleIconId = map[it.internationalNumber]?.toLong() ?: 0L
            if (it.roleIconId != roleIconId) {
                it.roleIconId = roleIconId
                withUpdatedRoles.add(it)
            }
        }
        //update the phones with the role icons
        db.updatePhones(withUpdatedRoles)
    }

    suspend fun deleteRoleIconList(roleIcons:List<RoleIconEntity>):Int{
        val deletedRows = roleIconDao.deleteRoleIconList(roleIcons)
        Logger.d(Pair.create(TAG,"deleteRoleIconList"), "ROLE_ICON", "deleted rows : $deletedRows")
        return deletedRows
    }

    suspend fun getRoleIconsToBeDownloaded(): List<RoleIcon> {
        val list = roleIconDao.getRoleIconsToBeDownloaded().map { it.toRoleIcon() }
        Logger.d(Pair.create(TAG,"getRoleIconsToBeDownloaded"), "ROLE_ICON", "role icons id to be dowloaded: ${list.map { it.roleIconId }}")
        return list
    }

    suspend fun insertAllRoleIcons(roleIcons:List<RoleIcon>) {
        val map = roleIcons.map {
            // Null name, picture or modification date are stored as empty strings, and the picture
            // timestamp is stored as text.
            RoleIconEntity(it.id, it.roleIconId.toLong(), it.name ?: "", it.picture ?: "", it.lastModificationDate ?: "", it.pictureTimeStamp.toString())
        }
        val list = roleIconDao.insertAllRoleIcons(map)
        Logger.d(Pair.create(TAG,"insertAllRoleIcons"), "ROLE_ICON", "inserted Ids $list")
    }

    private const val TAG = "RoleIconDbHelper"
}
