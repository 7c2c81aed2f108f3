/*
 * Displays one saved version of a process form and lets the user step to neighbouring versions.
 * onCreate reads the entrance type, process uuid and version number from the intent extras, sets
 * up the bottom bar for history mode, and calls loadProcessVersion. That method cancels any
 * running ProcessLoadTask and starts a new one. The task collects the template, the version data
 * and the version metadata off the UI thread, then marks the process read and hands the result to
 * openProcess to fill the header views. processVersion and processVersionCount are shared by the
 * load path and the menu code: the arrow items change processVersion and reload, and both menu
 * callbacks use the two fields to decide which arrows are visible.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessVersion;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessBottomBar;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import shared.build.outline.helpers.LogMessageHelper;
import shared.core.app.lib.fragments.base.dialog.DialogHelper;
import events.MainEvent;
import shared.core.app.ui.activity.BackClickListener2;
import shared.core.app.ui.activity.ProcessOpenRunnable;
import shared.core.app.ui.widgets.MyBusinessWidgetsManager;
import shared.core.app.ui.model.ProcessFormData;
import shared.core.app.ui.model.ProcessLoadRequest;
import shared.core.app.util.PermissionUtils;
import shared.core.app.util.DateFormatUtils;
import app.util.RecipientUtil;
import shared.core.app.util.StringUtils;
import com.dormeren.smartms.util.task.WeakActivityTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to the bottom bar as its listener when history mode is set up in onCreate.
 */
public class HistoryProcessFormActivity extends BaseActivity implements MyBusinessProcessBottomBar.BottomBarListener {

    private static final String LOG_TAG = "MY_BUSINESS";
    private static final String LOG_TAG_PROCESS = "MY_BUSINESS_PROCESS";
    /**
     * This is the only entrance type for which onCreate reads the process extras and
     * doInBackground builds form data. Any other value leaves the task result null, so
     * onPostExecute finishes the activity.
     */
    private static final int ENTRANCE_TYPE_HISTORY_PROCESS = 28;

    /**
     * Set from the extras in onCreate, then overwritten on the background thread in doInBackground
     * with the value carried by the load request.
     */
    public int mEntranceType;
    public LinearLayout mWidgetsBody;
    public ScrollView mSectionBodyScrollView;
    public MyBusinessSectionsView mSectionsView;
    public LinearLayout mInfoLayout;


    /**
     * Holds the most recent load. loadProcessVersion cancels it before starting another, and
     * onDestroy cancels it, so at most one load is meant to run at a time.
     */
    public AsyncTask<ProcessLoadRequest, Object[], ProcessFormData> mProcessLoadTask;
    // widgets handler
    public MyBusinessWidgetsManager mWidgetsHandler;
    public MyBusinessProcessBottomBar bottomBar;
    /**
     * Read from the extras. Both loadProcessVersion and the up-arrow handler use it to look the
     * process up again.
     */
    public String mProcessUuid;
    public CustomFontTextView mProcessNameView;
    public CustomFontTextView mRecipientNameView;
    public CustomFontTextView mRecipientLabelView;
    public CustomFontTextView mDateView;
    public CustomFontTextView mScheduledView;
    public CustomFontTextView mScheduledLabelView;
    public Toolbar mToolbar;

