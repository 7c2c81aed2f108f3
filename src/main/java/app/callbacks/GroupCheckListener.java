/*
 * Logs each change of the contact-filter group checkbox with its new checked value; it changes no
 * state and drives no other behavior.
 */
package app.callbacks;

import logging.LogHelper;
import android.util.Pair;
import android.widget.CompoundButton;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LogHelper.logValue("Group CheckBox checked : ", isChecked, STWLoggerHelper.LOGGER,
                Pair.create("ContactFilterActivity", "onClick"), "GEOLOC_WHERE_ARE_YOU");
    }
}
