/*
 * A singleton Int callback that does nothing with the value it receives.
 */
package com.dormeren.smartms.contact.fragment

object IntIgnoreAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
