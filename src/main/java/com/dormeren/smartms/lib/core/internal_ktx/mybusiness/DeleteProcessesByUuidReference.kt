/*
 * Exposes ProcessDao.deleteProcessesByUUID as a plain function from a UUID list to a deleted-row
 * count.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao

internal class DeleteProcessesByUuidReference(
    private val receiver: ProcessDao
) : (List<String>) -> Int by receiver::deleteProcessesByUUID
