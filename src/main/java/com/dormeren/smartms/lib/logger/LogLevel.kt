/*
 * Log severity levels, each pairing a short tag with a numeric index.
 */
package com.dormeren.smartms.lib.logger

enum class LogLevel(val levelName: String, val index: Int) {
    DEBUG("DBG", 32),
    INFO("INF", 16),
    WARNING("WRN", 8),
    ERROR("ERR", 4),
    NONE("NONE", 0)
}
