/*
 * Turns a numeric id into its decimal string, for example 7 into "7".
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

object SubscribeEntityId : (Long) -> String {
    override fun invoke(p1: Long) = p1.toString()
}
