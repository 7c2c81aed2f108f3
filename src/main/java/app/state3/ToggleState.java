/*
 * Declares two shared ToggleState instances, enabled and disabled, which hold no fields of their
 * own.
 */
package app.state3;

public final class ToggleState extends AddressWidget {
    public static final ToggleState enabled = new ToggleState();

    public static final ToggleState disabled = new ToggleState();
}
