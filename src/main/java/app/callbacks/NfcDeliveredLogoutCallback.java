/*
 * Logout callback used after the NFC screen's message is delivered. On start it marks logout as
 * running and releases device resources. On finish it stops any call and resets the session. On
 * error it flags the activity and posts follow-up work to the UI thread.
 */
package app.callbacks;

import app.main.AccountServiceManager;
import app.task.AppTaskDispatcher;
import app.util.HardwareUtil;
import app.util.SessionUtil;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;

public final class NfcDeliveredLogoutCallback implements LogoutCallBack {
    public final NfcConversationObserver holder;
    
    public NfcDeliveredLogoutCallback(NfcConversationObserver holder) {
        this.holder = holder;
    }

    @Override
    public final void onStart() {
        AccountServiceManager.INSTANCE.logoutInProgress = true;
        HardwareUtil.releaseDeviceResources();
    }

    @Override
    public final void onFinish() {
        SessionUtil.stopCallAndReset(holder.activity);
    }

    @Override
    public final void onError(STWAccountError error) {
        STWAccountError accountError = (STWAccountError) error;
        // The flag is set before the task is posted, so the UI-thread task already sees
        // isErrorLogoutStep as true.
        holder.activity.isErrorLogoutStep = true;
        holder.activity.runOnUiThread(new AppTaskDispatcher(this, 12));
    }
}
