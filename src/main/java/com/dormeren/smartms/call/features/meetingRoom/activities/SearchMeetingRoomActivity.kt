package com.dormeren.smartms.call.features.meetingRoom.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.jitsi.OpenRoomHandler
import app.meetingroom.search.DataStateCollector
import app.meetingroom.search.RoomQueryFilter
import app.meetingroom.search.SearchRoomsStateCollector
import app.meetingroom.search.UiStateCollector
import app.meetingroom2.MeetingRoomListViewModel
import com.dormeren.smartms.databinding.ActivitySearchMeetingRoomBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meetingroomsearch.MeetingRoomSearchAdapter

/**
 * Meeting room search screen: lists the meeting rooms, filtered by the typed query. Picking a room
 * returns it to the caller as the "selected_meeting_room" extra; a room link opens the room
 * (SearchResultClickListener). The screen closes when the meeting room feature is no longer allowed.
 */
class SearchMeetingRoomActivity : AppCompatActivity() {
    lateinit var binding: ActivitySearchMeetingRoomBinding
    val viewModel: MeetingRoomListViewModel by viewModels()
    val adapter by lazy { MeetingRoomSearchAdapter(this) }
    val contentLazy = lazy { OpenRoomHandler(this) }
    private var filterJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchMeetingRoomBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false

            // Each change restarts the filter, which waits 500 ms before it runs.
            override fun onQueryTextChange(newText: String?): Boolean {
                filterJob?.cancel()
                filterJob = lifecycleScope.launch { RoomQueryFilter.filter(this@SearchMeetingRoomActivity, newText.orEmpty()) }
                return true
            }
        })
        lifecycleScope.launch { SearchRoomsStateCollector.collect(this@SearchMeetingRoomActivity) }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { DataStateCollector.collect(this@SearchMeetingRoomActivity) }
                launch { UiStateCollector.collect(this@SearchMeetingRoomActivity) }
            }
        }
    }
}
