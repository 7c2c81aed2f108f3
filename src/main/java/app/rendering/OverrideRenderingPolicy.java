/*
 * Three override rendering choices; only a private constructor is declared.
 */
package app.rendering;

public enum OverrideRenderingPolicy {
    RENDER_OVERRIDE,
    RENDER_OPEN,
    RENDER_OPEN_OVERRIDE;

    private OverrideRenderingPolicy() {
    }
}
