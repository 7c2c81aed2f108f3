/*
 * Kinds 7 to 9 run the delegate only for its effect and return Unit. Other kinds cast its result
 * to ViewModelStoreOwner, which throws on null or on any other type.
 */
package app.contacts.picker

import androidx.lifecycle.ViewModelStoreOwner

class OwnerCastLambda(
    val kind: Int,
    val delegate: () -> Any?
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        7, 8, 9 -> {
            delegate.invoke()
            Unit
        }

        else -> delegate.invoke() as ViewModelStoreOwner
    }
}
