/*
 * Token callback that returns a token string on success and a typed Error on failure.
 */
package com.dormeren.smartms.lib.core.api.account;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface STWOauthTokenCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {

    void onSuccess(String token);
}
