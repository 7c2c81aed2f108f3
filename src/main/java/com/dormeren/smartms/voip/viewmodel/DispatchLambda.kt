/*
 * Routes one-argument callbacks to many unrelated screens and view models through a single
 * function type. Each instance pairs a receiver with an integer kind, and invoke casts both the
 * receiver and the argument to the types that kind expects before acting. Many kinds hand a
 * Disposable to the receiver. Others update toolbar, dialer, vCard, meeting-room and
 * ambient-listening UI, filter a contact list, match session events to the current call, or
 * configure a message request. The receiver and kind must agree when the instance is built: a
 * mismatched pair fails with a ClassCastException only at invoke time, and an unhandled kind
 * throws.
 */
package com.dormeren.smartms.voip.viewmodel

import android.graphics.Bitmap
import android.util.Pair
import android.widget.Toast
import app.callstate.CallMarker
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.callstate.ParticipantConnected
import app.callstate.ParticipantEvent
import app.callstate.Failed as ParticipantJoined
import app.callstate.Joined as ParticipantOnHold
import app.callstate.Rejected as ParticipantReconnecting
import app.callstate.ParticipantRefused
import app.callstate.Left as ParticipantResumed
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.contact.activity.ContactGroupDetailsActivityKt
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.VCardContactDetailsActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.ui.view.CustomDateTimeView
import contact.DialerFragment
import app.contact.actions.OnCallsHistoryItemClicked
import app.contacts5.ProcessContactSelectedPictureViewModel
import app.contacts5.DialerViewModel
import app.contact.ui.BaseSelectContactActivity
import flow.LifecycleFlowUtil
import app.voip5.BaseGroupVoIPActivity
import kotlinx.coroutines.flow.update
import logging.LogHelper
import app.meetingroom2.AllowedFeatureViewModel
import app.meetingroom2.EditMeetingRoomViewModel
import app.meetingroom2.MeetingRoomListViewModel
import app.meetingroom2.SearchMeetingRoomViewModel
import app.meetingroom2.ShareMeetingRoomViewModel
import app.ixnotro.EmergencySettingsViewModel
import app.ixnotro.StorageSettingsViewModel
import mybusiness.ProcessPreviewListener
import voip.notification.ActiveSessionNotification
import app.voip.onetoone.CallStateRepository
import app.process3.SharedFlowViewModel
import voip.viewmodel.BaseVoipGroupViewModel
import voip.viewmodel.BaseVoipOneToOneViewModel

/**
 * Single-argument callback that forwards its argument to the handler selected by [target],
 * invoked on [receiver].
 */
