/*
 * Unchecked exception whose sole constructor takes a detail message, no cause.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors;

public final class OidcRuntimeException extends RuntimeException {
    public OidcRuntimeException(String message) {
        super(message);
    }
}
