/*
 * A singleton no-argument callback whose invocation does nothing.
 */
package com.dormeren.smartms.hardware.service

object StartSocketCallback : () -> Unit {
    override fun invoke() {}
}
