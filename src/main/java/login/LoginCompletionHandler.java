package login;

/**
 * The password login waiting for its answer: Authenticator.connect fills it (the authenticator,
 * the caller's CompletionCallback and the context) and leaves it on LoginAuthenticationHandler,
 * which completes it once on authentication success or failure.
 */
public final class LoginCompletionHandler {
    /** Kind given by the creator; 0 is the password login. */
    public final int kind;
    /** The account.Authenticator that started the login. */
    public Object authenticator;
    /** The caller's login CompletionCallback. */
    public Object callback;
    /** The Context of the login. */
    public Object context;

    public LoginCompletionHandler(int kind) {
        this.kind = kind;
    }
}
