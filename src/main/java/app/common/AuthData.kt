package app.common

import kotlinx.coroutines.launch
import app.mybusiness2.ProcessListFragment
import app.dialog.ProgressDialogs
import android.app.Activity
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.process3.processUriCoroutine

/**
 * Forward-process callback: the three state fields hold the activity, the process list fragment
 * and the process being forwarded.
 */
class AuthData : STWForwardProcessCallback {
	var primaryState : Any? = null
	var secondaryState : Any? = null
	var tertiaryState : Any? = null

	@Suppress("UNUSED_PARAMETER")
	constructor(mode: Int)

	/** The activity that shows the progress dialog (held in primaryState). */
	var activity: Activity?
		get() = primaryState as Activity?
		set(value) { primaryState = value }

	/** The process list fragment whose view model opens the forwarded process (secondaryState). */
	var fragment: Any?
		get() = secondaryState
		set(value) { secondaryState = value }

	/** The process being forwarded (tertiaryState). */
	var process: STWProcess?
		get() = tertiaryState as STWProcess?
		set(value) { tertiaryState = value }

	override fun error(error: MyBusinessError) {
		val activity = primaryState as Activity
		// The dialog is closed before the toast, so an error never leaves it showing.
		ProgressDialogs.dismiss(activity)
		Toast.makeText(activity, 2132018346, 1).show()
	}

	override fun onSuccess(fileUri: Uri) {
		val activity = primaryState as Activity
		ProgressDialogs.dismiss(activity)
		val fragment = secondaryState as ProcessListFragment
		val scope = fragment.mProcessViewModel.viewModelScope
		// A missing process fails here (null cast to a non-null type), as the handler needs one.
		val stwProcess = tertiaryState as STWProcess
		val fragmentActivity = activity as FragmentActivity
		scope.launch { processUriCoroutine(fragmentActivity, stwProcess, fileUri) }
	}
}
