package com.dormeren.smartms.lib.logger

import java.io.File
import java.io.FileFilter

/**
 * Filter on the files of the log directory.
 * [RotatingFileLogger.snapshotLogs] returns it with mode 1 to leave out temp and snapshot files.
 *
 * @param mode Operation mode of the filter. For mode which one are supported, please check the `when` conditional block.
 */
internal class SnapshotTempFileFilter(private val mode: Int) : FileFilter {
    /**
     * Mode 0 lets every file through; any other mode drops names starting with TEMP_PREFIX or
     * SNAPSHOT_PREFIX, so pre_ copies stay visible.
     */
    override fun accept(file: File): Boolean {
        return when (mode) {
            0 -> true // accept all files
            else -> !file.name.startsWith(RotatingFileLogger.TEMP_PREFIX) && !file.name.startsWith(
                RotatingFileLogger.SNAPSHOT_PREFIX
            )
        }
    }
}
