package com.dormeren.smartms.lib.core.api.environment.certif;

import java.io.InputStream;

/**
 * Interface defining the TrustStore to be used
 */
public interface ITrustStore {

    /**
     * Get the keyStore {@link InputStream}
     * @return the keyStore {@link InputStream}
     */
    InputStream getKeyStoreInputStream();

    /**
     * Get the key store password
     * @return the key store password
     */
    String getKeyStorePassword();

    /**
     * Get the key store type
     * @return the key store type
     */
    String getKeyStoreType();
}
