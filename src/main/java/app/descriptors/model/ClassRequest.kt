/*
 * Value type pairing a class id with a list; data-class equality compares both.
 */
package app.descriptors.model

data class ClassRequest(
    val classId: Ym.b_2,
    val typeParametersCount: List<Any?>
)
