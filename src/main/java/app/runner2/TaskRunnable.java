/*
 * Each run executes one job chosen by the integer kind, acting on the target object cast to
 * whatever type that kind expects, so a kind paired with a target of another type fails with a
 * ClassCastException. The jobs are unrelated: hiding a dev loading view, settling a ViewPager,
 * repeating a connectivity broadcast, auto-scrolling a list, silent Google sign-in, wiring map
 * callbacks, delivering LiveData and Worker results, peeking a drawer and force-releasing a lock.
 * A few branches keep themselves going: kind 3 reposts this same runnable on each animation frame,
 * kind 19 submits a fresh kind-19 runnable while more work is pending, and kind 6 passes this
 * runnable to a completion callback. Runs share no state beyond the target, and several branches
 * read or change the target's fields under the target's own lock.
 */
package app.runner2;

import pendingresult.SignInPendingResult;

import apiclient.SignInResultHolder;
import apiclient.ApiClientRef;

import apiutil.EqualityUtil;
import apiutil.ResultCallbackAdapter;

import references.BufferedSource2;

import viewsupport.ViewCompatHelper;

import app.receiver2.LifecycleListener;
import app.receiver2.ApplicationLifecycleTracker;

import beacon.BeaconEntry;
import beacon.ConnectionWatcher;
import beacon.Session2;

import app.media.CommonUtil;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.DropDownListView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.a_2;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Worker;

import workcore.ResultValue;
import workcore.WorkLogger;
import workcore.WorkResult;

import com.facebook.imagepipeline.producers.T_2;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.devloading.DevLoadingModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.g_2;
import com.facebook.react.uimanager.events.h_2;
import com.facebook.react.uimanager.events.i_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.oney.WebRTCModule.WebRTCView;
import com.reactnativegooglesignin.RNGoogleSigninModule;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.attachment.AutoSpanRecyclerView;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;

import reconnect.ReconnectableClient;

import tasks.SignInTask;
import tasks.ResultTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.webrtc.RendererCommon;

import googlesignin.ScopeHolder;
import googlesignin.SignInClient;
import googlesignin.SignInResult;

import signinstore.SilentSignInTask;
import signinstore.SignInDebug;
import signinstore.SignInStorage;

import logging.DebugLogger;

import connectivity.ConnectivityChecker;

import autoscroll.ScrollAnimator;
import autoscroll.ScrollState;



import controllers.PlaybackController;

import progress.ProgressHandler;

import app.map5.MapController;

import app.maps.ContactCache;
import app.maps.ContactStore;
import app.maps.MapCallbackStub;
import maps.MapHandle;
import maps.MapListenerStub;

import mapbinder.MapRemoteBinder;

import parcels.ParcelUtil;

import choreography.ChoreographerHolder;

import app.oidc.DelayedActionTask;

import contacts.ContactItemHolder;

import wakelock.LockedTimeoutTask;

import callbacks.KnoxActivateCallback;

import app.workdb.WorkRunner;

