/*
 * Two shared instances with no fields, ENABLED and DISABLED, both created once when the class is
 * initialized.
 */
package app.contacts5;

public final class FilterToggleState extends ContactFilterBase {
    public static final FilterToggleState ENABLED;
    public static final FilterToggleState DISABLED;

    static {
        ENABLED = new FilterToggleState();
        DISABLED = new FilterToggleState();
    }
}
