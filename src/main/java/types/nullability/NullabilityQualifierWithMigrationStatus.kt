/*
 * Pairs a nullability qualifier with a warning-only flag that defaults to false.
 */
package types.nullability

data class NullabilityQualifierWithMigrationStatus(
    val qualifier: ArchiveCoroutine,
    val isForWarningOnly: Boolean = false
)
