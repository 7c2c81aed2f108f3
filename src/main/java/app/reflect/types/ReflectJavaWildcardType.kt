/*
 * Wraps a WildcardType, which carries no annotations here, and turns its single bound into a
 * matching type wrapper. getBound prefers a lower bound over an upper one. It picks a primitive,
 * array, wildcard or classifier wrapper by the bound's runtime kind.
 */
package app.reflect.types

import structure.AnnotatedOwner
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

class ReflectJavaWildcardType(val wildcard: WildcardType) : ReflectJavaType(), AnnotatedOwner {

    override val annotations: Collection<ReflectJavaAnnotation>
        get() = emptyList()

    override val reflectType: Type
        get() = wildcard

    /**
     * Returns null for an unbounded wildcard or one whose only upper bound is Object, as with ?
     * and ? extends Object. For example, ? super String has the lower bound String, which is
     * neither primitive nor an array, so it gives a classifier wrapper.
     */
    fun getBound(): ReflectJavaType? {
        val upperBounds = wildcard.upperBounds
        val lowerBounds = wildcard.lowerBounds
        // More than one bound on either side is rejected with UnsupportedOperationException rather
        // than choosing one.
        if (upperBounds.size > 1 || lowerBounds.size > 1) {
            throw UnsupportedOperationException("Wildcard types with many bounds are not yet supported: $wildcard")
        }
        if (lowerBounds.size == 1) {
            val lowerBound = lowerBounds.single()
            if (lowerBound is Class<*> && lowerBound.isPrimitive) {
                return ReflectJavaPrimitiveType(lowerBound)
            } else {
                // Arrays are detected both as GenericArrayType and as array Classes, so T[] and
                // String[] both become array wrappers.
                return if (lowerBound is GenericArrayType || lowerBound is Class<*> && lowerBound.isArray) {
                    ReflectJavaArrayType(lowerBound)
                } else if (lowerBound is WildcardType) {
                    ReflectJavaWildcardType(lowerBound)
                } else {
                    ReflectJavaClassifierType(lowerBound)
                }
            }
        } else {
            if (upperBounds.size == 1) {
                val upperBound = upperBounds.single()
                if (upperBound != Any::class.java) {
                    if (upperBound is Class<*> && upperBound.isPrimitive) {
                        val primitiveType = ReflectJavaPrimitiveType(upperBound)
                        return primitiveType
                    } else {
                        val arrayBound = if (upperBound is GenericArrayType || upperBound is Class<*> && upperBound.isArray) {
                            ReflectJavaArrayType(upperBound)
                        } else if (upperBound is WildcardType) {
                            ReflectJavaWildcardType(upperBound)
                        } else {
                            ReflectJavaClassifierType(upperBound)
                        }
                        return arrayBound
                    }
                }
            }
            return null
        }
    }
}
