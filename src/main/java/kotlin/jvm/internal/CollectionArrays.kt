/*
 * Fills Object arrays from collections: toArrayImpl allocates a fresh array, and copyToArrayImpl
 * reuses the caller's array when it is large enough. Both hand the iterator to toArray, which
 * grows the array if iteration yields more elements than size reported and trims it if fewer.
 */
@file:JvmName("CollectionArrays")

package kotlin.jvm.internal

import java.util.Arrays

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

fun Collection<*>.toArrayImpl(): Array<Any?> {
    return when {
        size == 0 ->
            EMPTY_ARRAY
        else -> {
            val it = iterator()
            if (!it.hasNext())
                EMPTY_ARRAY
            else {
                val result = arrayOfNulls<Any?>(size)
                return toArray(it, result, null)
            }
        }
    }
}

fun Collection<*>.copyToArrayImpl(array: Array<Any?>): Array<Any?> {
    return when {
        // An empty collection returns the caller's array with a null written at index 0, if the
        // array has room for it.
        size == 0 ->
            return array.apply { if (size > 0) this[0] = null }
        else -> {
            val it = iterator()
            if (!it.hasNext()) {
                return array.apply { if (size > 0) this[0] = null }
            }
            @Suppress("UNCHECKED_CAST")
            val result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            return toArray(it, result, array)
        }
    }
}

private fun toArray(iterator: Iterator<*>, destination: Array<Any?>, original: Array<Any?>?): Array<Any?> {
    var result = destination
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result

            // Grows by about half: an index of 10 gives (31)>>>1 = 15; if this overflows, the
            // fixed cap is used, and OutOfMemoryError is thrown once the index already reaches it.
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                newSize = 0x7FFFFFFD
                if (index >= 0x7FFFFFFD) throw OutOfMemoryError()
            }

            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            if (result === original) {
                // The caller's array had room to spare: mark the end of the elements.
                result[index] = null
                return result
            }
            return Arrays.copyOf(result, index)
        }
    }
}