public class DispatchLambda(val receiver: Any?, val target: Int) : (Any?) -> Any? {
    /**
     * The result depends on the kind. Kind 0 passes through whatever addDisposable returns, kind
     * 17 yields a Boolean, kind 19 yields null, and every other handled kind yields Unit.
     */
    override fun invoke(input: Any?): Any? {
        return when (this.target) {
            // Unlike the other Disposable kinds, this branch returns the addDisposable result
            // itself rather than Unit.
            0 -> {
                (this.receiver as VoipSessionContactDetailViewModel).addDisposable(input as Disposable)
            }
            1 -> {
                (this.receiver as EmergencySettingsViewModel).addDisposable(input as Disposable)
                Unit
            }
            2 -> {
                (this.receiver as StorageSettingsViewModel).addDisposable(input as Disposable)
                Unit
            }
            3 -> {
                (this.receiver as ProcessPreviewListener?)?.onError()
                Unit
            }
            4 -> {
                // Selection 0 keeps only groups, 1 keeps only single contacts, and 2 keeps
                // everything; any other value changes nothing.
                val selection = input as Int
                val activity = this.receiver as BaseSelectContactActivity
                // Sectioned lists are filtered in memory from the two cached lists; otherwise
                // filtering is delegated to the view model, which numbers filters differently. For
                // example, selection 0 becomes old filter 1, selection 1 becomes 2, and selection
                // 2 becomes 0.
                when (selection) {
                    0 -> {
                        if (activity.useSectionedList) {
                            // Favorites and the main list are narrowed separately, so each section
                            // keeps only groups.
                            activity.mCompanyContactAdapterKt.submitList(
                                activity.mCustomFavoritesContactList.filterIsInstance<STWGroup>(),
                                activity.mCustomContactList.filterIsInstance<STWGroup>()
                            )
                        } else {
                            activity.viewModel.onOldFilterChanged(1)
                        }
                    }
                    1 -> {
                        if (activity.useSectionedList) {
                            // Both favorites and the main list are narrowed to single contacts
                            // for this selection.
                            activity.mCompanyContactAdapterKt.submitList(
                                activity.mCustomFavoritesContactList.filterIsInstance<STWSingleContact>(),
                                activity.mCustomContactList.filterIsInstance<STWSingleContact>()
                            )
                        } else {
                            activity.viewModel.onOldFilterChanged(2)
                        }
                    }
                    2 -> {
                        if (activity.useSectionedList) {
                            // Resubmitting the unfiltered cached lists undoes any earlier
                            // narrowing.
                            activity.mCompanyContactAdapterKt.submitList(activity.mCustomFavoritesContactList, activity.mCustomContactList)
                        } else {
                            activity.viewModel.onOldFilterChanged(0)
                        }
                    }
                }
                Unit
            }
            5 -> {
                // The pair carries the title first and the subtitle second; both are read as
                // nullable CharSequence.
                val titles = input as Pair<*, *>
                val activity = this.receiver as ContactGroupDetailsActivityKt
                // The title is replaced only when the first value is non-empty, so a null or empty
                // title keeps the current one.
                if (!(titles.first as CharSequence?).isNullOrEmpty()) {
                    activity.mBinding.toolbar.setTitle(titles.first as CharSequence?)
                }
                // The subtitle is always set, even to null, which clears it on the toolbar.
                activity.mBinding.toolbar.setSubtitle(titles.second as CharSequence?)
                Unit
            }
            6 -> {
                // A null or empty number falls through to the short toast below instead of any
                // call.
                val number = input as String?
                val activity = this.receiver as DialerActivityKt
                if (!number.isNullOrEmpty()) {
                    // The origin value is logged before branching so the chosen path can be traced
                    // in the CALL_OUT log.
                    LogHelper.logValue("mComeFrom = ", activity.comeFrom, STWLoggerHelper.LOGGER, Pair.create("DialerActivityKt", "onClick"), "CALL_OUT")
                    when (activity.comeFrom) {
                        // Origins 1 and 2 only return the number to the caller; nothing is dialed
                        // or saved.
                        1, 2 -> activity.returnResult(number)
                        else -> {
                            activity.viewModel.placeCall(activity, number)
                            // The number is normalized before saving, while the call itself uses
                            // the raw input. The activity's class name is stored alongside it.
                            val normalizedNumber = DialerViewModel.normalizeNumber(number)
                            DialerViewModel.saveLastCalledNumber(activity, normalizedNumber, DialerActivityKt::class.java.name)
                        }
                    }
                } else {
                    Toast.makeText(activity, 2132017496, Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            7 -> {
                val contactAttachment = input as STWContactAttachment
                val activity = this.receiver as VCardContactDetailsActivityKt
                // The attachment is stored on the activity and then read back, and the null check
                // guards that property read.
                activity.attachment = contactAttachment
                // The action button label and the hidden picture state are set before the preview
                // content is filled in.
                activity.mBinding.actionButton.setText(activity.getString(2132017473))
                activity.mBinding.picturePreview.setHiddenContentImageView()
                val attachment = activity.attachment
                if (attachment != null) {
                    activity.mBinding.picturePreview.setPictureBitmap(attachment)
                    activity.mBinding.jobTitlePreview.setVCardContent(attachment.jobTitle)
                    activity.mBinding.websitePreview.setVCardContent(attachment.website)
                    activity.mBinding.emailPreview.setVCardContent(attachment.email)
                    activity.mBinding.picturePreview.setVCardDisplayName(attachment.name)
                    activity.mBinding.phonePreview.setPhoneNumbers(attachment.mobileNumberList)
                }
                // Hidden mode is applied to all five previews whether or not an attachment was
                // present.
                activity.mBinding.jobTitlePreview.setHiddenMode()
                activity.mBinding.websitePreview.setHiddenMode()
                activity.mBinding.emailPreview.setHiddenMode()
                activity.mBinding.phonePreview.setHiddenMode()
                activity.mBinding.picturePreview.setHiddenMode()
                // Display mode for the phone preview is set last, after its hidden-mode call.
                activity.mBinding.phonePreview.setDisplayMode(true)
                Unit
            }
            8 -> {
                val number = input as String?
                val fragment = this.receiver as DialerFragment
                // Unlike the activity variant, there is no origin check: a non-empty number always
                // places a call and saves the normalized number under the fragment's class name.
                if (!number.isNullOrEmpty()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("DialerActivityKt", "onClick"), "CALL_OUT", "CallOut could be started")
                    // requireContext throws if the fragment is not attached when the callback
                    // fires.
                    fragment.viewModel.placeCall(fragment.requireContext(), number)
                    val normalizedNumber = DialerViewModel.normalizeNumber(number)
                    DialerViewModel.saveLastCalledNumber(fragment.requireContext(), normalizedNumber, DialerFragment::class.java.name)
                } else {
                    Toast.makeText(fragment.requireContext(), 2132017496, Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            9 -> {
                (this.receiver as SharedFlowViewModel).addDisposable(input as Disposable)
                Unit
            }
            10 -> {
                val error = input as MeetingRoomError
                val fragment = this.receiver as EditMeetingRoomFragment
                // Every dialog uses the same title. Codes 1, 3, 4, 5, 7, 8 and 9 share one
                // message, and codes 2 and 6 each have their own. Any other code, 0 included,
                // shows nothing.
                when (error.code) {
                    1, 3, 4, 5, 7, 8, 9 -> {
                        fragment.showAlertDialog(fragment.getString(2132018146), fragment.getString(2132018160))
                    }
                    2 -> {
                        fragment.showAlertDialog(fragment.getString(2132018146), fragment.getString(2132018144))
                    }
                    6 -> {
                        fragment.showAlertDialog(fragment.getString(2132018146), fragment.getString(2132018150))
                    }
                }
                Unit
            }
            11 -> {
                // The input is the chosen start date in milliseconds.
                val startDate = input as Long
                val fragment = this.receiver as ShareMeetingRoomFragment
                val viewModel = fragment.viewModel
                STWLoggerHelper.LOGGER.d(Pair.create("ShareMeetingRoomViewmodel", "updateDate"), "VOIP", "date is updated")
                val stateFlow = viewModel.searchStateFlow
                val selectedPeriod = stateFlow.value.selectedPeriod
                // The end date is recomputed from the start date plus the selected period only
                // when a period exists; otherwise calculatedEndDate keeps its previous value.
                if (selectedPeriod != null) {
                    val endDate = ShareMeetingRoomViewModel.addOffsetToMillis(startDate, selectedPeriod)
                    stateFlow.update { it.copy(calculatedEndDate = endDate) }
                }
                // The selected date is written in a separate update after the end date, so
                // collectors can observe the new end date before the new start date.
                stateFlow.update { it.copy(selectedDate = startDate) }
                val binding = fragment.binding
                // The binding is null when the view is gone, in which case clearing the date error
                // is skipped.
                if (binding != null) {
                    (binding.dateTimeView as CustomDateTimeView?)?.setErrorEnabled(false)
                }
                Unit
            }
            12 -> {
                (this.receiver as ProcessContactSelectedPictureViewModel).addDisposable(input as Disposable)
                Unit
            }
            13 -> {
                (this.receiver as EditMeetingRoomViewModel).addDisposable(input as Disposable)
                Unit
            }
            14 -> {
                (this.receiver as SearchMeetingRoomViewModel).addDisposable(input as Disposable)
                Unit
            }
            15 -> {
                (this.receiver as AllowedFeatureViewModel).addDisposable(input as Disposable)
                Unit
            }
            16 -> {
                (this.receiver as MeetingRoomListViewModel).disposable = input as Disposable
                Unit
            }
            17 -> {
                val event = input as STWEvent
                val repository = this.receiver as CallStateRepository
                // This acts as a predicate. It is true only for SessionStateEvents whose sessionId
                // equals the current call's session identifier, and with no current call the
                // comparison is made against null.
                event is SessionStateEvents && event.sessionId == repository.currentCall?.sessionIdentifier
            }
            19 -> {
                val builder = input as MessageRequest.Builder
                // Here the receiver is the completion callback, not the target. The builder gets
                // that callback, allows deletion of the cached file after completion, and is
                // flagged as coming from NFC.
                builder.callback(this.receiver as CompletionCallback)
                builder.canDeleteCashedFileAfterCompletion(true)
                builder.isFromNfc(true)
                // Null is returned because only the builder mutation matters to this kind.
                null
            }
            22 -> {
                (this.receiver as BaseVoipGroupViewModel).addDisposable(input as Disposable)
                Unit
            }
            23 -> {
                (this.receiver as BaseVoipOneToOneViewModel).addDisposable(input as Disposable)
                Unit
            }
            25 -> {
                val marker = input as CallMarker
                val view = this.receiver as VoIPAmbientListeningView
                // Markers that are not participant events are ignored, and the view is left
                // unchanged.
                if (marker is ParticipantEvent) {
                    if (marker is ParticipantJoined) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant joined")
                        (view.binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(view.context.getString(2132019486))
                        val joinedLabel = view.context.getString(2132019379)
                        // The contact-name field shows the marker value followed by a localized
                        // label, for example the value and the label joined by one space.
                        view.binding.callInfoText.updateContactName("${marker.value} $joinedLabel")
                    } else if (marker is ParticipantRefused) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant refused")
                        view.binding.callInfoText.updateContactName(marker.value)
                        // Counts 8, 18 and 19 share one message, while 9, 16 and 17 each pick
                        // their own. Any other count, for example 10, yields an empty string,
                        // which clears the info text.
                        val message = when (marker.count) {
                            8 -> view.context.getString(2132019471)
                            9 -> view.context.getString(2132019475)
                            16 -> view.context.getString(2132019470)
                            17 -> view.context.getString(2132019469)
                            18, 19 -> view.context.getString(2132019471)
                            else -> ""
                        }
                        (view.binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(message)
                    } else if (marker is ParticipantOnHold) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant is onHold")
                        // For this marker type, the name field shows the marker value and the info
                        // field shows a fixed string.
                        view.binding.callInfoText.updateContactName(marker.value)
                        (view.binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(view.context.getString(2132017595))
                    } else if (marker is ParticipantResumed) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant is onResume")
                        (view.binding.callInfoText as VoipCallInfoTextView).updateContactName(view.resources.getString(2132017596))
                        val resumedLabel = view.context.getString(2132019378)
                        view.binding.callInfoText.updateMessageInfo("${marker.value} $resumedLabel")
                    } else if (marker is ParticipantConnected) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant is connected")
                        // The participant name is passed as a format argument to the localized
                        // string, and the contact name is left unchanged.
                        view.binding.callInfoText.updateMessageInfo(view.context.getString(2132017287, marker.participantName))
                    } else if (marker is ParticipantReconnecting) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "onParticipantEventChanges"), "AMBIENT_LISTENING", "update participant is Reconnecting")
                        // The reconnecting text formats the marker value into its string, and like
                        // the connected case it updates only the info field.
                        view.binding.callInfoText.updateMessageInfo(view.context.getString(2132017288, marker.value))
                    }
                }
                Unit
            }
            else -> {
                // No other kind is built anywhere (kinds 18, 21, 24 and the call-history click
                // named classes that stand nowhere and had no creator).
                throw IllegalStateException("DispatchLambda: no handler for kind $target")
            }
        }
    }
}
