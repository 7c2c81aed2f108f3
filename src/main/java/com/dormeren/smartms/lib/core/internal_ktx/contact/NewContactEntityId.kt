/*
 * Turns a numeric id into its decimal string, so 42 becomes "42".
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

internal object NewContactEntityId : (Long) -> String {

    override fun invoke(p1: Long) = p1.toString()
}
