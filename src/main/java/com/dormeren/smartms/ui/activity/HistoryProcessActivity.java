/*
 * Shows the change history of one process as a list. The activity reads a process uuid from its
 * launch extras, and loadHistory then starts a LoadHistoryTask. On a background thread, that task
 * turns each stored version's metadata, called-process metadata and escalation metadata into maps.
 * It may add a due-date-expired marker and a repeat marker, then sorts the entries newest first by
 * ServerDate. onPostExecute binds the result to a HistoryProcessAdapter through the task's weak
 * reference to the activity. Main events about the same uuid hide snakeInfo, reload the list or
 * close the screen, and a newer load or onDestroy cancels the running task.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessVersion;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.framework.activity.navigation.ActivityNavigator;
import events.MainEvent;
import com.dormeren.smartms.ui.adapter.HistoryProcessAdapter;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;
import com.dormeren.smartms.util.CommonUtil;
import app.media.DateUtil;
import com.dormeren.smartms.util.JsonUtil;
import app.media.StringUtil;
import com.dormeren.smartms.util.task.WeakReferenceAsyncTask;
import com.teamontherun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HistoryProcessActivity extends BaseActivity {

    /**
     * Uuid from the "process_uuid" extra; it stays null when the intent has no extras, and both
     * the background queries and the event filtering compare against it.
     */
    public String processUuid;

    public HistoryProcessAdapter adapter;
    public Toolbar toolbar;
    public RecyclerView historyRecyclerView;
    public ProgressBar loadingProgress;

    //headers
    public MyBusinessSnakeInfo snakeInfo;

    /**
     * Most recent load; kept so that a reload or onDestroy can cancel it before it touches the
     * views.
     */
    public LoadHistoryTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_process);

        // The uuid must be read before loadHistory runs below, since the task queries the process
        // manager with it.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                initResolver(bundle);
            }
        } else {
            LOGGER.w(Pair.create("HistoryProcessActivity", "initResolver"), "MY_BUSINESS", "intent is null");
            // finish only marks the activity to close; the rest of onCreate still runs, including
            // the first load.
            finish();
        }

        toolbar = (Toolbar) findViewById(R.id.activity_history_process_toolbar);
        toolbar.setTitle(getString(R.string.process_dialog_options_history));

        setSupportActionBar(toolbar);

        @DrawableRes final int drawableRes = R.drawable.ic_back_icon;
        final Drawable upArrow = ContextCompat.getDrawable(this, drawableRes);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        historyRecyclerView = (RecyclerView) findViewById(R.id.list_history_process);
        loadingProgress = (ProgressBar) findViewById(R.id.activity_history_process_loading_progress);

        // Streaming header bar
        videoStreamingBar = (VideoStreamingHeaderBar) findViewById(R.id.video_streaming_header_bar);
        snakeInfo = (MyBusinessSnakeInfo) findViewById(R.id.activity_history_process_snake_info);

        // The views looked up above must exist first, because loadHistory shows the progress bar
        // and onPostExecute fills the RecyclerView and toolbar.
        loadHistory();
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public int getActivityType() {
        return 36;
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a pending onPostExecute from building an adapter for a destroyed
        // activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        if (mainEvent == null) {
            LOGGER.w(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "event is null, abort event received");
            return;
        }
        int action = mainEvent.action;
        LOGGER.d(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "event received with action = " + action);
        Object payload = mainEvent.data;
        if (action == 2024) {
            if (payload != null) {
                LOGGER.d(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_DOWNLOAD_FAILURE");
                // For this action the pair carries the uuid in its second slot, unlike the next
                // branch where it is first; only a match with this screen's uuid hides snakeInfo.
                Pair<STWProcessVersion, String> versionProcessPair = (Pair<STWProcessVersion, String>) payload;
                String processUuid = versionProcessPair.second;
                if (!StringUtil.isEmpty(processUuid) && processUuid.equals(this.processUuid)) {
                    snakeInfo.hide();
                }
            }
        } else if (action == 2025) {
            LOGGER.d(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_FILES_DOWNLOADED");
            if (payload != null) {
                // Here the uuid is the pair's first element; a match hides snakeInfo and reloads,
                // so newly downloaded versions appear in the list.
                Pair<String, STWProcessVersion> versionProcessPair = (Pair<String, STWProcessVersion>) payload;
                String processUuid = versionProcessPair.first;
                if (!StringUtil.isEmpty(processUuid) && processUuid.equals(this.processUuid)) {
                    snakeInfo.hide();
                    loadHistory();
                }
            }
        } else if (action == 2034) {
            LOGGER.d(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
            // Opens home whatever the payload is, leaving this screen.
            ActivityNavigator.openHome(this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
        } else if (action == 2085) {
            LOGGER.d(Pair.create("HistoryProcessActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_CANCEL_SCHEDULE_SUCCESS");
            if (payload != null) {
                // The payload is a bare uuid string; the screen closes only when it names the
                // process being shown.
                final String uuid = (String) payload;
                if (processUuid.equals(uuid)) {
                    finish();
                }
            }
        }
    }

    /**
     * Implements no methods; the same instance is passed to every adapter built by onPostExecute.
     */
    public HistoryProcessAdapter.Listener adapterListener = new HistoryProcessAdapter.Listener() {
    };

    /**
     * Shows the spinner and replaces any running task, so only the newest load's result reaches
     * the views; onPostExecute hides the spinner again.
     */
    public final void loadHistory() {
        loadingProgress.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadHistoryTask(this);
        loadTask.execute(new Void[0]);
    }

    public static class LoadHistoryTask extends WeakReferenceAsyncTask {

        public LoadHistoryTask(HistoryProcessActivity activity) {
            super(activity);
        }

        /**
         * Set during doInBackground when a REPEAT entry is appended, and copied onto the adapter
         * in onPostExecute.
         */
        public boolean repeatItemAdded = false;

        @SuppressLint("StaticFieldLeak")
        @Override
        public Object doInBackground(final Object[] objects) {
            LOGGER.d(Pair.create("HistoryProcessActivity", "doInBackground"), "MY_BUSINESS", " doInBackground");
            List<Map<String, Object>> historyList = null;
            // The activity may already have been collected, in which case null is returned and
            // onPostExecute does nothing.
            if (getReference() != null) {
                final List<STWProcessVersion> pl = STWProcessManager.getInstance().getProcessHistory((Context) getReference(), ((HistoryProcessActivity) getReference()).processUuid);
                if (pl != null && !pl.isEmpty()) {
                    List<Map<String, Object>> mapList = null;
                    // Entries are flattened version by version: version metadata, then its called
                    // processes, then its escalations, each JSON object becoming one map; null
                    // objects are skipped.
                    for (final STWProcessVersion pv : pl) {
                        if (mapList == null) {
                            mapList = new ArrayList<>();
                        }
                        JSONObject versionJsonMetadata = pv.getVersionMetadata();
                        if (versionJsonMetadata != null) {
                            mapList.add(JsonUtil.toMap(versionJsonMetadata));
                        }
                        final List<JSONObject> calledProcessesMetadataList = pv.getCalledProcessesMetadataList();
                        if (calledProcessesMetadataList != null) {
                            for (final JSONObject calledProcessMetadata : calledProcessesMetadataList) {
                                if (calledProcessMetadata != null) {
                                    mapList.add(JsonUtil.toMap(calledProcessMetadata));
                                }
                            }
                        }
                        final List<JSONObject> escalationMetadataList = pv.getEscalationMetadataList();
                        if (escalationMetadataList != null) {
                            for (final JSONObject escalationMetadata : escalationMetadataList) {
                                if (escalationMetadata != null) {
                                    mapList.add(JsonUtil.toMap(escalationMetadata));
                                }
                            }
                        }
                    }
                    if (mapList != null && !mapList.isEmpty()) {
                        final ProcessItem process = STWProcessManager.getInstance().getProcessByUuid((Context) getReference(), ((HistoryProcessActivity) getReference()).processUuid);
                        // The expired-marker logic runs only for a due process whose due date,
                        // stored as epoch milliseconds in a string, is already past.
                        if (process.isDue()) {
                            String dueDate = process.getDueDate();
                            if (!StringUtil.isEmpty(dueDate)) {
                                Date date = new Date(Long.valueOf(dueDate));
                                if(new Date().getTime() > date.getTime()) {
                                    if (!mapList.isEmpty()) {
                                        boolean dueDateExpiredItemAdded = false;
                                        ArrayList<Map<String, Object>> newMapList = new ArrayList<>();
                                        // Walks from the last entry back to the first and prepends
                                        // each one, so newMapList keeps the original order. The
                                        // first entry met on this walk whose ServerDate is after
                                        // the due date gets the marker: the marker is prepended,
                                        // then the entry itself, so the entry sits just before its
                                        // marker. For example, with due time 100 and ServerDates
                                        // [50, 120, 150], the walk meets 150 first, giving [50,
                                        // 120, 150, marker].
                                        int mapListIndex = mapList.size() - 1;
                                        for (int i = mapListIndex; i >= 0; i--) {
                                            Map<String, Object> item = mapList.get(i);
                                            Date serverDate = DateUtil.parseDate(item.get("ServerDate").toString());
                                            if (!dueDateExpiredItemAdded && serverDate.after(date)) {
                                                addDueDateExpiredItem(newMapList, item);
                                                newMapList.add(0, item);
                                                dueDateExpiredItemAdded = true;
                                            } else {
                                                newMapList.add(0, item);
                                            }
                                        }
                                        // When no entry is after the due date, the first entry is
                                        // checked instead. If its Action is neither "complete" nor
                                        // "cancel" and its ServerDate is before the due date, the
                                        // marker goes at the very front of the list.
                                        Map<String, Object> item = mapList.get(0);
                                        if (!dueDateExpiredItemAdded && item != null && item.get("Action") != null) {
                                            String action = item.get("Action").toString();
                                            Date serverDate = DateUtil.parseDate(item.get("ServerDate").toString());
                                            if (!action.equals("complete") && !action.equals("cancel") && serverDate.before(date)) {
                                                addDueDateExpiredItem(newMapList, item);
                                            }
                                        }
                                        mapList = newMapList;
                                    }
                                }
                            }
                        }
                        // A process with a parent id gets one extra REPEAT entry. It has no
                        // ServerDate, so where it ends up depends on the sort.
                        String parentProcess = process.getParentProcessId();
                        if (!StringUtil.isEmpty(parentProcess)) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("ITEM_TYPE", "REPEAT");
                            if (mapList == null) {
                                mapList = new ArrayList<>();
                            }
                            mapList.add(item);
                            repeatItemAdded = true;
                        }
                        historyList = mapList;
                        // Sorting happens after both marker insertions, so the order built above
                        // holds only as far as the comparator leaves it.
                        Collections.sort(historyList, ((HistoryProcessActivity) getReference()).sortHistoryProcess);
                    }
                }
            }
            return historyList;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            List<Map<String, Object>> mVersionProcessList = (List<Map<String, Object>>) o;
            if (getReference() != null) {
                // No history, no matching metadata or a collected activity all give null; only the
                // spinner is hidden and the list keeps any earlier adapter.
                if (mVersionProcessList == null) {
                    ((HistoryProcessActivity) getReference()).loadingProgress.setVisibility(View.GONE);
                    LOGGER.d(Pair.create("HistoryProcessActivity", "onPostExecute"), "MY_BUSINESS", " mVersionProcessList is null");
                } else {
                    LOGGER.d(Pair.create("HistoryProcessActivity", "onPostExecute"), "MY_BUSINESS", " doInBackground , mVersionProcessList size = " + mVersionProcessList.size());

                    // The process is queried again on the main thread, only to show its label as
                    // the toolbar subtitle.
                    ProcessItem processDetails = STWProcessManager.getInstance().getProcessByUuid((Context) getReference(), ((HistoryProcessActivity) getReference()).processUuid);
                    if (processDetails != null)
                        ((HistoryProcessActivity) getReference()).toolbar.setSubtitle(processDetails.getLabel());
                    ((HistoryProcessActivity) getReference()).adapter = new HistoryProcessAdapter((Context) getReference(), mVersionProcessList, ((HistoryProcessActivity) getReference()).adapterListener);
                    ((HistoryProcessActivity) getReference()).historyRecyclerView.setLayoutManager(new LinearLayoutManager((Context) getReference()));
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration((Context) getReference(), DividerItemDecoration.VERTICAL);
                    // loadHistory can run several times per screen (see the files-downloaded
                    // event), so the divider is added only when none is present, which avoids
                    // stacking dividers.
                    if (((HistoryProcessActivity) getReference()).historyRecyclerView.getItemDecorationCount() == 0) {
                        ((HistoryProcessActivity) getReference()).historyRecyclerView.addItemDecoration(dividerItemDecoration);
                    }
                    ((HistoryProcessActivity) getReference()).historyRecyclerView.setAdapter(((HistoryProcessActivity) getReference()).adapter);
                    ((HistoryProcessActivity) getReference()).adapter.hasRepeatItem = repeatItemAdded;
                    ((HistoryProcessActivity) getReference()).loadingProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the process uuid from the bundle of the history process entrance.
     */
    private void initResolver(@NonNull Bundle bundle) {
        LOGGER.d(Pair.create("HistoryProcessActivity", "initResolver"), "MY_BUSINESS", "HistoryProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_HISTORY_PROCESS");
        processUuid = bundle.getString("process_uuid");
    }

    /**
     * Builds a map typed "DUE_DATE_EXPIRED" that carries the given entry's DueDateTime, and
     * inserts it at index 0 of the list. Callers rely on that front insertion for the placement
     * shown in doInBackground.
     */
    public static void addDueDateExpiredItem(ArrayList<Map<String, Object>> map, Map<String, Object> item) {
        Map<String, Object> dueDateExpiredItem = new HashMap<>();
        dueDateExpiredItem.put("ITEM_TYPE", "DUE_DATE_EXPIRED");
        dueDateExpiredItem.put("DueDateTime", item.get("DueDateTime"));
        map.add(0, dueDateExpiredItem);
    }

    /**
     * Orders entries by parsed ServerDate, newest first: dates 10 and 20 give 20 before 10. An
     * entry without ServerDate, such as a marker or REPEAT item, ends in the catch, which logs the
     * exception and reports the pair as equal.
     */
    Comparator<Map<String, Object>> sortHistoryProcess = new Comparator<Map<String, Object>>() {
        public int compare(Map<String, Object> map1, Map<String, Object> map2) {
            try {
                Map<String, Object> left = map1;
                Map<String, Object> right = map2;
                Date date1 = DateUtil.parseDate(left.get("ServerDate").toString());
                Date date2 = DateUtil.parseDate(right.get("ServerDate").toString());
                // For descending order
                return date2.compareTo(date1);
            } catch (Exception exception) {
                android.util.Log.e("###", "Sort history, exception = " + exception);
            }
            return 0;
        }
    };
}
