package app.flow

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * Stores the incoming list in [lastA] and, once both lists are known,
 * publishes their concatenation. For kind 0 the incoming list comes first,
 * otherwise the list held in [lastB] comes first.
 */
class ListCombiner(
    val lastA: Ref.ObjectRef<List<Any?>?>,
    val lastB: Ref.ObjectRef<List<Any?>?>,
    val target: MediatorLiveData<List<Any?>>,
    val kind: Int,
) : (List<Any?>?) -> Unit {
    override fun invoke(list: List<Any?>?) {
        when (kind) {
            0 -> {
                lastA.element = list
                val other = lastB.element
                // Nothing is published until both lists are known, so the first emission waits for
                // the second source and a null list keeps the last published value.
                if (list != null && other != null) {
                    target.value = list + other
                }
            }

            else -> {
                lastA.element = list
                val other = lastB.element
                if (other != null && list != null) {
                    // Here the stored other list comes first, so for other [1, 2] and incoming [3]
                    // the result is [1, 2, 3].
                    target.value = other + list
                }
            }
        }
    }
}
