/*
 * Shows a screen for sharing a meeting room that arrives in the fragment arguments under
 * room_to_share. onCreateView inflates the layout and builds the view binding by hand, throwing
 * with the resource name of the first required view that is missing. onViewCreated writes the room
 * into the view model's roomsFlow and makes the toolbar the action bar. It then attaches handler
 * objects to the radio group, check box, share button, name field and date-time view, and starts
 * one coroutine that collects view-model state while the view is resumed. shareLauncher is
 * registered when the fragment is constructed and hands any activity result to an ActionDispatcher
 * built for this fragment.
 */
package com.dormeren.smartms.call.features.meetingRoom.fragments

import app.res.DrawableLoader
import app.util.UiHelpers as EdgeToEdgeHelper
import app.callbacks.CheckedChangeDispatcher as CheckedChangeHandler
import app.probe4.RadioCheckListener
import app.dialog.DismissAwareDialog
import app.location.filter.LocationFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.ui.view.CustomAppCompatEditText
import com.dormeren.smartms.ui.view.CustomDateTimeView
import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import kotlinx.coroutines.flow.update
import com.dormeren.smartms.databinding.FragmentShareMeetingRoomBinding
import alarm.audio.ActionDispatcher
import app.meetingroom.ShareRoomCollectCoroutine
import app.meetingroom.ShareRoomClickListener
import app.meetingroom2.ShareMeetingRoomViewModel

class ShareMeetingRoomFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(), so roomsFlow keeps the shared room across
     * configuration changes.
     */
    val viewModel: ShareMeetingRoomViewModel by viewModels()

    /**
     * Non-null only from the end of onCreateView until onDestroyView; every use in this class goes
     * through a safe call.
     */
    var binding: FragmentShareMeetingRoomBinding? = null

    var callback: DismissAwareDialog? = null

    /**
     * Registered as a property initializer, so it already exists during construction, as
     * registerForActivityResult requires it to be called before the fragment is created; results
     * go to ActionDispatcher(this, 1).
     */
    val shareLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActionDispatcher(this, 1)
    )

    /**
     * System bar padding for the toolbar and scroll view is recomputed after a configuration
     * change, using the same call as the end of onViewCreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        EdgeToEdgeHelper.applySystemBarPaddingToAll(binding?.toolbar as Toolbar?, binding?.scrollView as NestedScrollView?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(2131558729, container, false)
        // id always holds the ID of the lookup being tried, so a failed check leaves it naming the
        // missing view; if the share button is absent, the message is built from 2131364392.
        var id = 2131362154
        // The app bar is only checked for presence and is not stored in the binding.
        if (LocationFilter.findChildViewById(2131362154, view) as EdgeToEdgeAppBarLayout? != null) {
            id = 2131362380
            val checkBox = LocationFilter.findChildViewById(2131362380, view) as CheckBox?
            if (checkBox != null) {
                id = 2131362381
                val groupContainer = LocationFilter.findChildViewById(2131362381, view) as LinearLayout?
                if (groupContainer != null) {
                    id = 2131362618
                    val groupPersonal = LocationFilter.findChildViewById(2131362618, view) as RadioButton?
                    if (groupPersonal != null) {
                        id = 2131362662
                        val layout = LocationFilter.findChildViewById(2131362662, view) as NestedScrollView?
                        if (layout != null) {
                            id = 2131362670
                            val radioImpromptu = LocationFilter.findChildViewById(2131362670, view) as RadioButton?
                            if (radioImpromptu != null) {
                                id = 2131362724
                                val shareDateTime = LocationFilter.findChildViewById(2131362724, view) as CustomDateTimeView?
                                if (shareDateTime != null) {
                                    id = 2131362784
                                    val shareEdtLayout = LocationFilter.findChildViewById(2131362784, view) as TextInputLayout?
                                    if (shareEdtLayout != null) {
                                        id = 2131362785
                                        val shareLabel = LocationFilter.findChildViewById(2131362785, view) as CustomFontTextView?
                                        if (shareLabel != null) {
                                            id = 2131362800
                                            val shareRadioAdvanced = LocationFilter.findChildViewById(2131362800, view) as RadioButton?
                                            if (shareRadioAdvanced != null) {
                                                id = 2131363489
                                                val toolbar = LocationFilter.findChildViewById(2131363489, view) as Toolbar?
                                                if (toolbar != null) {
                                                    id = 2131363951
                                                    val shareGroup = LocationFilter.findChildViewById(2131363951, view) as RadioGroup?
                                                    if (shareGroup != null) {
                                                        id = 2131364058
                                                        val shareRoomName = LocationFilter.findChildViewById(2131364058, view) as CustomAppCompatEditText?
                                                        if (shareRoomName != null) {
                                                            id = 2131364392
                                                            val shareBtn = LocationFilter.findChildViewById(2131364392, view) as CustomFontButton?
                                                            if (shareBtn != null) {
                                                                // The layout's root must be a RelativeLayout, or
                                                                // this cast throws ClassCastException.
                                                                val root = view as RelativeLayout
                                                                binding = FragmentShareMeetingRoomBinding(
                                                                    root,
                                                                    checkBox,
                                                                    groupContainer,
                                                                    groupPersonal,
                                                                    layout,
                                                                    radioImpromptu,
                                                                    shareDateTime,
                                                                    shareEdtLayout,
                                                                    shareLabel,
                                                                    shareRadioAdvanced,
                                                                    toolbar,
                                                                    shareGroup,
                                                                    shareRoomName,
                                                                    shareBtn
                                                                )
                                                                return root
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the remembered ID into
        // its resource name for the message.
        throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(id)}")

    }

    /**
     * The fragment may remain in the back stack after its view is destroyed, so the binding is
     * dropped to avoid keeping the old views reachable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, or without a room under room_to_share, roomsFlow keeps its current
        // state.
        arguments?.let {
            // From API 33 the class-checked getSerializable overload is used; older versions use
            // the untyped call followed by a cast.
            val meetingRoom = if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializable("room_to_share", STWMeetingRoom::class.java)
            } else {
                it.getSerializable("room_to_share") as STWMeetingRoom?
            }
            if (meetingRoom != null) {
                // copy sets only the room to share and keeps every other field of the current
                // state.
                viewModel.roomsFlow.update { state -> state.copy(meetingRoom = meetingRoom) }
            }
        }

        // Debug log entry marking the start of toolbar setup.
        STWLoggerHelper.LOGGER.d(Pair.create("ShareMeetingRoomFragment", "initToolbar"), "VOIP", "Toolbar is initialized")

        ((activity as AppCompatActivity)).setSupportActionBar(binding?.toolbar as Toolbar?)
        (binding?.toolbar as Toolbar?)?.setNavigationOnClickListener(ShareRoomClickListener(this, 1))
        // The supportActionBar calls below act on the toolbar installed just above, so they must
        // follow setSupportActionBar.
        val drawable = DrawableLoader.getDrawable(requireContext(), 2131231210)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(drawable)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (activity as AppCompatActivity).supportActionBar?.show()

        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(2132018135))

        // Lets this fragment take part in the options menu; the radio group listener that follows
        // is called whenever the checked button in the group changes.
        this@ShareMeetingRoomFragment.setHasOptionsMenu(true)



        (binding?.radioGroup as RadioGroup?)?.setOnCheckedChangeListener(
            RadioCheckListener(this, 1)
        )


        (binding?.checkBox as CheckBox?)?.setOnCheckedChangeListener(CheckedChangeHandler(this, 6))

        (binding?.shareButton as CustomFontButton?)?.setOnClickListener(ShareRoomClickListener(this, 2))

        // The state collector is launched in the view's lifecycle scope and ends when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { ShareRoomCollectCoroutine(this@ShareMeetingRoomFragment)(this) }

        (binding?.editText as CustomAppCompatEditText?)?.setOnClickListener(ShareRoomClickListener(this,0))


        // Each date change from the date-time view is passed on to a DispatchLambda built for this
        // fragment.
        binding?.dateTimeView?.setOnDateChangedListener { DispatchLambda(this, 11)(it) }
        // Runs once every listener is attached; onConfigurationChanged repeats it.
        EdgeToEdgeHelper.applySystemBarPaddingToAll(binding?.toolbar as Toolbar?, binding?.scrollView as NestedScrollView?)
    }




}
