package com.dormeren.smartms.lib.logger

import java.io.File
import java.io.FilenameFilter

/**
 * Filename filter based on the prefixes of the log files.
 * Mode 0 keeps temp files, mode 1 keeps pre and snapshot files, any other mode keeps the remaining files.
 *
 * @param mode Operation mode of the filter. For mode which one are supported, please check the `when` conditional block.
 */
internal class PrefixFilenameFilter(private val mode: Int) : FilenameFilter {
    /**
     * A null name throws in every mode, since each branch applies !! to it.
     */
    override fun accept(parent: File?, name: String?): Boolean {
        return when (mode) {
            0 -> name!!.startsWith(RotatingFileLogger.TEMP_PREFIX)
            // Only the first prefix test uses !!; the second relies on the smart cast from it.
            1 -> name!!.startsWith(RotatingFileLogger.PRE_PREFIX) || name.startsWith(
                RotatingFileLogger.SNAPSHOT_PREFIX
            )
            else -> !name!!.startsWith(RotatingFileLogger.TEMP_PREFIX) && !name.startsWith(
                RotatingFileLogger.PRE_PREFIX
            ) && !name.startsWith(RotatingFileLogger.SNAPSHOT_PREFIX)
        }
    }
}
