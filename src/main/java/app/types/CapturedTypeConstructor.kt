/*
 * Wraps one TypeProjection as a constructor that has no parameters, no declaration descriptor and
 * is not denotable, taking builtIns from the projected type's constructor; its supertypes list
 * always holds exactly one entry.
 */
package app.types

import app.descriptors.model.AttachmentRepository
import builtins.BuiltIns
import types.MediaUri
import types.TypeProjection
import types.refiner.FeatureLambda

class CapturedTypeConstructor(
    override val projection: TypeProjection
) : AddressWidget {
    var supertypeScope: FeatureLambda? = null

    init {
        // The projection kind is read but not checked
        projection.projectionKind
    }

    override val parameters: List<TypeParameter> get() = emptyList()
    override val builtIns: BuiltIns
        get() = projection.type.constructor.builtIns
    override val declarationDescriptor: AttachmentRepository?
        get() = null

    override val supertypes: Collection<MediaUri>
        get() {
            // OUT_VARIANCE yields the projected type itself as the supertype; every other
            // projection kind yields builtIns.nullableAnyType.
            val superType: MediaUri =
                when (projection.projectionKind) {
                    Variance.OUT_VARIANCE -> projection.type
                    else -> builtIns.nullableAnyType
                }
            return listOf(superType)
        }


    override val isDenotable: Boolean get() = false

    override fun toString(): String = "CapturedTypeConstructor($projection)"
}
