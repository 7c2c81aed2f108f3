package app.contacts.picker

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

/**
 * Supplies the default ViewModel factory of the lazily resolved owner,
 * falling back to the fragment's own factory.
 */
class ViewModelFactoryProvider(
    val capture: Fragment,
    val lazyOwner: Lazy<*>,
) : Function0<ViewModelProvider.Factory> {
    /**
     * Reads the lazy owner only when a factory is requested, so the owner is not resolved at
     * construction time.
     */
    override fun invoke(): ViewModelProvider.Factory {
        val storeOwner = lazyOwner.value as ViewModelStoreOwner?
        val owner = storeOwner
        // An owner without a default factory, or a null owner, falls back to the fragment's
        // factory.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: capture.defaultViewModelProviderFactory
    }
}
