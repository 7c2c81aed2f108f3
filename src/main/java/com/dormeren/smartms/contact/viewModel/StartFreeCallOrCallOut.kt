/*
 * A singleton no-argument action whose invoke has no effect.
 */
package com.dormeren.smartms.contact.viewModel

internal object StartFreeCallOrCallOut : () -> Unit {
    override fun invoke() {
    }
}
