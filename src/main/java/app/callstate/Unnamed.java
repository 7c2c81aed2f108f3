/*
 * Call state holding one fixed string; equals is not overridden, so only the same instance
 * compares equal.
 */
package app.callstate;

public final class Unnamed extends CallState {

    public final String value;

    public Unnamed(String value) {
        this.value = value;
    }
}
