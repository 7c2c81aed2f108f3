package app.contacts5;

/**
 * Each constant is a distinct instance with no fields, so constants differ only by identity and
 * must be compared with ==, not by content.
 */
public final class FilterModeState extends ContactFilterBase {
    public static final FilterModeState OPERATIONAL_ONLY;
    public static final FilterModeState USER_AVAILABILITY;
    public static final FilterModeState ON_OFF_DUTY;
    public static final FilterModeState ALL_FILTERS;
    public static final FilterModeState NONE;
    public static final FilterModeState ALLOWED;
    public static final FilterModeState BLOCKED;

    static {
        OPERATIONAL_ONLY = new FilterModeState();
        USER_AVAILABILITY = new FilterModeState();
        ON_OFF_DUTY = new FilterModeState();
        ALL_FILTERS = new FilterModeState();
        NONE = new FilterModeState();
        ALLOWED = new FilterModeState();
        BLOCKED = new FilterModeState();
    }
}
