/*
 * Registration callback with one extra notification for successful service organization setup.
 */
package com.dormeren.smartms.lib.core.api.account.login;

public interface RegisterOrganisationCallback extends RegistrationCallback {
    void onServiceOrganizationSuccess();
}
