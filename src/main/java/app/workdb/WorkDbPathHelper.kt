/*
 * Holds a WorkManager log tag and the suffixes of the database side files: journal, shared-memory
 * and write-ahead log.
 */
package app.workdb

import androidx.work.Logger

abstract class WorkDbPathHelper {
    companion object {
        private val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

        @JvmField
        val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }


}
