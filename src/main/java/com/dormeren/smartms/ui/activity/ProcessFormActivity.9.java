package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.teamontherun.R;
import app.core.main.data.business.action.MBAction;
import app.core.main.lib.common.ui.dialog.DialogHelper;
import app.core.main.config.AppConstants;
import app.support.log.helper.LogHelper;
import app.core.main.ui.listener.CancelLeadDialogListener;
import app.core.main.ui.listener.DuplicateNotAllowedDialogListener;
import app.core.main.ui.listener.ForwardOptionsListener;
import app.core.main.ui.listener.ConferenceCallListener;
import app.core.main.ui.listener.CancelScheduleDialogListener;
import app.core.main.ui.listener.CancelRepeatDialogListener;
import app.core.main.ui.listener.CancelProcessDialogListener;
import app.core.main.ui.helper.CellularCallHelper;
import app.core.main.ui.helper.ProcessFormData;
import app.core.main.ui.view.form.widget.DialogState.ProcessFormSettingsItem;
import app.core.main.util.StringUtils;
import app.core.main.util.CallLauncher;
import app.core.main.util.ContactIconUtils;
import app.core.main.util.DateFormatUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Options menu for a process form; onPrepareOptionsMenu sets each item's visibility from
 * processData and the stored ProcessItem, and onOptionsItemSelected routes each menu id to its
 * screen, dialog or action.
 */
