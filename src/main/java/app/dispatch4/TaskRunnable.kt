/*
 * Runs one of several UI or media actions chosen by what, using the integer id as an index, color,
 * state, position or code for the object in obj. Because of this, a single Runnable type can be
 * posted for many different targets. Each branch casts obj to the type it expects, so a what/obj
 * pair that does not match throws a ClassCastException when run. The secondary constructor fixes
 * what at 10 for the root-view attach step.
 */
package app.dispatch4

import insets.BuildVersion
import insets.SendErrorContinuation
import insets.WebChromeClient2
import compat.InsetsControllerImpl
import logging.Log
import recorder.Recorder
import audio.BufferedAudioStream
import app.mybusiness.table.DispatchRunnable
import com.facebook.react.ReactRootView
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.f_2
import com.facebook.react.uimanager.g_2
import com.facebook.react.uimanager.z_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.dormeren.smartms.datepicker.date.DayPickerGroup
import com.dormeren.smartms.datepicker.date.DayPickerView
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import com.dormeren.smartms.mbms.MbmsGroupCallSession
import com.dormeren.smartms.mbms.MbmsGroupCallSessionCallback
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView
import session.Channel
import form.widget.TableWidget
import call.CallParticipantsHolder
import drawable.DrawableUtils
import util.Assertions
import text.StringFormatter
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * All three fields are fixed at construction, so running the same instance again repeats the same
 * action with the same id and target.
 */
