/*
 * Routes callbacks from the vCard search screen, and the mode fixed at construction decides how
 * the argument is read. Mode 0 treats the argument as a tab index: it shows one content pane,
 * hides the rest and sets the switch's center background. Mode 1 and every other mode open the
 * contact details screen, for a system contact or for a directory entry. For the directory tab, a
 * coroutine collects the directory adapter's load states, and the views are chosen only after a
 * refresh settles. activity.currentTab is the state shared with that collector, so it is written
 * before any view work.
 */
package app.contact.ui

import android.content.Intent
import android.util.Pair
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.contact.activity.VCardContactDetailsActivityKt
import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.paging.LoadState

/**
 * Implementing a one-argument function lets an instance be passed as a plain callback. Each branch
 * casts the argument with as, so a null argument, or one that does not match the mode, throws.
 */
class VCardSearchHandler(
        val activity: VCardSearchActivityKt,
        val mode: Int,
) : ((Any?) -> Unit) {

    /**
     * Holds the load-state collector started for tab 1 so a later switch to that tab can cancel
     * it; it stays null until the first switch.
     */
    private var directoryCollectorJob: Job? = null

    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                // Updated before any view changes, so a directory collector that is already
                // running reads the new tab on its next emission.
                val tab = arg as Int
                activity.currentTab = tab
                when (tab) {
                    0 -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt", "onSwitch"), "CONTACT",
                                "Switch: SWITCH_LEFT to company contacts"
                        )
                        // Only the company contacts pane is left visible; the other five panes are
                        // hidden.
                        activity.binding.content.externalContactsView.visibility = View.GONE
                        activity.binding.content.companyContactsView.visibility = View.VISIBLE
                        activity.binding.content.directoryResultsView.visibility = View.GONE
                        activity.binding.content.favoriteDirectoriesView.visibility = View.GONE
                        activity.binding.content.emptyFavoritesView.visibility = View.GONE
                        activity.binding.content.emptyDirectoryResultsView.visibility = View.GONE
                        // The center is enabled only when either calling option is allowed and the
                        // user is online; for example, call-out allowed while offline gives false.
                        val center = activity.viewModel.isCallOutAllowed().value ||
                                activity.viewModel.isCellularCallAllowed().value
                        val isUserConnectedToInternet = activity.viewModel.isUserConnectedToInternet.value
                        // Passes a different pair of ids than tab 2, with the combined flag as the
                        // last argument.
                        activity.binding.content.switchView.setCenterBackground(
                                2131232036,
                                2131232032,
                                isUserConnectedToInternet && center
                        )
                    }
                    1 -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt", "onSwitch"), "CONTACT",
                                "Switch: SWITCH_RIGHT to remote directory contacts"
                        )
                        // Each switch to tab 1 replaces the previous collector with a new one;
                        // the currentTab check keeps the collector from changing views once
                        // another tab is shown.
                        directoryCollectorJob?.cancel()
                        directoryCollectorJob = activity.lifecycleScope.launch {
                            // collectLatest cancels the handling of an older load state when a
                            // newer one arrives.
                            activity.mContactDirectoryAdapter.loadStateFlow.collectLatest {
                                // Panes change only once the refresh has finished, whether it
                                // succeeded or failed; while it is loading, only the two
                                // empty-state views are hidden.
                                if (it.refresh is LoadState.NotLoading || it.refresh is LoadState.Error) {
                                    if (activity.currentTab == 1) {
                                        // A non-empty query shows the search results, or the
                                        // empty-results view if there are none; an empty query
                                        // shows the favorites.
                                        if (activity.viewModel.searchQuery.value.isNotEmpty()) {
                                            activity.binding.content.externalContactsView.visibility = View.GONE
                                            activity.binding.content.companyContactsView.visibility = View.GONE
                                            activity.binding.content.favoriteDirectoriesView.visibility = View.GONE
                                            activity.binding.content.emptyFavoritesView.visibility = View.GONE
                                            // itemCount is what the adapter holds now, so a
                                            // refresh that ends in an error with nothing loaded
                                            // also shows the empty-results view.
                                            if (activity.mContactDirectoryAdapter.itemCount <= 0) {
                                                activity.binding.content.directoryResultsView.visibility = View.GONE
                                                activity.binding.content.emptyDirectoryResultsView.visibility = View.VISIBLE
                                            } else {
                                                activity.binding.content.directoryResultsView.visibility = View.VISIBLE
                                                activity.binding.content.emptyDirectoryResultsView.visibility = View.GONE
                                            }
                                        } else {
                                            // Reads the favorites the view model holds now; an
                                            // empty list shows the empty-favorites view instead of
                                            // the list.
                                            val directoryInfo = activity.viewModel.favoriteDirectories.value
                                            activity.binding.content.externalContactsView.visibility = View.GONE
                                            activity.binding.content.companyContactsView.visibility = View.GONE
                                            activity.binding.content.directoryResultsView.visibility = View.GONE
                                            activity.binding.content.emptyDirectoryResultsView.visibility = View.GONE
                                            if (directoryInfo.isEmpty()) {
                                                activity.binding.content.emptyFavoritesView.visibility = View.VISIBLE
                                            } else {
                                                activity.binding.content.emptyFavoritesView.visibility = View.GONE
                                                activity.binding.content.favoriteDirectoriesView.visibility = View.VISIBLE
                                            }
                                        }

                                    }
                                } else {
                                    // This branch runs whatever the value of currentTab; the
                                    // results and favorites panes keep their previous visibility.
                                    activity.binding.content.emptyFavoritesView.visibility = View.GONE
                                    activity.binding.content.emptyDirectoryResultsView.visibility = View.GONE
                                }
                            }
                        }
                    }
                    2 -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt", "onSwitch"), "CONTACT",
                                "Switch: SWITCH_CENTER to external contacts"
                        )
                        // showExternalContacts is called first, and then only the external
                        // contacts pane is left visible.
                        activity.showExternalContacts()
                        activity.binding.content.companyContactsView.visibility = View.GONE
                        activity.binding.content.externalContactsView.visibility = View.VISIBLE
                        activity.binding.content.directoryResultsView.visibility = View.GONE
                        activity.binding.content.favoriteDirectoriesView.visibility = View.GONE
                        activity.binding.content.emptyFavoritesView.visibility = View.GONE
                        activity.binding.content.emptyDirectoryResultsView.visibility = View.GONE
                        // Same rule as tab 0: at least one calling option must be allowed and the
                        // user must be online.
                        val center = activity.viewModel.isCallOutAllowed().value ||
                                activity.viewModel.isCellularCallAllowed().value
                        val isUserConnectedToInternet = activity.viewModel.isUserConnectedToInternet.value
                        activity.binding.content.switchView.setCenterBackground(
                                2131232037,
                                2131232033,
                                isUserConnectedToInternet && center
                        )
                    }
                }
            }
            1 -> {
                // In mode 1 the argument must be an STWContact, and it is sent under the
                // "system_contact" key with mode 1.
                val systemContact = arg as STWContact
                val intent = Intent(activity, VCardContactDetailsActivityKt::class.java)
                intent.putExtra("system_contact", systemContact)
                intent.putExtra("mode", 1)
                // Both launch branches use request code 1794, so a result from either one arrives
                // under that same code.
                activity.startActivityForResult(intent, 1794)
            }
            else -> {
                // Any mode other than 0 or 1 reads the argument as a directory entry and passes it
                // under the same extra key as a system contact.
                val directorySystemContact = arg as STWContactDirectory
                val intent = Intent(activity, VCardContactDetailsActivityKt::class.java)
                intent.putExtra("system_contact", directorySystemContact)
                intent.putExtra("mode", 1)
                activity.startActivityForResult(intent, 1794)
            }
        }
    }
}
