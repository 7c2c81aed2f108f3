/*
 * Callback for a guest invitation that delivers a PhoneItem, with InviteGuestError as its error
 * type.
 */
package com.dormeren.smartms.lib.core.api.contact;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

public interface STWInviteGuestCallback extends STWCallback<InviteGuestError> {

    void onComplete(PhoneItem phone);

}
