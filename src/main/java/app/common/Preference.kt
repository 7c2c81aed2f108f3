package app.common

/**
 * One row of the Preference table; getLongValue reads its long_value column.
 */
data class Preference(

    /** The preference key. */
    val key: String,

    /** The stored value, or null when none is set. */
    val value: Long?
)
