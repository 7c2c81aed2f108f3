package com.dormeren.smartms.lib.core.api.environment.security;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StatusObserver;
import com.dormeren.smartms.lib.core.internal.environment.security.SecurityStatusWorker;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.UUID;

/**
 * Checks the security status of the device (root, keyguard, disk encryption) in a worker and
 * tells the result to the caller.
 */
public final class STWSecurityManager {

    private static STWSecurityManager instance;

    private STWSecurityManager() {
    }

    public static synchronized STWSecurityManager getInstance() {
        if (instance == null) {
            instance = new STWSecurityManager();
        }
        return instance;
    }

    /**
     * Runs the security check in a worker; the callback gets its result while the given activity
     * (or other lifecycle owner) is active.
     */
    public <T extends Context & LifecycleOwner> void checkSecurityStatusAsynchronously(T owner, ISecurityStatusCallback callback) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SecurityStatusWorker.class).build();
        UUID workId = request.getId();
        WorkManager workManager = WorkManager.getInstance(owner.getApplicationContext());
        workManager.enqueue(request);
        Logger.d(Pair.create("SecurityManager", "checkSecurityStatusAsynchronously"), "SECURITY", "start security status worker with UUID = " + workId);
        workManager.getWorkInfoByIdLiveData(workId).observe(owner, new StatusObserver(2, workId, callback));
    }
}
