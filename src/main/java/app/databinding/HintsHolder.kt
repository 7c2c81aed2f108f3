/*
 * Holds one object and casts it per role: a ConstraintLayout for getRoot, a Type for k, or the
 * ri.c_2 state built by the no-argument constructor for getHintsFor. m wraps the call in a zo.h_2,
 * registers it through call.p and returns it.
 */
package app.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.lang.reflect.Type
import java.util.concurrent.locks.ReentrantLock

class HintsHolder : U1.a_2, zo.e_2 {
    @JvmField
    val holder: Any

    override fun getRoot(): View = holder as ConstraintLayout

    override fun k(): Type = holder as Type

    constructor(original: Any) {
        this.holder = original
    }

    constructor() {
        // Two hint flows, one per load direction, guarded by a shared lock.
        val state = ri.c_2()
        state.a = z1.E_2(this)
        state.b = z1.E_2(this)
        state.d = ReentrantLock()
        this.holder = state
    }

    override fun m(call: zo.x_2): Any {
        val future = zo.h_2(call)
        call.p(zo.i_2(future))
        return future
    }

    fun getHintsFor(loadType: z1.M_2): Fn.w0_2 {
        val ordinal = loadType.ordinal
        val state = holder as ri.c_2
        // Ordinal 1 reads state a and ordinal 2 reads state b. Any other ordinal, such as 0,
        // throws IllegalArgumentException.
        return if (ordinal != 1) {
            if (ordinal != 2) {
                throw IllegalArgumentException("invalid load type for hints")
            }
            (state.b as z1.E_2).b
        } else {
            (state.a as z1.E_2).b
        }
    }
}
