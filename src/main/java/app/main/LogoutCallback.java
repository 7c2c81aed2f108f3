/*
 * Logout callback. onStart raises AccountServiceManager's logoutInProgress flag, onFinish hands
 * MainEvent 2054 and the application context to SessionUtil.stopCallAndPostEvent, and onError does
 * nothing.
 */
package app.main;

import androidx.annotation.NonNull;

import app.util.SessionUtil;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;
import events.MainEvent;

public final class LogoutCallback implements LogoutCallBack {
    @Override
    public void onStart() {
        AccountServiceManager.INSTANCE.logoutInProgress = true;
    }

    @Override
    public void onFinish() {
        SessionUtil.stopCallAndPostEvent(MainApplication.getContext(), new MainEvent(2054, null));
    }

    @Override
    public void onError(@NonNull STWAccountError error) {
    }
}
