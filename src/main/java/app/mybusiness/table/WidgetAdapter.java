package app.mybusiness.table;

/**
 * The adapter type of a process form's table widget (TableWidgetView.setAdapter): implemented by
 * TableWidgetViewAdapter, which the view casts it back to for its rows, footer items and the row
 * update callback. It declares no members.
 */
public interface WidgetAdapter {
}
