/*
 * Holds a property name and a type, and its toString prints both by field name.
 */
package app.descriptors.model

class InlineClassRepresentation(
    val underlyingPropertyName: Ym.f_2,
    val underlyingType: sn.d_2
) : app.descriptors.model.P_2() {
    override fun toString(): String = "InlineClassRepresentation(underlyingPropertyName=$underlyingPropertyName, underlyingType=$underlyingType)"
}
