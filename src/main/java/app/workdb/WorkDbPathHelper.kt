package app.workdb

import androidx.work.Logger as WorkLog

abstract class WorkDbPathHelper {
    companion object {
        private val TAG: String = WorkLog.tagWithPrefix("WrkDbPathHelper")

        @JvmField
        val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }


}
