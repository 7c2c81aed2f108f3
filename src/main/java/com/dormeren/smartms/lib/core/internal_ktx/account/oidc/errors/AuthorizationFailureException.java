/*
 * Unchecked exception whose message is its own text, while the AppAuth AuthorizationException is
 * kept in a public field instead of being passed as the cause.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors;

import net.openid.appauth.AuthorizationException;

/**
 * Runtime exception that wraps an {@link AuthorizationException}.
 */
public final class AuthorizationFailureException extends RuntimeException {

    /**
     * Stored as given, with no null check.
     */
    public final AuthorizationException authorizationException;

    public AuthorizationFailureException(String message,
                                         AuthorizationException authorizationException) {
        super(message);
        this.authorizationException = authorizationException;
    }

}
