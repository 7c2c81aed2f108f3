package crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Gives the cipher engine for a transformation name.
 */
public interface EngineProvider {

    Object getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
