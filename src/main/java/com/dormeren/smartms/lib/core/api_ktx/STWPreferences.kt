package com.dormeren.smartms.lib.core.api_ktx

import android.content.Context
import com.dormeren.smartms.lib.core.api.STWPreferencesHelper
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy

/**
 * The app's named preference stores, one preferences file a name ("main_preferences",
 * "alfresco_preferences" ...), as [STWPreferencesHelper] keeps them.
 */
object STWPreferences {

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String): SharedPreferenceStrategy =
        STWPreferencesHelper.getSharedPreferences(context, name)
}
