/*
 * Rendering settings: preset switches, a reset, state queries, parameter-name policy and renderer,
 * and type filters.
 */
package app.rendering;

import java.util.LinkedHashSet;
import java.util.Set;

public interface RendererOptions {
    void setRenderingDefaults();

    void reset();

    boolean isRenderingOpen();

    void setNormalizedNames();

    void setPrettyFormat();

    void setDebugFormat();

    void setVerbose();

    boolean isModifiersRendered();

    void setParameterNamePolicy(ParameterNameRenderingPolicy policy);

    void setAnnotationsRendered();

    void setUnitReturnTypesHidden();

    void setParameterNameRenderer(ParameterNameRenderer renderer);

    Set getExcludedAnnotations();

    void setExcludedTypes(Set excluded);

    /**
     * Included types must come as a LinkedHashSet, which keeps insertion order, while excluded
     * types take any Set.
     */
    void setIncludedTypes(LinkedHashSet included);
}
