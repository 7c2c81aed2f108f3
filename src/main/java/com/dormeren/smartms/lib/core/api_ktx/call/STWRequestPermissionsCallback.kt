/*
 * Callback asked to request a single permission by its string name.
 */
package com.dormeren.smartms.lib.core.api_ktx.call

interface STWRequestPermissionsCallback {
    fun requestPermission(permission: String)
}
