/*
 * A mutable pair of an id and a state with value equality: two instances are equal when both
 * fields match, and hashCode mixes the same fields.
 */
package app.common

import text.StringFormatter

class IdAndState {
	var id : String = ""
	var state : Int = 0

	override fun equals(other: Any?): Boolean {
		if (this === other) return true;
		if (other !is IdAndState) return false;
		return id == other.id && state == other.state;
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = result * 31 + state.hashCode()
		return result
	}

	override fun toString(): String {
		return "IdAndState(id=$id, state=$state)"
	}
}
