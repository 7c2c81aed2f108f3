/*
 * Shows the members of one contact group, or of the whole company, in a RecyclerView and reports a
 * title and subtitle through toolbarInfoListener. onViewCreated builds the adapter and then picks
 * a source. A group id of -1, or the negated company id of the account, observes all company
 * contacts. Any other id observes the group by id and loads its members once in a coroutine. Every
 * source ends in updateContacts, which hides the progress bar, sorts, submits the list and builds
 * the subtitle. groupId and isMultiChannel must be set before the view is created, because
 * onViewCreated reads them only then.
 */
package contact

import com.dormeren.smartms.R

import app.contact.ui2.ContactDetailsState
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import app.category.RoomCoroutineHelper
import app.databinding.GroupDetailsBinding
import app.contacts5.ContactComparator
import app.contacts5.ContactsSummaryBuilder
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class ContactGroupDetailsFragment : Fragment() {

    var isEmbedded: Boolean = false
    var binding: GroupDetailsBinding? = null
    @JvmField
    var adapter: ContactDetailsState? = null
    /**
     * updateContacts reads this for the toolbar title and the multi-channel level; while it is
     * null, the title passed on is null.
     */
    var group: STWGroup? = null
    /** Set once the first group arrived and its member list is observed (GroupLoadedHandler). */
    var hasLoaded: Boolean = false
    var isMultiChannel: Boolean = false
    /**
     * Gets a (group display name, subtitle) pair after each non-empty member list; it is not
     * called for a null or empty list.
     */
    var toolbarInfoListener: ((Pair<String?, String>) -> Unit)? = null
    /**
     * Assigned only on the company-wide path of onViewCreated, so it must not be read before that
     * path has run.
     */
    private lateinit var mCompanyContactsObserver: Observer<List<STWContact>>
    /**
     * A null value makes onViewCreated finish the host activity instead of loading anything.
     */
    var groupId: Long? = 0L

    /**
     * The two ContactClickListener instances differ only in their kind argument and are attached
     * to the adapter's click and long click in onViewCreated.
     */
    private val onContactClick: ((STWContact, View) -> Unit) = ContactClickListener(this, 0)
    private val onContactLongClick: ((STWContact, View) -> Unit) = ContactClickListener(this, 1)

    /**
     * Supplies the subtitle text for single-channel groups and the user-availability subscription.
     */
    val viewModel by viewModels<ContactsSummaryBuilder>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = GroupDetailsBinding.inflate(inflater, container, false)

        return binding?.root
    }

    /**
     * Dropping binding and adapter here releases the destroyed views; every later access goes
     * through ?., so late LiveData or coroutine callbacks do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is rebuilt on every view creation and released in onDestroyView together with
        // the binding.
        adapter = ContactDetailsState(4, true, false).apply {
            onItemClick = onContactClick
            onItemLongClick = onContactLongClick
        }

        binding?.listView?.adapter = adapter
        binding?.listView?.layoutManager = LinearLayoutManager(activity)

        // The property is copied into a local val so that the null check at the bottom can
        // smart-cast it to Long before the call.
        val groupId = groupId
        val multiChannel = isMultiChannel

        // Returns false when the fragment has no context, so the caller closes the screen
        fun getGroupDetailsByGroupId(groupId: Long, isMultiChannel: Boolean): Boolean {
            val ctx = context
            if (ctx != null) {
                val userCompanyId = STWAccountSettings.getInstance().getCompanyId(ctx)
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactGroupDetailsFragmentKt", "getGroupDetailsByGroupId"),
                    "CONTACT",
                    "Loading get subscriber details mGroupId $userCompanyId   $groupId"
                )
                // Worked example: with company id "42", group id -42 takes the company path, and
                // so does -1 for any account. If the id is not numeric, toLongOrNull gives null
                // and the comparison is not true, so only -1 takes this path.
                if (userCompanyId.toLongOrNull()?.let { groupId == -it } == true || groupId == -1L) {
                    // The observer runs on every emission, so the list and toolbar are refreshed
                    // whenever company contacts change.
                    mCompanyContactsObserver = Observer { allHierarchyContacts ->
                        updateContacts(ctx, allHierarchyContacts, isMultiChannel)
                    }
                    // Observing with viewLifecycleOwner removes the observer when the view is
                    // destroyed.
                    STWContactApi.getAllCompanyContactsAsLiveData(ctx)
                        .observe(viewLifecycleOwner, mCompanyContactsObserver)
                } else {
                    // The spinner is shown only on this path; updateContacts hides it again.
                    binding?.progressBar?.visibility = View.VISIBLE
                    STWContactApi.getGroupByIdAsLiveData(ctx, groupId)
                        .observe(viewLifecycleOwner, GroupLoadedHandler(this, ctx, groupId, isMultiChannel))
                    // The member load runs in the view's lifecycle scope, so it is cancelled if
                    // the view is destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch {
                        updateContacts(ctx, InternalContactApi.getContactsByGroupId(groupId, ctx), isMultiChannel)
                    }
                }
                return true
            }
            return false
        }

        // Short-circuit order matters: a null id skips the load, and otherwise the load runs and a
        // false result means there was no context.
        if (groupId == null || !getGroupDetailsByGroupId(groupId, multiChannel)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ContactGroupDetailsFragmentKt", "intData"),
                "CONTACT",
                "group id is null"
            )
            // activity is null once the fragment is detached, and then nothing is finished.
            activity?.finish()
        }

        // Follows whether showing user availability is an allowed feature
        RoomCoroutineHelper.collectFlowOnLifecycle(this, STWAccountManagerKt.getAllowedFeaturesAsFlow("account.feature.user.availability.allowed", viewLifecycleOwner.lifecycleScope, viewLifecycleOwner)) {
            // After onDestroyView the adapter is null and the value is dropped.
            adapter?.userAvailabilityAllowed?.set(it)
        }

        viewModel.subscribeForUserAvailabilityAllowed(requireActivity())
    }

    /**
     * A null or empty list only hides the spinner and logs. The adapter keeps its previous items
     * and the toolbar is not updated.
     */
    fun updateContacts(context: Context, members: List<STWContact>?, isMultiChannel: Boolean) {
        binding?.progressBar?.visibility = View.GONE
        if (members != null && members.isNotEmpty()) {
            // sortedWith returns a new list, so the caller's list is left in its original order.
            val list = members.sortedWith(ContactComparator(0))
            if (list.isNotEmpty()) {
                // Worked example: for a multi-channel group with level 3, the subtitle is the
                // multi-channel string formatted with "3"; otherwise the view model builds it from
                // the sorted list.
                val contactsCountMsg = if (isMultiChannel) {
                    getString(R.string.contact_group_details_multi_channel_members, group?.multiChannelLevel.toString())
                } else {
                    viewModel.buildSummary(context, list)
                }
                adapter?.submitList(list)

                val toolbarInfo: Pair<String?, String> = Pair.create(group?.displayName, contactsCountMsg)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactGroupDetailsFragmentKt", "setToolBarInfoListener"),
                    "CONTACT",
                    "invoke title and subtitle of toolbar"
                )
                toolbarInfoListener?.invoke(toolbarInfo)
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ContactGroupDetailsFragmentKt", "updateUi"),
                "CONTACT",
                "no members"
            )
        }
    }
}
