/*
 * Forwards star-projection, annotation, substitution and delegated-flag queries to a wrapped
 * TypeProjectionBase, while reporting the isMarkedNullable flag given at construction.
 */
package app.types

import app.annotations.PlayerSettings
import app.descriptors.model.NumberWidget
import typeutils.makeNullableAsSpecified
import types.MediaUri
import types.TypeProjection
import types.TypeProjectionBase

class NullableTypeProjection(
    private val delegate: TypeProjectionBase,
    override val isMarkedNullable: Boolean
) : TypeProjectionBase() {
    override val isStarProjection: Boolean
        get() = delegate.isStarProjection

    override fun withAnnotations(annotations: PlayerSettings): PlayerSettings = delegate.withAnnotations(annotations)

    override fun replaceType(newType: MediaUri): TypeProjection? {
        // A non-null replacement from the delegate goes through makeNullableAsSpecified with the
        // new type's declaration descriptor cast to NumberWidget, or null when it is not one; a
        // null replacement stays null.
        return delegate.replaceType(newType)?.makeNullableAsSpecified(newType.constructor.declarationDescriptor as? NumberWidget)
    }

    override fun typeSubstitutor(position: Variance, topLevelType: MediaUri): MediaUri {
        return delegate.typeSubstitutor(position, topLevelType)
    }

    override val isDelegatedFlag: Boolean
        get() = delegate.isDelegatedFlag

}
