/*
 * Shows a screen for renaming a meeting room taken from the fragment arguments, with three radio
 * buttons whose choice is compared against the room's type. onCreateView inflates the layout and
 * builds the view binding by hand, throwing as soon as a required child view is absent.
 * onViewCreated then seeds the view model's selected-room state, makes the toolbar the action bar,
 * and attaches handler objects to the buttons and radios and this fragment as TextWatcher to the
 * name field. Each keystroke rewrites the view model's query state, including whether save is
 * enabled, while two coroutines collect data and UI state as long as the view is resumed. onError
 * and success present the outcome of an update.
 */
package com.dormeren.smartms.call.features.meetingRoom.fragments

import app.res.DrawableLoader
import app.util.UiHelpers as EdgeToEdgeHelper
import com.dormeren.smartms.databinding.FragmentEditMeetingRoomBinding
import app.dialog.DismissAwareDialog
import app.settings.DialogButtonClickListener
import dialogs.DialogHelper
import app.location.filter.LocationFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import text.StringFormatter
import kotlinx.coroutines.flow.update
import app.meetingroom.EditMeetingRoomCheckedChangeListener
import app.meetingroom.EditMeetingRoomClickHandler
import app.meetingroom.collectEditMeetingRoomData
import app.meetingroom.collectEditMeetingRoomUi
import kotlinx.coroutines.launch
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import app.meetingroom2.SearchMeetingRoomViewModel

/**
 * Implements TextWatcher itself so the name field can register the fragment directly; only
 * onTextChanged does any work.
 */
class EditMeetingRoomFragment : Fragment(), TextWatcher {

    /**
     * Scoped to this fragment by viewModels(), so the selected room and the query state survive
     * configuration changes while the fragment exists.
     */
    val viewModel: SearchMeetingRoomViewModel by viewModels()
    @JvmField
    var binding: FragmentEditMeetingRoomBinding? = null
    /**
     * Cleared together with the binding in onDestroyView, so no dialog reference outlives the
     * view.
     */
    @JvmField
    var callback: DismissAwareDialog? = null

