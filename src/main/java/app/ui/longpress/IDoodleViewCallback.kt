package app.ui.longpress

/**
 * Marks the form widget that owns a DoodleView; the view keeps it and the dialog actions cast it
 * back to that widget.
 */
interface IDoodleViewCallback
