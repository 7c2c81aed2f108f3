package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the incorporation of guest account.
 */
public interface STWIncorporateGuestListener {

    /**
     * Triggered when the guest account has been incorporated.
     */
    void onAccountIncorporated();
}
