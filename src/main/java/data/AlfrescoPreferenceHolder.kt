package data

import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import com.dormeren.smartms.lib.template.file.IOFileStrategy

/**
 * What the Alfresco file browser reads when it starts: the file access strategy it stores picked
 * files with and its own preferences file ("alfresco_preferences"). The screens that open the
 * browser (MessageUseCase, the my-business file picker) set both just before starting it.
 */
class AlfrescoPreferenceHolder private constructor() {

    var ioFileStrategy: IOFileStrategy? = null
    var sharedPreferences: SharedPreferenceStrategy? = null

    companion object {
        private val instance = AlfrescoPreferenceHolder()

        @JvmStatic
        fun getInstance(): AlfrescoPreferenceHolder = instance
    }
}
