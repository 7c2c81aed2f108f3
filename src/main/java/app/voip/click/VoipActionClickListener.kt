/*
 * Routes taps from list adapters, contact screens and call screens to their handlers, using the
 * clickType given at construction to pick the branch. owner, subject and payload are untyped, and
 * each branch casts them to the types it expects. Values that don't match their clickType throw
 * ClassCastException only when the tap happens. The audio branches (1, 2, 5, 6, 7, 8, 10 and the
 * else branch) share one flow: read the current output options from owner, log them, then either
 * show a route picker or toggle between speaker and earpiece through the payload callback. The
 * other branches forward to adapter selection handlers, apply debounce windows, or update
 * multi-select state.
 */
package app.voip.click

import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.viewModelScope
import audio.route.AudioOption
import audio.route.EarpieceAudioOption
import audio.route.SpeakerAudioOption
import audio.AudioRoute
import app.audio.output.AudioOutputDialogController
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.broadcast.view.VoIPBroadcastView
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.contact.view.RecipientItemViewKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.scheduling.ui.adapter.NotificationListAdapter
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.ui.activity.FavoriteActivity
import com.dormeren.smartms.voip.adapter.VoipChannelAdapter
import com.dormeren.smartms.voip.viewholder.BaseVoipChannelViewHolderKt
import app.contact.adapter.ContactDirectoryViewHolder
import app.contact.adapter.ContactViewHolder
import app.contact.adapter.RecipientItemViewHolder
import app.contact.ui2.ContactClickHandler
import app.contact.ui2.ContactDetailsState
import app.contact.ui2.ContactGroupsHolder
import app.contact.ui2.ContactPagingAdapter
import app.contact.ui2.ContactsAdapter
import app.contact.ui2.ContactsAdapter2
import app.contact.ui2.DirectoryClickHandler
import app.contact.ui2.GroupViewHolder
import app.contact.ui2.HolderBindingCallback
import app.contact.ui2.SingleContactViewHolder
import kotlinx.coroutines.launch
import dialogs.DialogHelper
import ui.myrules.FavoriteAdapter
import ui.myrules.FavoriteSetting
import ui.myrules.FavoriteViewHolder
import app.ixnotro.FavoriteToolsPackageJob
import app.ixnotro.RemoveFavoriteAndRefresh
import com.dormeren.smartms.ui.view.myrules.NavBarOptionsView.OptionsAdapter as NavBarAdapter
import com.dormeren.smartms.ui.view.myrules.NavBarOptionsView.OptionViewHolder as NavBarViewHolder
import adapter.HistoryProcessRecyclerViewAdapter
import text.StringFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state beyond its four constructor values, so one instance always runs the same branch.
 * The roles of owner and subject depend on the branch: in branch 17, owner is the view holder and
 * subject is the adapter, the reverse of most other branches.
 */
