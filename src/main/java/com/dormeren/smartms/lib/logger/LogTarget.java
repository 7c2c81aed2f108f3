package com.dormeren.smartms.lib.logger;

/**
 * A marker type with no methods.
 */
public interface LogTarget {
}
