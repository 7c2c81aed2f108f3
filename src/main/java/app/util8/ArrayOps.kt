package app.util8

object ArrayOps {

    /**
     * An empty array for situations where you need an [Object] array.
     */
    @JvmField
    val emptyObjectArray = arrayOfNulls<Any>(0)

    /**
     * An empty array for situations where you need an [int] array.
     */
    @JvmField
    val emptyIntArray = IntArray(0)

    /**
     * An empty array for situations where you need a [long] array.
     */
    @JvmField
    val emptyLongArray = LongArray(0)

    /**
     * Searches the first [size] elements of the sorted [array] for [value]. Returns its index,
     * or the bitwise complement of the insertion point when it is missing.
     */
    @JvmStatic
    fun binarySearchInts(size: Int, value: Int, array: IntArray): Int {
        var lo = 0
        var hi = size - 1

        while (lo <= hi) {
            // Infix ushr binds looser than +, so this is (lo + hi) ushr 1; the unsigned shift
            // keeps mid correct even when the sum overflows Int.
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }

        // A missing value gives -(insertion point) - 1, always negative: a value belonging at
        // index 3 returns -4.
        return lo.inv()
    }

    @JvmStatic
    fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1

        while (lo <= hi) {
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }

        return lo.inv()
    }
}
