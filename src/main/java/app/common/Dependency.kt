package app.common

/**
 * A dependency of the work [workSpecId] on the work [prerequisiteId].
 */
class Dependency(

    @JvmField
    val workSpecId: String?,

    @JvmField
    val prerequisiteId: String,
)
