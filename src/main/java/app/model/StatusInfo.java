/*
 * Mutable holder of level and code ints with message and title strings.
 */
package app.model;

public final class StatusInfo {
    public int level;
    public int code;
    public String message;
    public String title;
}
