package com.dormeren.smartms.call.features.meetingRoom.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.meetingroom.search.CreateMeetingRoomCollector
import app.meetingroom2.AllowedFeatureViewModel
import com.dormeren.smartms.R
import kotlinx.coroutines.launch

/**
 * Meeting room screen: hosts the meeting room fragments (create, then edit or share a room) in its
 * navigation host. It closes when the meeting room feature is no longer allowed
 * (MeetingRoomAvailabilityCollector).
 */
class CreateMeetingRoomActivity : AppCompatActivity() {
    val viewModel = viewModels<AllowedFeatureViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_meeting_room)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { CreateMeetingRoomCollector.collect(this@CreateMeetingRoomActivity) }
        }
    }
}
