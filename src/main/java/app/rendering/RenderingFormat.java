/*
 * Three output formats, PRETTY, DEBUG and NONE, with no fields or behavior.
 */
package app.rendering;

public enum RenderingFormat {
    PRETTY,
    DEBUG,
    NONE;

    RenderingFormat() {
    }
}
