/*
 * Shows a non-cancelable dialog of instant replay details for the session whose id arrives in the
 * fragment arguments under "SESSION_ID". When the view is created without that id, the dialog
 * dismisses itself. Otherwise it creates a fragment-scoped SearchViewModel, starts loadLastBursts
 * with it, wires the close button and launches several coroutines on the lifecycle scope.
 * onDismiss forwards every dismissal to dismissListener.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.DialogInterface
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import app.dispatch3.SearchViewModel
import app.dispatch3.loadLastBursts
import app.ui.overlay.ComponentHolder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.ui.adapter.InstantReplayDetailAdapter
import form.widget.ClickDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InstantReplayDetailFragment : DialogFragment() {
    lateinit var binding: ComponentHolder

    var adapter: InstantReplayDetailAdapter? = null

    // Set by whoever shows the dialog; nothing sets it at present.
    var dismissListener: (() -> Unit)? = null

    lateinit var instantReplayViewModel: SearchViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches no longer close the dialog, so it closes only through
        // an explicit dismiss().
        isCancelable = false
        binding = ComponentHolder.bind(inflater.inflate(R.layout.fragment_instant_replay_detail, container, false))
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal on every close, including the early dismiss() when the
        // session id is missing.
        dismissListener?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create("InstantReplayDetailFragment", "onViewCreated"), "VOIP", " Instant Replay Detail fragment created")
        val sessionId = arguments?.getString("SESSION_ID")
        if (sessionId == null) {
            dismiss()
        } else {
            val callApiContext = context
            // This is the only place the lateinit view model is assigned, so any read of it before
            // this line, or after the missing-id branch, throws.
            instantReplayViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
            // With no context, the bursts are not loaded, but the remaining coroutines below still
            // start.
            if (callApiContext != null) {
                lifecycle.coroutineScope.launch { loadLastBursts(instantReplayViewModel, callApiContext, sessionId) }
            }
            binding.closeButton.setOnClickListener(ClickDispatcher(this, 12))
            // Coroutines in lifecycle.coroutineScope are cancelled when the fragment's lifecycle
            // is destroyed.
            lifecycle.coroutineScope.launch(Dispatchers.IO) { CollectReplayCoroutine(this@InstantReplayDetailFragment).invokeSuspend() }
            binding.progressBar.visibility = View.VISIBLE
            lifecycle.coroutineScope.launch(Dispatchers.IO) { LifecycleResumeLauncher(this@InstantReplayDetailFragment).launch() }
            lifecycle.coroutineScope.launch { ReplayStateLauncher(this@InstantReplayDetailFragment).launch() }
            lifecycle.coroutineScope.launch(Dispatchers.Main) { StoppedStateLauncher(this@InstantReplayDetailFragment).launch() }
        }
    }
}
