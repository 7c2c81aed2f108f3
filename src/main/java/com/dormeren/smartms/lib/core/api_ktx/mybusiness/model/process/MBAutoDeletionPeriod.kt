package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import core.SdkEnvironment

import org.json.JSONObject

/**
 * This class represents a period of time in minutes, hours, days, months or years from a value and unit.
 *
 * @property unit [Int]: indicate the unit (MINUTE, HOUR, DAY, MONTH, YEAR).
 * @property value [Int]: indicate the time period value related to unit
 */
class MBAutoDeletionPeriod(@MBAutoDeletionUnit val unit: Int, val value: Int) {

    companion object {
        const val PERIOD_UNIT = "unit"
        const val PERIOD_VALUE = "value"

        /**
         * This method gives the default auto deletion period from the configuration in [SdkEnvironment].
         *
         * @return [MBAutoDeletionPeriod]
         */
        fun getDefault() = SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionPeriod

        /**
         * Parses a JSON object holding integer "unit" and "value" fields. Per org.json, a missing
         * or non-integer field throws JSONException, and the unit is not checked against
         * MBAutoDeletionUnit.
         */
        fun fromJson(periodJson: String) = JSONObject(periodJson).let { jsonObject ->
            MBAutoDeletionPeriod(
                    jsonObject.getInt(PERIOD_UNIT),
                    jsonObject.getInt(PERIOD_VALUE)
            )
        }
    }

    /**
     * Writes the same two keys fromJson reads, so fromJson(period.toJson()) gives an equal period.
     */
    internal fun toJson() = JSONObject().also {
        it.put(PERIOD_UNIT, unit)
        it.put(PERIOD_VALUE, value)
    }.toString()

    /**
     * Compare periods retention against each other (greater than or equal to).
     *
     * @return [Boolean]
     */
    internal fun greaterThanOrEqualTo(period: MBAutoDeletionPeriod?): Boolean {
        return if (period != null) {
            if (equals(period)) {
                true
            } else {
                // Only the unit constants are compared across units, so a larger unit always wins
                // whatever the values. For example, 1 HOUR (unit 1) counts as greater than or
                // equal to 120 MINUTE (unit 0), because 1 > 0.
                if (unit == period.unit) value >= period.value else unit > period.unit
            }
        } else {
            // A null period compares as false.
            false
        }
    }

    /**
     * Equality uses unit and value only, with no conversion between units. So 60 MINUTE is not
     * equal to 1 HOUR.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is MBAutoDeletionPeriod && unit == other.unit && value == other.value
    }

    /**
     * Hashes the same two fields equals compares, for example unit 2 and value 7 give 31 * 2 + 7 =
     * 69.
     */
    override fun hashCode(): Int {
        var result = unit
        result = 31 * result + value
        return result
    }

    override fun toString(): String {
        return "Period ( $unit, $value)"
    }

}
