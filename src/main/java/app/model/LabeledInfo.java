/*
 * Mutable holder of an int id with label and name strings.
 */
package app.model;

public final class LabeledInfo {
    public int id;
    public String label;
    public String name;

    public LabeledInfo() {
    }
}
