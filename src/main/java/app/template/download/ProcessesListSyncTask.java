/*
 * Synchronizes one user-status tab of business processes page by page. parseAndSaveData turns a
 * JSON response into per-process updates handed to MyBusinessManager and stores the tab's total
 * count in mTotalCount for fetchData. When the server reports more processes, it calls
 * requestProcesses with the last process id received, so the next page is queued on SipManager.
 * Each outcome is reported through a SyncCallback built from this task, the executor and the task
 * id: either fail with a status code or finishSyncItem on the executor. Sync tasks share one
 * lazily created TaskScheduler.
 */
package app.template.download;

import sync.SyncCallback;

import app.contact.tasks.SyncTask;
import app.contacts.LocalDao;
import app.di.PreferenceStore;
import app.media.StringUtil;
import app.mybusiness.MyBusinessManager;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.sip.request.BaseRequest;
import app.sip.request.MyBusinessRequest;

import account.response.ResponseResolver;

import app.operationalstatus2.SyncTaskHandler;


import android.content.Context;
import android.util.Pair;

import com.facebook.imagepipeline.nativecode.b_2;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import scheduler.TaskScheduler;
import scheduler.TaskSchedulerHolder;

import text.StringFormatter;

/**
 * Sync task for fetching the list of my-business processes.
 */
public final class ProcessesListSyncTask extends SyncTask {
    /**
     * Total count for the tab, taken from MyBusinessManager.getBoxTypeAndTab after a successful
     * parse and returned by fetchData; it stays 0 until then.
     */
    public int mTotalCount;

    public ProcessesListSyncTask(Context context) {
        super(context);
    }

    @Override
    public final boolean matchesItem(Object obj) {
        // This task claims no item, whatever the argument.
        return false;
    }

    @Override
    public final void handleFailure() {
    }

    @Override
    public final int getPriority() {
        return 4;
    }

    @Override
    public final Object fetchData() {
        return Integer.valueOf(this.mTotalCount);
    }

    @Override
    public final int getTaskType() {
        return 151;
    }

    @Override
    public final String getTaskName() {
        return "ProcessesListSyncTask";
    }

    @Override
    public final ArrayList getItems() {
        DataProvider dataProvider = DataProvider.getInstance();
        // Only sync list entries of type 4 are returned; the getClass call on the DAO instance
        // just throws NullPointerException when localDao is null, since the query itself is
        // static.
        int[] types = {4};
        ((LocalDao) dataProvider.localDao).getClass();
        return LocalDao.querySyncListByType(types);
    }

    @Override
    public final TaskScheduler getTaskRunner() {
        // The one shared named-task scheduler of the sync tasks, created on first use.
        synchronized (TaskSchedulerHolder.class) {
            // Holding the class lock while checking keeps two threads from each creating a
            // scheduler.
            if (TaskSchedulerHolder.instance == null) {
                TaskSchedulerHolder.instance = new TaskScheduler();
            }
            return TaskSchedulerHolder.instance;
        }
    }

