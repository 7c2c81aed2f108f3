/*
 * Declares a final key type that adds no members to those inherited from Key2.
 */
package aead;

public final class AesGcmSivKey extends Key2 {

}
