package app.webbridge

import androidx.lifecycle.ViewModel

/** MyToolsFragment's view model: its scope reads the package's start page and outlives a view rebuilt on rotation. */
class ArchiveCoroutine : ViewModel()
