package app.dispatch3;

import com.dormeren.smartms.lib.core.api.Error;

/**
 * An OpenID step failed; error carries the SDK's code and message.
 */
public final class OpenIdFailureState extends ViewState {
    public final Error error;

    public OpenIdFailureState(Error error) {
        this.error = error;
    }
}
