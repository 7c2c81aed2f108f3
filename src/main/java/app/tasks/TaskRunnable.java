/*
 * Packs many unrelated deferred actions into one Runnable: the kind chosen at construction selects
 * a branch in run, and payload and target are cast to whatever that branch expects, so a
 * mismatched pairing fails with ClassCastException only when the task runs. Kind 0 is the
 * completion listener that Futures.addCallback attaches, turning a finished future into onSuccess
 * or onFailure. Several branches are timeouts or completion handlers that clear or fail state held
 * by the target. The kind 12 branch reuses the same instance as a draining loop by replacing
 * payload, and kinds outside 0 to 28 fall to the default branch.
 */
package app.tasks;

import app.core.adapter.DelegateHolder;

import app.task.BaseGroupVoIPActivity;
import app.task.ConnectionHolder;
import app.task.PendingRequest;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import headset.CallStateContract;
import headset.CallParticipantsHolder;
import headset.HistoryItemListener;
import headset.AnonymousCallChecker;
import headset.LogNameMapper;

import common.InterfaceProxy;
import common.AttendingParticipantListListener;

import app.messaging.read.InviteParticipantsTask;

import app.media.CommonLocationUtil;
import app.media.Constants;

import account.AccountManager;
import core.SdkEnvironment;
import app.beacon.SwBeaconManager;
import app.geolocation.GeolocationManager;
import geolocation2.GeolocManager;
import geolocation2.MyBusinessGeolocationService;
import app.di.PreferenceStore;
import app.location.LocationProviderChangedReceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.widget.ProgressBar;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.fabric.FabricUIManager;
import com.facebook.react.fabric.events.EventEmitterWrapper;
import com.facebook.react.fabric.mounting.mountitems.MountItem;
import com.facebook.react.modules.devloading.DevLoadingModule;
import com.google.android.gms.cloudmessaging.zzt;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.reactnativegooglesignin.RNGoogleSigninModule;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.environment.location.LocationStringUtils;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.mybusiness.StartStopDistance;
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterDataProvider;
import com.dormeren.smartms.lib.core.service.AttachmentTransferOperation;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.ui.activity.LoginActivity;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; 0 to 28 have dedicated cases, and every other value, negative
     * ones included, takes the default sign-in branch.
     */
    public final int kind;
    /**
     * Not final because the kind 12 branch replaces it with each next queued task before handing
     * this same instance back to the dispatcher.
     */
    public Object payload;
    public final Object target;

    /**
     * Argument order is kind, payload, target; Futures.addCallback uses it with kind 0, the future
     * as payload and the callback as target.
     */
    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Kind 26 body: compares the current system location switch with the stored
     * GeolocationDeviceStatus preference and, only on a change, notifies the server for an
     * authenticated user, stops geolocation when location went off, and starts or stops the beacon
     * service to match; the receiver's pendingTask is cleared on both exits.
     */
    private final void handleLocationProviderChanged() {
        Context context = (Context) this.payload;
        int locationConstant = Constants.DEFAULT;
        boolean locationEnabled = CommonLocationUtil.isLocationEnabled(context);
        // Widget distances are only ever marked disabled here; turning location back on does not
        // set them to true in this method.
        if (!locationEnabled) {
            HashMap distances = MyBusinessGeolocationService.widgetDistances;
            if (distances != null && distances.size() > 0) {
                Object lockObject;
                lockObject = MyBusinessGeolocationService.lock;
                // The loop and every setValue run while holding MyBusinessGeolocationService.lock,
                // so other code synchronizing on that lock does not see a partly updated map.
                synchronized (lockObject) {
                    for (Map.Entry entry : (Set<Map.Entry>) MyBusinessGeolocationService.widgetDistances.entrySet()) {
                        Logger.d(Pair.create("MyBusinessGeolocationService", "handleSystemSettingLocationTurnedOFF"),
                                "GEOLOC_REALTIME", "-- change boolean to false");
                        StartStopDistance value = (StartStopDistance) entry.getValue();
                        value.setLocationEnabled(false);
                        entry.setValue(value);
                    }
                }
            }
        }
        // The preference defaults to false when never saved, so a first run with location off
        // finds old false equal to current false and stops at the early return.
        boolean oldGeolocationDeviceStatus = PreferenceStore.getPreferences((Context) this.payload)
                .getBoolean("GeolocationDeviceStatus", false);
        Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                LocationStringUtils.buildKey("on timerLocationProviderChangedReceiver : isLocationEnabled = ",
                        locationEnabled, " - oldGeolocationDeviceStatus = ", oldGeolocationDeviceStatus));
        // Equal values mean no transition, so nothing is sent or started; pendingTask is still
        // cleared, as on the normal exit.
        if (oldGeolocationDeviceStatus == locationEnabled) {
            ((LocationProviderChangedReceiver) this.target).pendingTask = null;
            return;
        }
        Logger.i(Pair.create("SystemSettingLocationProviderChangeReceiver",
                "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                ConfigurationTextHelper.translate("send Settings request with new location system value : ",
                locationEnabled));
        // Only an authenticated user's device status is sent to the server; the stop and beacon
        // steps below run regardless.
        if (AccountManager.INSTANCE.isUserAuthenticated((Context) this.payload)) {
            GeolocManager.getInstance().requestSipToChangeGeolocationDeviceStatus((Context) this.payload, locationEnabled);
        }
        if (!locationEnabled) {
            boolean geolocationEnabled = STWGeolocationManager.getInstance().isGeolocationEnabled((Context) this.payload);
            long geolocationStatus = STWGeolocationManager.getInstance().getGeolocationStatus((Context) this.payload);
            Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                    "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                    "geolocationActivated = " + geolocationEnabled + " - subscriberDataStatus = " + geolocationStatus);
            GeolocManager geolocManager = GeolocManager.getInstance();
            Context trackingContext = (Context) this.payload;
            geolocManager.getClass();
            boolean trackingRuleIntervalAllowed = GeolocManager.isOnTrackingRuleIntervalAllowed(trackingContext);
            Logger.d(Pair.create("SystemSettingLocationProviderChangeReceiver",
                    "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                    ConfigurationTextHelper.translate("isTrackingRuleIntervalAllowed = ",
                    trackingRuleIntervalAllowed));
            // The no-location reason is sent only when geolocation is enabled, its status equals 2
            // and the tracking rule interval allows it; handleStopGeolocationEvent below runs on
            // every off transition either way.
            if (geolocationEnabled && geolocationStatus == 2L && trackingRuleIntervalAllowed) {
                Logger.i(Pair.create("SystemSettingLocationProviderChangeReceiver",
                        "executeLocationProviderChangedReceiverTask"), "GEOLOC_REALTIME",
                        "system location settings disabled : send reason " + "LOCATION_SERVICE_DISABLED");
                GeolocManager.getInstance().sendNoLocationReason((Context) payload, -1L,
                        "LOCATION_SERVICE_DISABLED");
            }
            GeolocationManager.getInstance().handleStopGeolocationEvent((Context) this.payload);
        }
        // getClass only forces a NullPointerException if the singleton is null; the start and stop
        // calls go through GeolocationManager with the SDK-wide context rather than the payload
        // context.
        SwBeaconManager.getInstance().getClass();
        if (locationEnabled) {
            Logger.d(Pair.create("SwBeaconManager", "handleSystemLocationStateChanged"), "BEACON",
                    "check if need to start beacon service when system location become available");
            GeolocationManager.getInstance()
                    .handleStartGeolocationBeaconEvent(SdkEnvironment.sdkState.context);
        } else {
            Logger.d(Pair.create("SwBeaconManager", "handleSystemLocationStateChanged"), "BEACON",
                    "stop beacon service if needed when system location become not available");
            GeolocationManager.getInstance()
                    .handleStopGeolocationBeaconEvent(SdkEnvironment.sdkState.context);
        }
        ((LocationProviderChangedReceiver) this.target).pendingTask = null;
    }

    /**
     * Dispatches on kind; every case returns after its own work, so no case falls through into
     * another.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // These locals are shared across cases: count is the loop counter in kind 12 and a
        // constant 0 in kind 6, one stands for 1 in kind 8, accountAccessor is filled in kind 8,
        // and exportedFlag feeds registerReceiver in kind 9.
        int exportedFlag = 2;
        int one = 1;
        common.AccountAccessor accountAccessor = null;
        int count = 0;
        switch (this.kind) {
            case 0: {
                AcceptAllFilter callback = (AcceptAllFilter) this.target;
                Object result;
                // The labelled block lets only a successful getDone reach onSuccess; each failure
                // path calls onFailure once and returns.
                resolved: {
                    Throwable failure;
                    try {
                        result = Futures.getDone((Future) this.payload);
                        break resolved;
                    } catch (ExecutionException executionException) {
                        Throwable cause = executionException.getCause();
                        // A null cause falls back to passing the ExecutionException itself, so
                        // onFailure is never given null here.
                        if (cause == null) {
                            callback.onFailure(executionException);
                            return;
                        }
                        callback.onFailure(cause);
                        return;
                    } catch (RuntimeException runtimeException) {
                        // Runtime exceptions and errors from getDone reach onFailure unwrapped,
                        // unlike ExecutionException, whose cause is passed.
                        failure = runtimeException;
                    } catch (Error error) {
                        failure = error;
                    }
                    callback.onFailure(failure);
                    return;
                }
                callback.onSuccess(result);
                return;
            }
            // Handles a service binding under the holder's lock, so the messenger, the failure
            // call and the state change happen together with respect to other code synchronized on
            // the holder.
            case 1: {
                ConnectionHolder holder = (ConnectionHolder) this.payload;
                IBinder binder = (IBinder) this.target;
                synchronized (holder) {
                    // A null binder fails the holder with code 0 instead of building a messenger.
                    if (binder == null) {
                        holder.fail(0, "Null service connection");
                    } else {
                        try {
                            // If wrapping the binder throws RemoteException the branch returns
                            // before state becomes 2 and before any follow-up task is queued.
                            holder.messenger = new ProcessFilterDataProvider(binder);
                        } catch (RemoteException remoteException) {
                            holder.fail(0, remoteException.getMessage());
                            return;
                        }
                        // State 2 is set while still holding the lock and before the
                        // BaseGroupVoIPActivity task is handed to the owner's executor.
                        holder.state = 2;
                        ((ScheduledExecutorService) holder.owner.executor).execute(new BaseGroupVoIPActivity(holder, 0));
                    }
                }
                return;
            }
            // Timeout for one request: it acts only if the request id is still registered, so a
            // response that already removed it turns this into a no-op.
            case 2: {
                ConnectionHolder holder = (ConnectionHolder) this.payload;
                int requestKey = ((PendingRequest) this.target).requestId;
                synchronized (holder) {
                    PendingRequest pendingRequest = (PendingRequest) holder.pendingRequests.get(requestKey);
                    if (pendingRequest != null) {
                        // Removing before failing keeps the request from being failed twice, and
                        // checkIdle runs with the map already shrunk.
                        holder.pendingRequests.remove(requestKey);
                        pendingRequest.fail(new zzt("Timed out waiting for response", null));
                        holder.checkIdle();
                    }
                }
                return;
            }
            // Kind 3 resumes the target with the payload as dispatcher; kind 5 below swaps roles
            // and resumes the payload with the target as context.
            case 3:
                ((coroutines.ResumableTask) this.target).resume((coroutines.CoroutineDispatcher) this.payload);
                return;
            case 4: {
                callbacks.KnoxActivateCallback callback = (callbacks.KnoxActivateCallback) this.target;
                // The flag on the UI manager is cleared before the null checks, so it is reset
                // even when nothing gets reported.
                FabricUIManager.i((FabricUIManager) callback.uiManager).set(false);
                binding.MountReporter mountReporter = FabricUIManager.b((FabricUIManager) callback.uiManager);
                List items = (List) this.payload;
                if (items != null && mountReporter != null) {
                    ArrayList list = new ArrayList<>();
                    for (MountItem item : (List<MountItem>) items) {
                        // Distinct surface ids are kept in first-seen order and null items
                        // skipped: items on surfaces 5, 5, 7 report 5 then 7, once each.
                        if (item != null && !list.contains(item.getSurfaceId())) {
                            list.add(Integer.valueOf(item.getSurfaceId()));
                        }
                    }
                    for (Integer integer : (ArrayList<Integer>) list) {
                        mountReporter.reportMount(integer);
                    }
                }
                return;
            }
            case 5:
                ((coroutines.ResumableTask) this.payload).resume((app.mainthread.CoroutineContext) this.target);
                return;
            // Handles a connection result for the client keyed by apiKey; with no registered
            // checker the result is dropped.
            case 6: {
                headset.HeadsetManager manager = (headset.HeadsetManager) this.target;
                AnonymousCallChecker checker = (AnonymousCallChecker) ((headset.AlertIntentFactory) manager.apiManager).clients.get((headset.ApiKey) manager.apiKey);
                if (checker != null) {
                    connection.ConnectionStatus result = (connection.ConnectionStatus) this.payload;
                    // count is still 0 here, so the test is true exactly when errorCode is 0;
                    // errorCode 3, for example, takes the onConnectionFailed branch.
                    if ((result.errorCode == 0 ? 1 : count) != 0) {
                        manager.serviceReady = true;
                        api.ApiClient client = (api.ApiClient) manager.client;
                        // A client that needs sign-in gets its service here only if kind 8 already
                        // stored an accessor on the manager; otherwise kind 8 makes the call
                        // itself once it sees serviceReady set.
                        if (client.requiresSignIn()) {
                            if (manager.serviceReady) {
                                common.AccountAccessor accessor = (common.AccountAccessor) manager.accountAccessor;
                                if (accessor != null) {
                                    client.getRemoteService(accessor, (Set) manager.scopes);
                                }
                            }
                        } else {
                            try {
                                // A client without sign-in asks for the service with a null
                                // accessor and its own scopes; a SecurityException disconnects it
                                // and reports status 10 to the checker.
                                client.getRemoteService(null, client.getScopes());
                            } catch (SecurityException securityException) {
                                client.disconnect("Failed to get service from broker.");
                                checker.onConnectionFailed(new connection.ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        checker.onConnectionFailed(result, null);
                    }
                }
                return;
            }
            case 7: {
                // Forwards the holder's listener to the manager; a null listener is skipped and a
                // RuntimeException from notifyListener is rethrown unchanged.
                CallParticipantsHolder holder = (CallParticipantsHolder) this.payload;
                headset.ListenerCallback manager = (headset.ListenerCallback) this.target;
                Object value = holder.listener;
                if (value == null) {
                    manager.getClass();
                } else {
                    try {
                        manager.notifyListener(value);
                    } catch (RuntimeException exception) {
                        manager.getClass();
                        throw exception;
                    }
                }
                return;
            }
            // Completes sign-in: on success it builds an account accessor and hands it with the
            // scopes to the manager, on failure it reports to the callbacks; signInClient is
            // disconnected on every path, the early return included.
            case 8: {
                signin.SignInResponse holder = (signin.SignInResponse) this.payload;
                connection.ConnectionStatus result = holder.connectionResult;
                // noError is 1 only when errorCode is 0.
                int noError = result.errorCode != 0 ? 0 : one;
                CallStateContract contract = (CallStateContract) this.target;
                if (noError != 0) {
                    AttendingParticipantListListener response = holder.resolveResponse;
                    common.EqualityUtil.checkNotNull(response);
                    connection.ConnectionStatus connectionResult = response.connectionResult;
                    // Sign-in can succeed while resolving the account fails; that failure is
                    // logged, reported and the client disconnected before the early return.
                    if (connectionResult.errorCode != 0) {
                        String resultText = String.valueOf(connectionResult);
                        Exception exception = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + resultText,
                                exception);
                        contract.callbacks.onFailed(connectionResult);
                        contract.signInClient.disconnect();
                        return;
                    }
                    headset.HeadsetManager manager = contract.callbacks;
                    IBinder binder = response.accountAccessorBinder;
                    if (binder != null) {
                        int accessorVersion = common.AccessorStub.STUB_VERSION;
                        // Standard Binder pattern: a local interface that already implements
                        // AccountAccessor is used directly, otherwise the binder is wrapped in an
                        // InterfaceProxy for that descriptor.
                        IInterface accessorInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        accountAccessor = accessorInterface instanceof common.AccountAccessor ? (common.AccountAccessor) accessorInterface : new InterfaceProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                    }
                    manager.getClass();
                    Set signInScopes;
                    // Accessor and scopes are stored even when the service is not ready yet, so
                    // kind 6 can use them later; getRemoteService runs here only if serviceReady
                    // is already true.
                    if (accountAccessor != null && (signInScopes = contract.scopes) != null) {
                        manager.accountAccessor = accountAccessor;
                        manager.scopes = signInScopes;
                        if (manager.serviceReady) {
                            ((api.ApiClient) manager.client).getRemoteService(accountAccessor, signInScopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        // A missing accessor binder or missing scopes is reported to the manager
                        // as status 4.
                        manager.onFailed(new connection.ConnectionStatus(4));
                    }
                } else {
                    contract.callbacks.onFailed(result);
                }
                contract.signInClient.disconnect();
                return;
            }
            // Resolves a failed connection only while the lifecycle target is started; otherwise
            // the result is ignored.
            case 9:
                if (((HistoryItemListener) this.target).started) {
                    connection.ConnectionStatus result = ((LogNameMapper) this.payload).result;
                    // An error that carries a resolution PendingIntent is handed to
                    // GoogleApiActivity with the failing client id, notify_manager false and
                    // request code 1.
                    if ((result.errorCode != 0 && result.resolution != null ? 1 : 0) != 0) {
                        LifecycleCallback lifecycle = (HistoryItemListener) this.target;
                        headset.FragmentHost starter = lifecycle.mLifecycleFragment;
                        Activity activity = lifecycle.getActivity();
                        PendingIntent pendingIntent = result.resolution;
                        common.EqualityUtil.checkNotNull(pendingIntent);
                        int failingClientId = ((LogNameMapper) this.payload).clientId;
                        int gmsActivityCode = GoogleApiActivity.b;
                        Intent intent = new Intent(activity, GoogleApiActivity.class);
                        intent.putExtra("pending_intent", pendingIntent);
                        intent.putExtra("failing_client_id", failingClientId);
                        intent.putExtra("notify_manager", false);
                        starter.startActivityForResult(intent, 1);
                    } else {
                        HistoryItemListener listener = (HistoryItemListener) this.target;
                        Activity activity = listener.getActivity();
                        int errorCode = result.errorCode;
                        // Without a PendingIntent, an error dialog is shown if availability can
                        // build a resolution intent for the code, with the target as its listener.
                        if (listener.availability.getErrorResolutionIntent(activity, errorCode, null) != null) {
                            HistoryItemListener listener1 = (HistoryItemListener) this.target;
                            Activity activity1 = listener1.getActivity();
                            headset.FragmentHost starter = listener1.mLifecycleFragment;
                            int errorCode2 = result.errorCode;
                            HistoryItemListener listener2 = (HistoryItemListener) this.target;
                            listener1.availability.showErrorDialogFragment(activity1, starter, errorCode2, listener2);
                        } else if (result.errorCode == 18) {
                            HistoryItemListener listener1 = (HistoryItemListener) this.target;
                            connection.ApiAvailability googleApi = listener1.availability;
                            Activity activity1 = listener1.getActivity();
                            googleApi.getClass();
                            ProgressBar bar = new ProgressBar(activity1, null, android.R.attr.progressBarStyleLarge);
                            bar.setIndeterminate(true);
                            bar.setVisibility(0);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
                            builder.setView(bar);
                            builder.setMessage(common.ErrorMessages.getMessage(18, activity1));
                            builder.setPositiveButton("", null);
                            AlertDialog dialog = builder.create();
                            connection.ApiAvailability.showDialog(activity1, dialog, "GooglePlayServicesUpdatingDialog", listener1);
                            HistoryItemListener listener2 = (HistoryItemListener) this.target;
                            Context applicationContext = listener2.getActivity().getApplicationContext();
                            ProcessFilterDataProvider callbackProvider = new ProcessFilterDataProvider(this, dialog);
                            listener2.availability.getClass();
                            IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                            filter.addDataScheme("package");
                            headset.PackageAddedReceiver dialogReceiver = new headset.PackageAddedReceiver(callbackProvider);
                            int sdkVersion = Build.VERSION.SDK_INT;
                            // On API level 33 and later the receiver is registered through the
                            // flags overload with exportedFlag; older levels use the two-argument
                            // call.
                            if (sdkVersion >= 33) {
                                applicationContext.registerReceiver(dialogReceiver, filter, sdkVersion < 33 ? 0 : exportedFlag);
                            } else {
                                applicationContext.registerReceiver(dialogReceiver, filter);
                            }
                            // context is set after registration, so the synchronized block below
                            // unregisters only a registered receiver and then nulls it, which
                            // makes any later unregister attempt skip.
                            dialogReceiver.context = applicationContext;
                            // When no update is running the wait ends at once: failedResult is
                            // cleared, message 3 goes to the apiManager handler, the dialog is
                            // dismissed if showing and the receiver removed.
                            if (!connection.AttachmentRepository.isUpdating(applicationContext)) {
                                HistoryItemListener listener3 = (HistoryItemListener) this.target;
                                HistoryItemListener listener4 = (HistoryItemListener) this.target;
                                listener3.failedResult.set(null);
                                Handler handler = listener4.apiManager.handler;
                                handler.sendMessage(handler.obtainMessage(3));
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                synchronized (dialogReceiver) {
                                    Context context3 = dialogReceiver.context;
                                    if (context3 != null) {
                                        context3.unregisterReceiver(dialogReceiver);
                                    }
                                    dialogReceiver.context = null;
                                }
                            }
                        } else {
                            HistoryItemListener listener1 = (HistoryItemListener) this.target;
                            int failingClientId2 = ((LogNameMapper) this.payload).clientId;
                            listener1.failedResult.set(null);
                            listener1.apiManager.handleFailure(result, failingClientId2);
                        }
                    }
                }
                return;
            // Delivers a view event now when the emitter exists; before that, events queue in
            // pendingEvents, a LinkedList created on first use that keeps arrival order.
            case 10: {
                views.ViewState holder = (views.ViewState) this.payload;
                EventEmitterWrapper emitter = holder.eventEmitter;
                views.PendingEvent event = (views.PendingEvent) this.target;
                if (emitter != null) {
                    boolean immediate = event.unique;
                    WritableMap params = event.params;
                    String eventName = event.eventName;
                    // unique events go through emitter.c with name and params; others go through
                    // emitter.b, which also receives the category.
                    if (immediate) {
                        emitter.c(eventName, params);
                    } else {
                        emitter.b(event.category, eventName, params);
                    }
                } else {
                    if (holder.pendingEvents == null) {
                        holder.pendingEvents = new LinkedList<>();
                    }
                    holder.pendingEvents.add(event);
                }
                return;
            }
            case 11:
                ((LoginActivity) this.target).showMessage((String) this.payload);
                return;
            case 12: {
                dispatchers.BoundedDispatcher archive;
                // Runs queued tasks, yielding back to the dispatcher after 16 tasks when it needs to dispatch
                do {
                    // A throwing task goes to handleCoroutineException with the empty context and
                    // the loop continues with the next task.
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable throwable) {
                        CoroutineExceptionHandlerKt.handleCoroutineException(contexts.EmptyContext.INSTANCE, throwable);
                    }
                    archive = (dispatchers.BoundedDispatcher) this.target;
                    Runnable runnable = archive.nextTask();
                    // An empty queue ends the loop without dispatching again.
                    if (runnable == null) {
                        return;
                    }
                    this.payload = runnable;
                    count++;
                } while (count < 16 || !archive.dispatcher.isDispatchNeeded(archive));
                // This same instance, now holding the next task as payload, goes back to the
                // dispatcher, so that task runs on a later dispatch.
                archive.dispatcher.dispatch(archive, this);
                return;
            }
            case 13: {
                // The typeface is applied only while the holder still has a target; a null target
                // drops it.
                app.dispatch4.FontCallback dispatchListener = (app.dispatch4.FontCallback) ((DelegateHolder) this.payload).target;
                if (dispatchListener != null) {
                    dispatchListener.applyTypeface((Typeface) this.target);
                }
                return;
            }
            case 14:
                ((functions.ValueConsumer) this.payload).accept(this.target);
                return;
            case 15: {
                // Unlike kind 14, a null consumer is tolerated and simply skipped.
                geolocation2.Callback2 callback = (geolocation2.Callback2) this.payload;
                if (callback != null) {
                    callback.accept(this.target);
                }
                return;
            }
            // Completes a transform output from its input future: the value goes to the completer,
            // a cancelled input cancels the output with false, and a failure passes its cause to
            // setException; input is cleared in every outcome, including exceptions not caught
            // here.
            case 16:
                try {
                    ChainedFuture runner = (AddressWidget) this.target;
                    Object value = Futures.getUninterruptibly((listenable.CallManager) this.payload);
                    adapters.ArchiveCoroutine callbackHolder = runner.completer;
                    // A null completer means the value or failure is not delivered anywhere.
                    if (callbackHolder != null) {
                        callbackHolder.set(value);
                    }
                } catch (CancellationException cancellation) {
                    ((AddressWidget) this.target).cancel(false);
                } catch (ExecutionException execution) {
                    ChainedFuture runner = (AddressWidget) this.target;
                    Throwable cause = execution.getCause();
                    adapters.ArchiveCoroutine callbackHolder = runner.completer;
                    if (callbackHolder != null) {
                        callbackHolder.setException(cause);
                    }
                } finally {
                    ((AddressWidget) this.target).input = null;
                }
                return;
            case 17: {
                kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
                ((app.call.state.ResumeHandler) ((app.call.state.Marker2) this.payload)).complete((app.call.state.LongValueHolder) this.target, unitValue);
                return;
            }
            case 18:
                ((handlers.MessageProcessor) this.payload).process((handlers.Message) this.target);
                return;
            case 19: {
                // The null check and the assignment both happen under the InstanceHolder class
                // lock, so racing threads create the instance at most once; the payload runnable
                // then runs outside the lock, if present.
                synchronized (holders.InstanceHolder.class) {
                    if (((holders.InstanceHolder) this.target).instance == null) {
                        ((holders.InstanceHolder) this.target).instance = callbacks.KnoxActivateCallback.create();
                    }
                }
                Runnable runnable = (Runnable) this.payload;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            case 20:
                ((app.messaging.read.InviteParticipantsCompletion) this.target).source.callback.onError((MessagingError) this.payload);
                return;
            // Timeout for a duplicate-values request: the pending SIP request is removed by uuid
            // before the manager is told of failure with 1.
            case 21:
                Logger.i(Pair.create("ProcessDuplicationValueManager", "startProcessDuplicateValuesTimeout"),
                        "MY_BUSINESS", "process Duplicate Values Timeout reached");
                app.sip.SipManager.getInstance()
                        .removeRequest((String) ((app.sip.RequestContext) this.payload).request.uuid);
                ((app.mybusiness.DuplicateValueManager) this.target).notifyFailure(1);
                return;
            // currentProcessUUID is cleared before the request is removed and onFailed runs, so
            // the manager no longer holds the timed-out process id; a null callback skips
            // notification.
            case 22: {
                Logger.i(Pair.create("ProcessForwardManager", "startProcessPdfReadyTimeout"), "MY_BUSINESS",
                        "Process pdf ready timeout");
                app.mybusiness.ProcessForwardManager manager = (app.mybusiness.ProcessForwardManager) this.target;
                manager.currentProcessUUID = null;
                app.sip.SipManager.getInstance()
                        .removeRequest((String) ((app.sip.RequestContext) this.payload).request.uuid);
                app.mybusiness.ForwardCallback callback = manager.callback;
                if (callback != null) {
                    callback.onFailed();
                }
                return;
            }
            // scheduleNext runs in finally, so a throwing task still lets the serial executor move
            // on to its next task while the exception propagates.
            case 23: {
                app.executor.SerialExecutor factory = (app.executor.SerialExecutor) this.target;
                try {
                    ((Runnable) this.payload).run();
                    return;
                } finally {
                    factory.scheduleNext();
                }
            }
            // Applies a move on the radial picker: reads the first element of the Boolean[]
            // payload, converts the down angle through b and c into a selection, shows it with d,
            // notifies the listener and records it as the last value, in that order.
            case 24: {
                RadialPickerLayout picker = (RadialPickerLayout) this.target;
                picker.setDoingMove(true);
                app.picker.SelectedTime selected = picker.c(picker.b(picker.getDownDegrees(), ((Boolean[]) this.payload)[0], false), picker.getCurrentItemShowing());
                picker.d(selected, true, picker.getCurrentItemShowing());
                picker.getListener().onValueSelected(selected);
                picker.setLastValueSelected(selected);
                return;
            }
            case 25: {
                // The message is skipped when DevLoadingModule.a returns null for the module.
                DevLoadingModule module = (DevLoadingModule) this.target;
                if (DevLoadingModule.a(module) != null) {
                    DevLoadingModule.a(module).showMessage((String) this.payload);
                }
                return;
            }
            case 26:
                handleLocationProviderChanged();
                return;
            // Reports a transfer start with -1 as the first argument and the request UUID from the
            // operation params.
            case 27: {
                String requestUuid = ((app.upload.OperationParams) this.target).requestUUID;
                ((app.upload.CloudTransferCallback) this.payload).onTransferStarted(-1L, requestUuid);
                return;
            }
            // Reports a finished transfer for the attachment's request id with 0, false and null
            // as the other arguments.
            case 28: {
                String requestId = ((BaseAttachment) this.target).getRequestId();
                ((AttachmentTransferOperation) this.payload).onTransferFinished(0, requestId, false, null);
                return;
            }
            // Every kind not listed above, 29 for example, starts the sign-in intent from the
            // payload activity with request code 9001.
            default: {
                Intent intent = ((RNGoogleSigninModule) this.target)._apiClient.getSignInIntent();
                ((Activity) this.payload).startActivityForResult(intent, 9001);
                return;
            }
        }
    }

    /**
     * Only kind 0 gets a custom form, the simple class name, a comma and the callback's string;
     * other kinds use Object.toString.
     */
    @Override 
    public String toString() {
        switch (this.kind) {
            case 0:
                return TaskRunnable.class.getSimpleName() + "," + ((AcceptAllFilter) this.target);
            default:
                return super.toString();
        }
    }

    /**
     * Takes target first and kind last, the reverse of the main constructor; only kind, target and
     * payload are stored.
     */
    public TaskRunnable(Object target, Object payload, boolean unusedFlag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
