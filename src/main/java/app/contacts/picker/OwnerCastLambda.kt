package app.contacts.picker

import androidx.lifecycle.ViewModelStoreOwner
import `in`.Holder
import `in`.WrappedHolder

class OwnerCastLambda(
    val kind: Int,
    val delegate: () -> Any?
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // The delegate must return an Iterable, or the cast fails.
        17 -> Yl.n_2.b1(delegate.invoke() as Iterable<*>)

        // A WrappedHolder is unwrapped; any other value, null included, is returned as it is.
        12 -> (delegate.invoke() as Holder?).let {
            if (it is WrappedHolder<*>
            ) it.unwrap() else it
        }

        // These kinds run the delegate only for its effect and return Unit.
        7, 8, 9 -> {
            delegate.invoke()
            Unit
        }

        else -> delegate.invoke() as ViewModelStoreOwner
    }
}
