/*
 * Builds and recognises error types and scopes from shared singletons. createErrorType makes an
 * ErrorType constructor for the kind. createErrorTypeWithConstructor then wraps it in an
 * ErrorSimpleType with no type arguments and not marked nullable. That type also gets a plain
 * ErrorScope whose only parameter is the constructor's text. The two prebuilt error types are
 * created once, when the object is first loaded, and are shared by every caller.
 */
package errors

import app.descriptors.model.PlayerContext
import names.EventListener2
import types.LogNameMapper

object ErrorUtils {
    @JvmField
    val EMPTY_SCOPE_TYPE = AcceptAllFilter.instance

    @JvmField
    val ERROR_CLASS: AbiMatcher = AbiMatcher(
        EventListener2.fromString(
            String.format(
                "<Error class: %s>",
                "unknown class"
            )
        )
    )

    @JvmField
    val CYCLIC_SUPERTYPES_TYPE =
        createErrorType(ErrorTypeKind.CYCLIC_SUPERTYPES)

    @JvmField
    val ERROR_PROPERTY_TYPE = createErrorType(ErrorTypeKind.ERROR_PROPERTY_TYPE)

    @JvmField
    val ERROR_TYPE_CONSTRUCTORS: Set<Any?> = setOf(ErrorTypeConstructor())

    @JvmStatic
    fun createErrorTypeWithKind(
        kind: Int, debug: Boolean,
        vararg formatParams: String
    ): ErrorScope {
        // Both branches get the same kind and parameters. The debug flag only picks
        // ErrorScopeWithDebug over ErrorScope.
        return if (debug) {
            ErrorScopeWithDebug(kind, *formatParams)
        } else {
            ErrorScope(kind, *formatParams)
        }
    }

    @JvmStatic
    fun createErrorScope(
        kind: Int,
        vararg formatParams: String
    ): ErrorScope {
        // Scopes made here are never the debug variant.
        return createErrorTypeWithKind(kind, debug = false, *formatParams)
    }

    @JvmStatic
    fun createErrorType(
        kind: ErrorTypeKind,
        vararg formatParams: String
    ): ErrorSimpleType {
        return createErrorTypeWithConstructor(
            kind,
            emptyList(),
            createErrorTypeConstructor(kind, *formatParams),
            *formatParams
        )
    }

    @JvmStatic
    fun createErrorTypeConstructor(
        kind: ErrorTypeKind,
        vararg formatParams: String
    ): ErrorType {
        return ErrorType(kind, *formatParams)
    }

    @JvmStatic
    fun createErrorTypeWithConstructor(
        kind: ErrorTypeKind,
        arguments: List<Any?>, constructor: LogNameMapper, vararg formatParams: String
    ): ErrorSimpleType {
        // The scope gets the fixed kind 7 and the constructor's toString, which for an ErrorType
        // is its bracketed message. The caller's formatParams go to the ErrorSimpleType itself.
        return ErrorSimpleType(
            constructor, createErrorScope(
                7,
                constructor.toString()
            ), kind,
            arguments, isMarkedNullable = false, *formatParams
        )
    }

    @JvmStatic
    public fun isErrorType(type: PlayerContext?): Boolean {
        // Null gives false. Otherwise it is true when the value is an AbiMatcher, when its
        // constructor is one, or when it is the very same instance as EMPTY_SCOPE_TYPE, compared
        // by identity.
        return type != null && (type is AbiMatcher || type.constructor is AbiMatcher || type === EMPTY_SCOPE_TYPE)
    }

}
