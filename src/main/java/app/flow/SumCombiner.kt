package app.flow

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * Stores the incoming value in [lastA] and publishes the sum with [lastB].
 * For kind 0 the sum is lastA + lastB, otherwise lastB + lastA.
 */
class SumCombiner(
    val target: MediatorLiveData<Int>,
    val lastA: Ref.IntRef,
    val lastB: Ref.IntRef,
    val kind: Int,
) : (Int?) -> Unit {
    override fun invoke(value: Int?) {
        when (kind) {
            0 -> {
                lastA.element = value ?: 0
                target.value = lastA.element + lastB.element
            }

            else -> {
                // Only the operand order differs from kind 0, and Int addition commutes, so both
                // kinds publish the same sum; a null input counts as 0.
                lastA.element = value ?: 0
                target.value = lastB.element + lastA.element
            }
        }
    }
}
