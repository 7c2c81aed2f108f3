package app.dispatch3;

import com.dormeren.smartms.lib.core.api_ktx.account.SDKError;

/**
 * An OpenID step failed; error carries the SDK's code and message.
 */
public final class OpenIdFailureState extends ViewState {
    public final SDKError error;

    public OpenIdFailureState(SDKError error) {
        this.error = error;
    }
}
