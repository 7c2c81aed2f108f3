/*
 * Routes clicks from several unrelated views through a single View.OnClickListener, with the
 * integer kind picking the branch and target cast to the matching view or adapter type. Each
 * branch reads state from its target and then starts an activity, cancels a recording, toggles a
 * repeat-day selection, forwards a debounced click, or shows a viewers dialog. The day-toggle
 * branch keeps three things in step: the adapter's selectedDays list, the parent view's right
 * label, and the repeatOn set in a view model reached through the parent's callback. The listener
 * holds no state of its own, and all mutable state lives on the target objects.
 */
package app.contact.listeners

import app.mybusiness.widgets.DayNumberAdapter
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.processform.ProcessOptionsCallback
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.contact.activity.ContactGroupDetailsActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.contact.ContactSearchView
import com.dormeren.smartms.ui.view.contact.GroupContactItemView
import com.dormeren.smartms.ui.view.message.record.RecordView
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt
import dialogs.DialogHelper
import app.process.util.ProcessQueryHelper
import app.util.ListUtils
import app.util.StringUtils

/**
 * Click listener shared by several views; [kind] selects the behaviour applied to [target].
 */
class ViewClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {

    /**
     * Dispatches on kind: 0 search view, 1 group item, 2 FAB, 3 FAB menu, 4 message notifier, 5
     * record view, 6 dialog, 7 day adapter, 8 repository activity, 11 setting item (9 color
     * holder and 10 photo editor now stand alone); any other value casts target to VideoStreamingHeaderBar. A target
     * of the wrong type for its kind throws ClassCastException here.
     */
    override fun onClick(view: View) {
        // Kinds without their own branch all fall through to else, so they are handled as a video
        // streaming header bar.
        when (kind) {
            0 -> (target as ContactSearchView).showSearchInput()
            1 -> {
                val itemView = target as GroupContactItemView
                // A null contact item only logs a warning, and no activity is started.
                val contactItem = itemView.contactItem
                if (contactItem != null) {
                    val bundle = Bundle()
                    // The details activity reads these two extras, and groupId is stored as a
                    // string rather than a number.
                    bundle.putString("GroupName", contactItem.groupName)
                    bundle.putString("GroupId", contactItem.groupId.toString())
                    val context = itemView.context
                    val intent = Intent(context, ContactGroupDetailsActivityKt::class.java)
                    intent.putExtras(bundle)
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("GroupContactItemView", "handleGroupDetailClickListener"),
                        "CONTACT", "Start ContactGroupDetailsActivity"
                    )
                    itemView.context.startActivity(intent)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("GroupContactItemView", "handleGroupDetailClickListener"),
                        "CONTACT", "Contact item is null"
                    )
                }
            }
            5 -> {
                val recordView = target as RecordView
                // Only userMode 1 cancels the recording; any other mode leaves the click with no
                // effect.
                if (recordView.recordButton.userMode == 1) {
                    recordView.cancelRecording()
                }
            }
            7 -> {
                val v = target as DayNumberAdapter
                // The clicked view must be a TextView, because its text is both the displayed day
                // and the key stored in selectedDays.
                val tv = view as TextView
                val day = tv.text.toString()
                val isSelected = v.selectedDays.contains(day)
                val parent = v.repeatDaysView
                // Membership in selectedDays decides the toggle, so the text colour, background
                // and list always change together.
                if (isSelected) {
                    tv.isSelected = false
                    tv.setTextColor(
                        ProcessQueryHelper.resolveThemeColor(
                            parent.context, 2130969912,
                            2131100098
                        )
                    )
                    tv.setBackgroundResource(android.R.color.transparent)
                    v.selectedDays.remove(day)
                } else {
                    tv.isSelected = true
                    tv.setTextColor(
                        ProcessQueryHelper.resolveThemeColor(
                            parent.context, 2130969911,
                            2131100052
                        )
                    )
                    tv.setBackgroundResource(2131231901)
                    v.selectedDays.add(day)
                }
                val cb = parent.itemSelected
                if (cb != null) {
                    // The label is built from parent.daysAdapter.selectedDays, read after this
                    // click's add or remove has already run.
                    val listener = v.repeatDaysView.daysAdapter.selectedDays
                    var res = ""
                    // The days are joined with trailing commas and the last comma is removed, so
                    // "Mon" and "Tue" become "Mon,Tue,", then "Mon,Tue". An empty list leaves an
                    // empty string.
                    for (d in ListUtils.toList(listener)) res = res + (d as String) + ","
                    if (!StringUtils.isEmpty(res)) res = res.substring(0, res.length - 1)
                    parent.rightLabel.setText(res)

                    // The callback must be a ProcessOptionsCallback; any other type throws
                    // ClassCastException here.
                    val callback = parent.itemSelected as ProcessOptionsCallback
                    val uiState = callback.activity.mViewModel.emailToCaseFlow
                    // repeatOn is toggled by its own membership check, not by isSelected, and each
                    // copy replaces the flow's value so that collectors receive a new state.
                    if (uiState.value.repeatOn.contains(day)) {
                        uiState.value = uiState.value.copy(repeatOn = uiState.value.repeatOn.minus(day))
                    } else {
                        uiState.value = uiState.value.copy(repeatOn = uiState.value.repeatOn.plus(day))
                    }
                }
                // Clears the label once no days remain; a non-empty selection is shown by the
                // label text set above.
                if (StringUtils.isEmpty(parent.selectedDays)) {
                    parent.rightLabel.setText("")
                }
            }
            11 -> {
                val v = target as NormalSettingItemView
                val listener = v.settingClickListener
                if (listener != null) {
                    // Ignore clicks that follow the previous one within 600 ms
                    val valid = SystemClock.elapsedRealtime() - v.lastClickTime > 600
                    // The timestamp is updated even for rejected clicks, so a steady burst keeps
                    // being ignored. For example, with clicks at 0, 400 and 800 ms, the clicks at
                    // 400 and 800 each follow the previous one by only 400 ms and are dropped.
                    v.lastClickTime = SystemClock.elapsedRealtime()
                    if (valid) listener.bindView(view)
                }
            }
            else -> {
                val v = target as VideoStreamingHeaderBar
                // The activity is read from the application at click time, not from the header
                // bar's own context.
                val ctx = MainApplication.instance.currentActivity
                // Only an activity that is a BaseActivity, or whose direct superclass is
                // AppCompatActivity, passes; a null activity passes here and is reported further down.
                if (ctx != null && ctx !is BaseActivity &&
                    AppCompatActivity::class.java != ctx.javaClass.superclass) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("VideoStreamingHeaderBar", "showStreamingViewersDetailDialog"),
                        "VIDEO_STREAMING",
                        "can not display streaming viewers details dialog because current activity is not a FragmentActivity"
                    )
                } else {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("VideoStreamingHeaderBar", "showStreamingViewersDetailDialog"),
                        "VIDEO_STREAMING",
                        "Display Contact detail dialog"
                    )
                    // Skips creating a second dialog while the stored one is still visible; a
                    // dialog that exists but is hidden is replaced.
                    if (v.viewersDialog != null && v.viewersDialog!!.isVisible) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("VideoStreamingHeaderBar", "showStreamingViewersDetailDialog"),
                            "VIDEO_STREAMING",
                            "VideoStreaming detail fragment not null or it is visible"
                        )
                    } else {
                        // The new fragment is stored on the header bar before the activity check,
                        // and show runs only when an activity is available.
                        v.viewersDialog = VoipSessionContactsDetailDialogFragmentKt.newInstance(v.sessionId)
                        if (ctx != null) {
                            val fm = (ctx as FragmentActivity).supportFragmentManager
                            // The tag names the fragment inside the activity's support fragment
                            // manager.
                            v.viewersDialog?.show(fm, "VoipSessionContactsDetailDialogFragmentKt")
                        } else {
                            STWLoggerHelper.LOGGER.w(
                                Pair.create("VideoStreamingHeaderBar", "showStreamingViewersDetailDialog"),
                                "VIDEO_STREAMING",
                                "currentActivity is null "
                            )
                        }
                    }
                }
            }
        }
    }
}
