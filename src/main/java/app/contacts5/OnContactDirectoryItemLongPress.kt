package app.contacts5

import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/**
 * Carries the directory entry that was long-pressed, kept apart from a plain tap.
 */
data class OnContactDirectoryItemLongPress(val contact: STWContactDirectory) : PreferenceStore()
