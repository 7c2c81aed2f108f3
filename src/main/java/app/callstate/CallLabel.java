/*
 * Base for anything that can supply a display name for a call.
 */
package app.callstate;

public abstract class CallLabel {
    public abstract String displayName();
}