    /**
     * The 1-based number of the version being shown. Extras.getInt yields 0 when the key is
     * absent, and doInBackground rejects any version <= 0, so a missing extra ends with the
     * activity finishing.
     */
    public int processVersion = 0;
    /**
     * Copied from process.getCurrentVersion() in openProcess and 0 until then. Both menu callbacks
     * compare processVersion against it.
     */
    public int processVersionCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_process_form);
        mToolbar = findViewById(R.id.activity_history_process_form_toolbar);
        setSupportActionBar(mToolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // initiate widgets

        bottomBar = findViewById(R.id.activity_history_process_form_bottom_bar);
        mProcessNameView = findViewById(R.id.activity_process_form_process_name);
        mRecipientNameView = findViewById(R.id.activity_process_form_recipient_name);
        mRecipientLabelView = findViewById(R.id.activity_process_form_recipient_label);
        mDateView = findViewById(R.id.activity_process_form_date);
        mWidgetsBody = findViewById(R.id.activity_process_form_section_widgets_body);
        mSectionBodyScrollView = findViewById(R.id.activity_process_form_section_body_scroll_view);
        mSectionsView = findViewById(R.id.activity_process_form_section_view);
        mSectionsView.setTag("sticky-nonconstant");
        mInfoLayout = findViewById(R.id.info_linear_layout);
        mScheduledView = findViewById(R.id.activity_process_scheduled);
        mScheduledLabelView = findViewById(R.id.activity_process_scheduled_label);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key. That never matches 28, so the history
                // setup below is skipped.
                mEntranceType = extras.getInt("ENTRANCE_TYPE");
                if (mEntranceType == ENTRANCE_TYPE_HISTORY_PROCESS) {
                    LOGGER.d(Pair.create("HistoryProcessFormActivity", "initResolver"),
                            LOG_TAG, "HistoryProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_HISTORY_PROCESS");
                    mProcessUuid = extras.getString("process_uuid");
                    processVersion = extras.getInt("process_version");
                    LOGGER.d(Pair.create("HistoryProcessFormActivity", "calculateConversationIconVisibility"),
                            LOG_TAG, "processUUID : " + mProcessUuid);
                    // a scheduled process whose date check fails keeps the conversation icon hidden
                    boolean conversationIconVisible = true;
                    // An empty uuid, or an unknown process, keeps the icon visible. Only a
                    // scheduled process whose date has not passed hides it.
                    if (!StringUtils.isEmpty(mProcessUuid)) {
                        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, mProcessUuid);
                        if (process != null) {
                            String scheduledDate = process.getScheduledDate();
                            // The scheduled date is stored as a numeric string. An empty string
                            // counts as not passed, so a scheduled process with no date hides the
                            // icon.
                            boolean scheduledDatePassed = !StringUtils.isEmpty(scheduledDate)
                                    && DateFormatUtils.isPastDate(Long.valueOf(scheduledDate).longValue());
                            if (process.isScheduled() && !scheduledDatePassed) {
                                conversationIconVisible = false;
                            }
                        }
                    }
                    // Example: a scheduled process with a future date gives false, while a
                    // scheduled process with a past date gives true.
                    bottomBar.setHistoryMode(conversationIconVisible, this);
                }
            }
        } else {
            LOGGER.w(Pair.create("HistoryProcessFormActivity", "initResolver"),
                    LOG_TAG, "intent is null");
            finish();
        }

        // Starts the asynchronous load. The views it fills were all looked up above, so it has to
        // run after them.
        loadProcessVersion();

        //back click
        mToolbar.setNavigationOnClickListener(new BackClickListener2(this));
    }

    //method called when an activity is launched with startActivityForResult method and finished
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs. No request code is handled here.
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "onActivityResult"),
                LOG_TAG, "requestCode = " + requestCode + " data = " + data);
    }

    /**
     * Builds a request from the current fields and starts a fresh load. Both onCreate and the
     * arrow menu items call it.
     */
    public final void loadProcessVersion() {
        // openProcess hides these two views when a version has no recipients. Showing them again
        // here means a later version that has recipients is not left with them hidden.
        mRecipientNameView.setVisibility(View.VISIBLE);
        mRecipientLabelView.setVisibility(View.VISIBLE);
        ProcessLoadRequest loadRequest = new ProcessLoadRequest(mEntranceType, mProcessUuid, processVersion);
        if (mProcessLoadTask != null) {
            // AsyncTask.cancel stops onPostExecute from running for that task. A slower, earlier
            // load therefore cannot replace the views of the version requested last.
            mProcessLoadTask.cancel(true);
        }
        // The request travels in a one-element array, and doInBackground reads element 0.
        mProcessLoadTask = new ProcessLoadTask(this).execute(new ProcessLoadRequest[]{loadRequest});
    }

    /**
     * Static, so it keeps no implicit reference to the activity. It reaches the activity only
     * through getActivity(), and each callback checks that for null before using it.
     */
    public static class ProcessLoadTask extends WeakActivityTask {

        public ProcessLoadTask(HistoryProcessFormActivity activity) {
            super(activity);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // A task cancelled before it started returns null without touching storage.
            if (isCancelled()) {
                LOGGER.i(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                        LOG_TAG, "Ignore json form template because Task is cancelled");
                return null;
            }
            LOGGER.i(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                    LOG_TAG_PROCESS, "Start initialize process task");
            if (getActivity() == null) {
                return null;
            }
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            ((HistoryProcessFormActivity) getActivity()).mEntranceType = ((ProcessLoadRequest[]) params)[0].entranceType;
            final Context context = (Context) getActivity();

            // Stays null for any entrance type other than the history one. onPostExecute treats
            // null as a failure and finishes the activity.
            ProcessFormData processFormData = null;
            if (((HistoryProcessFormActivity) getActivity()).mEntranceType == ENTRANCE_TYPE_HISTORY_PROCESS) {
                String processUuid = ((ProcessLoadRequest[]) params)[0].processUuid;
                int version = ((ProcessLoadRequest[]) params)[0].processVersion;
                ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(context, processUuid);
                if (process == null) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, " process  does not exist ");
                    return null;
                }
                String templateUuid = process.getTemplateUUID();
                // The template is looked up by process uuid. templateUuid is only passed along
                // into ProcessFormData.
                JSONObject jsonTemplate = STWProcessManager.getInstance().getProcessTemplateJson(context, processUuid);
                if (jsonTemplate == null) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, "could not retrieve template json from file");
                    return null;
                }
                Map<String, Object> templateData = PermissionUtils.getMap(jsonTemplate);
                // Loads the stored field values for the one requested version number.
                JSONObject processDataJson = STWProcessManager.getInstance().getProcessDataJsonByVersion(processUuid, version);
                if (processDataJson == null) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, "process values data could not be retrieved");
                    return null;
                }
                List<STWProcessVersion> processVersions = STWProcessManager.getInstance().getProcessHistory((Context) getActivity(), processUuid);
                // Limits the version to 1 through the number of history entries. With three
                // entries, versions 0 and 4 are both rejected here, and the activity finishes.
                if (processVersions == null || processVersions.isEmpty() || version <= 0 || version > processVersions.size()) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, "could not retrieve versions");
                    return null;
                }
                STWProcessVersion processVersion = (STWProcessVersion) LogMessageHelper.getItemAt(processVersions, version);
                // Covers a lookup that still finds nothing after the range check above.
                if (processVersion == null) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, "could not retrieve versions");
                    return null;
                }
                Map actionData = PermissionUtils.getMap(processVersion.getVersionMetadata());
                if (actionData == null) {
                    LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                            LOG_TAG, "could not retrieve map data");
                    return null;
                }
                // For an escalated version, the first entry of the escalation metadata list
                // replaces the version's own metadata. With two entries, only the one at index 0
                // is used. An empty or null list aborts the load.
                if (actionData.get("Action") != null &&
                        actionData.get("Action").toString().equals("escalated")) {
                    List<JSONObject> escalationData = processVersion.getEscalationMetadataList();
                    if (escalationData == null || escalationData.isEmpty()) {
                        LOGGER.w(Pair.create("HistoryProcessFormActivity", "doInBackground"),
                                LOG_TAG, "could not retrieve escalation metadata");
                        return null;
                    }
                    actionData = PermissionUtils.getMap(escalationData.get(0));
                }

                // Only reached when every lookup above succeeded. Each earlier return null makes
                // onPostExecute close the activity.
                processFormData = new ProcessFormData(templateUuid, processUuid, jsonTemplate, null, processDataJson, templateData, actionData, 2, null);
            }

            return processFormData;
        }

        @Override
        public void onPostExecute(Object processFormData) {
            // Dismisses the progress dialog shown in onPreExecute before either outcome, so it is
            // not left on screen when the activity finishes.
            super.onPostExecute(processFormData);
            LOGGER.i(Pair.create("HistoryProcessFormActivity", "onPostExecute"),
                    LOG_TAG, "End initialize process task");
            if (getActivity() == null) {
                return;
            }
            DialogHelper.dismissDialogFragment((Activity) getActivity(), "PROGRESS_STANDARD_DIALOG_FRAGMENT");
            // A null result covers every failure in doInBackground, and the activity then closes
            // instead of showing an empty form.
            if (processFormData == null) {
                LOGGER.e(Pair.create("HistoryProcessFormActivity", "onPostExecute"),
                        LOG_TAG, "could not open process");
                ((HistoryProcessFormActivity) getActivity()).finish();
                return;
            }
            ((HistoryProcessFormActivity) getActivity()).checkReadVersion(((ProcessFormData) processFormData).processUuid);
            ((HistoryProcessFormActivity) getActivity()).openProcess((ProcessFormData) processFormData);
        }

        @Override
        public void onPreExecute() {
            if (getActivity() != null) {
                // Shows the progress dialog that onPostExecute and onDestroy later dismiss by tag.
                DialogHelper.showProgressDialog((Activity) getActivity(), null, null, false);
            }
            super.onPreExecute();
        }
    }


    @Override
    public void onDestroy() {
        // Dismisses the dialog and cancels the load so the task does not call back into a
        // destroyed activity, then frees the widgets manager if one was created.
        DialogHelper.dismissDialogFragment(this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
        if (mProcessLoadTask != null) {
            mProcessLoadTask.cancel(true);
        }
        if (mWidgetsHandler != null) {
            mWidgetsHandler.release();
        }
        super.onDestroy();
    }

    @Override
    public int getActivityType() {
        return 8;
    }


    /**
     * Ignores the isVisible argument and makes the bottom bar visible for either value.
     */
    public MyBusinessWidgetsManager.VisibilityListener visibilityListener = new MyBusinessWidgetsManager.VisibilityListener() {

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Wraps the process in a one-element list for markProcessesAsRead. If the process is missing,
     * it only logs and nothing is marked.
     */
    private void checkReadVersion(String processUuid) {
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (process == null) {
            LOGGER.w(Pair.create("HistoryProcessFormActivity", "checkReadVersion"),
                    LOG_TAG_PROCESS, "could not open process, process not found");
            return;
        }

        ArrayList<ProcessItem> processes = new ArrayList<>();
        processes.add(process);
        STWProcessManager.getInstance().markProcessesAsRead(this, processes, null);

    }

    /**
     * Initiate process and version user interface elements then adjust the views visibility according to
     * his new values.
     *
     * @param formData process form data containing process data and user input
     */
    private void openProcess(@NonNull final ProcessFormData formData) {
        // Created on the first successful load only. Later versions reuse the same manager.
        if (mWidgetsHandler == null) {
            mWidgetsHandler = new MyBusinessWidgetsManager();
        }
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, formData.processUuid);

        if (process == null) {
            LOGGER.w(Pair.create("HistoryProcessFormActivity", "openProcess"),
                    LOG_TAG, "could not open process, process not found");
            return;
        }
        // The title uses the field processVersion. That is the value loadProcessVersion put in the
        // request for this load.
        mToolbar.setTitle(getString(R.string.my_business_version_process) + " " + processVersion);
        String sender = getString(R.string.my_business_detail_version_process_by);
        String senderName;
        // The sender id is the part of the Sender value before "@". Example: "abc@host" gives
        // "abc". If it belongs to the current user, the localized "me" text is used. Otherwise
        // SenderName is used if present, and an empty name if not.
        if (formData.metadata.get("Sender") != null) {
            String senderAddress = formData.metadata.get("Sender").toString();
            // An empty Sender becomes a one-element array holding "", so index 0 always exists.
            String senderId = (!StringUtils.isEmpty(senderAddress) ? senderAddress.split("@") : new String[]{""})[0];
            if (RecipientUtil.isMe(this, senderId)) {
                senderName = getString(R.string.my_business_sender_name_me);
            } else if (formData.metadata.get("SenderName") != null) {
                senderName = formData.metadata.get("SenderName").toString();
            } else {
                senderName = "";
            }
        } else if (formData.metadata.get("SenderName") != null) {
            senderName = formData.metadata.get("SenderName").toString();
        } else {
            senderName = "";
        }

        String senderAction = "";
        if (formData.metadata.get("Action") != null) {
            senderAction = formData.metadata.get("Action").toString();
        }
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "getProcessDetailTitle"),
                LOG_TAG, "action = " + senderAction);
        // Subtitle rules for "submit": if the metadata holds a date, the subtitle becomes the
        // scheduled label plus that date. Without a date, the action text becomes the localized
        // "update" text for versions above 1 and the "started" text for version 1.
        String subTitle = null;
        if (senderAction.equals("submit")) {
            Date date = PermissionUtils.getDateFromMap(formData.metadata);
            String scheduledDate = null;
            if (date != null)
                scheduledDate = DateFormatUtils.formatDate(this, date) + ", " + DateFormatUtils.formatTime(this, date);
            if (!StringUtils.isEmpty(scheduledDate)) {
                subTitle = getString(R.string.my_business_status_tab_scheduled) + " " + scheduledDate;
            } else if (processVersion > 1) {
                senderAction = getString(R.string.my_business_action_version_process_update);
            } else {
                senderAction = getString(R.string.my_business_state_call_process_started);
            }
        }

        // "complete" and "cancel" are turned into localized text, and any other action is shown
        // raw. Example: action "complete" with sender name "Ann" gives "<completed text> <by text>
        // Ann".
        if (subTitle == null) {
            if (senderAction.equals("complete")) {
                senderAction = getString(R.string.my_business_state_call_process_completed);
            }

            if (senderAction.equals("cancel")) {
                senderAction = getString(R.string.my_business_state_call_process_canceled);
            }

            subTitle = senderAction + " " + sender + " " + senderName;
        }

        // This count sets the upper limit the up arrow can reach, and it feeds the arrow
        // visibility rules.
        processVersionCount = process.getCurrentVersion();
        mToolbar.setSubtitle(subTitle);
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "openProcess"),
                LOG_TAG, "mProcessVersion : " + processVersionCount + " -- mVersion : " + processVersion);

        // Triggers onPrepareOptionsMenu, so the arrows reflect the version count and position just
        // set.
        invalidateOptionsMenu();
        String dateString = "";
        // Without a ServerDate entry, the date text is cleared rather than kept from a previous
        // version.
        if (formData.metadata.get("ServerDate") != null) {
            Date date = DateFormatUtils.parseServerDate(formData.metadata.get("ServerDate").toString());
            dateString = DateFormatUtils.formatDate(this, date) + ", " + DateFormatUtils.formatTime(this, date);
        }
        mDateView.setText(dateString);

        // recipient
        List recipientDisplayList;
        Map<String, Object> metadata = formData.metadata;
        // An empty or null metadata map leaves the list null, and the recipient views are hidden
        // below.
        if (metadata != null && !metadata.isEmpty()) {
            Map groupNames = null;
            // GroupNames and SubscriberNames are expected as JSONObject, and Recipients as
            // JSONArray.
            if (metadata.get("GroupNames") != null) {
                groupNames = StringUtils.jsonToMap(((JSONObject) metadata.get("GroupNames")).toString());
            }
            Map<String, Object> subscriberNames = null;
            if (metadata.get("SubscriberNames") != null) {
                String subscribersData = ((JSONObject) metadata.get("SubscriberNames")).toString();
                if (StringUtils.isEmpty(subscribersData)) {
                    LOGGER.w(Pair.create("MyBusinessUtil", "getMapData"), LOG_TAG, "data is null");
                } else {
                    JSONObject subscribersJson = null;
                    try {
                        // The subscriber object is turned into text and parsed again. If parsing
                        // fails, it logs and leaves subscriberNames null, so each personal
                        // recipient then gets an empty display name.
                        subscribersJson = new JSONObject(subscribersData);
                    } catch (Exception e) {
                        LOGGER.w(Pair.create("MyBusinessUtil", "getMapData"),
                                LOG_TAG, "error while creating json object from data");
                    }
                    if (subscribersJson != null) {
                        if (subscribersJson != JSONObject.NULL) {
                            subscriberNames = PermissionUtils.getMap(subscribersJson);
                        } else {
                            LOGGER.w(Pair.create("MyBusinessUtil", "getMapData"), LOG_TAG, "object is null");
                        }
                    }
                }
            }
            String recipientsData = "";
            if (metadata.get("Recipients") != null) {
                recipientsData = ((JSONArray) metadata.get("Recipients")).toString();
            }
            if (StringUtils.isEmpty(recipientsData)) {
                LOGGER.w(Pair.create("MyBusinessUtil", "getRecipientNames"),
                        LOG_TAG, " recipient filed not found");
                recipientDisplayList = null;
            } else {
                // The recipients array is read back as a list of address strings.
                List recipients = (List) LogMessageHelper.fromJson(recipientsData, List.class);
                if (recipients != null) {
                    // The list is created only when the first entry is added. An empty Recipients
                    // array leaves it null, so the recipient views are hidden.
                    recipientDisplayList = null;
                    for (String recipientAddress : (List<String>) recipients) {
                        // Example: "group:42" looks up key "42" in GroupNames. A missing group
                        // name adds an empty string instead of skipping the entry.
                        if (recipientAddress.startsWith("group:")) {
                            String groupId = recipientAddress.replace("group:", "");
                            String groupName = groupNames != null && groupNames.get(groupId) != null ? groupNames.get(groupId).toString() : "";
                            if (recipientDisplayList == null) {
                                recipientDisplayList = new ArrayList<>();
                            }
                            recipientDisplayList.add(groupName);
                            continue;
                        }
                        String displayName;
                        if (subscriberNames != null) {
                            JSONObject subscriber = (JSONObject) subscriberNames.get(recipientAddress);
                            String firstName;
                            String lastName;
                            if (subscriber != null) {
                                // Missing FN or LN fields give empty strings. A recipient absent
                                // from SubscriberNames gets a display name of a single space.
                                firstName = subscriber.optString("FN");
                                lastName = subscriber.optString("LN");
                            } else {
                                lastName = "";
                                firstName = "";
                            }
                            // The contact setting only swaps the order. Example: FN "Ann", LN
                            // "Lee" gives "Lee Ann" when the setting is on and "Ann Lee" when it
                            // is off.
                            displayName = STWContactManager.getInstance().isReverseContactNameDisplayEnabled(this)
                                    ? lastName + " " + firstName : firstName + " " + lastName;
                        } else {
                            displayName = "";
                        }
                        if (recipientDisplayList == null) {
                            recipientDisplayList = new ArrayList<>();
                        }
                        recipientDisplayList.add(displayName);
                    }
                } else {
                    LOGGER.w(Pair.create("MyBusinessUtil", "getRecipientNames"),
                            LOG_TAG, " could not retrieve recipient list");
                    recipientDisplayList = null;
                }
            }
        } else {
            LOGGER.w(Pair.create("MyBusinessUtil", "getRecipientNames"),
                    LOG_TAG, " metadata map is null");
            recipientDisplayList = null;
        }
        String recipient = "";
        if (recipientDisplayList != null) {
            // Joins the names with ", ". Example: ["A", "B"] gives "A, B". While the text built so
            // far is empty, the next name replaces it, so ["", "B"] gives "B".
            for (String recipientAddon : (List<String>) recipientDisplayList) {
                if (StringUtils.isEmpty(recipient))
                    recipient = recipientAddon;
                else
                    recipient = recipient + "," + " " + recipientAddon;
            }
            mRecipientNameView.setText(recipient);
        } else {
            // Hidden only for this version. loadProcessVersion makes the views visible again
            // before the next load.
            mRecipientNameView.setVisibility(View.GONE);
            mRecipientLabelView.setVisibility(View.GONE);
        }
        // process name
        if (formData.metadata.get("Label") != null) {
            String name = formData.metadata.get("Label").toString();
            mProcessNameView.setText(name);
        }
        // The same date that can turn a submit subtitle into a scheduled one also controls whether
        // the scheduled row is shown.
        Date date = PermissionUtils.getDateFromMap(formData.metadata);
        String scheduledDate = null;
        if (date != null)
            scheduledDate = DateFormatUtils.formatDate(this, date) + ", " + DateFormatUtils.formatTime(this, date);
        if (StringUtils.isEmpty(scheduledDate)) {
            mScheduledView.setVisibility(View.GONE);
            mScheduledLabelView.setVisibility(View.GONE);
        } else {
            mScheduledView.setVisibility(View.VISIBLE);
            mScheduledLabelView.setVisibility(View.VISIBLE);
            mScheduledView.setText(scheduledDate);
        }

        mWidgetsHandler.processUuid = formData.processUuid;
        // The Handler belongs to the thread running openProcess, which is the UI thread when
        // called from onPostExecute. The runnable therefore runs after this method has returned.
        new Handler().post(new ProcessOpenRunnable(this, formData));
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Moves one version up. The number is increased first and then checked against the current
        // version count; past the last version it is put back. Example: with three versions and
        // version 3 shown, 4 is rejected and no load starts. A missing process returns false.
        if (item.getItemId() == R.id.menu_action_history_process_upward_icon) {
            LOGGER.d(Pair.create("HistoryProcessFormActivity", "onOptionsItemSelected"),
                    LOG_TAG_PROCESS, "menu_action_history_process_upward_icon pressed");
            ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, mProcessUuid);
            if (process == null) {
                LOGGER.d(Pair.create("HistoryProcessFormActivity", "onOptionsItemSelected"),
                        LOG_TAG, "processItem is null");
                return false;
            }
            int maxProcessVersion = process.getCurrentVersion();
            processVersion++;
            if (processVersion <= maxProcessVersion) {
                // Clears the widgets of the version being left before the next version is loaded
                // into the same body.
                mWidgetsBody.removeAllViews();
                loadProcessVersion();
            } else {
                processVersion--;
                LOGGER.d(Pair.create("HistoryProcessFormActivity", "onOptionsItemSelected"),
                        LOG_TAG, "no version to display");
            }
            return true;
        } else if (item.getItemId() == R.id.menu_action_history_process_downward_icon) {
            // Moves one version down, with 1 as the lower limit. Example: with version 1 shown, 0
            // is rejected and the value goes back to 1.
            processVersion--;
            if (processVersion >= 1) {
                mWidgetsBody.removeAllViews();
                loadProcessVersion();
            } else {
                processVersion++;
                LOGGER.d(Pair.create("HistoryProcessFormActivity", "onOptionsItemSelected"),
                        LOG_TAG, "no version to display");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "onCreateOptionsMenu"),
                LOG_TAG_PROCESS, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.process_history_menu, menu);
        MenuItem upIcon = menu.findItem(R.id.menu_action_history_process_upward_icon);
        MenuItem downIcon = menu.findItem(R.id.menu_action_history_process_downward_icon);
        if (processVersionCount == 1) {
            upIcon.setVisible(false);
            downIcon.setVisible(false);
        } else if (processVersion == processVersionCount && processVersionCount > 1) {
            upIcon.setVisible(false);
            downIcon.setVisible(true);
        } else if (processVersion == 1 && processVersionCount > 1) {
            upIcon.setVisible(true);
            downIcon.setVisible(false);
        } else {
            upIcon.setVisible(true);
            downIcon.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "onPrepareOptionsMenu"),
                LOG_TAG_PROCESS, "onPrepareOptionsMenu");
        MenuItem upIcon = menu.findItem(R.id.menu_action_history_process_upward_icon);
        MenuItem downIcon = menu.findItem(R.id.menu_action_history_process_downward_icon);
        if (processVersionCount == 1) {
            upIcon.setVisible(false);
            downIcon.setVisible(false);
        } else if (processVersion == processVersionCount && processVersionCount > 1) {
            upIcon.setVisible(false);
            downIcon.setVisible(true);
        } else if (processVersion == 1 && processVersionCount > 1) {
            upIcon.setVisible(true);
            downIcon.setVisible(false);
        } else {
            upIcon.setVisible(true);
            downIcon.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        // A null event is logged and otherwise ignored.
        if (mainEvent == null) {
            LOGGER.w(Pair.create("HistoryProcessFormActivity", "onMessageEvent"),
                    LOG_TAG, "event is null, abort event received");
            return;
        }
        int event = mainEvent.action;
        LOGGER.d(Pair.create("HistoryProcessFormActivity", "onMessageEvent"),
                LOG_TAG, "event received with action = " + event);
        // Only action 2034 is acted on, and it closes the screen without a transition. All other
        // actions are ignored.
        switch (event) {

            // allow my business feature changed
            case 2034:
                LOGGER.d(Pair.create("HistoryProcessFormActivity", "onMessageEvent"),
                        LOG_TAG, "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
                DialogHelper.finishWithTransition(this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
                break;
            default:
                break;
        }
    }


}
