package math.galois

/**
 * A polynomial over a [GaloisField] (zxing's GenericGFPoly), the role 9 of the R8 merge
 * com.google.android.gms.internal.auth.k_2, with k_2's member names kept as its readers use them:
 * [b] is the field, [c] the coefficients, highest degree first.
 *
 * Leading zero coefficients are stripped, so the first coefficient is nonzero unless the
 * polynomial is zero. For example, [0, 0, 3, 1] becomes [3, 1] and [0, 0] becomes [0]. An
 * empty array throws.
 */
class GaloisPoly(field: GaloisField, iArr: IntArray) {
    @JvmField
    val b: GaloisField

    @JvmField
    val c: IntArray

    init {
        if (iArr.isEmpty()) {
            throw IllegalArgumentException()
        }
        b = field
        val length = iArr.size
        // A single [0] is left as it is, because that is how the zero polynomial is stored.
        if (length > 1 && iArr[0] == 0) {
            var i = 1
            while (i < length && iArr[i] == 0) {
                i++
            }
            if (i == length) {
                c = (intArrayOf(0))
            } else {
                val iArr2 = IntArray(length - i)
                System.arraycopy(iArr, i, iArr2, 0, iArr2.size)
                c = (iArr2)
            }
        } else {
            c = (iArr)
        }
    }

    /**
     * In a field of characteristic 2, addition and subtraction are both XOR. The shorter array is
     * aligned to the low-order end, so [1, 2, 3] + [5, 6] gives [1, 2 xor 5, 3 xor 6] = [1, 7, 5].
     * If either operand is zero, the other operand itself is returned, not a copy.
     */
    fun j(other: GaloisPoly): GaloisPoly {
        val otherField = other.b
        val fieldAsGenericGF = b
        if (fieldAsGenericGF != otherField) {
            throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
        }
        if (p()) {
            return other
        }
        if (other.p()) {
            return this
        }
        var largerCoefficients = this.c
        var smallerCoefficients = other.c
        if (largerCoefficients.size <= smallerCoefficients.size) {
            val swap = largerCoefficients
            largerCoefficients = smallerCoefficients
            smallerCoefficients = swap
        }
        val iArr = IntArray(largerCoefficients.size)
        val lengthDiff = largerCoefficients.size - smallerCoefficients.size
        System.arraycopy(largerCoefficients, 0, iArr, 0, lengthDiff)
        for (i in lengthDiff until largerCoefficients.size) {
            iArr[i] = smallerCoefficients[i - lengthDiff] xor largerCoefficients[i]
        }
        return GaloisPoly(fieldAsGenericGF, iArr)
    }

    /**
     * Evaluates the polynomial at i. At 0 this is the constant term. At 1 every power is 1, so the
     * result is the XOR of all coefficients.
     */
    fun k(i: Int): Int = if (i == 0) m(0) else {
        val iArr = c
        if (i == 1) {
            var result = 0
            for (coefficient in iArr) {
                result = result xor coefficient
            }
            result
        } else {
            // This is Horner's rule: for [p, q, r] at x the result is (p*x xor q)*x xor r.
            var result = iArr[0]
            (1 until iArr.size).forEach {
                result = b.multiply(i, result) xor iArr[it]
            }
            result
        }
    }

    /**
     * Returns the coefficient of x^i, since c stores the highest degree first. An i above the
     * degree is out of range.
     */
    fun m(i: Int): Int {
        val iArr = c
        return iArr[iArr.size - 1 - i]
    }

    /**
     * Gives the degree. The zero polynomial [0] reports degree 0.
     */
    fun o(): Int {
        return c.size - 1
    }

    /**
     * This is only a valid zero test because the constructor strips leading zeros.
     */
    fun p(): Boolean {
        return c[0] == 0
    }

    /**
     * Multiplies every coefficient by the scalar i. A scalar of 0 returns the field's zero, and a
     * scalar of 1 returns this same instance.
     */
    fun q(i: Int): GaloisPoly {
        val field = b
        if (i == 0) {
            return field.zeroPoly
        }
        if (i == 1) {
            return this
        }
        val iArr = c
        val iArr2 = IntArray(iArr.size)
        for (i2 in iArr.indices) {
            iArr2[i2] = field.multiply(iArr[i2], i)
        }
        return GaloisPoly(field, iArr2)
    }

    override fun toString(): String {
        return if (p()) {
            "0"
        } else {
            val stringBuilder = StringBuilder(o() * 8)
            for (i in o() downTo 0) {
                var m = m(i)
                if (m != 0) {
                    if (m < 0) {
                        if (i == o()) {
                            stringBuilder.append("-")
                        } else {
                            stringBuilder.append(" - ")
                        }
                        m = -m
                    } else if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(" + ")
                    }
                    if (i == 0 || m != 1) {
                        val field = b
                        if (m == 0) {
                            throw IllegalArgumentException()
                        }
                        // Each coefficient is written as a power of the generator, found
                        // through the field's log table. A coefficient of 1 on a
                        // non-constant term is omitted, so only the power of x is printed.
                        val power = field.logTable[m]
                        if (power == 0) {
                            stringBuilder.append('1')
                        } else if (power == 1) {
                            stringBuilder.append('a')
                        } else {
                            stringBuilder.append("a^")
                            stringBuilder.append(power)
                        }
                    }
                    if (i != 0) {
                        if (i == 1) {
                            stringBuilder.append('x')
                        } else {
                            stringBuilder.append("x^")
                            stringBuilder.append(i)
                        }
                    }
                }
            }
            stringBuilder.toString()
        }
    }
}
