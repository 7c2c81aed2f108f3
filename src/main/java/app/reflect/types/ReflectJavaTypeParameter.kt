/*
 * Wraps a TypeVariable as an annotated element. Annotations are read from the variable only when
 * it is also an AnnotatedElement, and equality follows the wrapped variable.
 */
package app.reflect.types

import app.category.findAnnotation
import app.category.wrapAnnotations
import names.FqName
import structure.AnnotatedElementOwner
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.TypeVariable

class ReflectJavaTypeParameter(val typeVariable: TypeVariable<*>) : ReflectJavaElement(), AnnotatedElementOwner {
    override fun findAnnotation(fqName: FqName): ReflectJavaAnnotation? {
        // A TypeVariable that is not an AnnotatedElement yields null here, and an empty list from
        // annotations.
        return (typeVariable as? AnnotatedElement)?.declaredAnnotations?.findAnnotation(fqName)
    }

    override val annotations: Collection<ReflectJavaAnnotation>
        get() = (typeVariable as? AnnotatedElement)?.declaredAnnotations?.wrapAnnotations() ?: emptyList()

    override fun equals(other: Any?): Boolean {
        return other is ReflectJavaTypeParameter &&
                typeVariable == other.typeVariable
    }


    override fun hashCode(): Int = typeVariable.hashCode()

    override fun toString(): String = "${javaClass.name}: $typeVariable"


}
