/*
 * Supplies, on each invoke, a part of the owner held by the lazy value. Reading value forces the
 * lazy initialization on the first call.
 */
package app.contacts.picker

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Even kinds yield the owner's ViewModelStore, all other kinds its default creation extras.
class LazyStoreLambda(
    val lazyViewModel: Lazy<*>,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // The listed kinds stop at 28, so a larger even kind takes the extras branch.
        0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28 -> (lazyViewModel.value as
                ViewModelStoreOwner).run { viewModelStore }

        else -> (lazyViewModel.value as ViewModelStoreOwner?).let {
            (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
        }
    }
}
