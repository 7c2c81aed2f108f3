/*
 * Called with the chosen section; the callers shown pass a view id.
 */
package app.mybusiness.widgets;

public interface SectionSelectedListener {
    void onSectionSelected(int position);
}
