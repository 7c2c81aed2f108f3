/*
 * Immutable value holding a key size in bytes and a Variant; equality, hashing and the text form
 * all use exactly these two fields.
 */
package aead;

import java.util.Objects;

/**
 * Represents AesGcmSiv Parameters.
 */
public final class AesGcmSivParameters extends Parameters2 {
  public final int keySizeBytes;

  public final Variant variant;

  public AesGcmSivParameters(int keySizeBytes, Variant variant) {
    this.keySizeBytes = keySizeBytes;
    this.variant = variant;
  }

  @Override
  public final boolean equals(Object o) {
    // The instanceof test also rejects null, so equals(null) returns false; the class is final, so
    // no subclass can break symmetry.
    if (!(o instanceof AesGcmSivParameters)) {
      return false;
    }
    AesGcmSivParameters that = (AesGcmSivParameters) o;
    return that.keySizeBytes == keySizeBytes && that.variant == variant;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(keySizeBytes, variant);
  }

  @Override
  public final String toString() {
    return "AesGcmSiv Parameters (variant: " + variant + ", " + keySizeBytes + "-byte key)";
  }
}
