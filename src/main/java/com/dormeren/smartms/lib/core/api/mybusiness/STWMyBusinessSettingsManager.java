package com.dormeren.smartms.lib.core.api.mybusiness;

import app.account.AccountManager;

import core.CoreConfig;
import core.SdkEnvironment;

import app.mybusiness.MyBusinessManager;

import app.di.PreferenceStore;

import app.process.ProcessListenerRegistry;
import app.process.ProcessManager;

import app.sip.RequestContext;

import app.beacon.SipResponseCallback;

import app.sip.request.SettingsMessageRequest;

import app.sip.SipManager;
import account.response.ResponseResolver;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate;
import com.dormeren.smartms.lib.core.service.CallForwardingManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Singleton facade over the My Business settings held in the preference store; it keeps no state
 * of its own.
 */
public class STWMyBusinessSettingsManager {

    private static STWMyBusinessSettingsManager mInstance = null;

    private STWMyBusinessSettingsManager() {

    }

    /**
     * Creation happens inside the class lock, so concurrent first calls always share one instance.
     */
    public static STWMyBusinessSettingsManager getInstance() {
        synchronized (STWMyBusinessSettingsManager.class) {
            if (mInstance == null)
                mInstance = new STWMyBusinessSettingsManager();
            return mInstance;
        }
    }

    /**
     * Return whether the Process auto-save is enabled
     *
     * @param context Context
     * @return Boolean value (True if auto save is enabled, false if not)
     */
    public boolean isProcessAutoSaveEnabled(Context context) {
        // The holder and manager lookups run before every settings read, so those singletons exist
        // before preferences are touched; their results are not used.
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        // When the key was never stored, the configured default is returned rather than a fixed
        // value.
        return PreferenceStore.getPreferences(context).getBoolean("ProcAutoSave", SdkEnvironment.getMyBusinessConfiguration().getDefaultProcessAutoSave());
    }

    /**
     * enable the Process auto-save
     *
     * @param isEnabled true to enable or else to disable
     * @param callback  request callback
     */
    public void enableProcessAutoSave(boolean isEnabled, final STWOperationCallback<MyBusinessError> callback) {
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        CoreConfig coreConfig = SdkEnvironment.sdkState;
        Context context = coreConfig.context;
        // Without permission to change settings, no request is sent and a callback, when given,
        // gets error code 3.
        if (!AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
            Logger.w(Pair.create("MyBusinessManager", "enableProcessAutoSave"), "MY_BUSINESS",
                    "Settings modification is not allowed");
            Logger.w(Pair.create("MyBusinessSettingsManager", "enableProcessAutoSave"), "MY_BUSINESS_PROCESS",
                    "Send Process auto-save error");
            // A null callback is allowed on the refused path; the error is then only logged.
            if (callback != null) {
                BusinessErrorReporter.reportError(3, "An error occurred while sending process auto save request!", callback);
            }
        } else {
            // The forwarding manager lookup runs for its side effect only; its result is
            // discarded.
            CallForwardingManager.getInstance();
            Context requestContext = coreConfig.context;
            ProviderDelegate providerDelegate = new ProviderDelegate(callback);
            // The response goes back through the provider delegate to the wrapped caller callback;
            // 9 is passed unchanged to the response callback.
            SipResponseCallback responseCallback = new SipResponseCallback(providerDelegate, 9);
            ResponseResolver responseResolver = new ResponseResolver(false);
            HashMap<String, Object> settings = new HashMap<>();
            // Only the auto-save flag is sent here; the local preference is not written by this
            // method.
            settings.put("proc_auto_save", isEnabled);
            SettingsMessageRequest request = new SettingsMessageRequest(requestContext, settings);
            RequestContext task = new RequestContext(request, responseCallback, responseResolver);
            // The request is queued, so the result arrives later through the callback rather than
            // on return.
            SipManager.getInstance().addRequest(task);
        }
    }

    /**
     * Return Process auto save interval
     *
     * @param context Context
     * @return Long value
     */
    public long getProcessAutoSaveInterval(Context context) {
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        // Returns 2 when no interval has been stored.
        return PreferenceStore.getPreferences(context).getLong(2L, "ProcAutoSaveInterval");
    }

    /**
     * Return whether process auto-completion is allowed or not
     *
     * @param context Context
     * @return True if auto-completion is allowed, false if not
     */
    public boolean isAutoCompleteAllowed(Context context) {
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        return PreferenceStore.getPreferences(context).getBoolean("ProcessAutocompletion", true);
    }

    /**
     * Returns the maximum process file size
     *
     * @param context Context
     * @return Long value
     */
    public long getMaxProcessFileSize(Context context) {
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        // Returns 0 when no maximum size has been stored.
        return PreferenceStore.getPreferences(context).getLong(0L, "MaxProcFileSize");
    }

    /**
     * Get Process auto complete changes from Server
     */
    @Deprecated
    public void registerToProcessAutoComplete(STWProcessAutoCompleteListener listener) {
        ProcessListenerRegistry registry = ProcessListenerRegistry.getInstance();
        // Null listeners are ignored; the registry set also drops duplicates. The auto-complete
        // listeners are the registry's second set (delegate); listeners holds the process update ones.
        if (listener != null) {
            ((HashSet) registry.delegate).add(listener);
        }
    }

    /**
     * unregister to Process auto complete changes from Server
     */
    @Deprecated
    public void unregisterToProcessAutoComplete(STWProcessAutoCompleteListener listener) {
        ProcessListenerRegistry registry = ProcessListenerRegistry.getInstance();
        if (listener != null) {
            ((HashSet) registry.delegate).remove(listener);
        }
    }

    /**
     * Get My Business feature allow change from Server
     */
    @Deprecated
    public void registerFeatureAllowChangedListener(STWMyBusinessFeatureAllowChangedListener listener) {
        MyBusinessManager myBusinessManager = MyBusinessManager.getInstance();
        if (listener != null) {
            myBusinessManager.featureAllowChangedListeners.add(listener);
        }
    }

    /**
     * unregister to My Business feature allow change from Server
     */
    @Deprecated
    public void unregisterFeatureAllowChangedListener(STWMyBusinessFeatureAllowChangedListener listener) {
        MyBusinessManager myBusinessManager = MyBusinessManager.getInstance();
        // The empty check only skips the removal call; removing an unknown listener has no effect
        // either way.
        if (!myBusinessManager.featureAllowChangedListeners.isEmpty() && listener != null) {
            myBusinessManager.featureAllowChangedListeners.remove(listener);
        }
    }

    /**
     * Checks if My Business feature is allowed
     */
    public boolean isMyBusinessAllowed(Context context) {
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        // Defaults to false, so the feature stays off until a value has been stored.
        return PreferenceStore.getPreferences(context).getBoolean("AllowMyBusiness", false);
    }

    /**
     * Return process documents retention period
     * @param context Context
     * @return Retention Period
     */
    public long getRetentionPeriod(Context context){
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        // Returns 0 when no retention period has been stored.
        return PreferenceStore.getPreferences(context).getLong(0L, "CloudStorageProcessRetentionInterval");
    }
}
