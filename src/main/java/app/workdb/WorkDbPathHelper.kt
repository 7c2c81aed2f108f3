package app.workdb

import app.worklog.WorkLog

abstract class WorkDbPathHelper {
    companion object {
        private val TAG: String = WorkLog.tagWithPrefix("WrkDbPathHelper")

        @JvmField
        val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }


}
