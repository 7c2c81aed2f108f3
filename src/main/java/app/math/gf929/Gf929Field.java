/*
 * Does integer arithmetic modulo 929 with exponent and logarithm tables built once in the
 * constructor, and holds zero and one polynomials. Operands must lie in 0..928, since they index
 * the tables directly.
 */
package app.math.gf929;


/**
 * The finite field GF(929) with 929 elements.
 * The generator of the multiplicative group is 3
 */
public final class Gf929Field {

    public static final Gf929Field INSTANCE = new Gf929Field();

    public static final int EXP_TABLE_SIZE = 929;

    public final int[] expTable = new int[EXP_TABLE_SIZE];
    public final int[] logTable = new int[EXP_TABLE_SIZE];

    public Gf929Field() {
        // fill map of exponential of powers
        int n = 1;
        for (int exponent = 0; exponent < EXP_TABLE_SIZE; exponent++) {
            this.expTable[exponent] = n;
            // n stays below 929, so n * 3 never overflows. Because 929 is prime, the 928th power
            // is 1 again, so expTable[928] equals expTable[0].
            n = (n * 3) % EXP_TABLE_SIZE;
        }

        // fill map of logarithm to the base 3
        for (int i = 0; i < EXP_TABLE_SIZE - 1; i++) {
            // Only exponents 0..927 are stored, giving each nonzero element one log. logTable[0]
            // stays 0, and multiply guards against zero before using it.
            this.logTable[this.expTable[i]] = i;
        }

        this.zeroElement = new Gf929Polynomial(this, new int[]{0});
        this.oneElement = new Gf929Polynomial(this, new int[]{1});
    }

    public final Gf929Polynomial zeroElement;
    public final Gf929Polynomial oneElement;

    public final int add(int a, int b) {
        return (a + b) % EXP_TABLE_SIZE;
    }

    public final int multiply(int a, int b) {
        if ((a == 0) || (b == 0)) {
            return 0;
        }
        int x = this.logTable[a];
        int y = this.logTable[b];

        // Example: for 3 times 9 the logs are 1 and 2, so the result is expTable[3] = 27. Log sums
        // wrap modulo 928.
        return this.expTable[(x + y) % (EXP_TABLE_SIZE - 1)];
    }

    public final int inverse(int b) {
        if (b == 0) throw new ArithmeticException();
        // For b = 1 the log is 0, so the index is 928, the extra entry past the cycle.
        int x = (EXP_TABLE_SIZE - 1) - this.logTable[b];
        return this.expTable[x];
    }

}
