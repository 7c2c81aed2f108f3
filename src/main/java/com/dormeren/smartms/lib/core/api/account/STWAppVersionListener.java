/*
 * Single callback fired when the app version changes.
 */
package com.dormeren.smartms.lib.core.api.account;

public interface STWAppVersionListener {

    void onAppVersionChanged();
}
