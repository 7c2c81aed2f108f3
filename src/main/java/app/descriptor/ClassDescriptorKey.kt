/*
 * Wraps a class descriptor as a typed receiver whose equality and hash follow the descriptor. Its
 * type is the descriptor's default type.
 */
package app.descriptor

import descriptors.ClassDescriptor
import types.KotlinType

class ClassDescriptorKey(val classDescriptor: ClassDescriptor) : TypedReceiver {
    override fun equals(other: Any?): Boolean {
        val key = other as? ClassDescriptorKey
        // A non-key argument leaves key null, so the descriptor is compared with null.
        return classDescriptor == key?.classDescriptor
    }

    override val type: KotlinType
        get() {
            val at = classDescriptor.defaultType
            return at
        }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        val at = classDescriptor.defaultType
        return "Class{$at}"
    }
}
