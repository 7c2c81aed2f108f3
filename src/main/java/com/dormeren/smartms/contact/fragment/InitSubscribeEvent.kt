package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
// Collects for as long as the calling coroutine runs; the flow never completes.
internal suspend fun ContactFragment.collectAvailability() {
    // Each emitted availability value goes to handleAvailability in order, one at a time, on the
    // caller's coroutine.
    viewModel.availability.collect { handleAvailability(it) }
}
