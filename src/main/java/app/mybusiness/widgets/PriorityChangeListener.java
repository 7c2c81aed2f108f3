package app.mybusiness.widgets;

/**
 * Listener of the priority radio group (MyBusinessRadioGroupView). It has no member of its own: the
 * click listener casts it to ProcessOptionsCallback and calls onPrioritySelected.
 */
public interface PriorityChangeListener {}
