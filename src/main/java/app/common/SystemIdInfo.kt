package app.common

/**
 * Pairs a work spec id and its generation with a system id.
 */
data class SystemIdInfo(

    /** Id of the work spec this entry belongs to. */
    val workSpecId: String,

    /** Generation of the work spec. */
    val generation: Int,

    /** System id assigned to the work. */
    val systemId: Int
)
