/*
 * Runs one job picked by the taskType given at construction against a target object of the type
 * that job expects. There are nineteen numbered jobs plus a default. They cover view layout and
 * visibility updates, player DRM setup, resource release, named background tasks with
 * rescheduling, menu rebuilding, Bluetooth button-message reading and listener notification. Each
 * case casts target to its own type, so a target that does not match its taskType throws
 * ClassCastException. Any taskType outside 0 to 18 falls to the default branch, which treats
 * target as a CallManager. Case 1 hands further work to the UI thread along with this runnable,
 * and case 14 re-posts this runnable so it repeats.
 */
package app.player2;

import app.util.LanguageUtil;

import headset.SignalStrengthState;

import app.media.CommonUtil;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Vibrator;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.recyclerview.widget.LinearLayoutManager;

import android.util.Log;

import com.brentvatne.exoplayer.ExoPlayerView;
import com.brentvatne.exoplayer.ReactExoplayerView;
import com.facebook.react.bridge.Callback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingChangedListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.l4digital.fastscroll.FastScroller;
import com.dormeren.smartms.ui.view.message.record.RecordView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.StickyScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import dialogs.DialogHelper;
import app.main.InviteExternalUserOkListener;
import app.task.TaskRunnable;
import app.util.debug.DebugLogger;
import app.util4.CollectionUtilsKt;
import alarm.audio.DradaVoPreparedListener;
import app.call5.CallManager;
import bluetooth.BluetoothClassicManager;
import bluetooth.BluetoothSocketWorker;
import tasks.TaskRunner;
import actionbar.RemoveAttachmentJob;
import contacts.ContactFormatter;
import platform.Util2;
import drm.DrmSessionManager;
import answer.DelayedAnswerTask;
import resource.ResourceHolder;
import resource.Releasable;
import menu.UpdatableMenu;
import drag.DragHelper;

public final class RecordViewAnimationRunnable implements Runnable {

    /**
     * Fixed for the life of the runnable, so a runnable that re-posts itself always repeats the
     * same job.
     */
    public final int taskType;
    /**
     * Each branch casts this to the type it needs; for case 4 it is the dialog message string.
     */
    public final Object target;

