/*
 * Immutable wrapper around one CameraKind. Two instances are equal only when they hold the very
 * same state reference, and toString prints the wrapper as STWCamera(state=...).
 */
package app.details;

public final class CameraState {

    public final CameraKind state;

    public CameraState(CameraKind state) {
        this.state = state;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CameraState)) return false;
        CameraState cameraState = (CameraState) other;
        return this.state == cameraState.state;
    }

    @Override
    public final int hashCode() {
        return state.hashCode();
    }

    @Override
    public final String toString() {
        return "STWCamera(state=" + this.state + ')';
    }
}
