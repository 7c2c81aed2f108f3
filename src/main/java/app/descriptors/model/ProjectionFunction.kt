/*
 * One function class whose kind selects among fixed projections of an untyped argument. The
 * companion holds a shared instance for each kind. Each branch casts its argument and throws
 * ClassCastException on a mismatch.
 */
package app.descriptors.model

class ProjectionFunction(val kind: Int) : (Any?) -> Any? {
    override operator fun invoke(param: Any?): Any? {
        return when(kind) {
            0 -> {
                param as Ym.b_2
                // The cast only checks the argument's type; kind 0 always yields 0.
                0
            }
            1 -> ((param as app.descriptors.model.B_2) as Cm.G_2).f
            2 -> (param as zm.j_2) is zm.b_2
            3 -> (param as zm.j_2) !is zm.i_2
            else -> ((param as zm.j_2) as zm.b_2).typeParameters.asSequence()
        }
    }

    companion object {
        val ZERO_INT = ProjectionFunction(0)
        val FQ_NAME_GETTER = ProjectionFunction(1)
        val IS_FUNCTION = ProjectionFunction(2)
        val IS_NOT_CLASS = ProjectionFunction(3)
        val TYPE_PARAMETERS_GETTER = ProjectionFunction(4)
    }
}
