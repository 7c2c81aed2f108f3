package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the company information changes.
 */
public interface STWCompanyInformationChanged {

    /**
     * Indicate the company logo changed
     */
    void onLogoChanged();

}
