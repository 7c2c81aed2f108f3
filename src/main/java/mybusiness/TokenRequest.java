/*
 * Immutable value holding a name, a token and a CallbackHolder, all fixed at construction.
 */
package mybusiness;

import app.process.CallbackHolder;

public final class TokenRequest {

    public final CallbackHolder callback;
    public final String name;
    public final String token;

    public TokenRequest(String name, String token, CallbackHolder callback) {
        this.name = name;
        this.token = token;
        this.callback = callback;
    }
}
