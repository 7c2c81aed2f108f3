package app.mybusiness.widgets;

/**
 * One choice of a process filter list (category, status ...): its icon (0 for none), the value the
 * filter keeps when it is selected, its label and whether it starts checked.
 */
public final class FilterDate {
    public final int labelColorId;
    public final Object value;
    public final String labelId;
    public final boolean isChecked;

    public FilterDate(int labelColorId, Object value, String labelId, boolean isChecked) {
        this.labelColorId = labelColorId;
        this.value = value;
        this.labelId = labelId;
        this.isChecked = isChecked;
    }
}
