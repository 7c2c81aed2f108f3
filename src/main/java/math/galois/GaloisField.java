/*
 * Precomputes exponent and log tables for a binary finite field so that multiplication and
 * inversion become table lookups. The constructor fills expTable by repeated doubling reduced by
 * primitivePoly, inverts it into logTable, then builds the constant polynomials zero and one.
 * Several shared fields are created once at class load; DEFAULT_FIELD and SMALL_FIELD are the same
 * objects as FIELD_301 and FIELD_67.
 */
package math.galois;

import text.StringFormatter;

public final class GaloisField {
  public static final GaloisField FIELD_4201 = new GaloisField(4201, 4096, 1);
  public static final GaloisField FIELD_1033 = new GaloisField(1033, 1024, 1);
  public static final GaloisField FIELD_67;
  public static final GaloisField FIELD_19;
  public static final GaloisField FIELD_285;
  public static final GaloisField FIELD_301;
  public static final GaloisField DEFAULT_FIELD;
  public static final GaloisField SMALL_FIELD;
  /**
   * expTable[i] holds 2 to the power i in the field, and logTable maps a nonzero element back to
   * that i.
   */
  public final int[] expTable;
  public final int generatorBase;
  public final int[] logTable;
  public final GaloisPoly onePoly;
  public final int primitivePoly;
  public final int size;
  public final GaloisPoly zeroPoly;

  static {
    GaloisField field67 = new GaloisField(67, 64, 1);
    FIELD_67 = field67;
    GaloisField field19 = new GaloisField(19, 16, 1);
    FIELD_19 = field19;
    GaloisField field285 = new GaloisField(285, 256, 0);
    FIELD_285 = field285;
    GaloisField field301 = new GaloisField(301, 256, 1);
    FIELD_301 = field301;
    DEFAULT_FIELD = field301;
    SMALL_FIELD = field67;
  }

  public GaloisField(int primitivePoly, int size, int generatorBase) {
    this.primitivePoly = primitivePoly;
    this.size = size;
    this.generatorBase = generatorBase;
    this.expTable = new int[size];
    this.logTable = new int[size];
    // Build the exponent table by repeated doubling, reduced by the primitive polynomial.
    int x = 1;
    for (int i = 0; i < size; i++) {
      this.expTable[i] = x;
      x *= 2;
      // With size 16 and poly 19, x doubles from 8 to 16, which reduces to (16 ^ 19) & 15 = 3.
      if (x >= size)
        x = (x ^ primitivePoly) & size - 1;
    }
    // The loop stops at size - 2, so logTable[0] is never set; multiply and inverse deal with zero
    // before any lookup.
    for (int i = 0; i < size - 1; i++)
      this.logTable[this.expTable[i]] = i;
    this.zeroPoly = new GaloisPoly(this, new int[] { 0 });
    this.onePoly = new GaloisPoly(this, new int[] { 1 });
  }

  /**
   * Zero has no inverse and throws ArithmeticException; in FIELD_19, inverse(2) = expTable[16 - 1
   * - 1] = expTable[14] = 9.
   */
  public final int inverse(int value) {
    if (value != 0)
      return this.expTable[this.size - this.logTable[value] - 1];
    throw new ArithmeticException();
  }

  /**
   * Adds the logs modulo size - 1; in FIELD_19, multiply(8, 3) = expTable[(3 + 4) % 15] =
   * expTable[7] = 11.
   */
  public final int multiply(int left, int right) {
    return (left == 0 || right == 0) ? 0 : this.expTable[(this.logTable[left] + this.logTable[right]) % (this.size - 1)];
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("GF(0x");
    builder.append(Integer.toHexString(this.primitivePoly));
    builder.append(',');
    return StringFormatter.appendAndBuild(builder, this.size, ")");
  }
}
