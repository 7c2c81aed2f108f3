/*
 * A shared no-argument callback whose invocation does nothing.
 */
package com.dormeren.smartms.util

object PermissionDeniedNoOp : () -> Unit {

    override fun invoke() {}

}