    @Override
    public final Object parseAndSaveData(long taskId, String json, TaskExecutor executor) {
        // A blank body is reported as a failure with the same code as an unparsable body.
        if (StringUtil.isBlank(json)) {
            Logger.w(Pair.create("ProcessesListSyncTask", "parseAndSaveData"), "MY_BUSINESS_PROCESS", "content is null for ProcessList");
            new SyncCallback(this, executor, taskId).fail(-1);
            return null;
        }
        // Numeric fields of the parsed map are read as Double and truncated with intValue, so a
        // UserStatus of 2.0 becomes 2.
        Map bodyMap = (Map) JsonHelper.fromJson(json, Map.class);
        // This callback is shared by the branches below: failures call fail on it, and the success
        // path reads its task, executor and taskId back.
        SyncCallback callback = new SyncCallback(this, executor, taskId);
        Logger.d(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", " currentThread name  = " + Thread.currentThread().getName());
        if (bodyMap == null) {
            Logger.w(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", "bodyMap is null");
            callback.fail(-1);
        } else {
            // Defaults to -1 so a response without UserStatus takes the bad-value branch and fails
            // with -1.
            int userStatus = -1;
            if (bodyMap.containsKey("UserStatus")) {
                userStatus = ((Double) bodyMap.get("UserStatus")).intValue();
            }
            Logger.d(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", ConfigurationLabelHelper.getLabel(" handling synchronization for processes in tab  = ", userStatus));
            // A negative status fails with that same value as the code, e.g. UserStatus -3 gives
            // fail(-3).
            if (userStatus < 0) {
                Logger.w(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", StringFormatter.format(userStatus, "bad userStatus value [userStatus = ", "]"));
                callback.fail(userStatus);
            } else {
                // A missing MoreProcesses key counts as the last page.
                boolean moreProcesses = false;
                if (bodyMap.containsKey("MoreProcesses")) {
                    moreProcesses = ((Boolean) bodyMap.get("MoreProcesses")).booleanValue();
                }
                Logger.d(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", " still existing processes in tab  = " + userStatus + "  " + moreProcesses);
                // A missing Processes key, a null list and an empty list all fail with the tab's
                // status rather than -1.
                if (!bodyMap.containsKey("Processes")) {
                    Logger.w(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", "Flag Processes does not exist");
                    callback.fail(userStatus);
                } else {
                    List list = (List) bodyMap.get("Processes");
                    if (list == null || list.isEmpty()) {
                        Logger.w(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", " 0 process found abort task");
                        callback.fail(userStatus);
                        return null;
                    }
                    Logger.d(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", StringFormatter.builderOf(" total number of process in tab  = ", userStatus, " is ").append(list.size()).toString());
                    Iterator it = list.iterator();
                    // Starts null, so a page whose processes carry no ProcessId sends no follow-up
                    // request.
                    String oldestProcessUuid = null;
                    while (it.hasNext()) {
                        // Each element must be a map; one without Content is skipped, and the rest
                        // of the batch still goes on.
                        Map process = (Map) it.next();
                        if (process.get("Content") == null) {
                            Logger.w(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", " process content is empty, continue with other items");
                        } else {
                            // Absent and null AdditionalContent both pass on as null.
                            Map additionalContent = (process.containsKey("AdditionalContent") && process.get("AdditionalContent") != null) ? (Map) process.get("AdditionalContent") : null;
                            Map processContent = (Map) process.get("Content");
                            Map sipHeaders = (Map) process.get("SipHeaders");
                            // Stays null unless SipHeaders has at least one recognised key; the
                            // first key found creates the map and later keys add to it. Numbers
                            // are truncated and stored as strings and booleans as "true" or
                            // "false", e.g. attachmentsize 1024.0 becomes "1024".
                            Map headers = null;
                            if (sipHeaders != null) {
                                if (sipHeaders.containsKey("attachmentid")) {
                                    headers = StringFormatter.of("attachmentid", (String) sipHeaders.get("attachmentid"));
                                }
                                if (sipHeaders.containsKey("attachmentsize")) {
                                    int attachmentSize = ((Double) sipHeaders.get("attachmentsize")).intValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("attachmentsize", String.valueOf(attachmentSize));
                                }
                                if (sipHeaders.containsKey("lastseenversion")) {
                                    int lastSeenVersion = ((Double) sipHeaders.get("lastseenversion")).intValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("lastseenversion", String.valueOf(lastSeenVersion));
                                }
                                if (sipHeaders.containsKey("unreadversions")) {
                                    int unreadVersions = ((Double) sipHeaders.get("unreadversions")).intValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("unreadversions", String.valueOf(unreadVersions));
                                }
                                if (sipHeaders.containsKey("duedatesoonnotificationread")) {
                                    boolean dueDateSoonRead = ((Boolean) sipHeaders.get("duedatesoonnotificationread")).booleanValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("duedatesoonnotificationread", String.valueOf(dueDateSoonRead));
                                }
                                if (sipHeaders.containsKey("duedatenotificationread")) {
                                    boolean dueDateRead = ((Boolean) sipHeaders.get("duedatenotificationread")).booleanValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("duedatenotificationread", String.valueOf(dueDateRead));
                                }
                                if (sipHeaders.containsKey("syncexpirationread")) {
                                    boolean syncExpirationRead = ((Boolean) sipHeaders.get("syncexpirationread")).booleanValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("syncexpirationread", String.valueOf(syncExpirationRead));
                                }
                                if (sipHeaders.containsKey("synclastrepeatread")) {
                                    boolean syncLastRepeatRead = ((Boolean) sipHeaders.get("synclastrepeatread")).booleanValue();
                                    if (headers == null) {
                                        headers = new HashMap();
                                    }
                                    headers.put("synclastrepeatread", String.valueOf(syncLastRepeatRead));
                                }
                            }
                            // Each process with Content reaches MyBusinessManager with the tab's
                            // status, even when headers is null.
                            MyBusinessManager.getInstance().handleProcessUpdated((Context) this.context, true, headers, processContent, additionalContent, userStatus);
                            // Overwritten for every process with a ProcessId, so after the loop it
                            // holds the last one in list order, which becomes the paging cursor;
                            // it is only set while more pages remain.
                            if (moreProcesses && processContent.get("ProcessId") != null) {
                                oldestProcessUuid = (String) processContent.get("ProcessId");
                            }
                        }
                    }
                    Logger.d(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", " moreProcesses = " + moreProcesses + " oldestProcessUUID = " + oldestProcessUuid);
                    // Clearing the cursor ensures a last page never triggers a follow-up request.
                    if (!moreProcesses) {
                        Logger.e(Pair.create("ProcessesListSyncTask", "doProcessesListTask"), "SIP|SIP_REQUEST", ConfigurationTextHelper.translate(" moreProcesses = ", moreProcesses));
                        oldestProcessUuid = null;
                    }
                    Logger.d(Pair.create("ProcessesListSyncTask", "parseAndSaveData"), "MY_BUSINESS|PROCESS_LIST_SYNC", ConfigurationLabelHelper.getLabel(" process synchronization completed for tab ", userStatus));
                    // The count is the second element of the pair for this tab, stored on the
                    // callback's task so fetchData can return it.
                    int totalCount = ((Integer) MyBusinessManager.getBoxTypeAndTab(userStatus).second).intValue();
                    ProcessesListSyncTask task = (ProcessesListSyncTask) callback.task;
                    task.mTotalCount = totalCount;
                    // Ask for the next page, starting after the oldest process received.
                    if (!StringUtil.isBlank(oldestProcessUuid)) {
                        // The next request is queued before this item is finished below.
                        task.requestProcesses(userStatus, oldestProcessUuid);
                    }
                    TaskExecutor taskExecutor = (TaskExecutor) callback.executor;
                    // Without an executor the item is never marked finished; with one it is
                    // finished as successful even if some processes were skipped.
                    if (taskExecutor != null) {
                        taskExecutor.finishSyncItem(callback.taskId, true);
                    }
                }
            }
        }
        // Always null; results travel through the callback and MyBusinessManager, not the return
        // value.
        return null;
    }

    /**
     * Queues one page request for the tab: UserStatus, the optional cursor and a page size go into
     * the body of a ProcessesListRequest sent through SipManager. Nothing is queued when
     * userStatus is negative or the page size is not positive.
     */
    public final void requestProcesses(int userStatus, String oldestProcessUuid) {
        BaseRequest myBusinessRequest;
        Context context = (Context) this.context;
        // Page size comes from the process_list_max preference, falling back to an integer
        // resource; a stored 0 stops page requests altogether.
        int defaultMaxCount = context.getResources().getInteger(2131427436);
        int maxCount = PreferenceStore.getPreferences(context).getInt(defaultMaxCount, "process_list_max");
        if (userStatus >= 0 && maxCount > 0) {
            HashMap params = b_2.serviceRequestHeaders("ProcessesListRequest");
            HashMap body = new HashMap();
            body.put("UserStatus", Integer.valueOf(userStatus));
            // The first page omits OldestProcessUuid; later pages pass the cursor from the
            // previous response.
            if (!StringUtil.isBlank(oldestProcessUuid)) {
                body.put("OldestProcessUuid", oldestProcessUuid);
            }
            body.put("ProcessesCount", Integer.valueOf(maxCount));
            myBusinessRequest = new MyBusinessRequest(context, params, body);
        } else {
            myBusinessRequest = null;
        }
        if (myBusinessRequest != null) {
            // Each request gets a fresh random UUID.
            myBusinessRequest.uuid = UUID.randomUUID().toString();
            ResponseResolver responseResolver = new ResponseResolver(false);
            SyncTaskHandler syncRequestConfig = new SyncTaskHandler(userStatus, 1);
            SipManager.getInstance().addRequest(new RequestContext(myBusinessRequest, syncRequestConfig, responseResolver));
        }
    }
}
