/*
 * Single callback producing a String for a value parameter and its type.
 */
package app.rendering;

import descriptors.ValueParameterDescriptor;

public interface ParameterNameRenderer {
    String renderParameter(ValueParameterDescriptor parameter, KotlinType type);
}
