package mapper

import app.data.entity.RoleIconEntity
import app.roleicon.RoleIcon

/**
 * The role icon of a role_icon row: the inverse of RoleIconDbHelper.insertAllRoleIcons' mapping
 * (a picture timestamp that is not a number reads as 0).
 */
fun RoleIconEntity.toRoleIcon(): RoleIcon =
    RoleIcon(_id, roleIconId.toInt(), name, picture, lastModificationDate, pictureTimestamp.toLongOrNull() ?: 0L)
