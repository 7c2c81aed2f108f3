package aead;

/**
 * Represents ChaCha20Poly1305 Parameters.
 */
public abstract class ChaCha20Poly1305Parameters extends Parameters2 {

}
