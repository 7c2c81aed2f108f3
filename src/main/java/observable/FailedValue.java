package observable;

import state.StatusValue;

/** Held by a status source in place of a value when getting the value failed. */
public final class FailedValue implements StatusValue {

    public final Throwable error;

    public FailedValue(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
