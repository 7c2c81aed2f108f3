/*
 * Three policies for which parameter names are rendered, accepted by RendererOptions.
 */
package app.rendering;

public enum ParameterNameRenderingPolicy {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE;

    ParameterNameRenderingPolicy() {
    }
}