class VoipActionClickListener(
    val owner: Any?,
    val subject: Any?,
    val clickType : Int,
    val payload: Any?
) : View.OnClickListener {
    /**
     * Any clickType outside 0 to 18, including negative values, falls to the else branch and is
     * handled as an ambient-listening audio tap, so its values must then cast to that branch's
     * types.
     */
    override fun onClick(v: View) {
        when (clickType) {
            // Hands the adapter, channel, view holder and tapped view to the adapter's static
            // selection handler; this listener does nothing else for this branch.
            0 -> VoipChannelAdapter.handleItemSelectionClick(owner as VoipChannelAdapter, subject as STWVoipChannel, payload as BaseVoipChannelViewHolderKt, v)
            1 -> {
                // owner is a function that computes the current audio options on demand rather
                // than a stored list, so each call reflects the routes at that moment.
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPVideoCallView
                val action = payload as (AudioOption) -> Unit

                // This single snapshot feeds the log line, the Bluetooth or headset test and the
                // list shown in the picker, so all three see the same options.
                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "onAudioOutputAction"),
                    "VIDEO_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                // With an external device connected the user picks the route, otherwise speaker and earpiece are toggled
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    // The view is refreshed before the picker opens. The controller returned by
                    // show is kept in a field of the view, so the view holds a reference to the
                    // open picker.
                    view.onRefresh()
                    // The payload callback is passed to the picker, so a route the user picks
                    // there goes through the same callback as the toggle path below.
                    view.callStateListener = AudioOutputDialogController.show(
                        view.context,
                        view.binding.rootLayout,
                        availableAudio,
                        action
                    )
                    // The safe call skips submitting the list when show returns null. Otherwise
                    // the picker receives the same snapshot it was created with.
                    view.callStateListener?.submitList(availableAudio)
                }
                else {
                    // The options are computed again here instead of reusing availableAudio. With
                    // [SpeakerAudioOption active, EarpieceAudioOption inactive] the earpiece is
                    // chosen. With speaker inactive, absent, or an empty list, speaker is chosen.
                    // Each new option is constructed with true.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // Same audio flow as branch 1 for the broadcast view, logged under BROADCAST_CALL; the
            // returned controller goes into view.callback.
            2 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPBroadcastView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onAudioOutputAction"),
                    "BROADCAST_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                // As in branch 1, a single Bluetooth or headset option is enough to open the
                // picker instead of toggling.
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // The dialog's container is the broadcast view itself (a RelativeLayout): its
                    // binding has no topic list (rvTopic stands nowhere in the tree).
                    view.callback = AudioOutputDialogController.show(
                        view.context,
                        view,
                        availableAudio,
                        action
                    )
                    // The list is submitted only if show returned a non-null controller.
                    view.callback?.submitList(availableAudio)
                }
                else {
                    // Toggle path: an active speaker option switches to earpiece; any other list,
                    // including an empty one, switches to speaker.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // Opens a list dialog for a history entry. subject is the entry's date text, and
            // payload is the list of lines the dialog shows.
            3 -> {
                val helper = owner as HistoryProcessRecyclerViewAdapter
                val dateServer = subject as String
                val context = v.context
                // The three dialog text pieces are resource strings read from the tapped view's
                // context, so they follow that context's locale.
                val string = context.getString(2132018457)
                val string1 = context.getString(2132018350)
                val string2 = context.getString(2132018351)
                // The title is built from the first two strings joined by a space, a newline and
                // dateServer, with the third string and a trailing colon handed to
                // StringFormatter.concat. No selection callbacks are passed (both trailing
                // arguments are null).
                DialogHelper.showListDialog(
                    context,
                    StringFormatter.concat(
                        StringBuilder().append(string).append(" ").append(string1).append("\n").append(dateServer),
                        " ", string2, " :"
                    ),
                    payload as ArrayList<String>,
                    null,
                    null
                )
            }
            // Star toggle for a favorite item. The icon is flipped from the current selected value
            // before any work runs, so the UI changes at once.
            4 -> {
                val adapter = owner as FavoriteAdapter
                val favoriteSetting = subject as FavoriteSetting
                val listener = adapter.clickListener
                val holder = payload as FavoriteViewHolder
                // favoriteSetting.selected is read but not changed in this branch. Both the icon
                // choice and the job choice below depend on its value at tap time.
                if (!favoriteSetting.selected) {
                    holder.icon.setImageResource(R.drawable.star_filled)
                    holder.icon.isSelected = true
                } else {
                    holder.icon.setImageResource(R.drawable.star_empty)
                    holder.icon.isSelected = false
                }

                // With no click listener on the adapter, only the icon changes and nothing is
                // added or removed.
                if (listener != null) {
                    // The listener's target is cast to FavoriteActivity, so this branch works only
                    // when the favorites list is hosted by that activity.
                    val activity = listener.target as FavoriteActivity
                    if (!favoriteSetting.selected) {
                        val viewModel = activity.viewModel
                        // Launching in viewModelScope ties the job to the view model's lifetime:
                        // it is cancelled if the view model is cleared.
                        viewModel.viewModelScope.launch { FavoriteToolsPackageJob(favoriteSetting, activity, viewModel).run() }
                    } else {
                        val viewModel = activity.viewModel
                        // Removal also runs in viewModelScope, passing the same setting, activity
                        // and view model as the add path.
                        viewModel.viewModelScope.launch { RemoveFavoriteAndRefresh(favoriteSetting, activity, viewModel).invoke() }
                    }
                }
            }
            // Same audio flow for the walkie-talkie view, logged under PTT_CALL; the picker is
            // built on binding.rootLayout and stored in floorListener.
            5 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPWalkiesTalkieView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPWalkiesTalkieView", "onAudioOutputAction"),
                    "PTT_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    // Refresh comes first here too, before the picker is created and stored.
                    view.onRefresh()
                    view.floorListener = AudioOutputDialogController.show(
                        view.context,
                        view.binding.rootLayout,
                        availableAudio,
                        action
                    )
                    view.floorListener?.submitList(availableAudio)
                }
                else {
                    // Same toggle rule: an active speaker option switches to earpiece, anything
                    // else switches to speaker.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // Same audio flow for the channel call view, logged under CHANNEL_CALL; the result is
            // stored in floorReleaseHandler.
            6 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPChannelCallView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPChannelCallView", "onAudioOutputAction"),
                    "CHANNEL_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // binding.root is cast to RelativeLayout, so this branch throws if the channel
                    // layout's root is any other view group.
                    view.floorReleaseHandler = AudioOutputDialogController.show(
                        view.context,
                        view.binding.root as RelativeLayout,
                        availableAudio,
                        action
                    )
                    view.floorReleaseHandler?.submitList(availableAudio)
                }
                else {
                    // Toggle path, unchanged from the other audio branches.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // Same audio flow for the conference view, logged under CONFERENCE_CALL.
            7 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPConferenceCallView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "onAudioOutputAction"),
                    "CONFERENCE_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // The conference view stores the returned object in
                    // audioOutputDialogController and then hands it the same availableAudio list.
                    view.audioOutputDialogController = AudioOutputDialogController.show(
                        view.context,
                        view.binding.root as RelativeLayout,
                        availableAudio,
                        action
                    )
                    view.audioOutputDialogController?.submitList(availableAudio)
                }
                else {
                    // Speaker active switches to earpiece; otherwise speaker is turned on.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // Same audio flow for the outgoing external call view, logged under CALL_OUT;
            // binding.root is passed without a cast.
            8 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPLiveCallOutView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPLiveCallOutView", "onAudioOutputAction"),
                    "CALL_OUT",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // The controller is stored in audioOutputController and receives the snapshot
                    // on the next line.
                    view.audioOutputController = AudioOutputDialogController.show(
                        view.context,
                        view.binding.root,
                        availableAudio,
                        action
                    )
                    view.audioOutputController?.submitList(availableAudio)
                }
                else {
                    // Toggle path as in branch 1.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // After the cast on payload, Kotlin smart-casts it, so the same holder is both the
            // receiver and the third argument of bindClick.
            9 -> (payload as NotificationListAdapter.NotificationViewHolder).bindClick(
                owner as NotificationListAdapter,
                subject as SONotification,
                payload,
                v
            )
            // Same audio flow for the live call view, logged under AUDIO_LIVE_CALL; the controller
            // is stored in audioOutputDialog.
            10 -> {
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPLiveCallView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoipLiveCallView", "onAudioOutputAction"),
                    "AUDIO_LIVE_CALL",
                    "speaker button of live call is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // binding.root is passed without a cast, as in branch 8.
                    view.audioOutputDialog = AudioOutputDialogController.show(
                        view.context,
                        view.binding.root,
                        availableAudio,
                        action
                    )
                    view.audioOutputDialog?.submitList(availableAudio)
                }
                else {
                    // Toggle path as in branch 1.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
            // The contact tap goes first to the adapter's selector, if one is set, with
            // multi-select passed as false. The debounced onItemClick runs only when there is no
            // selector or the selector returns false.
            11 -> {
                val adapter = owner as ContactsAdapter
                val holder = payload as ContactViewHolder
                val clickHandler = adapter.selector
                val contact = subject as STWContact
                // HolderBindingCallback wraps the adapter and holder so the selector can act on
                // this row.
                val handled = if (clickHandler != null) {
                    clickHandler.onItemSelected(adapter.context, contact, HolderBindingCallback(adapter, holder), false)
                } else {
                    false
                }
                if (!handled) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Example: with debounceMs 500 and lastTimestamp 1000, a tap at 1300 is
                    // dropped (300 < 500) and the timestamp stays 1000. A tap at 1600 fires and
                    // stores 1600.
                    if (currentTimeMillis - adapter.lastTimestamp >= adapter.debounceMs) {
                        adapter.onItemClick?.invoke(contact)
                        // The timestamp is updated even when onItemClick is null, so a tap with no
                        // callback still opens a new debounce window.
                        adapter.lastTimestamp = currentTimeMillis
                    }
                }
            }
            // Group row tap. Disabled item views are only logged and never reach onItemClick.
            12 -> {
                val adapter = owner as ContactsAdapter2
                val stwGroup = subject as STWGroup
                val viewHolder = payload as GroupViewHolder
                if (!v.isEnabled) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactAdapter", "onClick"),
                        "CONTACT",
                        "Disabled contact item view is pressed"
                    )
                } else {
                    // The adapter's listIndex is passed, not the holder's position, along with the
                    // row's itemView.
                    adapter.onItemClick?.invoke(stwGroup, adapter.listIndex, viewHolder.itemView)
                }
            }
            // Single-contact row tap, with the same disabled check and logging as branch 12.
            13 -> {
                val adapter = owner as ContactsAdapter2
                val stwSingleContact = subject as STWSingleContact
                val viewHolder = payload as SingleContactViewHolder
                if (!v.isEnabled) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactAdapter", "onClick"),
                        "CONTACT",
                        "Disabled contact item view is pressed"
                    )
                } else {
                    // Enabled rows forward the contact, the adapter's listIndex and the row's
                    // itemView.
                    adapter.onItemClick?.invoke(stwSingleContact, adapter.listIndex, viewHolder.itemView)
                }
            }
            // Directory row tap with no debounce. The selection state gets the first chance, using
            // the adapter's multiSelect flag.
            14 -> {
                val adapter = owner as ContactPagingAdapter
                val holder = payload as ContactDirectoryViewHolder
                val clickHandler = adapter.selectionState
                val directory = subject as STWContactDirectory
                val handled = if (clickHandler != null) {
                    // DirectoryClickHandler is built with 0 as its third argument; branch 16
                    // builds ContactClickHandler with 1.
                    clickHandler.onItemSelected(adapter.context, directory, DirectoryClickHandler(adapter, holder, 0), adapter.multiSelect)
                } else {
                    false
                }
                if (!handled) {
                    // onSelectClick is called without a null check here, unlike the optional
                    // callbacks in other branches.
                    adapter.onSelectClick.invoke(directory)
                }
            }
            // Recipient tap in contact details, debounced by lastClickTime and clickInterval
            // stored on the state object.
            15 -> {
                val state = owner as ContactDetailsState
                val contact = subject as STWContact
                val holder = payload as RecipientItemViewHolder
                val currentTimeMillis = System.currentTimeMillis()
                // Example: with clickInterval 800 and lastClickTime 2000, a tap at 2500 is ignored
                // and a tap at 2900 fires and stores 2900.
                if (currentTimeMillis - state.lastClickTime >= state.clickInterval) {
                    // The holder's recipientView is handed to the callback along with the contact.
                    // The timestamp is set even if onItemClick is null.
                    state.onItemClick?.invoke(contact, holder.recipientView)
                    state.lastClickTime = currentTimeMillis
                }
            }
            // Works like branch 11 but for a directory: the selection state decides first, with
            // the holder's multiSelect flag, then the debounced onSelectClick runs.
            16 -> {
                val groupsHolder = owner as ContactGroupsHolder
                val holder = payload as ContactViewHolder
                val directory = subject as STWContactDirectory
                val clickHandler = groupsHolder.selectionState
                val handled = if (clickHandler != null) {
                    clickHandler.onItemSelected(groupsHolder.context, directory, ContactClickHandler(groupsHolder, holder, 1), groupsHolder.multiSelect)
                } else {
                    false
                }
                if (!handled) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Uses clickDebounceMs and lastClickTime from the groups holder, so the
                    // debounce window is shared by all rows the holder serves.
                    if (currentTimeMillis - groupsHolder.lastClickTime >= groupsHolder.clickDebounceMs) {
                        groupsHolder.onSelectClick.invoke(directory)
                        groupsHolder.lastClickTime = currentTimeMillis
                    }
                }
            }
            // Nav-bar option tap: subject is the adapter, owner is the row's view holder, and
            // payload is the option id.
            17 -> {
                val adapter = subject as NavBarAdapter
                val id = payload as String
                val checkBox = (owner as NavBarViewHolder).checkBox
                // The cast on the line above smart-casts owner, so bindingAdapterPosition is read
                // from the same holder.
                val position = owner.bindingAdapterPosition

                // Gérer la logique de sélection multiple
                val totalItems = adapter.itemCount
                // The last row is the "All" entry; with 5 items, position 4 clears the selection.
                val lastPosition = totalItems - 1
                // selectedIds is the adapter's own collection, so clearing, adding and removing
                // here change the adapter's state directly.
                val selectedIds = adapter.selectedItems

                // Tapping "All" empties the selection and sets noneSelected, then rebinds every
                // row so the other checkboxes are redrawn.
                if (position == lastPosition) {
                    // Si "All" est cliqué, désélectionner tout et cocher "All"
                    selectedIds.clear()
                    adapter.noneSelected = true
                    adapter.notifyDataSetChanged()
                } else {
                    // Gérer les éléments normaux
                    if (selectedIds.contains(id)) {
                        // Removing an id unchecks this row at once. noneSelected becomes true only
                        // when the last selected id is removed.
                        selectedIds.remove(id)
                        checkBox.isChecked = false

                        // Si plus aucun élément n'est sélectionné, cocher "All"
                        if (selectedIds.isEmpty()) {
                            adapter.noneSelected = true
                        }

                        // Rebinding all rows applies the new noneSelected state to the "All" row
                        // as well.
                        adapter.notifyDataSetChanged()
                    } else if (selectedIds.size != 2) {
                        // A new id is added only when the set size is not exactly 2. Example: with
                        // {a, b} selected, tapping c changes nothing, and its checkbox keeps its
                        // previous state.
                        selectedIds.add(id)
                        checkBox.isChecked = true
                        // Any added item clears noneSelected, so "All" shows as unchecked after
                        // the rebind.
                        adapter.noneSelected = false
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            // Recipient row tap: owner is an optional callback taking the contact and its view.
            // When it is null, the tap does nothing.
            18 -> {
                val contact = subject as STWContact
                val recipientItemViewKt = payload as RecipientItemViewKt
                (owner as ((STWContact, RecipientItemViewKt) -> Unit)?)?.invoke(contact, recipientItemViewKt)
            }
            else -> {
                // Fallback audio flow for the ambient listening view, logged under
                // AMBIENT_LISTENING. Every unmatched clickType ends here.
                val calculateAvailableAudioOutput =
                    owner as () -> List<AudioOption>
                val view = subject as VoIPAmbientListeningView
                val action = payload as (AudioOption) -> Unit

                val availableAudio = calculateAvailableAudioOutput.invoke()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPAmbientListeningView", "onAudioOutputAction"),
                    "AMBIENT_LISTENING",
                    "speaker button  is clicked with availableAudio: $availableAudio"
                )
                if (availableAudio.any { it.route == AudioRoute.BLUETOOTH }
                    || availableAudio.any{
                        it.route == AudioRoute.HEADSET
                    }) {
                    view.onRefresh()
                    // binding.root is cast to LinearLayout, unlike the RelativeLayout casts in
                    // branches 6 and 7; the controller is kept in audioRouteSheet.
                    view.audioRouteSheet = AudioOutputDialogController.show(
                        view.context,
                        view.binding.root as LinearLayout,
                        availableAudio,
                        action
                    )
                    view.audioRouteSheet?.submitList(availableAudio)
                }
                else {
                    // Toggle path as in the other audio branches: an active speaker switches to
                    // earpiece, otherwise speaker is chosen.
                    if(calculateAvailableAudioOutput.invoke().any{ it is SpeakerAudioOption && it.isActive}){
                        action.invoke(EarpieceAudioOption(true))
                    }
                    else{
                        action.invoke(SpeakerAudioOption(true))
                    }
                }
            }
        }
    }

}
