/*
 * Holds one value parameter's annotations, optional name and vararg flag, and answers annotation
 * queries from the stored array.
 */
package app.reflect.types

import app.category.findAnnotation
import app.category.wrapAnnotations
import names.FqName
import names.Name
import structure.AnnotatedElementOwner

class ReflectJavaValueParameter(
        val owner: ReflectJavaType,
        val reflectAnnotations: Array<Annotation>,
        val name: String?,
        val vararg: Boolean
) : ReflectJavaElement(), AnnotatedElementOwner {


    override fun findAnnotation(fqName: FqName): ReflectJavaAnnotation? = reflectAnnotations.findAnnotation(fqName)

    override val annotations: Collection<ReflectJavaAnnotation>
        get() = reflectAnnotations.wrapAnnotations()

    /**
     * A null name prints as "null". Otherwise the name goes through Name.guessByFirstCharacter
     * before printing, followed by the owner type.
     */
    override fun toString(): String =
            "${javaClass.name}: ${if (vararg) "vararg " else ""}${name?.let { Name.guessByFirstCharacter(it) }}: $owner"
}
