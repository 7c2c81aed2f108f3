package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the order of the display name.
 */
public interface STWDisplayNameOrderListener {

    /**
     * Triggered when the order of the user name changed.
     *
     * @param displayNameOrder The user name order: FN for "First name / Last name"
     *                         or LN for "Last name / First name".
     */
    void onDisplayNameOrderUpdated(@STWDisplayNameOrder String displayNameOrder);
}
