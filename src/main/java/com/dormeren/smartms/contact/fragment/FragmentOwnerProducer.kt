/*
 * Returns the same Fragment instance on every call.
 */
package com.dormeren.smartms.contact.fragment

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke() = thisViewModels
}
