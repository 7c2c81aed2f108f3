/*
 * Holds a predicate that returns true when both values of a pair are equal by ==.
 */
package com.dormeren.smartms.lib.core.util.mybusiness

internal val deepEqualToAreNotEqual: (Pair<*, *>) -> Boolean =
	object : Function1<Pair<*,*>, Boolean> {

		override fun invoke(p1: Pair<*, *>): Boolean {
			return p1.first == p1.second
		}
	}
