/*
 * Source-retained IntDef limiting an int to 0, 1 or 2; ConversationMapper's threadType mapping
 * uses the same three values and folds any other value into 2.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

@IntDef(ConversationTypes.ONE_TO_ONE, ConversationTypes.ONE_TO_MANY, ConversationTypes.GROUP)
@Retention(AnnotationRetention.SOURCE)
annotation class ConversationTypes {

    companion object {
        const val ONE_TO_ONE = 0
        const val ONE_TO_MANY = 1
        const val GROUP = 2
    }
}
