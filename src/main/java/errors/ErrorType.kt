/*
 * Represents a type that could not be resolved, with a message fixed at construction from its
 * kind's format and the given parameters. It has no parameters and no supertypes, is not
 * denotable, and uses the shared error class descriptor and ErrorUtils.ERROR_CLASS as its scope.
 */
package errors

import app.descriptors.model.MemberScope
import descriptors.ClassifierDescriptor
import descriptors.ErrorClassDescriptor
import types.LogNameMapper

class ErrorType(
    val kind: ErrorTypeKind,
    vararg formatParams: String
) : LogNameMapper {
    val formatParams: Array<out String>
    /**
     * The kind's format is filled in first, then wrapped, so a format "%s missing" with the
     * parameter "X" gives "[Error type: X missing]". Fewer parameters than placeholders makes
     * String.format throw, so construction fails.
     */
    val message: String = String.format("[Error type: %s]", String.format(kind.format, *formatParams))

    init {
        this.formatParams = formatParams
    }

    override val parameters: List<Any?>
        get() = emptyList()

    override val declarationDescriptor: ClassifierDescriptor
        get() = ErrorClassDescriptor.instance

    override val memberScope: MemberScope
        get() = ErrorUtils.ERROR_CLASS

    override val supertypes: Collection<LogNameMapper>
        get() = emptyList()

    override val isDenotable: Boolean
        get() = false

    override fun toString(): String {
        return message
    }
}