/**
 * Runs one of several small tasks on {@code target}, selected by {@code kind}.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Chooses the branch in run. Kinds 0 to 28 except 4 have their own branch, and any other
     * value, including 4 and negatives, takes the lock-release default branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on. Its runtime type must match the kind, because each branch
     * casts it without checking.
     */
    public final Object target;

    /**
     * Fixes the kind at 25, so this runnable always takes the branch that waits on the
     * WorkRunner's result future.
     */
    public TaskRunnable(WorkRunner workRunner, String str) {
        this.kind = 25;
        this.target = workRunner;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        // Kinds 0 and 5 are matched by the outer switch. Every other kind reaches the inner switch
        // through the outer default.
        switch (i) {
            case 0:
                DevLoadingModule devLoadingModule = (DevLoadingModule) obj;
                // DevLoadingModule.a is called twice, so hide is only called when the value is
                // non-null at the check.
                if (DevLoadingModule.a(devLoadingModule) != null) {
                    DevLoadingModule.a(devLoadingModule).hide();
                    return;
                }
                return;
            case 5:
                ViewPager viewPager = (ViewPager) obj;
                // Puts the pager back into the idle scroll state (0) before populate rebuilds its
                // pages.
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            default:
                switch (i) {
                    case 1:
                        ConnectivityChecker connectivityChecker = (ConnectivityChecker) obj;
                        // When running is false the chain stops, because nothing is reposted.
                        if (connectivityChecker.running) {
                            connectivityChecker.context.sendBroadcast(new Intent("com.amazon.tv.networkmonitor.CONNECTIVITY_CHECK"));
                            // Reposts checkRunnable after 10000 ms, so the broadcast repeats about
                            // every ten seconds for as long as running stays true.
                            connectivityChecker.handler.postDelayed(connectivityChecker.checkRunnable, 10000);
                            return;
                        }
                        return;
                    case 2:
                        ApplicationLifecycleTracker applicationLifecycleTracker = (ApplicationLifecycleTracker) obj;
                        // The pager only counts as gone to the background when it is both marked
                        // foreground and paused. Clearing foreground first means a second run with
                        // the same flags logs "still foreground" and does not notify listeners
                        // again.
                        if (applicationLifecycleTracker.foreground && applicationLifecycleTracker.paused) {
                            applicationLifecycleTracker.foreground = false;
                            Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application went background");
                            // Walks the copy returned by CommonUtil.copyList rather than the live
                            // listener list.
                            Iterator it = CommonUtil.copyList(applicationLifecycleTracker.listeners).iterator();
                            while (it.hasNext()) {
                                LifecycleListener lifecycleListener = (LifecycleListener) it.next();
                                // Each listener gets its own try block, so one listener that
                                // throws is logged and the remaining listeners are still told.
                                try {
                                    lifecycleListener.onBackground();
                                } catch (Exception e) {
                                    Logger.e(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), e, "APPLICATION", "LifecycleListener threw exception!");
                                }
                            }
                            return;
                        }
                        Logger.i(Pair.create("ApplicationLifecycleReceiver", "onActivityPaused"), "APPLICATION", "application is still foreground");
                        return;
                    case 3:
                        ScrollAnimator scrollAnimator = (ScrollAnimator) obj;
                        // Once animating is false, this run neither scrolls nor reposts, which
                        // ends the per-frame loop.
                        if (scrollAnimator.animating) {
                            ScrollState scrollState = scrollAnimator.scroller;
                            // On the first frame after a reset, deltaTime is set to the start
                            // time. The first delta then spans only the time since start, stopTime
                            // -1 means no ramp-down yet, and stopValue is set to 0.5.
                            if (scrollAnimator.needsReset) {
                                scrollAnimator.needsReset = false;
                                long startTime = scrollState.startTime = AnimationUtils.currentAnimationTimeMillis();
                                scrollState.stopTime = -1L;
                                scrollState.deltaTime = startTime;
                                scrollState.stopValue = 0.5f;
                            }
                            // Stops once the ramp-down after stopTime has fully elapsed, or when
                            // shouldAnimate says no scrolling is possible. For example, with
                            // stopTime 1000 and rampDownDuration 500, the loop ends at any time
                            // after 1500.
                            if ((scrollState.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState.stopTime + scrollState.rampDownDuration) || !scrollAnimator.shouldAnimate()) {
                                scrollAnimator.animating = false;
                                return;
                            }
                            View view = scrollAnimator.target;
                            // Sends one ACTION_CANCEL (3) event to the target view, so it drops
                            // the touch gesture in progress before the list starts scrolling under
                            // it.
                            if (scrollAnimator.needsCancel) {
                                scrollAnimator.needsCancel = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                                view.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // A zero deltaTime means the reset step above never ran for this
                            // scroller, so the elapsed time would be meaningless.
                            if (scrollState.deltaTime == 0) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }
                            long now = AnimationUtils.currentAnimationTimeMillis();
                            float value = scrollState.getValueAt(now);
                            long elapsed = now - scrollState.deltaTime;
                            scrollState.deltaTime = now;
                            // Scales the time since the last frame by 4v(1-v) of the interpolated
                            // value v and by the target velocity. For example, v = 0.5 gives 1.0,
                            // so 16 ms at velocity 2 scrolls 32 px, while v = 0.25 gives 0.75, or
                            // 24 px.
                            int a2 = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scrollState.targetVelocity);
                            scrollAnimator.listView.scrollListBy(a2);
                            WeakHashMap weakHashMap = ViewCompatHelper.animatorMap;
                            // Reposts this same runnable for the next animation frame, so
                            // scrolling keeps going until one of the stop checks above returns.
                            view.postOnAnimation(this);
                            return;
                        }
                        return;
                    case 6:
                        SignInClient signInClient = ((RNGoogleSigninModule) obj)._apiClient;
                        ApiClientRef apiClientRef = signInClient.apiClient;
                        Context context = signInClient.context;
                        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) signInClient.options;
                        // Set to 1 only when getSignInMode() returns 3. In that mode, a missing
                        // eligible saved result produces a failed result instead of a network
                        // silent sign-in.
                        int cachedOnly = 1;
                        if (signInClient.getSignInMode() != 3) {
                            cachedOnly = 0;
                        }
                        DebugLogger debugLogger = SignInDebug.logger;
                        debugLogger.debug("silentSignIn()");
                        debugLogger.debug("getEligibleSavedSignInResult()");
                        // The requested options must be non-null before they are compared with the
                        // saved ones.
                        EqualityUtil.checkNotNull(googleSignInOptions);
                        SignInStorage signInStorage = SignInStorage.getInstance(context);
                        GoogleSignInOptions savedOptions;
                        // The saved options are read under the storage object's monitor, and the
                        // saved account is read the same way further down.
                        synchronized (signInStorage) {
                            savedOptions = (GoogleSignInOptions) signInStorage.savedOptions;
                        }
                        // A saved account is reused only if the saved options cover the requested ones.
                        SignInResult signInResult;
                        if (savedOptions != null) {
                            Account account = savedOptions.c;
                            Account account2 = googleSignInOptions.c;
                            // All of these must hold: the c accounts are equal (both null counts
                            // as equal), the requested e is false, the requested d is either unset
                            // or matched by a saved d with equal g values, and the saved b
                            // collection contains every element of the requested b.
                            if ((account == null ? account2 == null : account.equals(account2)) && !googleSignInOptions.e
                                    && ((!googleSignInOptions.d || savedOptions.d && EqualityUtil.equal(googleSignInOptions.g, savedOptions.g))
                                    && new HashSet<>(new ArrayList(savedOptions.b)).containsAll(new HashSet<>(new ArrayList(googleSignInOptions.b))))) {
                                SignInStorage signInStorage2 = SignInStorage.getInstance(context);
                                GoogleSignInAccount googleSignInAccount;
                                synchronized (signInStorage2) {
                                    googleSignInAccount = (GoogleSignInAccount) signInStorage2.savedAccount;
                                }
                                // The saved account is reused only while the current time in
                                // seconds is more than 300 below its h value. For example, with
                                // now 1000, h = 1400 passes (1000 < 1100), while h = 1200 fails
                                // (1000 < 900 is false).
                                if (googleSignInAccount != null && System.currentTimeMillis() / 1000 < googleSignInAccount.h + -300) {
                                    signInResult = new SignInResult(googleSignInAccount, Status.e);
                                } else {
                                    signInResult = null;
                                }
                            } else {
                                signInResult = null;
                            }
                        } else {
                            signInResult = null;
                        }
                        SignInResultHolder resultHolder;
                        // An eligible saved result is wrapped in a pending result that is already
                        // complete, so no request is dispatched.
                        if (signInResult != null) {
                            debugLogger.debug("Eligible saved sign in result found");
                            BasePendingResult signInPendingResult = new SignInPendingResult(apiClientRef, 0);
                            signInPendingResult.setResult(signInResult);
                            resultHolder = new SignInResultHolder(signInPendingResult);
                        } else {
                            if (cachedOnly != 0) {
                                // In cached-only mode, with no eligible saved result, the caller
                                // gets a completed result with a null account and status code 4.
                                SignInResult signInResult2 = new SignInResult((GoogleSignInAccount) null, new Status(4, null, null, null));
                                BasePendingResult signInPendingResult2 = new SignInPendingResult(apiClientRef, 0);
                                signInPendingResult2.setResult(signInResult2);
                                resultHolder = new SignInResultHolder(signInPendingResult2);
                            } else {
                                debugLogger.debug("trySilentSignIn()");
                                // Otherwise a SilentSignInTask is queued on the client's
                                // dispatcher, and its pending result completes later.
                                SilentSignInTask silentSignInTask = new SilentSignInTask(apiClientRef, context, googleSignInOptions);
                                apiClientRef.dispatcher.enqueue(0, silentSignInTask);
                                resultHolder = new SignInResultHolder(silentSignInTask);
                            }
                        }
                        ScopeHolder resultConverter = SignInClient.resultConverter;
                        ResultTask resultTask = new ResultTask();
                        // Whichever pending result was chosen, the adapter forwards its completion
                        // into resultTask, converting it with resultConverter.
                        resultHolder.addStatusListener(new ResultCallbackAdapter(resultHolder, resultTask, resultConverter));
                        SignInTask signInTask = resultTask.task;
                        // A result that is already complete, such as the saved or cached-only
                        // cases, is handled right away on this thread. A queued silent sign-in is
                        // handled later through a completion listener that holds this runnable.
                        if (signInTask.isComplete()) {
                            ((RNGoogleSigninModule) obj).handleSignInTaskResult(signInTask);
                            return;
                        }
                        signInTask.addOnCompleteListener(new KnoxActivateCallback(this));
                        return;
                    case 7:
                        ((PlaybackController) obj).setDragState(0);
                        return;
                    case 8:
                        ProgressHandler progressHandler = (ProgressHandler) obj;
                        // The flag is cleared before refresh, so any refresh requested during or
                        // after this one can be scheduled again.
                        progressHandler.refreshScheduled = false;
                        progressHandler.refresh();
                        return;
                    case 9:
                        Session2 session2 = ((BeaconEntry) obj).session;
                        // Re-applies the session's current state through setState, so whatever
                        // setState triggers runs again for that same state.
                        session2.setState(session2.currentState);
                        return;
                    case 10:
                        ((ConnectionWatcher) obj).scheduled.set(false);
                        ((ConnectionWatcher) obj).check();
                        return;
                    case 11:
                        MapController mapController = (MapController) obj;
                        MapHandle mapHandle = (MapHandle) mapController.map;
                        // Without a map handle nothing is registered, and no retry is scheduled
                        // here.
                        if (mapHandle != null) {
                            MapRemoteBinder mapRemoteBinder = mapHandle.delegate;
                            // Four callback binders are written to the map delegate, each in its
                            // own transaction code. Any RemoteException is rethrown as the
                            // unchecked RuntimeRemoteException, which aborts the remaining
                            // registrations.
                            try {
                                if (false) {
                                    throw (RemoteException) null;
                                }
                                MapCallbackStub callbackStub = new MapCallbackStub((ContactCache) mapController);
                                Parcel parcel = mapRemoteBinder.obtainParcel();
                                ParcelUtil.writeBinder(parcel, callbackStub);
                                mapRemoteBinder.transact(parcel, 32);
                            } catch (RemoteException e2) {
                                throw new RuntimeRemoteException(e2);
                            }
                            try {
                                if (false) {
                                    throw (RemoteException) null;
                                }
                                MapCallbackStub callbackStub2 = new MapCallbackStub((ContactStore) mapController);
                                Parcel parcel2 = mapRemoteBinder.obtainParcel();
                                ParcelUtil.writeBinder(parcel2, callbackStub2);
                                mapRemoteBinder.transact(parcel2, 84);
                            } catch (RemoteException e3) {
                                throw new RuntimeRemoteException(e3);
                            }
                            // The controller is also registered directly on the handle, between
                            // the two cache and store callbacks and the two listener stubs.
                            mapHandle.registerListener(mapController);
                            try {
                                if (false) {
                                    throw (RemoteException) null;
                                }
                                MapListenerStub listenerStub = new MapListenerStub(mapController, 0);
                                Parcel parcel3 = mapRemoteBinder.obtainParcel();
                                ParcelUtil.writeBinder(parcel3, listenerStub);
                                mapRemoteBinder.transact(parcel3, 31);
                            } catch (RemoteException e4) {
                                throw new RuntimeRemoteException(e4);
                            }
                            try {
                                if (false) {
                                    throw (RemoteException) null;
                                }
                                MapListenerStub listenerStub2 = new MapListenerStub(mapController, 1);
                                Parcel parcel4 = mapRemoteBinder.obtainParcel();
                                ParcelUtil.writeBinder(parcel4, listenerStub2);
                                mapRemoteBinder.transact(parcel4, 33);
                            } catch (RemoteException e5) {
                                throw new RuntimeRemoteException(e5);
                            }
                            return;
                        } else {
                            return;
                        }
                    case 12:
                        ((AudioPlayerView) obj).getSeekBarTimeContainer().setOrientation(0);
                        // The container fills the parent's width (-1), wraps its content height
                        // (-2) and is centred vertically (gravity 16).
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams2.gravity = 16;
                        ((AudioPlayerView) obj).getSeekBarTimeContainer().setLayoutParams(layoutParams2);
                        // Zero width with weight 1 makes the progress bar take all the horizontal
                        // space the time text leaves free.
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2);
                        layoutParams3.weight = 1.0f;
                        ((AudioPlayerView) obj).getPlayProgress().setLayoutParams(layoutParams3);
                        // The time text wraps its content, has no left margin and is centred
                        // vertically next to the bar.
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams4.leftMargin = 0;
                        layoutParams4.gravity = 16;
                        ((AudioPlayerView) obj).getPlayTime().setLayoutParams(layoutParams4);
                        return;
                    case 13:
                        ((AutoSpanRecyclerView) obj).requestLayout();
                        return;
                    case 14:
                        DropDownListView dropDownListView = (DropDownListView) obj;
                        // The pending hover-resolve runnable reference is cleared before
                        // drawableStateChanged, so the list no longer treats a hover resolution as
                        // pending when it recomputes its drawable state.
                        dropDownListView.mResolveHoverRunnable = null;
                        dropDownListView.drawableStateChanged();
                        return;
                    case 15:
                        ((Toolbar) obj).v();
                        return;
                    case 16:
                        LiveData liveData = (LiveData) obj;
                        // The pending value is taken and reset to NOT_SET in one locked step, so
                        // each posted value is delivered only once. A value posted after this
                        // point sets new pending data for a later run.
                        synchronized (liveData.mDataLock) {
                            obj = liveData.mPendingData;
                            liveData.mPendingData = LiveData.NOT_SET;
                        }
                        // The value is delivered outside the lock, so observers reached through
                        // setValue never run while mDataLock is held.
                        liveData.setValue(obj);
                        return;
                    case 17:
                        Worker worker = (Worker) obj;
                        try {
                            // doWork runs on the thread that runs this runnable. Its result
                            // completes mFuture.
                            WorkResult workResult = worker.doWork();
                            worker.mFuture.set(workResult);
                            return;
                        } catch (Throwable th) {
                            worker.mFuture.setException(th);
                            return;
                        }
                    case 18:
                        ((ChannelItemView) ((DelayedActionTask) obj).target).getInfoTimerHandler().obtainMessage().sendToTarget();
                        return;
                    case 19:
                        T_2 consumer = (T_2) obj;
                        BufferedSource2 bufferedSource2;
                        int status;
                        // The buffered source and status are taken, and g is cleared, under the
                        // consumer's lock. Another thread can then store new data without racing
                        // this run.
                        synchronized (consumer) {
                            bufferedSource2 = consumer.g;
                            status = consumer.h;
                            consumer.g = null;
                            consumer.i = false;
                        }
                        // Only a valid source is passed to T_2.m, and the finally block closes it
                        // even if m throws.
                        if (BufferedSource2.isValid(bufferedSource2)) {
                            try {
                                T_2.m(consumer, bufferedSource2, status);
                            } finally {
                                BufferedSource2.closeSafely(bufferedSource2);
                            }
                        }
                        boolean executeAgain;
                        synchronized (consumer) {
                            consumer.j = false;
                            // j is cleared and q() decides whether to reschedule, both under the
                            // lock. Data stored during this run therefore triggers another pass
                            // instead of being stranded.
                            executeAgain = consumer.q();
                        }
                        if (!executeAgain) {
                            return;
                        }
                        ((Executor) consumer.k.d).execute(new TaskRunnable(consumer, 19));
                        return;
                    case 20:
                        // Calls trimMemory on every view manager in the list, in list order.
                        for (ViewManager manager : (List<ViewManager>) obj) {
                            manager.trimMemory();
                        }
                        return;
                    case 21:
                        g_2 callbackHolder = (g_2) obj;
                        // c guards the posting, so repeated runs before c is cleared post only one
                        // frame callback.
                        if (!callbackHolder.c) {
                            callbackHolder.c = true;
                            ChoreographerHolder.getInstance().postFrameCallback(4, ((h_2) callbackHolder.e).j);
                            return;
                        }
                        return;
                    case 22:
                        i_2 dispatcherImpl = (i_2) obj;
                        // Throws unless it is called on the UI thread, so the flag on e is only
                        // ever set from that thread.
                        UiThreadUtil.assertOnUiThread();
                        dispatcherImpl.e.d = true;
                        return;
                    case 23:
                        g_2 callbackHolder2 = (g_2) obj;
                        if (!callbackHolder2.c) {
                            callbackHolder2.c = true;
                            ChoreographerHolder.getInstance().postFrameCallback(4, ((i_2) callbackHolder2.e).e);
                            return;
                        }
                        return;
                    case 24:
                        RendererCommon.ScalingType scalingType = WebRTCView.m;
                        ((WebRTCView) obj).b();
                        return;
                    case 25:
                        WorkRunner workRunner = (WorkRunner) obj;
                        try {
                            if (false) {
                                throw (ExecutionException) null;
                            }
                            // Blocks until resultFuture completes. Only a non-null result replaces
                            // workRunner.result. A null result, cancellation, interruption or
                            // execution failure leaves the previous value in place.
                            ResultValue resultValue = (ResultValue) workRunner.resultFuture.get();
                            if (resultValue == null) {
                                WorkLogger workLogger = WorkLogger.get();
                                int logTag = WorkRunner.logTag;
                                String workerClassName = workRunner.workSpec.workerClassName;
                            } else {
                                WorkLogger workLogger = WorkLogger.get();
                                int logTag = WorkRunner.logTag;
                                String workerClassName = workRunner.workSpec.workerClassName;
                                resultValue.toString();
                                workRunner.result = resultValue;
                            }
                        } catch (CancellationException e) {
                            WorkLogger workLogger = WorkLogger.get();
                            int logTag = WorkRunner.logTag;
                        } catch (InterruptedException | ExecutionException e) {
                            WorkLogger workLogger = WorkLogger.get();
                            int logTag = WorkRunner.logTag;
                        } finally {
                            // onWorkFinished runs on every path, including cancellation and
                            // failures of the future.
                            workRunner.onWorkFinished();
                        }
                        return;
                    case 26:
                        ReconnectableClient reconnectableClient = (ReconnectableClient) obj;
                        // The connected check and connect run under the client's monitor, so they
                        // do not interleave with other code that locks the same client.
                        synchronized (reconnectableClient) {
                            if (!reconnectableClient.connected) {
                                reconnectableClient.connect();
                            }
                        }
                        return;
                    case 27:
                        SingleContactItemView contactItemView = ((ContactItemHolder) obj).view;
                        // Re-applies the current item so the view refreshes.
                        contactItemView.setContactItem(contactItemView.getContactItem());
                        return;
                    case 28:
                        a_2 dragCallback = (a_2) obj;
                        int edgeSize = dragCallback.d.mEdgeSize;
                        int absGravity = dragCallback.c;
                        // Absolute gravity 3 means Gravity.LEFT, and any other value is handled as
                        // the right-hand (5) drawer.
                        boolean leftEdge = absGravity == 3;
                        DrawerLayout drawerLayout = dragCallback.f;
                        View drawerView;
                        int childLeft;
                        if (leftEdge) {
                            drawerView = drawerLayout.findDrawerWithGravity(3);
                            // For the left drawer, the peek position shows edgeSize pixels of it.
                            // For example, width 300 and edge 20 give -280, and a drawer at -300
                            // satisfies -300 < -280, so it slides to -280.
                            childLeft = (drawerView != null ? -drawerView.getWidth() : 0) + edgeSize;
                        } else {
                            drawerView = drawerLayout.findDrawerWithGravity(5);
                            // For the right drawer, the peek position is the parent width minus
                            // the edge. For example, 1080 - 20 = 1060, and a drawer whose left is
                            // 1080 slides in to 1060.
                            childLeft = drawerLayout.getWidth() - edgeSize;
                        }
                        // Peek the drawer only if it is not already showing at least the edge.
                        if (drawerView != null && (leftEdge && drawerView.getLeft() < childLeft || !leftEdge && drawerView.getLeft() > childLeft)
                                && drawerLayout.getDrawerLockMode(drawerView) == 0) {
                            DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                            dragCallback.d.smoothSlideViewTo(drawerView, childLeft, drawerView.getTop());
                            drawerParams.isPeeking = true;
                            drawerLayout.invalidate();
                            // The drawer on the opposite side is closed with animation, so both
                            // drawers never show at once during a peek.
                            View otherDrawer = drawerLayout.findDrawerWithGravity(absGravity == 3 ? 5 : 3);
                            if (otherDrawer != null) {
                                drawerLayout.closeDrawer(otherDrawer, true);
                            }
                            // ACTION_CANCEL (3) is sent to each child at most once. The
                            // mChildrenCanceledTouch flag blocks repeats until something else
                            // clears it.
                            if (!drawerLayout.mChildrenCanceledTouch) {
                                long cancelTime = SystemClock.uptimeMillis();
                                MotionEvent childCancelEvent = MotionEvent.obtain(cancelTime, cancelTime, 3, 0.0f, 0.0f, 0);
                                int childCount = drawerLayout.getChildCount();
                                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                    drawerLayout.getChildAt(childIndex).dispatchTouchEvent(childCancelEvent);
                                }
                                childCancelEvent.recycle();
                                drawerLayout.mChildrenCanceledTouch = true;
                            }
                        }
                        return;
                    default:
                        LockedTimeoutTask lockedTimeoutTask = (LockedTimeoutTask) obj;
                        // Both the held check and the release run under the task's lock, so an
                        // acquire or release on another thread cannot interleave.
                        synchronized (lockedTimeoutTask.lock) {
                            if (lockedTimeoutTask.isHeld()) {
                                String.valueOf(lockedTimeoutTask.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **");
                                lockedTimeoutTask.clearTimeouts();
                                // After the timeouts are cleared, refCount is forced to 1 if the
                                // lock is still held. That way the single releaseOnce fully drops
                                // it no matter how many acquisitions were counted, for example a
                                // refCount of 3 ending at one release.
                                if (lockedTimeoutTask.isHeld()) {
                                    lockedTimeoutTask.refCount = 1;
                                    lockedTimeoutTask.releaseOnce();
                                }
                            }
                        }
                        return;
                }
        }
    }

    /**
     * Stores the given kind and target as they are. Nothing checks that the target's type matches
     * what the kind's branch will cast it to.
     */
    public TaskRunnable(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
