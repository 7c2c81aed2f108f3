/*
 * Runs the screen for creating a meeting room. It shows two room lists, recent and created, and
 * passes title edits, search keywords, the save action and clicks either to
 * EditMeetingRoomViewModel or to small listener objects, each built with this fragment and a
 * number. onCreateView inflates the binding, and onViewCreated then sets up the toolbar, adapters
 * and listeners before it starts the two collectors that feed data and UI state from outside this
 * class. The binding lives only between onCreateView and onDestroyView, so every view access is
 * null-safe, and searchJob holds the one search allowed to run at a time.
 */
package com.dormeren.smartms.call.features.meetingRoom.fragments

import app.meetingroom3.MeetingRoomAdapter
import app.databinding.SearchContactsBinding
import app.dialog.DismissAwareDialog
import app.meetingroom.collectCreateMeetingRoomData
import app.meetingroom.collectCreateMeetingRoomUi
import app.meetingroom.delayedSearch
import app.jitsi.OpenRoomHandler
import app.meetingroom.RoomAccessListener
import app.meetingroom.RoomActionCallback
import app.meetingroom.RoomClickListener
import app.meetingroom2.EditMeetingRoomViewModel
import app.res.DrawableLoader
import app.util.UiHelpers
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.ui.view.SearchViewListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CreateMeetingRoomFragment : Fragment(), SearchViewListener, TextWatcher {
    /**
     * Set in onViewCreated and bound to resultList; reading it before that throws, because it is
     * lateinit.
     */
    lateinit var recentAdapter: MeetingRoomAdapter
    /**
     * Set in onViewCreated and bound to contactList; it gets more listeners (edit, delete) than
     * recentAdapter.
     */
    lateinit var createdAdapter: MeetingRoomAdapter
    var roomsJob: DismissAwareDialog? = null
    /**
     * When set, the next onResume reloads the rooms once and then clears the flag.
     */
    var pendingRefresh = false

    /**
     * Non-null only between onCreateView and onDestroyView; after that every binding?. call does
     * nothing.
     */
    var _binding: SearchContactsBinding? = null
    val binding get() = _binding

    var searchJob: Job? = null
    /**
     * Lazy because requireActivity() throws before the fragment is attached.
     */
    val openRoomHandler by lazy { OpenRoomHandler(requireActivity()) }
    val viewModel: EditMeetingRoomViewModel by viewModels()
    /**
     * Runs search jobs on the main thread; onDestroyView cancels only searchJob, not this scope.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding is applied again here and at the end of onViewCreated so the toolbar, search
        // view and scroll view keep clear of the system bars.
        UiHelpers.applySystemBarPaddingToAll(binding?.toolbar, binding?.searchView, binding?.scrollView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // onViewCreated calls setHasOptionsMenu(true), which is what makes this callback run.
        inflater.inflate(R.menu.menu_create_meeting, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = SearchContactsBinding.inflate(inflater, container, false)
        _binding = viewBinding

        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views so this fragment holds none of them while it sits on the back stack.
        _binding = null
        roomsJob = null
        // Stops a pending search so it cannot run against a destroyed view.
        searchJob?.cancel()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_save -> {
                // Save only switches the view model into loading here; onViewHidden switches it
                // back to false.
                viewModel.setLoading(true)
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            viewModel.loadMeetingRooms()
            // The flag is cleared right after the reload, so later resumes do not load again.
            pendingRefresh = false
        }
    }

    override fun onSearchBackPressed() {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Each edit of the search input is passed on as the new title.
        viewModel.onTitleContentChanged(text.toString())
    }

    override fun onTextSearchChanged(text: String) {
        // Restart the pending search with the latest keyword
        searchJob?.cancel(null)
        // Canceling first means only the latest keyword keeps a running job: typing "a" then "ab"
        // cancels the job for "a".
        searchJob = coroutineScope.launch { delayedSearch(this@CreateMeetingRoomFragment, text) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is read through the current back stack entry's saved state, and the observer is
        // tied to viewLifecycleOwner so it is removed with the view.
        NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle
            ?.getLiveData<Boolean>("should_refresh")
            ?.observe(viewLifecycleOwner, Observer(RoomActionCallback(this, 8)))
        val activity = activity as AppCompatActivity
        val activity2 = this.activity as AppCompatActivity
        // The toolbar must become the support action bar before supportActionBar is configured
        // below.
        activity2.setSupportActionBar(binding?.toolbar)
        binding?.toolbar?.setNavigationOnClickListener(RoomClickListener(this, 0))

        val drawable = DrawableLoader.getDrawable(
            requireContext(), R.drawable.ic_clear
        )
        (this.activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(drawable)
        (this.activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (this.activity as AppCompatActivity).supportActionBar?.hide()
        (this.activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.text_create_meeting))

        setHasOptionsMenu(true)
        STWLoggerHelper.LOGGER.d(
            Pair.create<String, String>(TAG, "initAdapters"),
            "VOIP",
            "initialize the created and the recent adapter"
        )

        // The two adapters differ only in the first flag (true here, false for createdAdapter);
        // both also get the guest state.
        recentAdapter = MeetingRoomAdapter(true, viewModel.isGuest)

        binding?.resultList?.layoutManager = LinearLayoutManager(activity2)
        binding?.resultList?.adapter = recentAdapter

        createdAdapter = MeetingRoomAdapter(false, viewModel.isGuest)

        binding?.contactList?.layoutManager = LinearLayoutManager(this.activity)
        binding?.contactList?.adapter = createdAdapter
        recentAdapter.apply {
            // Every RoomActionCallback in this file gets a different number, so each adapter and
            // action routes to its own handler.
            shareListener = RoomActionCallback(this@CreateMeetingRoomFragment, 0)
        }
        createdAdapter.apply {
            shareListener = RoomActionCallback(this@CreateMeetingRoomFragment, 2)
        }
        recentAdapter.apply {
            copyListener = RoomActionCallback(this@CreateMeetingRoomFragment, 3)
        }
        createdAdapter.apply {
            copyListener = RoomActionCallback(this@CreateMeetingRoomFragment, 4)
        }
        createdAdapter.apply {
            editListener = RoomActionCallback(this@CreateMeetingRoomFragment, 5)
        }
        createdAdapter.apply {
            openListener = RoomActionCallback(this@CreateMeetingRoomFragment, 10)
        }
        createdAdapter.apply {
            deleteListener = RoomActionCallback(this@CreateMeetingRoomFragment, 7)
        }
        recentAdapter.apply {
            openListener = RoomActionCallback(this@CreateMeetingRoomFragment, 9)
        }
        createdAdapter.apply {
            selectListener = RoomActionCallback(this@CreateMeetingRoomFragment, 6)
        }
        recentAdapter.selectListener = RoomActionCallback(this@CreateMeetingRoomFragment, 1)
        binding?.searchView?.setHintLabel(getString(R.string.text_search_meeting_room))
        // Keywords are capped at 50 characters.
        binding?.searchView?.setMaxLength(50)

        // Guests do not see the access layout and have external user invitation toggled right
        // away; the toggle runs once per view model, not again after returning from the back
        // stack or a rotation.
        if (viewModel.isGuest) {
            binding?.allLayout?.visibility = View.GONE
            if (!viewModel.guestInvitationToggled) {
                viewModel.toggleExternalUserInvitation()
                viewModel.guestInvitationToggled = true
            }
        } else {
            binding?.allLayout?.visibility = View.VISIBLE
        }
        binding?.searchView?.setSearchListener(this)
        // The two collectors run as sibling coroutines in the view lifecycle scope, so they run
        // side by side and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            launch { collectCreateMeetingRoomData(this@CreateMeetingRoomFragment) }
            launch { collectCreateMeetingRoomUi(this@CreateMeetingRoomFragment) }
        }

        // Each clickable view gets its own RoomClickListener number, from 1 to 4; the navigation
        // icon uses 0.
        binding?.saveButton?.setOnClickListener(
            RoomClickListener(this, 1)
        )
        binding?.filterLayout?.setOnClickListener(
            RoomClickListener(this, 2)
        )
        binding?.emptyLayout?.setOnClickListener(
            RoomClickListener(this, 3)
        )
        binding?.closeIcon?.setOnClickListener(
            RoomClickListener(this, 4)
        )
        binding?.searchInput?.addTextChangedListener(this)
        // Each radio button gets its own RoomAccessListener number, from 0 to 3, so one listener
        // class can tell them apart.
        binding?.allRadio?.setOnCheckedChangeListener(
            RoomAccessListener(this, 1)
        )
        binding?.recentRadio?.setOnCheckedChangeListener(
            RoomAccessListener(this, 2)
        )
        binding?.favoriteRadio?.setOnCheckedChangeListener(
            RoomAccessListener(this, 3)
        )
        binding?.selectAllRadio?.setOnCheckedChangeListener(
            RoomAccessListener(this, 0)
        )
        UiHelpers.applySystemBarPaddingToAll(binding?.toolbar, binding?.searchView, binding?.scrollView)
    }

    override fun onViewHidden() {
        STWLoggerHelper.LOGGER.d(
            Pair.create<String, String>(TAG, "initViews"),
            "VOIP",
            "search view is hidden"
        )
        // Hiding the search view ends the loading state set by the save action.
        viewModel.setLoading(false)

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    fun openShareRoom(room: STWMeetingRoom) {
        // The keyword is cleared before navigating, so the search is empty when the user comes
        // back.
        binding?.searchView?.setSearchKeyword("")
        val args = Bundle()
        // The destination receives the room as a Serializable under the key "room_to_share".
        args.putSerializable("room_to_share", room)
        NavHostFragment.findNavController(this)
            .navigate(R.id.meeting_room_manager_dest, args)
    }

    fun copyMeetingRoomLink(room: STWMeetingRoom) {
        // The clip holds the label and the link on separate lines, for example a room labeled Team
        // gives "Team", a line break, then its link.
        UiHelpers.copyToClipboard(requireContext(), "${room.label}\n${room.link}")
        Toast.makeText(
            requireContext(),
            getString(R.string.text_the_link_has_been_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    companion object {
        /**
         * Used as the first element of each log Pair to mark this class as the source.
         */
        private const val TAG = "CreateMeetingRoomFragment"
    }
}
