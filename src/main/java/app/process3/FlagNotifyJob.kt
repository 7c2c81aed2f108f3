/*
 * Invokes the callback with the holder's current boolean and the version flag.
 */
package app.process3

import kotlin.jvm.internal.Ref

internal fun FlagNotifyJob(
    callback: (Boolean, Boolean) -> Unit,
    hasChanges: Ref.BooleanRef,
    versionDiff: Boolean
) {
    callback(hasChanges.element, versionDiff)
}
