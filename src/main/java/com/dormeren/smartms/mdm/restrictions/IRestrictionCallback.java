package com.dormeren.smartms.mdm.restrictions;

import android.os.Bundle;

/**
 * Receives the application restrictions that the device administrator sets, or why they could
 * not be read.
 */
public interface IRestrictionCallback {

    void onRestrictionsReceived(Bundle restrictions);

    void onError(String message);
}
