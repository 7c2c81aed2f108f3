/*
 * A shared callback that takes a permission array and ignores it.
 */
package com.dormeren.smartms.util

object PermissionsReceivedNoOp : (Array<String>) -> Unit {

    override fun invoke(permissions: Array<String>) {}

}
