package aead;

/**
 * Represents XChaCha20Poly1305 Parameters.
 */
public abstract class XChaCha20Poly1305Parameters extends Parameters2 {

}