class TaskRunnable(val id: Int, val what: Int, val obj: Any) :
    Runnable {


    /**
     * With what set to 10, run later casts obj back from z_2 to ReactRootView.
     */
    constructor(id: Int, obj: z_2) : this(id, 10, obj)

    override fun run() {
        // Any what outside 0 to 10, including a negative value, falls through to the date picker
        // branch at the end.
        when (what) {
            0 -> {
                val view = (obj as AddressWidget)
                view.selectIndex(id)
            }


            1 -> {
                val currentSdk = Build.VERSION.SDK_INT
                val window = obj as Window
                val view = window.decorView
                val controller = ProviderDelegate(view)
                // Picks an insets controller by API level: R and newer wrap the platform
                // controller, O up to R uses BuildVersion, and older levels use
                // SendErrorContinuation. Every variant shares the ProviderDelegate built from the
                // decor view.
                val windowInsetsControllerCompat: InsetsControllerImpl = if (currentSdk >= Build.VERSION_CODES.R) {
                    val insetsController = WebChromeClient2(window.getInsetsController(), controller)
                    // Only the R-and-newer wrapper has its window assigned after construction.
                    insetsController.window = window
                    insetsController
                } else if (currentSdk >= Build.VERSION_CODES.O) {
                    // SDK is lower than R
                    BuildVersion(window, controller)
                } else {
                    SendErrorContinuation(window, controller)
                }
                // id holds a packed color here, and r is its perceived brightness from 0 to 255
                // using the Rec. 601 weights.
                val r =
                    0.299 * Color.red(id) + 0.587 * Color.green(id) + 0.114 * Color.blue(id)
                // True when brightness is above half. White gives r = 255, so 1 - 1 = 0 < 0.5 and
                // the result is true. Black gives 1, so the result is false. Grey 128 gives 1 -
                // 0.502 = 0.498, so the result is true.
                val shouldDarkenStatusBarIcons = (1 - r / 255 < 0.5)
                windowInsetsControllerCompat.setLightStatusBars(shouldDarkenStatusBarIcons)
            }


            2 -> {
                val behavior = obj as SideSheetBehavior<*>
                // The view is fetched from a reference held by the behavior, and z is called only
                // when that view is still non-null.
                val view = behavior.p.get() as View?
                if (view != null) {
                    behavior.z(
                        id,
                        view,
                        false
                    )
                }
            }

            3 -> {
                val tableView = (obj as TableWidget)
                    .mTableView
                val viewGroup = tableView.groupsContainer
                // The group for id is read from child position id * 2, so id 3 reads child 6. That
                // child must be a TableWidgetGroupView or the cast throws.
                val child = viewGroup.getChildAt(
                    id * 2
                )

                val widgetGroupView = child as TableWidgetGroupView
                var posY = widgetGroupView.top

                // Walks up the ancestors, adding each one's top, until it reaches a view whose
                // class is exactly RecyclerView, so posY ends as the group's offset within it. A
                // RecyclerView subclass does not stop the loop, and a null or non-View parent
                // makes the cast throw.
                var v: View = viewGroup
                while (v.javaClass != RecyclerView::class.java) {
                    posY += v.top
                    v = v.parent as View
                }
                val activeView = v as RecyclerView

                // The follow-up work is posted to the RecyclerView's queue, so it runs on a later
                // pass rather than inside this run.
                v.post(
                    DispatchRunnable(
                        posY,
                        0,
                        activeView,
                        widgetGroupView,
                        tableView
                    )
                )
            }
            4 -> {
                val recorder = (obj as Recorder)
                // id is the target state. The old state is read first so the side effects below
                // happen only when the value actually changes.
                val previousState = recorder.state
                val nextState = id
                recorder.state = nextState
                if (previousState != nextState) {
                    Log.truncateTag("Recorder")
                    // On state 3, a recorder with no active recording is stopped directly.
                    // Otherwise a stop is flagged, and an active task that has not finished is
                    // stopped with code 4.
                    if (nextState == 3) {
                        if (recorder.activeRecording == null) {
                            recorder.stopRecording(false)
                        } else {
                            recorder.stopRequested = true
                            val activeTask = recorder.activeTask
                            if (activeTask != null && !activeTask.finished) {
                                recorder.stopTask(
                                    activeTask,
                                    4,
                                    null
                                )
                            }
                        }
                    } else if (nextState == 2) {
                        // On state 2, a pending future is cancelled without interrupting it, and
                        // the session handle is released only if that cancel returns true.
                        val future = recorder.pendingFuture
                        if (future != null && future.cancel(false)) {
                            val handle = recorder.sessionHandle
                            if (handle != null) {
                                Recorder.releaseHandle(handle)
                            }
                        }
                    }
                } else {
                    Log.truncateTag("Recorder")
                }
            }
            5 -> {
                val stream = (obj as BufferedAudioStream)
                // The stored position is snapped down to a multiple of blockSize. With blockSize
                // 512, id 1300 gives 1300 / 512 = 2, then 2 * 512 = 1024. A blockSize of 0 throws
                // ArithmeticException.
                if (stream.position != id) {
                    val blockSize = stream.blockSize
                    stream.position = id / blockSize * blockSize
                    Log.truncateTag("BufferedAudioStream")
                }
            }
            6 -> {
                // Each view manager in the list is told that surface id has stopped, in list
                // order.
                val view = (obj as List<ViewManager<*, *>>)
                view.forEach {
                    it.onSurfaceStopped(id)
                }
            }
            7 -> {
                MbmsGroupCallSession.notifyCallback(obj as MbmsGroupCallSessionCallback, id)
            }
            8 -> {
                val ch = (obj as Channel)
                // A closed channel only logs. An open one queues id and drains only for state
                // codes 1 to 6, does nothing for 0, 7 and 8, and throws for any other code.
                if (ch.closed) {
                    Log.truncateTag(ch.session.tag)
                } else {
                    val stateCode = StringFormatter.formatState(ch.session.state)

                    when (stateCode) {
                        4, 5, 6, 1, 2, 3 -> {
                            ch.session.pending.offer(id)
                            ch.session.drain()
                        }

                        7, 0, 8 -> Unit
                        else -> throw IllegalStateException("Unknown state: " + ch.session.state)
                    }
                }
            }
            9 -> {
                // id selects the step: -1 releases the controller, -2 and -3 lead to transition 2,
                // 1 leads to transition 1, and any other value fails the assertion.
                val controller = (obj as CallParticipantsHolder).player
                when (id) {
                    -1 -> {
                        val playerRef = controller.playerRef
                        if (playerRef != null) {
                            val player = playerRef.player
                            val playing = player.isPlaying
                            // The player is updated before the controller is released. The second
                            // argument is 2 while playing and 1 otherwise.
                            player.applyTransition(
                                -1,
                                if (playing) 2 else 1,
                                playing
                            )
                        }
                        controller.release()
                    }
                    -3, -2 -> {
                        // Only -3 checks the decoder. Without a decoder whose kind is 1, it moves
                        // to transition 3 and returns before touching the player.
                        if (id != -2) {
                            val decoder = controller.decoder
                            if (decoder == null || decoder.kind != 1) {
                                controller.transition(3)
                                return
                            }
                        }
                        val playerRef = controller.playerRef
                        if (playerRef != null) {
                            val player = playerRef.player
                            val playing = player.isPlaying
                            player.applyTransition(
                                0, if (playing) 2 else 1,
                                playing
                            )
                        }
                        controller.transition(2)
                    }
                    1 -> {
                        // This branch moves the controller first and updates the player
                        // afterwards, the reverse order of the other branches.
                        controller.transition(1)
                        val playerRef = controller.playerRef
                        if (playerRef != null) {
                            val player = playerRef.player
                            player.applyTransition(1, 1, player.isPlaying)
                        }
                    }
                    else -> Assertions.fail()
                }
            }
            10 -> {
                // The trace with id is recorded before either root view field is assigned.
                DrawableUtils.trace(id, "pre_rootView.onAttachedToReactInstance")
                val rootView = (obj as z_2) as ReactRootView
                rootView.i = g_2(rootView)
                // j is assigned only when pointer event dispatch is enabled; otherwise it keeps
                // whatever value it already had.
                if (ReactFeatureFlags.dispatchPointerEvents) {
                    rootView.j = f_2(rootView)
                }
            }
            else -> {
                // Calls e1 with id and 0 on the layout manager, which must be a
                // LinearLayoutManager. It then refreshes the view from dayInfo and notifies the
                // callback only when both the callback and dayInfo are non-null; the callback must
                // be a DayPickerGroup.
                val dayPickerView = (obj as DayPickerView)
                (dayPickerView.layoutManager as LinearLayoutManager).e1(id, 0)
                dayPickerView.updateDay(dayPickerView.dayInfo)
                dayPickerView.callback?.let { callback ->
                    dayPickerView.dayInfo?.let {
                        (callback as DayPickerGroup).onDaySelected(id, it.year, it.month)
                    }
                }
            }
        }
    }
}
