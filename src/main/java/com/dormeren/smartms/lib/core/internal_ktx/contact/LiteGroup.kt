/*
 * Looks up a group in the local database by its id, returning null when no row matches.
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

import app.data.entity.LiteGroup
import android.content.Context
import database.DatabaseProvider

internal fun liteGroup(context: Context, groupId: Long): LiteGroup? {

    return DatabaseProvider.getInstance(context).contactDao().findGroupById(groupId)
}
