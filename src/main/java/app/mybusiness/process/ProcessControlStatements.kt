package app.mybusiness.process

import androidx.room.SharedSQLiteStatement
import com.dormeren.smartms.lib.core.data.db.room.dao.FileInfoDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao

/**
 * The update ProcessCoroutine kind 0 runs when the user has seen that the control of a process was
 * taken over (ProcessManager.setProcessControlRevokedRead, after the
 * "ProcessSyncOverwrittenOwnerRead" request): the process row's override_owner flag goes back to 0.
 * override_owner is the only column of the `process` table that records an overwritten owner; the
 * statement binds the process UUID at index 1, as the caller does.
 */
val ProcessDao.setControlRevokedReadStatement: SharedSQLiteStatement
    get() = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE process SET override_owner = 0 WHERE process_uuid = ?"
    }

/**
 * The delete ProcessCoroutine's file-entry kind runs ("FileInfoProvider.removeFile"): the file_info
 * row of the path bound at index 1, the same statement as FileInfoDao.deleteFile.
 */
val FileInfoDao.deleteStatement: SharedSQLiteStatement
    get() = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM file_info where path=?"
    }
