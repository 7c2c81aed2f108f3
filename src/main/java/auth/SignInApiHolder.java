package auth;

import app.api.callback.ApiCallbacks;

/**
 * Class that holds reference to the Google sign-in API.
 */
public abstract class SignInApiHolder {

    /**
     * The API registered under the name "Auth.GOOGLE_SIGN_IN_API".
     */
    public static final app.db.query.ImageLoader signInApi = new app.db.query.ImageLoader(
            "Auth.GOOGLE_SIGN_IN_API",
            new ApiCallbacks(6), new app.client.ClientBuilder(2));

}
