/*
 * Function values that read names and type arguments off reflection objects.
 */
package app.reflect.types

import names.Name
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

//region Class
val IS_EMPTY_SIMPLE_NAME: (Class<*>) -> Boolean = { it.simpleName.isEmpty() }
/**
 * Gives null whenever Name.isValidIdentifier rejects the simple name, instead of building an
 * identifier from it.
 */
val SIMPLE_NAME_CLASS: (Class<*>) -> Name? = { clazz ->
    with(clazz.simpleName) {
        if (Name.isValidIdentifier(this))
            Name.identifier(this)
        else
            null
    }
}
//endregion

//region ParameterizedType
val OWNER_TYPE_GETTER: (ParameterizedType) -> ParameterizedType? = { it.ownerType as? ParameterizedType }
val TYPE_ARGUMENTS_GETTER: (ParameterizedType) -> List<Type> = { it.actualTypeArguments.toList() }
//endregion
