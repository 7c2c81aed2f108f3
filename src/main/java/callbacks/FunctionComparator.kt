/*
 * Wraps a two-argument Int-returning function as a Comparator so it can drive standard sorting;
 * either listType branch just invokes it.
 */
package callbacks

class FunctionComparator(val function: Function2<Any?, Any?, Int>, private val listType: Int) :
    Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return when (listType) {
            0 -> {
                function.invoke(o1, o2)
            }
            else -> {
                function(o1, o2)
            }
        }
    }
}