public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.MenuListener,
        IAttachmentLoaderCallback, UploadFileAttachmentView.UploadListener,
        MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks {
    public ProcessFormData processData;
    public int displayMode;
    public ProcessFormSettingsItem dialogCallback;
    public String processUuid;
    public String templateUuid;

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {

        MenuItem processOptions = menu.findItem(R.id.menu_action_process_options);
        MenuItem processHistory = menu.findItem(R.id.menu_action_process_history);
        MenuItem groupDetail = menu.findItem(R.id.menu_action_process_group_details);
        MenuItem newMessage = menu.findItem(R.id.menu_action_new_message_process);
        MenuItem saveProcess = menu.findItem(R.id.menu_action_save_process);
        MenuItem untakeTheLead = menu.findItem(R.id.menu_action_untake_the_lead);
        MenuItem cancelProcess = menu.findItem(R.id.menu_action_cancel_process);
        MenuItem duplicateProcess = menu.findItem(R.id.menu_action_duplicate_process);
        MenuItem stopRepeat = menu.findItem(R.id.menu_action_menu_process_stop_repeating);
        MenuItem cancelSchedule = menu.findItem(R.id.menu_action_menu_process_cancel_schedule);
        MenuItem forward = menu.findItem(R.id.menu_action_forward_process);
        MenuItem conference = menu.findItem(R.id.menu_action_conference_call);

        // Without form data only the all-actions group is hidden; the other items keep their
        // current visibility and true is still returned so the menu is shown.
        if (processData == null) {
            menu.findItem(R.id.menu_process_form_activity_all_actions).setVisible(false);
            return true;
        } else {
            // No action is shown in this form state
            if (processData.formState == 4) {
                // Returning false here keeps the whole menu from being displayed for form state 4.
                return false;
            }
            String processUuid = processData.processUuid;
            // A form that has no process uuid yet has no stored process to query, so every item
            // keeps its current visibility.
            if (StringUtils.isEmpty(processUuid)) {
                return true;
            }

            ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            // If the process is not found, no item visibility is changed, but the menu is still
            // shown.
            if (processItem != null) {

                // Data for calculating the visibility of various elements of the menu
                int version = processItem.getCurrentVersion();
                int formState = processData.formState;
                String status = processItem.getStatus();
                // Status is compared to literal strings, so "completed" and "canceled" must match
                // the stored status exactly, including the single-l spelling of canceled.
                boolean isDone = !StringUtils.isEmpty(status) && "completed".equals(status);
                boolean isCancelled = !StringUtils.isEmpty(status) && "canceled".equals(status);
                int currentVersion = processItem.getCurrentVersion();
                // Any nonzero sync-in-progress value counts as not synced, which hides most
                // actions below.
                boolean isSynced = processItem.getSyncInProgress() == 0;
                boolean isScheduledDateExpired;
                String scheduledDate = processItem.getScheduledDate();
                // The scheduled date is parsed as epoch milliseconds; a non-numeric value throws
                // NumberFormatException and stops menu preparation.
                isScheduledDateExpired = !StringUtils.isEmpty(scheduledDate) && DateFormatUtils.isPast(Long.valueOf(scheduledDate));
                String members = processItem.getRecipients();

                // With no recipients restriction, a synced process with a version shows group
                // details; otherwise the parsed recipients are checked below.
                boolean visibilityGroupDetails = currentVersion >= 1
                        && !ContactIconUtils.hasRecipientsRestriction(processItem) && isSynced;
                // Fallback that only applies without a recipients restriction: one or more ids in
                // the first list, or at least one entry in the second list, is enough.
                if (!visibilityGroupDetails && !ContactIconUtils.hasRecipientsRestriction(processItem)) {
                    Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(members);
                    if (result != null) {
                        if (result.first != null && DialogHelper.isNotEmpty((Collection<?>) result.first)) {
                            visibilityGroupDetails = true;
                        } else if (result.second != null && result.second.size() >= 1) {
                            visibilityGroupDetails = true;
                        }
                    }
                }
                // Form state 1 always hides group details, whatever the checks above decided. This
                // final value also gates the conference call item.
                visibilityGroupDetails = (processData.formState != 1 && visibilityGroupDetails);
                groupDetail.setVisible(visibilityGroupDetails);

                processHistory.setVisible(version >= 1 && isSynced);

                //Manage Remaining Actions's visibility
                String participants = processItem.getParticipants();

                // Unlike group details, the first condition requires a participants restriction
                // and a schedule date that has not passed.
                boolean newMessageVisibility = currentVersion >= 1
                        && ContactIconUtils.hasParticipantsRestriction(processItem) && isSynced
                        && processItem.isScheduled() && !isScheduledDateExpired;
                // For the second participants list the threshold is more than one entry, while
                // recipients used at least one.
                if (!newMessageVisibility && !ContactIconUtils.hasParticipantsRestriction(processItem)) {
                    Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(participants);
                    if (result != null) {
                        if (result.first != null && DialogHelper.isNotEmpty((Collection<?>) result.first)) {
                            newMessageVisibility = true;
                        } else if (result.second != null && result.second.size() > 1) {
                            newMessageVisibility = true;
                        }
                    }
                }
                newMessage.setVisible(newMessageVisibility);
                saveProcess.setVisible(1 == formState && !isDone && !isCancelled && isSynced);

                //Untake the lead visibility
                int state = computeFloatingButtonState(processData, processItem.isIAmInitiator(), isSynced, version,
                        formState, processItem.isScheduled(), isScheduledDateExpired, isDone || isCancelled, members);
                boolean untakeTheLeadVisibility = state == 2;
                untakeTheLead.setVisible(untakeTheLeadVisibility);

                // Server-configured actions may replace the title and icon; an empty label or a
                // missing bitmap keeps the default from the menu resource.
                if (processData.untakeActions != null) {
                    MBAction action = processData.untakeActions.get("untake_lead");
                    if (action != null) {
                        String actionLabel = action.label;
                        if (!StringUtils.isEmpty(actionLabel)) {
                            untakeTheLead.setTitle(actionLabel);
                        }
                        String configAttachment = action.getIconAttachmentId();
                        if (!StringUtils.isEmpty(configAttachment)) {
                            Bitmap attachmentBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processUuid, configAttachment);
                            if (attachmentBitmap != null) {
                                Drawable icon = new BitmapDrawable(getResources(), attachmentBitmap);
                                untakeTheLead.setIcon(icon);
                            }
                        }
                    }
                }

                // Cancel process visibility
                /* Cancel Process is visible when:
                    1- The form is in state 1
                    2- The process is neither completed nor canceled
                    3- The process is synchronized, I own it and it has a version
                    4- No scheduling, or the scheduled date has not passed yet
                */
                boolean scheduled = processItem.isScheduled();
                // The scheduled condition reduces to not scheduled or not expired.
                boolean cancelProcessVisibility = 1 == formState && !isDone && !isCancelled && isSynced
                        && processItem.isIOwn() && currentVersion > 0 && (!scheduled || (scheduled && !isScheduledDateExpired));
                if (processData.untakeActions != null) {
                    MBAction action = processData.untakeActions.get("cancel_process");
                    if (action != null) {
                        String actionLabel = action.label;
                        if (!StringUtils.isEmpty(actionLabel)) {
                            cancelProcess.setTitle(actionLabel);
                        }
                        String configAttachment = action.getIconAttachmentId();
                        // The icon is only replaced when the attachment bitmap for this process is
                        // present; it is loaded on the menu preparation thread.
                        if (!StringUtils.isEmpty(configAttachment)) {
                            Bitmap attachmentBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processUuid, configAttachment);
                            if (attachmentBitmap != null) {
                                Drawable icon = new BitmapDrawable(getResources(), attachmentBitmap);
                                cancelProcess.setIcon(icon);
                            }
                        }
                    }
                }
                // Visibility is set after title and icon, so a configured label is applied even
                // while the item is hidden.
                cancelProcess.setVisible(cancelProcessVisibility);
                // Duplicate is offered only in form state 2 and only for a synced process.
                duplicateProcess.setVisible(isSynced && formState == 2);
                boolean stopRepeatVisibility = false;
                boolean cancelScheduleVisibility = false;

                // Stop repeating and cancel schedule stay hidden unless the process is synced and
                // the user is its initiator.
                if (isSynced) {
                    String repeatEndDate = processItem.getRepeatEndDate();
                    // An empty repeat end date counts as invalid, so a repeating process with no
                    // end date does not show stop repeating.
                    boolean isRepeatEndDateValid = !StringUtils.isEmpty(repeatEndDate) && !DateFormatUtils.isPast(Long.valueOf(repeatEndDate).longValue());
                    if (processItem.isIAmInitiator()) {
                        stopRepeatVisibility = processItem.isRepeat() && isRepeatEndDateValid;
                        cancelScheduleVisibility = processItem.isScheduled() && !isScheduledDateExpired;
                    }
                }
                stopRepeat.setVisible(stopRepeatVisibility);
                cancelSchedule.setVisible(cancelScheduleVisibility);

                // Forward uses the same status check as isDone.
                boolean forwardCondition = !StringUtils.isEmpty(status) && "completed".equals(status);
                forward.setVisible(forwardCondition);

                // Process options are offered only for a synced process that has no version yet.
                processOptions.setVisible(version == 0 && isSynced);

                boolean conferenceCallVisibility = false;
                boolean isGroupeDeniedTransmission = false;

                // Transmission denial is only looked up when the recipients are exactly one id in
                // the first list and the second list is empty or null.
                if (!ContactIconUtils.hasRecipientsRestriction(processItem)) {
                    Pair<List<String>, List<String>> recipientsIds = ContactIconUtils.splitContacts(members);
                    if (recipientsIds != null) {
                        if ((recipientsIds.second == null || recipientsIds.second.isEmpty())
                                && DialogHelper.isNotEmpty((Collection<?>) recipientsIds.first) && recipientsIds.first.size() == 1) {
                            // That single id is looked up as a group; if no group is found,
                            // transmission counts as allowed.
                            String groupUuid = String.valueOf(recipientsIds.first.get(0));
                            ContactItem group = STWContactManager.getInstance().getContactByGroupId(MainApplication.getContext(), groupUuid);
                            if (group != null) {
                                isGroupeDeniedTransmission = group.isGroupDenyTransmission();
                            }
                        }
                    }
                }

                LogHelper.logWithBoolean("isGroupDeniedTransmission = ", isGroupeDeniedTransmission, LOGGER,
                        Pair.create("ProcessFormActivity", "onPrepareOptionsMenu"), "MY_BUSINESS");

                // A conference call needs permission from the call manager, visible group details
                // and a group that does not deny transmission.
                conferenceCallVisibility = STWCallManager.getInstance().isConferenceCallAllowed(MainApplication.getContext()) && visibilityGroupDetails && !isGroupeDeniedTransmission;
                conference.setVisible(conferenceCallVisibility);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        ProcessItem processItem;

        LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS", "onOptionsItemSelected");
        // Process options is clicked
        if (item.getItemId() == R.id.menu_action_process_options) {
            // This branch uses the processUuid field, which can differ from
            // processData.processUuid that is used in other branches.
            processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            if (processItem == null) {
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "processItem is null");
                return false;
            }
            String processName = processItem.getLabel();
            String pUuid = processItem.getProcessUUID();
            boolean repeatAllowed = false;
            int enforcedPriority = 0;

            boolean mandatoryDueDate = false;
            int dueDateTimeframe = -1;

            Map<String, Object> values = processData.formValues;
            // Unboxing the "repeat" value throws if the key is missing or null, so form values
            // must always carry it.
            repeatAllowed = (boolean) values.get("repeat");

            if (values.containsKey("enforcedPriority")) {
                // The priority is stored as any object and parsed from its string form; a
                // non-numeric value throws NumberFormatException.
                if (!StringUtils.isBlank(values.get("enforcedPriority").toString())) {
                    enforcedPriority = Integer.parseInt(values.get("enforcedPriority").toString());
                }
            }

            if (values.containsKey("mandatoryDueDate")) {
                mandatoryDueDate = (boolean) values.get("mandatoryDueDate");
            }
            if (values.containsKey("dueDateTimeFrame")) {
                // The timeframe must be boxed as an Integer; a Long or a String here throws
                // ClassCastException. Its default of -1 is passed on when the key is absent.
                dueDateTimeframe = (int) values.get("dueDateTimeFrame");
            }

            LOGGER.i(Pair.create("MyBusinessNavigationManager", "openProcessOptionsActivity"), "MY_BUSINESS",
                    "Start MyBusinessProcessOptionsActivity check process options");
            Intent optionsIntent = new Intent(this, MyBusinessProcessOptionsActivity.class);
            optionsIntent.putExtra("process_uuid", pUuid);
            optionsIntent.putExtra("process_name", processName);
            optionsIntent.putExtra("repeat_allowed", repeatAllowed);
            optionsIntent.putExtra("due_date_mandatory", mandatoryDueDate);
            optionsIntent.putExtra("due_date_timeframe", dueDateTimeframe);
            optionsIntent.putExtra("process_priority", enforcedPriority);
            // Request code 1803 identifies the options screen result in the result handler.
            startActivityForResult(optionsIntent, 1803);

            // Process details menu
        } else if (item.getItemId() == R.id.menu_action_process_group_details) {
            Intent recipientsIntentDetail = new Intent(getApplicationContext(), RecipientListActivity.class);
            // The processUuid field is overwritten with the form's uuid before the extra is set.
            processUuid = processData.processUuid;
            if (!StringUtils.isEmpty(processUuid)) {
                recipientsIntentDetail.putExtra("process_uuid", processUuid);
                recipientsIntentDetail.putExtra("extra_need_to_show_supervisory_level", false);
                startActivity(recipientsIntentDetail);
            } else {
                LOGGER.w(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", " ProcessUuid is empty");
            }
        }

        // History is Menu
        else if (item.getItemId() == R.id.menu_action_process_history) {
            ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processData.processUuid);
            if (process == null) {
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "processItem is null");
                return false;
            }
            // We check if the process is already synchronized
            if (process.getCurrentVersion() == 0) {
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "version is null");
                return false;
            }
            LOGGER.i(Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS", "History item is pressed");
            String processUuid = process.getProcessUUID();
            Intent historyIntent = new Intent(this, HistoryProcessActivity.class);
            historyIntent.putExtra("process_uuid", processUuid);
            startActivity(historyIntent);

        } else if (item.getItemId() == R.id.menu_action_new_message_process) {
            ThreadItem threadItem = LogHelper.logAndGetProcessManager("ProcessFormActivity", "onClickNewMessage", LOGGER, "MY_BUSINESS_PROCESS", "New message option is clicked")
                    .getOrCreateProcessConversation(this, processUuid);
            if (threadItem != null) {
                CellularCallHelper.openConversation(this, null, null, threadItem.getId());
            } else {
                LOGGER.w(Pair.create("ProcessFormActivity", "onClickNewMessage"), "MY_BUSINESS_PROCESS", "New message option is clicked: But cannot create new Thread ");
            }

        } else if (item.getItemId() == R.id.menu_action_save_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickSaveProcess"), "MY_BUSINESS_PROCESS", "Save option is clicked");
            saveProcessValues(false);

        } else if (item.getItemId() == R.id.menu_action_untake_the_lead) {

            LOGGER.i(Pair.create("ProcessFormActivity", "onClickUnTakeTheLead"),
                    "MY_BUSINESS_PROCESS", "Untake the lead button is clicked");
            // A true result means no connection; the argument selects which offline case is
            // handled, and the event is consumed.
            if (checkInternetConnection(4)) {
                return true;
            }

            LOGGER.d(Pair.create("ProcessFormActivity", "onClickUnTakeTheLead"),
                    "MY_BUSINESS_PROCESS", "Send process owner request to untake the lead");
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            // When the ask-again preference is set, confirmation happens in the dialog listener;
            // otherwise the request is sent at once with false.
            if (prefs.getBoolean("ask_cancel_owner_dialog", AppConstants.ASK_CANCEL_OWNER_DEFAULT)) {
                processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
                // The process is formatted without a null check, so a missing process throws
                // NullPointerException here.
                String message = String.format(getString(R.string.my_business_cancel_lead_dialog_content), processItem.getLabel());
                CancelLeadDialogListener dialogListener = new CancelLeadDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_cancel_lead_dialog_title), message, R.string.global_positive, R.string.global_negative, R.string.dialog_global_ask_again_message, true, dialogListener);

            } else {
                sendProcessOwner(false);
            }

        } else if (item.getItemId() == R.id.menu_action_cancel_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickCancel"),
                    "MY_BUSINESS", "Cancel process clicked");

            SharedPreferences prefs = DialogHelper.getPreferences(this);
            if (prefs.getBoolean("ask_cancel_process_dialog", AppConstants.ASK_CANCEL_PROCESS_DEFAULT)) {
                CancelProcessDialogListener dialogListener = new CancelProcessDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_process_cancel_dialog_title), getString(R.string.my_business_process_cancel_dialog_Content), R.string.global_yes, R.string.global_no, R.string.dialog_global_ask_again_message, true, dialogListener);
            } else {
                confirmCancelProcess();
            }

        } else if (item.getItemId() == R.id.menu_action_duplicate_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickDuplicate"),
                    "MY_BUSINESS_PROCESS", "Duplicate Process button is clicked");
            processUuid = processData.processUuid;
            ProcessItem item_process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            if (item_process != null) {
                this.templateUuid = item_process.getTemplateUUID();
                // Display mode used to duplicate the process
                this.displayMode = 29;

                this.refreshProcessContent();
            } else {
                DuplicateNotAllowedDialogListener dialogListener = new DuplicateNotAllowedDialogListener(this);
                DialogHelper.showMessageDialog(this, R.string.my_business_process_duplication_not_allowed_dialog_title, R.string.my_business_process_duplication_not_allowed_dialog_content,
                        R.string.global_positive, 0, false, dialogListener, null);
            }

        } else if (item.getItemId() == R.id.menu_action_forward_process) {
            ArrayList<String> listChoiceKeys = LogHelper.logAndCreateList("ProcessFormActivity", "onClickForward", LOGGER, "MY_BUSINESS", "Forward button clicked");
            listChoiceKeys.add(getString(R.string.process_dialog_option_forward, getString(R.string.app_name)));
            // The mail forwarding option is not offered when the is_acm resource flag is set; the
            // option index seen by the listener depends on this.
            if (!getResources().getBoolean(R.bool.is_acm))
                listChoiceKeys.add(getString(R.string.process_dialog_option_forward_by_mail));

            ForwardOptionsListener listener = new ForwardOptionsListener(this);
            DialogHelper.showListDialog(this, getString(R.string.process_options), listChoiceKeys, true, listener);
        } else if (item.getItemId() == R.id.menu_action_menu_process_stop_repeating) {
            LOGGER.i(Pair.create("ProcessFormActivity", "handleCancelRepeatProcessClicked"), "MY_BUSINESS_PROCESS", "Cancel Repeat Process option is clicked");

            if (checkInternetConnection(1)) {
                return true;
            }
            CancelRepeatDialogListener dialogListener = new CancelRepeatDialogListener(ProcessFormActivity.this);
            DialogHelper.showConfirmDialog(this, getString(R.string.my_business_process_cancel_repeat_dialog_title),
                    getString(R.string.my_business_process_stop_repeat_dialog_content),
                    R.string.global_positive, R.string.global_negative, true, dialogListener, null);
        } else if (item.getItemId() == R.id.menu_action_menu_process_cancel_schedule) {
            LOGGER.i(Pair.create("ProcessFormActivity", "handleCancelScheduleClicked"), "MY_BUSINESS_PROCESS", "Cancel Schedule option is clicked");

            if (checkInternetConnection(2)) {
                return true;
            }
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            if (prefs.getBoolean("ask_cancel_schedule_dialog", AppConstants.ASK_CANCEL_SCHEDULE_DEFAULT)) {
                CancelScheduleDialogListener dialogListener = new CancelScheduleDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_process_cancel_schedule_dialog_title),
                        getString(R.string.my_business_process_cancel_schedule_dialog_Content), R.string.global_positive, R.string.global_negative,
                        R.string.dialog_global_ask_again_message, true, dialogListener);
            } else {
                cancelSchedule();
            }
        } else if (item.getItemId() == R.id.menu_action_conference_call) {
            Pair<List<String>, List<String>> origin = null;

            processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);

            if (processItem == null) {
                LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Process item is null");
            } else {

                String participants = processItem.getParticipants();

                try {
                    // Participants are stored as a JSON array and joined with commas for
                    // splitContacts; a malformed value is logged and leaves origin null.
                    JSONArray formattedObjects = new JSONArray(participants);
                    String participantsString = "";
                    for (int i_1 = 0; i_1 < formattedObjects.length(); i_1++) {
                        if (i_1 > 0) {
                            participantsString += ",";
                        }
                        participantsString += formattedObjects.getString(i_1);
                    }

                    // An empty array, for example "[]", produces an empty string, so no call is
                    // started.
                    if (StringUtils.isEmpty(participantsString)) {
                        LOGGER.w(Pair.create("ProcessUtil", "retrieveParticipantsProcess"), "MY_BUSINESS_PROCESS", "Participants formatted string is empty.");
                    } else {
                        Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(participantsString);
                        origin = ContactIconUtils.resolveContacts(this, result);
                    }
                } catch (JSONException e) {
                    LOGGER.e(Pair.create("ProcessUtil", "retrieveParticipantsProcess"), e, "MY_BUSINESS_PROCESS", "JSONException");
                }

                if (origin == null) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Participants list is empty.");
                } else {
                    List<String> participantsIds = origin.first;
                    List<String> participantsNumbers = origin.second;
                    PhoneItem accountPhone = STWAccountSettings.getInstance().getUserPhone(this);
                    if (accountPhone != null) {
                        // The user's own international number is removed so the conference does
                        // not call the caller.
                        participantsNumbers = ContactIconUtils.removeNumber(participantsNumbers, accountPhone.getInternationalNumber());
                    }

                    ThreadItem threadItem = STWProcessManager.getInstance().getOrCreateProcessConversation(this, processUuid);
                    if (threadItem == null) {
                        LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Thread item is null");
                    } else {
                        // Call type 6 with the process thread id starts a conference; the boolean
                        // flags and the value 2 are passed positionally, so their order must match
                        // the startCall signature.
                        CallLauncher.startCall(this, participantsNumbers, participantsIds, 6, threadItem.getId(), false, false, false, true, false, false, false, true, 2, false, new ConferenceCallListener(this));
                    }

                }

            }

        } else {
            // Ids this activity does not handle fall through to the base activity.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
