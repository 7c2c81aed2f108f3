/*
 * Returns a section label string for a given int index.
 */
package app.ui.fastscroll;

public interface SectionLabelProvider {
    String getSectionLabel(int i);
}
