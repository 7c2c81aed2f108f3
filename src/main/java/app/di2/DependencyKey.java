/*
 * Value key that pairs a type with a qualifier annotation class. equals and hashCode both use the
 * two fields, so keys work in hash maps, and toString prints a readable form.
 */
package app.di2;

import java.lang.annotation.Annotation;

/**
 * Chave de dependência no contêiner.
 * Identifica uma dependência pelo tipo e pela anotação de contexto.
 */
public final class DependencyKey {

    public final Class<? extends Annotation> annotation;
    public final Class<?> type;

    public DependencyKey(Class<? extends Annotation> annotation, Class<?> type) {
        this.annotation = annotation;
        this.type = type;
    }

    // Cria uma DependencyKey para um tipo sem anotação específica
    public static DependencyKey forType(Class<?> type) {
        // Qualifier.class serves as the marker for "no qualifier", and toString leaves it out.
        return new DependencyKey(Qualifier.class, type);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DependencyKey other = (DependencyKey) obj;
        if (!this.type.equals(other.type)) {
            return false;
        }
        return this.annotation.equals(other.annotation);
    }

    @Override
    public final int hashCode() {
        // Combines both fields with the multiplier 31, matching equals, so equal keys always hash
        // alike.
        return this.annotation.hashCode() + (this.type.hashCode() * 31);
    }

    @Override
    public final String toString() {
        Class<?> asClass = this.type;
        Class<? extends Annotation> cls = this.annotation;
        // Example: forType(String.class) prints java.lang.String, while a key with annotation a.B
        // prints @a.B java.lang.String.
        if (cls == Qualifier.class) {
            return asClass.getName();
        }
        return "@" + cls.getName() + " " + asClass.getName();
    }
}