    public RecordViewAnimationRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                ExoPlayerView exoPlayerView = (ExoPlayerView) this.target;
                // Measures at exactly the current width and height and lays out at the current
                // bounds. This forces a measure and layout pass now without changing the view's
                // size or position.
                exoPlayerView.measure(View.MeasureSpec.makeMeasureSpec(exoPlayerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(exoPlayerView.getHeight(), View.MeasureSpec.EXACTLY));
                exoPlayerView.layout(exoPlayerView.getLeft(), exoPlayerView.getTop(), exoPlayerView.getRight(), exoPlayerView.getBottom());
                break;
            }
            case 1: {
                TaskRunnable task = (TaskRunnable) this.target;
                // arg3 is used for resources and error reporting, while arg2 supplies the DRM UUID
                // and builds the session manager.
                ReactExoplayerView playerView = (ReactExoplayerView) task.arg3;
                CookieManager cookieManager = ReactExoplayerView.M1;
                // getClass is called only for its side effect: it throws NullPointerException when
                // arg3 is null.
                playerView.getClass();
                ReactExoplayerView drmSource = (ReactExoplayerView) task.arg2;
                UUID drmUuid = drmSource.z1;
                DrmSessionManager drmSessionManager = null;
                // A session manager is built only when a DRM UUID is set; otherwise
                // drmSessionManager stays null and that null is passed on below.
                if (drmUuid != null) {
                    try {
                        drmSessionManager = drmSource.F(drmUuid, drmSource.A1, drmSource.B1, 0);
                    } catch (UnsupportedDrmException e) {
                        // Picks one of three string resource ids: one for SDK levels below 18,
                        // otherwise one of two depending on whether the exception's field a equals
                        // 1.
                        int errorStringId = Util2.sdkInt < 18 ? 2132017617 : (e.a != 1 ? 2132017618 : 2132017619);
                        String errorString = playerView.getResources().getString(errorStringId);
                        // The failure is reported through the view's a with code 3003. Execution
                        // carries on with drmSessionManager still null.
                        playerView.a.c(errorString, e, "3003");
                    }
                }
                ReactExoplayerView errorTarget = (ReactExoplayerView) task.arg3;
                // Reached both when F threw and when it returned null while a UUID is set. After
                // an UnsupportedDrmException, two 3003 reports are therefore made, and in either
                // case setup stops here.
                if (drmSessionManager == null && drmSource.z1 != null) {
                    Log.e("ReactExoplayerView", "Failed to initialize DRM Session Manager Framework!");
                    errorTarget.a.c("Failed to initialize DRM Session Manager Framework!", new Exception("DRM Session Manager Framework failure!"), "3003");
                } else {
                    Activity activity = (Activity) task.arg1;
                    // A null activity in arg1 ends setup with code 1001, since there is no
                    // activity whose UI thread could continue it.
                    if (activity == null) {
                        Log.e("ReactExoplayerView", "Failed to initialize Player!");
                        errorTarget.a.c("Failed to initialize Player!", new Exception("Current Activity is null!"), "1001");
                    } else {
                        // The rest of setup runs on the activity's UI thread in a
                        // DelayedAnswerTask. It is given this runnable, the manager (which may be
                        // null), false and 13.
                        activity.runOnUiThread(new DelayedAnswerTask(this, drmSessionManager, false, 13));
                    }
                }
                break;
            }
            case 2: {
                // Release runs while holding the holder's lock, so it cannot interleave with other
                // code synchronized on that lock. A null resource is skipped.
                synchronized (((ResourceHolder) this.target).lock) {
                    Releasable releasable = (Releasable) ((ResourceHolder) this.target).resource;
                    if(releasable != null) {
                        ((Releasable)releasable).release();
                    }
                }
                break;
            }
            case 3: {
                CustomFontAutoCompleteTextView textView = (CustomFontAutoCompleteTextView) this.target;
                // When suggestions should show, they are shown. Otherwise the suggestion list and
                // its adapter are each cleared if present, and the drop-down is closed.
                if (((CustomFontAutoCompleteTextView) textView).shouldShowSuggestions()) {
                    textView.showSuggestions();
                } else {
                    if (textView.getSuggestions() != null) {
                        textView.getSuggestions().clear();
                    }
                    if (textView.getSuggestionsAdapter() != null) {
                        textView.getSuggestionsAdapter().clear();
                    }
                    textView.dismissDropDown();
                }
                break;
            }
            case 4: {
                // The dialog needs a current activity; with none, the message in target is dropped
                // without any error.
                Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    InviteExternalUserOkListener listener = new InviteExternalUserOkListener();
                    DialogHelper.showDialog(currentActivity, null, (String) this.target, 2132017766, 0, 0, false, listener, null);
                }
                break;
            }
            case 5: {
                FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) this.target;
                // Hides the fast scroller (8 is View.GONE) when there is no adapter, there are no
                // items, or P0() minus O0() is at least the item count minus one. For 10 items
                // with P0() 9 and O0() 0, the difference 9 meets 9, so it hides. Otherwise it is
                // shown (0 is View.VISIBLE). The layout manager must be a LinearLayoutManager for
                // the casts.
                if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0 || (((LinearLayoutManager) recyclerView.getLayoutManager()).P0() - ((LinearLayoutManager) recyclerView.getLayoutManager()).O0()) >= (recyclerView.getAdapter().getItemCount() - 1)) {
                    recyclerView.getFastScroller().setVisibility(8);
                } else {
                    recyclerView.getFastScroller().setVisibility(0);
                }
                break;
            }
            case 6: {
                FastScroller fastScroller = (FastScroller) this.target;
                // Does nothing until the scroller has a recycler view. Then it recomputes the view
                // positions from it and registers the scroller's layout-change listener on it.
                if (fastScroller.getRecyclerView() != null) {
                    fastScroller.setViewPositions(fastScroller.calculateViewPositions(fastScroller.getRecyclerView()));
                    fastScroller.getRecyclerView().addOnLayoutChangeListener(fastScroller.getOnLayoutChangeListener());
                }
                break;
            }
            case 7: {
                // The current thread name is saved so the finally block can restore it after the
                // task has run under its own name.
                String threadName = Thread.currentThread().getName();
                ((TaskRunner) this.target).taskCount += 1;
                // Joins the prefix and the incremented counter: prefix worker with taskCount going
                // from 2 to 3 gives worker-3.
                String name = ((TaskRunner) this.target).threadNamePrefix + "-" + ((TaskRunner) this.target).taskCount;
                boolean completed = false;
                try {
                    try {
                        Thread.currentThread().setName(name);
                        Logger.d(Pair.create("TaskRunner", "startTask"), "APPLICATION", "Start of task " + name);
                        Runnable runnable = ((TaskRunner) this.target).createRunnable();
                        // A null runnable still counts as completed and is rescheduled below.
                        if (runnable != null) {
                            runnable.run();
                        }
                        completed = true;
                    } catch (Exception e) {
                        // Exceptions are logged, not rethrown, and completed stays false. Errors
                        // and other non-Exception throwables are not caught here: they pass
                        // through the finally block and propagate.
                        Logger.e(Pair.create("TaskRunner", "startTask"), e, "APPLICATION", "Exception ");
                    }
                } finally {
                    Thread.currentThread().setName(threadName);
                    Logger.d(Pair.create("TaskRunner", "startTask"), "APPLICATION", Intrinsics.stringPlus("End of task ", name));
                    // A failed run calls onTaskFinished instead of the rescheduling below.
                    if (!completed) {
                        ((TaskRunner) this.target).onTaskFinished();
                    }
                }
                if (completed) {
                    // A successful run resets the runner and schedules the next run after the task's delay
                    TaskRunner taskRunner = (TaskRunner) this.target;
                    synchronized (taskRunner) {
                        taskRunner.running = false;
                        // currentTask is read for its delay before the next line clears it, so
                        // this order must hold. A delay of 5000 ms at time T gives nextRunTime T +
                        // 5000. All resets happen under the runner's monitor before scheduleNext
                        // runs.
                        taskRunner.nextRunTime = System.currentTimeMillis() + taskRunner.currentTask.delay;
                        taskRunner.currentTask = null;
                        taskRunner.threadNamePrefix = null;
                        taskRunner.scheduleNext();
                    }
                }
                break;
            }
            case 8: {
                RemoveAttachmentJob job = (RemoveAttachmentJob) this.target;
                Window.Callback windowCallback = ((RemoveAttachmentJob) job).windowCallback;
                Menu menu = ((RemoveAttachmentJob) job).getMenu();
                // beginUpdate and endUpdate wrap the rebuild only when the menu supports them.
                // endUpdate sits in finally, so an exception from the window callback cannot leave
                // the menu mid-update.
                UpdatableMenu updatableMenu = (menu instanceof UpdatableMenu) ? (UpdatableMenu) menu : null;
                if (updatableMenu != null) {
                    ((UpdatableMenu) updatableMenu).beginUpdate();
                }
                try {
                    ((Menu) menu).clear();
                    // Rebuilds panel 0: the menu is cleared, then filled by onCreatePanelMenu. If
                    // that returns false, onPreparePanel is not called. If either returns false,
                    // the menu is cleared again so it ends empty rather than partly filled.
                    if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
                        ((Menu) menu).clear();
                    }
                } finally {
                    if (updatableMenu != null) {
                        ((UpdatableMenu) updatableMenu).endUpdate();
                    }
                }
                break;
            }
            // Invokes the callback with the single argument true.
            case 9: {
                ((Callback) this.target).invoke(new Object[]{Boolean.TRUE});
                break;
            }
            case 10: {
                DradaVoPreparedListener preparedListener = (DradaVoPreparedListener) this.target;
                // getClass() throws NullPointerException when dradaVoAudio is null, before any
                // vibration is cancelled.
                preparedListener.dradaVoAudio.getClass();
                // Logs, then cancels any vibration through the platform vibrator system service
                // before the stored vibrator reference is cleared.
                STWLoggerHelper.LOGGER.i(Pair.create("DradaVoAudioUtil", "stopVibrator"), "DradaVoAudio", "---stopVibrator");
                ((Vibrator) preparedListener.context.getSystemService("vibrator")).cancel();
                preparedListener.dradaVoAudio.vibrator = null;
                break;
            }
            case 11: {
                boolean rightToLeft = LanguageUtil.isRightToLeftLocale();
                RecordView recordView = (RecordView) this.target;
                // The trash image's start edge is its left edge in a right-to-left locale and its
                // right edge otherwise.
                recordView.setTrashImageStart(rightToLeft ? recordView.getTrashImageView().getLeft() : recordView.getTrashImageView().getRight());
                recordView.setTrashImageX(recordView.getTrashImageView().getX());
                // The subtraction order flips with the layout direction. Left-to-right with the
                // record button at x 600 and the trash right edge at 100 gives a cancel offset of
                // 500. Right-to-left with the trash left edge at 700 and the button at 200 also
                // gives 500.
                if (LanguageUtil.isRightToLeftLocale()) {
                    recordView.setCancelOffset(((float) recordView.getTrashImageStart()) - recordView.getRecordButton().getX());
                    recordView.setCancelAndResetOffset(recordView.getTrashImageX() - recordView.getRecordButton().getX());
                } else {
                    recordView.setCancelOffset(recordView.getRecordButton().getX() - ((float) recordView.getTrashImageStart()));
                    recordView.setCancelAndResetOffset(recordView.getRecordButton().getX() - recordView.getTrashImageX());
                }
                break;
            }
            case 12: {
                SignalStrengthState settlingState = (SignalStrengthState) this.target;
                // Clears settlePending before acting. If b1 is non-null and active, settling
                // continues toward targetState. Otherwise L(targetState) is called only when the
                // behavior's a1 equals 2, and nothing happens in any other case.
                settlingState.settlePending = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settlingState.behavior;
                DragHelper dragHelper = behavior.b1;
                if(dragHelper != null && dragHelper.isActive()) {
                    settlingState.continueSettling(settlingState.targetState);
                } else if(behavior.a1 == 2) {
                    ((BottomSheetBehavior)settlingState.behavior).L(settlingState.targetState);
                }
                break;
            }
            case 13: {
                ((MyBusinessSectionsView) this.target).checkSectionViewVisibility();
                break;
            }
            case 14: {
                StickyScrollView scrollView = (StickyScrollView) this.target;
                // Nothing is invalidated while no view is sticking, but the runnable still
                // re-posts itself below.
                if (scrollView.getCurrentlyStickingView() != null) {
                    int left = scrollView.getLeftForView(scrollView.getCurrentlyStickingView());
                    int bottom = scrollView.getCurrentlyStickingView().getBottom();
                    View view = scrollView.getCurrentlyStickingView();

                    // Walks up from the sticking view to the direct child of the scroll view's
                    // first child, adding each ancestor's getBottom to the view's own. The loop
                    // requires the sticking view to lie under that first child.
                    while (true) {
                        if (view.getParent() == (scrollView.getChildAt(0))) {
                            break;
                        }
                        view = (View) view.getParent();
                        bottom += view.getBottom();
                    }

                    int right = scrollView.getCurrentlyStickingView().getRight();
                    view = scrollView.getCurrentlyStickingView();

                    // The same walk sums getRight values for the right edge of the area.
                    while (view.getParent() != scrollView.getChildAt(0)) {
                        view = (View) view.getParent();
                        right += view.getRight();
                    }

                    float scrollY = scrollView.getScrollY();
                    float height = scrollView.getCurrentlyStickingView().getHeight();
                    // Passes the summed bottom as the top edge. The bottom edge is the sticky top
                    // offset plus the view height plus the current scroll, truncated to int; with
                    // offset 0, height 40 and scroll 300 it is 340.
                    scrollView.invalidate(left, bottom, right, ((int) (scrollView.getStickyViewTopOffset() + height + scrollY)));
                }

                // Re-posts this same runnable every 16 ms whether or not a view is sticking. It
                // keeps repeating for as long as it stays in the view's message queue.
                scrollView.postDelayed(this, 16);
                break;
            }
            case 15: {
                Carousel carousel = (Carousel) this.target;
                carousel.o.setProgress(0.0f);
                carousel.getClass();
                carousel.getClass();
                int index = carousel.n;
                throw null;
            }
            case 16: {
                ((ContactFormatter) this.target).refresh();
                break;
            }
            case 17: {
                // Reads messages from the worker's socket until it disconnects, the stream ends, a
                // read fails, or messages cannot be handled. Each recognised message triggers
                // exactly one worker notification.
                BluetoothSocketWorker worker = (BluetoothSocketWorker) this.target;
                BluetoothSocket bluetoothSocket;
                try {
                    while(true) {
                        bluetoothSocket = worker.socket;
                        // A null or disconnected socket ends the loop normally, and the stream is
                        // closed after the loop.
                        if(bluetoothSocket == null || !bluetoothSocket.isConnected()) {
                            break;
                        }
                        // A fresh 12-byte buffer is used for each read. Each message is whatever
                        // one read returned, at most 12 bytes, decoded as UTF-8 and trimmed.
                        byte[] byteBuffer = new byte[12];
                        try {
                            int length = worker.inputStream.read(byteBuffer);
                            // A negative length means end of stream: the worker is told the socket
                            // closed and the loop ends.
                            if (length < 0) {
                                worker.notifySocketClosed();
                                break;
                            }
                            String message = (new String(byteBuffer, 0, length, Charset.forName("UTF-8"))).trim();
                            Set callbacks = worker.eventCallbacks;

                            // With no callbacks registered, the message is logged as an error and
                            // the loop ends.
                            if (callbacks == null || callbacks.isEmpty()) {
                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", " mClassicBluetoothEventCallback is null");
                            } else {
                                com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", " readMessage = " + message);
                                // When shouldHandleActions is false, control falls through to the
                                // mute log and the loop ends.
                                if (worker.shouldHandleActions()) {
                                    BluetoothClassicManager.getInstance();
                                    StringBuilder builder;
                                    // Release commands are checked first, then press, SOS press,
                                    // SOS release, next and previous; the first set that contains
                                    // the message wins.
                                    if (BluetoothClassicManager.getStopCommands().contains(message)) {
                                        if (!worker.buff.isEmpty()) {
                                            BluetoothClassicManager.getInstance();
                                            // A release is skipped if the previous recorded
                                            // message was also a release command and came at most
                                            // 100 ms ago. continue bypasses the buff and time
                                            // update, so the window counts from the first release.
                                            // Releases at t=0 and t=60 skip the second; a third at
                                            // t=130 is handled because 130 > 100.
                                            if (BluetoothClassicManager.getStopCommands().contains(worker.buff) && System.currentTimeMillis() - worker.time <= 100L) {
                                                builder = new StringBuilder();
                                                builder.append("readMessage, ignore Release PTT action, because already received with  ");
                                                builder.append(worker.buff);
                                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", builder.toString());
                                                continue;
                                            }
                                        }

                                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Release PTT action ");
                                        // isRunning chooses between the custom accessory
                                        // notifications and the plain button ones; the press
                                        // branch below makes the same choice.
                                        if (worker.isRunning) {
                                            worker.notifyCustomAccessoryReleased();
                                        } else {
                                            worker.notifyButtonReleased();
                                        }
                                    } else {
                                        BluetoothClassicManager.getInstance();
                                        if (BluetoothClassicManager.getStartCommands().contains(message)) {
                                            if (!worker.buff.isEmpty()) {
                                                BluetoothClassicManager.getInstance();
                                                // Presses use the same 100 ms duplicate rule,
                                                // checked against the start commands.
                                                if (BluetoothClassicManager.getStartCommands().contains(worker.buff) && System.currentTimeMillis() - worker.time <= 100L) {
                                                    builder = new StringBuilder();
                                                    builder.append("ignore Push PTT action, because already recived with  ");
                                                    builder.append(worker.buff);
                                                    com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", builder.toString());
                                                    continue;
                                                }
                                            }

                                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Push PTT action");
                                            if (worker.isRunning) {
                                                worker.notifyCustomAccessoryPressed();
                                            } else {
                                                worker.notifyButtonPressed();
                                            }
                                        } else {
                                            BluetoothClassicManager.getInstance();
                                            if (BluetoothClassicManager.getEmergencyStartCommands().contains(message)) {
                                                com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Push SOS action ");
                                                worker.notifySOSButtonPressed();
                                            } else {
                                                BluetoothClassicManager.getInstance();
                                                if (BluetoothClassicManager.getEmergencyStopCommands().contains(message)) {
                                                    com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Release SOS action");
                                                    worker.notifySOSButtonReleased();
                                                } else {
                                                    BluetoothClassicManager.getInstance();
                                                    // An empty next-channel set is filled with two
                                                    // default commands on first use. The membership test
                                                    // runs on the set returned by toHashSet.
                                                    HashSet nextCommands = BluetoothClassicManager.pendingCommands;
                                                    if (nextCommands.isEmpty()) {
                                                        nextCommands.add("+PTTB1=P");
                                                        nextCommands.add("CH_DOWN=P");
                                                    }

                                                    if (CollectionUtilsKt.toHashSet(nextCommands).contains(message)) {
                                                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as NEXT action ");
                                                        worker.notifySwitchToNextChannel();
                                                    } else {
                                                        BluetoothClassicManager.getInstance();
                                                        // The previous-channel set gets the same defaults
                                                        // when it is empty.
                                                        HashSet previousCommands = BluetoothClassicManager.pendingCommandSet;
                                                        if (previousCommands.isEmpty()) {
                                                            previousCommands.add("+PTTB2=P");
                                                            previousCommands.add("CH_UP=P");
                                                        }

                                                        // A message in no set triggers no notification but
                                                        // still reaches the buff and time update.
                                                        if (CollectionUtilsKt.toHashSet(previousCommands).contains(message)) {
                                                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "readMessage is recognized as Previous action");
                                                            worker.notifySwitchToPreviousChannel();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Records every message that got here, recognised or not,
                                    // together with its time, for the 100 ms duplicate check on
                                    // later reads.
                                    worker.buff = message;
                                    worker.time = System.currentTimeMillis();
                                    continue;
                                }

                                com.dormeren.smartms.lib.hardware.logger.Logger.error("BluetoothSocketWorker", "read bluetooth socket : application is mute ");
                            }
                            break;
                        } catch (IOException e) {
                            worker.notifySocketClosed();
                            break;
                        }
                    }
                } catch (Throwable e) {
                    InputStream stream = worker.inputStream;
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeException) {
                            com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "unable to close inputstream");
                        }
                    }
                    throw e;
                }

                // Every normal exit from the loop closes the input stream if there is one; a close
                // failure is only logged.
                InputStream inputStream1 = worker.inputStream;
                if(inputStream1 == null) {
                    break;
                } else {
                    try {
                        inputStream1.close();
                    } catch (IOException e) {
                        com.dormeren.smartms.lib.hardware.logger.Logger.debug("BluetoothSocketWorker", "unable to close inputstream");
                    }
                    break;
                }
            }
            case 18: {
                ((DebugLogger) this.target).flush();
                break;
            }
            default: {
                // Default branch for every other taskType. Each listener in the list returned by
                // CommonUtil.toList for activeSessionListeners is told that call forwarding
                // settings changed.
                Iterator iterator = CommonUtil.toList(((CallManager) this.target).activeSessionListeners).iterator();

                while(iterator.hasNext()) {
                    ((STWCallForwardingChangedListener)iterator.next()).onCallForwardingSettingsChanged();
                }
            }
        }
    }
}
