/*
 * Chooses an app theme from the "theme_color" preference and recreates activities when that color
 * changes. THEME_COLORS ties each supported hex color to a color resource and a theme style.
 * resolveThemeColor reads the stored color, lets the account manager adjust it, applies the
 * matching style to the context and writes a listed color back. applyThemeColor reads the same
 * key, with the same "#034EA1" default, and compares it with a color the caller supplies.
 */
package app.callforwarding

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.util.Pair
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object ThemeColors {

        /**
         * Keys are uppercase hex strings; resolveThemeColor uppercases before lookup, so "#00897b"
         * finds the green entry.
         */
        @JvmField
        val THEME_COLORS = hashMapOf<String, kotlin.Pair<Int, Int>>(
            "#034EA1" to (R.color.theme_color_default to R.style.AppTheme_Default),
            "#00897B" to (R.color.theme_color_green to R.style.AppTheme_Green),
            "#9E9E9E" to (R.color.theme_color_gray to R.style.AppTheme_Gray),
            "#00BCD4" to (R.color.theme_color_blue to R.style.AppTheme_Blue),
            "#9D6EBC" to (R.color.theme_color_purple to R.style.AppTheme_Purple),
            "#F44336" to (R.color.theme_color_red to R.style.AppTheme_Red),
            "#FFC107" to (R.color.theme_color_yellow to R.style.AppTheme_Yellow),
            "#F9F9F9" to (R.color.theme_color_white to R.style.AppTheme_White),
            "#292929" to (R.color.theme_color_black to R.style.AppTheme_Black),
            "#A10389" to (R.color.theme_color_Magenta to R.style.AppTheme_Magenta),
            "#5203A1" to (R.color.theme_color_Indigo to R.style.AppTheme_Indigo),
            "#0383A1" to (R.color.theme_color_Marine to R.style.AppTheme_Marine),
            "#03A16A" to (R.color.theme_color_Mint to R.style.AppTheme_Mint),
            "#46A103" to (R.color.theme_color_Olive to R.style.AppTheme_Olive),
            "#8FA103" to (R.color.theme_color_chartreuse to R.style.AppTheme_Chartreuse),
            "#A18F03" to (R.color.theme_color_Amber to R.style.AppTheme_Amber),
            "#A16403" to (R.color.theme_color_Tangerine to R.style.AppTheme_Tangerine),
            "#A10303" to (R.color.theme_color_Scarlet to R.style.AppTheme_Scarlet),
            "#5D5D5D" to (R.color.theme_color_Smoke to R.style.AppTheme_Smoke),
            "#EA5EDF" to (R.color.theme_color_Flamingo to R.style.AppTheme_Flamingo),
            "#C45EEA" to (R.color.theme_color_Iris to R.style.AppTheme_Iris),
            "#845EEA" to (R.color.theme_color_Lilac to R.style.AppTheme_Lilac),
            "#5E8EEA" to (R.color.theme_color_Periwinkle to R.style.AppTheme_Periwinkle),
            "#5EEAEA" to (R.color.theme_color_Turquoise to R.style.AppTheme_Turquoise),
            "#5EEA63" to (R.color.theme_color_Spearmint to R.style.AppTheme_Spearmint),
            "#AFEA5E" to (R.color.theme_color_Celery to R.style.AppTheme_Celery),
            "#EAE55E" to (R.color.theme_color_Lemon to R.style.AppTheme_Lemon),
            "#EAA45E" to (R.color.theme_color_Sunshine to R.style.AppTheme_Sunshine),
            "#EA5E5E" to (R.color.theme_color_Salmon to R.style.AppTheme_Salmon)
        )

        /**
         * Recreates the activity when themeColorChanged differs from the stored value, compared
         * case-sensitively, so "#034ea1" against a stored "#034EA1" still counts as a change; a
         * null argument counts as a change unless the stored value is null too.
         */
        @JvmStatic
        fun applyThemeColor(activity: Activity, themeColorChanged: String?) {
            val prefs = PreferenceHelper.getPreferences(activity)
            val themeColor = prefs.getString("theme_color", "#034EA1")
            if (!themeColorChanged.equals(themeColor, ignoreCase = false)) {
                activity.recreate()
                STWLoggerHelper.LOGGER.i(Pair.create("Colors", "refreshTheme"), "APPLICATION", "the theme of the application has been changed.")
            }
        }

        /**
         * Should run before the context inflates its views, since setTheme only affects views
         * created afterwards.
         */
        @JvmStatic
        fun resolveThemeColor(context: Context): String {
            val sharedPrefs = PreferenceHelper.getPreferences(context)
            var themeColor = sharedPrefs.getString("theme_color", "#034EA1")

            // The account manager's defaultColorSkin receives the stored color, and its result,
            // which may be null or empty, replaces it.
            themeColor = STWAccountManager.getInstance().defaultColorSkin(context, themeColor)
            if (themeColor != null && themeColor.isNotEmpty()) {
                // Example: "#00897b" uppercases to "#00897B", applies AppTheme_Green, and is
                // stored and returned as "#00897b" in its original case.
                val themeColorInfo = THEME_COLORS[themeColor.uppercase()]
                if (themeColorInfo == null) {// in the case of the theme color is not listed
                    // An unlisted color such as "#123456" falls back to the default style and
                    // return value, and the preference is not rewritten.
                    themeColor = "#034EA1"
                    context.setTheme(R.style.AppTheme_Default)
                } else {
                    context.setTheme(themeColorInfo.second)
                    PreferenceHelper.getPreferences(context).putString("theme_color", themeColor)
                }
            } else {
                // Null or empty results take the same fallback as an unlisted color.
                themeColor = "#034EA1"
                context.setTheme(R.style.AppTheme_Default)
            }
            return themeColor
        }
    }
