/*
 * Shows the recipients of one process as a list. The screen reads a process identifier and a
 * display flag from the launching intent, then starts a background task that looks up the process
 * and builds two string lists of recipients. Template-based processes get their recipients from
 * the process manager by version, and the others have a stored JSON array of recipients parsed and
 * resolved. The task writes the process label onto the activity while it runs. On completion it
 * sets that label as the toolbar subtitle and hands both lists to a RecipientAdapter. The task is
 * cancelled and released when the activity is destroyed.
 */
package com.dormeren.smartms.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.teamontherun.R;

import events.MainEvent;
import app.shared.core.ui.listener.HideLoadingRunnable;
import app.shared.core.ui.listener.NavigationClickListener5;
import app.shared.core.ui.adapter.recipient.RecipientAdapter;
import app.process.util.ProcessQueryHelper;
import app.client.core.util.ContactIconUtils;
import app.util.StringUtils;
import com.dormeren.smartms.util.task.WeakActivityTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipientListActivity extends BaseActivity {

    public Toolbar toolbar;

    /**
     * Read from the intent and passed unchanged to the adapter as its last argument.
     */
    public boolean needToShowSupervisoryLevel;
    public String processUuid;
    public RecyclerView recipientRecyclerView;
    public ProgressBar loadingProgress;
    /**
     * Written by the task from its background thread and read back in onPostExecute as the toolbar
     * subtitle.
     */
    public String processLabel;
    /**
     * The load currently held for this screen, kept so onDestroy can cancel it.
     */
    public RecipientListTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recipient);

        toolbar = (Toolbar) findViewById(R.id.activity_recipient_list_toolbar);
        toolbar.setTitle(R.string.my_business_recipient_list_title);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        // Tints the back arrow with a theme colour, which is resolved from the attribute with a
        // colour resource as the fallback.
        upArrow.setColorFilter(ProcessQueryHelper.resolveThemeColor(this,
                R.attr.smColorPrimaryLightText,
                R.color.colorPrimaryLightText),
                PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recipientRecyclerView = (RecyclerView) findViewById(R.id.my_business_recipient_recycler_view);
        loadingProgress = (ProgressBar) findViewById(R.id.activity_history_process_loading_progress);
        recipientRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar.setNavigationOnClickListener(new NavigationClickListener5(this));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // When the intent has no extras, the screen is closed and processUuid stays null.
            if (bundle != null) {
                processUuid = bundle.getString("process_uuid");
                needToShowSupervisoryLevel = bundle.getBoolean("extra_need_to_show_supervisory_level");
            } else {
                finish();
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientListActivity", "initResolver"), "MY_BUSINESS", "intent is null");
            finish();
        }

        // Cancels any task already held before a new one is created, so only one load fills the
        // views.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new RecipientListTask(this);
        loadTask.execute();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Cancelling here stops any later use of the task through this field. doInBackground
        // checks for cancellation only once, at its start.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public int getScreenId() {
        return 60;
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        // no need to react here
    }

    /**
     * The result pair holds two lists that are given to RecipientAdapter in the order first, then
     * second. A null result leaves the list without an adapter.
     */
    public static class RecipientListTask extends WeakActivityTask<RecipientListActivity, Void, Pair<List<String>, List<String>>> {

        public RecipientListTask(RecipientListActivity activity) {
            super(activity);
        }

        @Override
        public void onPreExecute() {
            // The progress bar is made visible by posting to the UI thread, and only while the
            // activity is still reachable.
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().loadingProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        public Pair<List<String>, List<String>> doInBackground(Void... voids) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientListActivity", "doInBackground"), "MY_BUSINESS", " doInBackground");

            // Cancellation is checked only here, so a task cancelled after this point still runs
            // its lookups.
            if (this.isCancelled()) {
                STWLoggerHelper.LOGGER.i(Pair.create("RecipientListActivity", "doInBackground"), "MY_BUSINESS", "Ignore Task is cancelled");
                return null;
            }

            if (getActivity() != null) {
                ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(getActivity(), getActivity().processUuid);
                if (process != null) {
                    getActivity().processLabel = process.getLabel();
                    if (ContactIconUtils.hasTemplateRecipients(process)) {
                        // A waiting process takes the next version. For example, a process at
                        // version 3 with status "waiting" asks for the recipients of version 4,
                        // and any other status asks for version 3.
                        int version = process.getCurrentVersion();
                        String state = process.getStatus();

                        // a waiting process takes the recipients of its next version
                        if (!StringUtils.isEmpty(state) && state.equals("waiting")) {
                            version += 1;
                        }
                        Pair<List<String>, List<String>> processRecipient = STWProcessManager.getInstance().getProcessRecipient(getActivity(), process.getTemplateUUID(), process.getProcessUUID(), version);
                        // Repacks the manager's pair without changing its order. When the manager
                        // returns null, the result is null.
                        return (processRecipient != null) ? Pair.create(processRecipient.first, processRecipient.second) : null;

                    } else {
                        String jsonRecipient = process.getRecipients();
                        // Returns null for an empty or malformed recipients string, and also for
                        // an empty JSON array because its joined string is empty. Each of these
                        // leads to a null result.
                        String recipient = getActivity().parseJsonRecipients(jsonRecipient);
                        if (!StringUtils.isEmpty(recipient)) {
                            Pair<List<String>, List<String>> recipientsPair = ContactIconUtils.resolveRecipients(getActivity(), ContactIconUtils.toRecipientList(recipient));
                            // The resolved pair is swapped. Its second list becomes the result's
                            // first and its first list becomes the result's second, so the adapter
                            // receives them in that order.
                            return (recipientsPair != null) ? Pair.create(recipientsPair.second, recipientsPair.first) : null;
                        } else {
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Pair<List<String>, List<String>> result) {
            super.onPostExecute(result);

            STWLoggerHelper.LOGGER.d(Pair.create("RecipientListActivity", "onPostExecute"), "MY_BUSINESS", " onPostExecute");
            if (getActivity() != null) {

                // The loading indicator is hidden before the result is checked, so it also goes
                // away when no recipients were found.
                getActivity().runOnUiThread(new HideLoadingRunnable(this));
                if (result != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("RecipientListActivity", "onPostExecute"), "MY_BUSINESS", " recipients not empty ");
                    // processLabel is only set when the process was found. Otherwise the result is
                    // null and this branch is skipped.
                    getActivity().toolbar.setSubtitle(getActivity().processLabel);
                    RecipientAdapter adapter = new RecipientAdapter(getActivity(), result.first, result.second, null, getActivity().needToShowSupervisoryLevel);
                    getActivity().recipientRecyclerView.setAdapter(adapter);
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("RecipientListActivity", "onPostExecute"), "MY_BUSINESS", " recipients is empty ");
                }
            }
        }

    }

    /**
     * Joins the strings of a JSON array with commas and no spaces. For example, ["a","b","c"]
     * becomes "a,b,c". Null or empty input returns null, and a parse error is logged and also
     * returns null.
     */
    private String parseJsonRecipients(final String jsonrecipients) {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientListActivity", "parseJsonRecipients"), "MY_BUSINESS", "parseJsonRecipients");
        String recipients = "";
        if (!StringUtils.isEmpty(jsonrecipients)) {
            try {
                JSONArray jsonArrayRecipient = new JSONArray(jsonrecipients);
                for (int i = 0; i < jsonArrayRecipient.length(); i++) {
                    // The comma goes before every element except the first, so the joined string
                    // never has a leading or trailing comma.
                    if (i > 0) {
                        recipients += ",";
                    }
                    recipients += jsonArrayRecipient.getString(i);
                }
            } catch (JSONException e) {
                recipients = null;
                STWLoggerHelper.LOGGER.e(Pair.create("RecipientListActivity", "parseJsonRecipients"), e, "MY_BUSINESS_PROCESS", "JSONException = " + e.getMessage());
            }
        } else {
            recipients = null;
        }
        return recipients;
    }
}
