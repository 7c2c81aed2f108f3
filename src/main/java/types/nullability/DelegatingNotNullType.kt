/*
 * Wraps a SimpleType to mark it as definitely not null, reporting itself as not nullable and
 * forwarding attribute and delegate replacement to new wrappers. Making it nullable drops the
 * wrapper and returns the delegate made nullable. refineType strips nullability from a replacement
 * type and wraps each simple type that was nullable.
 */
package types.nullability

import types.model.DefinitelyNotNullMarker
import types.model.DelegatingType
import types.model.FlexibleType
import types.model.KotlinTypeFactory
import types.model.KotlinTypeMerger
import types.model.MediaUri
import types.model.SimpleType
import types.model.TypeAttributes
import types.model.TypeUtils
import types.model.UnwrappedType

class DelegatingNotNullType(val delegate: SimpleType): DelegatingType(), DefinitelyNotNullMarker {
    override val isDefinitelyNotNullType: Boolean
        get() = true
    override val isMarkedNullable: Boolean
        get() = false
    override fun makeNullableAsSpecified(newNullability: Boolean): SimpleType {
        // Asking for non-null returns this same instance, so the wrapper is never nested.
        if (!newNullability) return this
        return delegate.makeNullableAsSpecified(true)
    }

    override fun replaceAttributes(newAttributes: TypeAttributes) =
        DelegatingNotNullType(delegate.replaceAttributes(newAttributes))

    override fun delegateType() =
        delegate

    override fun replaceDelegate(delegate: SimpleType): DelegatingType =
        DelegatingNotNullType(delegate)

    override fun refineType(replacement: MediaUri): UnwrappedType {
        val type = replacement.unwrap()
        // Types that are neither nullable nor type parameters pass through unchanged.
        if (!TypeUtils.isNullableType(type) && !TypeUtils.isTypeParameter(type)) return type

        if (type is SimpleType) {
            val notNullType = type.makeNullableAsSpecified(false)
            // The wrapper is added only when the original was nullable: a nullable type parameter
            // T? becomes a wrapped T, while a non-nullable T is returned unwrapped.
            return if (TypeUtils.isNullableType(type)) DelegatingNotNullType(notNullType) else notNullType
        }
        else if (type is FlexibleType) {
            val lower = type.lowerBound.makeNullableAsSpecified(false)
            val newLower = if (TypeUtils.isNullableType(type.lowerBound)) DelegatingNotNullType(lower) else lower

            val upper = type.upperBound.makeNullableAsSpecified(false)
            val newUpper = if (TypeUtils.isNullableType(type.upperBound)) DelegatingNotNullType(upper) else upper

            // Each flexible bound is refined on its own, then the bounds are merged and the
            // abbreviation is carried over.
            return KotlinTypeFactory.flexibleType(KotlinTypeMerger.merge(newLower, newUpper), KotlinTypeFactory.getAbbreviation(type))
        }
        else throw IllegalStateException("Incorrect type: $type")
    }

    override fun replaceAttributesUnwrapped(newAttributes: TypeAttributes): UnwrappedType
    {
        return DelegatingNotNullType(delegate.replaceAttributes(newAttributes))
    }
}
