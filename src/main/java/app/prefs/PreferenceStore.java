/*
 * Gives the preference stores one type of their own; it adds nothing to SharedPreferenceStrategy.
 */
package app.prefs;

import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

public interface PreferenceStore extends SharedPreferenceStrategy {
}
