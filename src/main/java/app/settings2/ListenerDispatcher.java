/*
 * Runs on an executor to call every CugSettingsManager listener, choosing the callback by action:
 * 0 calls runCallback and any other value calls onAccountSettingsUpdated. The listeners are walked
 * through the set returned by CommonUtil.copyToHashSet, not through the live collection.
 */
package app.settings2;

import app.media.CommonUtil;
import settings.CugSettingsManager;

import java.util.HashSet;

public final class ListenerDispatcher implements Runnable {
    public final int action;
    public final CugSettingsManager owner;

    public ListenerDispatcher(CugSettingsManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                for (Object registrationCallback : CommonUtil.copyToHashSet(owner.listeners)) {
                    ((CugSettingsManager.Callback) registrationCallback).runCallback();
                }
                break;
            default:
                // CugSettingsFrequentTask passes action 1, which lands here.
                for (Object callback : CommonUtil.copyToHashSet(owner.listeners)) {
                    ((CugSettingsManager.Callback) callback).onAccountSettingsUpdated();
                }
                break;
        }
    }
}
