package app.contacts.picker

import androidx.fragment.app.Fragment

// Kinds 3 to 5 read from the host activity; every other kind yields the fragment itself.
class FragmentLambda(
    val fragment: Fragment,
    val kind: Int
) : () -> Any? {
    /**
     * requireActivity throws when the fragment has no host activity.
     */
    override fun invoke(): Any? = when (kind) {
        3 -> fragment.requireActivity().viewModelStore
        4 -> fragment.requireActivity().defaultViewModelCreationExtras
        5 -> fragment.requireActivity().defaultViewModelProviderFactory
        else -> fragment
    }
}
