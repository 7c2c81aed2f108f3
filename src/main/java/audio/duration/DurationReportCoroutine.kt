/*
 * Invokes the callback with the value held in the IntRef.
 */
package audio.duration

import kotlin.jvm.internal.Ref

internal suspend fun reportDuration(callback: ((duration: Int) -> Unit), duration: Ref.IntRef) {
    callback.invoke(duration.element)
}
