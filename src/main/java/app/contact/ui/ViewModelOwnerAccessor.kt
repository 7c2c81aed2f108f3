/*
 * Returns the activity's view-model store, its default factory or its creation extras, chosen by
 * the kind code.
 */
package app.contact.ui

import androidx.activity.ComponentActivity

class ViewModelOwnerAccessor(
    private val arg: ComponentActivity,
    private val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any = when (kind) {
        0, 3, 6, 8, 10, 13, 16, 19 -> arg.viewModelStore
        2, 5, 12, 15, 18 -> arg.defaultViewModelProviderFactory
        else -> arg.defaultViewModelCreationExtras
    }
}
