/*
 * Base for wrappers of a java.lang.reflect.Type. Annotation lookup scans the subclass's
 * annotations, and equality, hash and text all derive from reflectType alone.
 */
package app.reflect.types

import names.FqName
import structure.AnnotatedOwner
import java.lang.reflect.Type

abstract class ReflectJavaType : AnnotatedOwner {

    abstract val reflectType: Type

    override fun findAnnotation(fqName: FqName): ReflectJavaAnnotation? {
        return annotations.find {
            it.classId.asSingleFqName() == fqName
        }
    }

    /**
     * The subclass is not compared, so two different wrapper classes around the same Type are
     * equal.
     */
    final override fun equals(other: Any?): Boolean {
        return other is ReflectJavaType &&
                reflectType == other.reflectType
    }

    final override fun hashCode(): Int = reflectType.hashCode()

    final override fun toString(): String = "${javaClass.name}: $reflectType"
}