    /**
     * System bar padding is recomputed after rotation or other configuration changes, using the
     * same call that ends onViewCreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        EdgeToEdgeHelper.applySystemBarPaddingToAll(binding?.toolbar as Toolbar?, binding?.layout as LinearLayout?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(2131558686, container, false)
        // id always holds the ID of the lookup being tried, so when a check fails the exception
        // below names that view; for example, if the toolbar is absent, id is still 2131363489
        // when control falls out of the nested ifs.
        var id = 2131362154
        // The app bar and, further down, the radio group are only required to exist; neither is
        // passed into the binding.
        if (LocationFilter.findChildViewById(2131362154, view) as EdgeToEdgeAppBarLayout? != null) {
            id = 2131362662
            val layout = LocationFilter.findChildViewById(2131362662, view) as LinearLayout?
            if (layout != null) {
                id = 2131363489
                val toolbar = LocationFilter.findChildViewById(2131363489, view) as Toolbar?
                if (toolbar != null) {
                    id = 2131363857
                    val editContainer = LocationFilter.findChildViewById(2131363857, view) as LinearLayout?
                    if (editContainer != null) {
                        id = 2131363858
                        val editRadioConfirmed = LocationFilter.findChildViewById(2131363858, view) as RadioButton?
                        if (editRadioConfirmed != null) {
                            id = 2131363859
                            val editRadioDefault = LocationFilter.findChildViewById(2131363859, view) as RadioButton?
                            if (editRadioDefault != null) {
                                id = 2131363935
                                val editRadioPersonal = LocationFilter.findChildViewById(2131363935, view) as RadioButton?
                                if (editRadioPersonal != null) {
                                    id = 2131363950
                                    if (LocationFilter.findChildViewById(2131363950, view) as RadioGroup? != null) {
                                        id = 2131364060
                                        val edtMeetingName = LocationFilter.findChildViewById(2131364060, view) as AppCompatEditText?
                                        if (edtMeetingName != null) {
                                            id = 2131364072
                                            val edtSave = LocationFilter.findChildViewById(2131364072, view) as CustomFontButton?
                                            if (edtSave != null) {
                                                id = 2131364565
                                                val imgViewClearText = LocationFilter.findChildViewById(2131364565, view) as AppCompatImageView?
                                                if (imgViewClearText != null) {
                                                    id = 2131364566
                                                    val txtMeetingRoom = LocationFilter.findChildViewById(2131364566, view) as CustomFontTextView?
                                                    if (txtMeetingRoom != null) {
                                                        // The layout's root must be a RelativeLayout, or
                                                        // this cast throws ClassCastException.
                                                        val root = view as RelativeLayout
                                                        binding = FragmentEditMeetingRoomBinding(
                                                            root,
                                                            layout,
                                                            toolbar,
                                                            editContainer,
                                                            editRadioConfirmed,
                                                            editRadioDefault,
                                                            editRadioPersonal,
                                                            edtMeetingName,
                                                            edtSave,
                                                            imgViewClearText,
                                                            txtMeetingRoom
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

        // Reached only when a lookup returned null; getResourceName turns the remembered ID into
        // its resource name for the message.
        throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(id)}")
    }

    /**
     * The fragment may stay in the back stack after its view is gone, so both references are
     * dropped to keep destroyed views and the dialog from staying reachable through it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, or without a room under room_to_edit, the selected-room state keeps
        // whatever it already held.
        arguments?.let {
            // From API 33 the class-checked getSerializable overload is used; older versions use
            // the untyped call followed by a cast.
            val meetingRoom = if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializable("room_to_edit", STWMeetingRoom::class.java)
            } else {
                it.getSerializable("room_to_edit") as STWMeetingRoom?
            }
            if (meetingRoom != null) {
                // copy replaces only meetingRoom; onTextChanged later compares the typed name and
                // chosen group against this room's label and type.
                viewModel.selectedRoomState.update { state -> state.copy(meetingRoom = meetingRoom) }
            }
        }

        ((activity as AppCompatActivity)).setSupportActionBar(binding?.toolbar as Toolbar?)
        (binding?.toolbar as Toolbar?)?.setNavigationOnClickListener(EditMeetingRoomClickHandler(this, 2))
        // The supportActionBar calls below act on the toolbar just installed by
        // setSupportActionBar, so they must come after it.
        val drawable = DrawableLoader.getDrawable(requireContext(), 2131231210)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(drawable)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.show()
        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(2132018112))
        // Lets this fragment take part in the host activity's options menu.
        this.setHasOptionsMenu(true)

        // Collection is tied to the view's lifecycle scope, so the collector stops when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // launchWhenResumed suspends the block whenever the view falls below RESUMED; the data
            // and UI collectors run concurrently as its children and are cancelled together.
            launch { collectEditMeetingRoomData(this@EditMeetingRoomFragment) }
            launch { collectEditMeetingRoomUi(this@EditMeetingRoomFragment) }
        }

        (binding?.editSave as CustomFontButton?)?.setOnClickListener(EditMeetingRoomClickHandler(this, 0))
        (binding?.imgViewClearText as AppCompatImageView?)?.setOnClickListener(EditMeetingRoomClickHandler(this, 1))

        (binding?.editRadioConfirmed as RadioButton?)?.setOnCheckedChangeListener(EditMeetingRoomCheckedChangeListener(this, 0))
        (binding?.editRadioDefault as RadioButton?)?.setOnCheckedChangeListener(
            EditMeetingRoomCheckedChangeListener(
                this,
                1
            )
        )
        (binding?.editRadioPersonal as RadioButton?)?.setOnCheckedChangeListener(
            EditMeetingRoomCheckedChangeListener(this, 2)
        )
        (binding?.edtMeetingName as AppCompatEditText?)?.addTextChangedListener(this)

        // Runs after all listeners are attached; onConfigurationChanged repeats the same call.
        EdgeToEdgeHelper.applySystemBarPaddingToAll(binding?.toolbar as Toolbar?, binding?.layout as LinearLayout?)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /**
     * Rebuilds the query state on every edit: the clear icon shows for any non-empty text, and
     * save is enabled when StringFormatter.length reports more than zero and either the text
     * differs from the room's label or the selected group differs from its type. For a room
     * labelled "Board" whose type matches the selected group, typing "Board" disables save,
     * "Board2" enables it, and clearing the field disables save and hides the icon.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val str = s.toString()
        // selectedGroup is read from queryState.value inside the update lambda, so it reflects the
        // state at the moment the lambda runs.
        viewModel.queryState.update {
            it.copy(
                titleContent = str,
                btnClearIsShown = str.isNotEmpty(),
                saveBtnEnabled = StringFormatter.length(str) > 0 && (str != viewModel.selectedRoomState.value.meetingRoom?.label || viewModel.queryState.value.selectedGroup != viewModel.selectedRoomState.value.meetingRoom?.type)
            )
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }


    /**
     * An update that failed is reported as on the create screen: codes 1, 3-5 and 7-9 in a dialog,
     * 2 and 6 each in their own toast, any other code not at all.
     */
    fun onError(error: MeetingRoomError) {
        // requireContext() throws IllegalStateException if this runs while the fragment is not
        // attached, so errors must only be reported while the screen is shown.
        when (error.code) {
            1, 3, 4, 5, 7, 8, 9 -> showAlertDialog(getString(2132018146), getString(2132018160))
            2 -> Toast.makeText(requireContext(), getString(2132018144), Toast.LENGTH_LONG).show()
            6 -> Toast.makeText(requireContext(), getString(2132018150), Toast.LENGTH_LONG).show()
        }
    }

    /** The room is updated: back to the meeting room list, which the caller has marked for refresh. */
    fun success() {
        // navigateUp pops this destination from the navigation back stack.
        NavHostFragment.findNavController(this).navigateUp()
    }

    /**
     * Wraps DialogHelper.showDialog with fixed button text, flags and listeners, so only the title
     * and content differ between calls.
     */
    fun showAlertDialog(title : String,content : String){
        DialogHelper.showDialog(requireContext(),
            title, content, 2132018613, 0, 0, true,
            DialogButtonClickListener(17),
           DialogButtonClickListener(16)
        )
    }


}
