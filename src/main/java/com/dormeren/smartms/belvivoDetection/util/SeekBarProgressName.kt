/*
 * Names the three seek bars whose progress values can be distinguished.
 */
package com.dormeren.smartms.belvivoDetection.util

enum class SeekBarProgressName {
    SENSITIVITY,
    PERIOD_TO_TRIGGER_ALARM,
    PRE_ALARM_PERIOD
}
