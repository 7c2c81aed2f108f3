package app.math.gf929;

/**
 * A polynomial over the GF(929) field of PDF417 error correction (zxing's ModulusPoly, whose own
 * class is package-private): coefficients highest power first, with the field's arithmetic. The
 * polynomial role (kind 1) of the myrules.BoundedLruCache R8 merge, as a class of its own; the
 * field's zeroElement / oneElement are of this type.
 */
public final class Gf929Polynomial {

    public final Gf929Field field;
    public final int[] coefficients;

    public Gf929Polynomial(Gf929Field gf929Field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = gf929Field;
        int length = coefficients.length;
        if (length <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
        } else {
            // Strip leading zero coefficients.
            int i = 1;
            while (i < length && coefficients[i] == 0) {
                i++;
            }
            if (i == length) {
                this.coefficients = new int[]{0};
            } else {
                int[] trimmed = new int[length - i];
                this.coefficients = trimmed;
                System.arraycopy(coefficients, i, trimmed, 0, trimmed.length);
            }
        }
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    /**
     * Indexes from the end because storage is highest power first: for {3, 5}, coefficient(0) is 5
     * and coefficient(1) is 3. A power above degree() throws ArrayIndexOutOfBoundsException.
     */
    public int coefficient(int i) {
        return coefficients[(coefficients.length - 1) - i];
    }

    /**
     * A factor of 1 returns this same instance, and 0 returns the field's shared zeroElement.
     */
    public Gf929Polynomial scale(int i) {
        Gf929Field gf929Field = field;
        if (i == 0) {
            return gf929Field.zeroElement;
        }
        if (i == 1) {
            return this;
        }
        int length = coefficients.length;
        int[] product = new int[length];
        for (int j = 0; j < length; j++) {
            product[j] = gf929Field.multiply(coefficients[j], i);
        }
        return new Gf929Polynomial(gf929Field, product);
    }

    public int degree() {
        return coefficients.length - 1;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(degree() * 8);
        // Walks from the highest power and skips zero terms. A coefficient of 1 is printed only
        // for the constant term, so {3, 0, 1, 7} prints "3x^3 + x + 7".
        for (int power = degree(); power >= 0; power--) {
            int value = coefficient(power);
            if (value == 0) {
                continue;
            }
            if (value < 0) {
                result.append(" - ");
                value = -value;
            } else if (result.length() > 0) {
                result.append(" + ");
            }
            if (power == 0 || value != 1) {
                result.append(value);
            }
            if (power == 1) {
                result.append('x');
            } else if (power != 0) {
                result.append("x^");
                result.append(power);
            }
        }
        return result.toString();
    }

    /**
     * x = 0 returns the constant term and x = 1 sums all coefficients. Any other x uses Horner's
     * rule from the highest power: for {3, 5}, the result is add(multiply(x, 3), 5).
     */
    public int evaluate(int x) {
        Gf929Field gf929Field = field;
        if (x == 0) {
            return coefficient(0);
        }
        int i = 0;
        if (x == 1) {
            int sum = 0;
            for (int value : coefficients) {
                sum = gf929Field.add(sum, value);
            }
            return sum;
        }
        int result = coefficients[0];
        int length = coefficients.length;
        while (true) {
            i++;
            if (i >= length) {
                return result;
            }
            result = gf929Field.add(gf929Field.multiply(x, result), coefficients[i]);
        }
    }

    /**
     * Both polynomials must share an equal field. A zero operand returns the other operand itself,
     * not a copy.
     */
    public Gf929Polynomial add(Gf929Polynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] larger = coefficients;
        int[] smaller = other.coefficients;
        if (larger.length <= smaller.length) {
            int[] temp = larger;
            larger = smaller;
            smaller = temp;
        }
        // The low-order ends are aligned. The extra leading terms of the longer one are copied and
        // the rest added pairwise: {1, 2, 3} + {4, 5} gives {1, 2+4, 3+5}. The constructor then
        // strips any leading zeros left by cancellation.
        int[] sumDiff = new int[larger.length];
        int length = larger.length - smaller.length;
        System.arraycopy(larger, 0, sumDiff, 0, length);
        for (int i = length; i < larger.length; i++) {
            sumDiff[i] = field.add(smaller[i - length], larger[i]);
        }
        return new Gf929Polynomial(field, sumDiff);
    }

    public Gf929Polynomial multiply(Gf929Polynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return field.zeroElement;
        }
        int[] aCoefficients = coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // With highest power first, index i+j holds power (aLength+bLength-2)-(i+j), so each
        // partial product is summed into one slot. Two length-2 inputs give 3 slots.
        int[] product = new int[(aLength + bLength) - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                int prodIndex = i + j;
                product[prodIndex] = field.add(product[prodIndex], field.multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new Gf929Polynomial(field, product);
    }

    public Gf929Polynomial subtract(Gf929Polynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        int[] bCoefficients = other.coefficients;
        // Negation uses a hard-coded 929 and needs every coefficient in 0..928. 0 stays 0, and 5
        // becomes 924.
        int driverModulus = 929;
        int[] negativeInvert = new int[bCoefficients.length];
        for (int i = 0; i < bCoefficients.length; i++) {
            int coeff = bCoefficients[i];
            Gf929Field field = other.field;
            // Throws NullPointerException here if the other polynomial has no field.
            field.getClass();
            negativeInvert[i] = (driverModulus - coeff) % driverModulus;
        }
        return add(new Gf929Polynomial(other.field, negativeInvert));
    }
}
