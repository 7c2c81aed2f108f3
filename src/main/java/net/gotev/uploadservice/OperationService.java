/*
 * Keeps a process-wide registry of transfer tasks and a fixed-size thread pool that runs them,
 * plus static settings that the tasks read. launchTask reads an intent and builds one of four task
 * classes from its taskClass extra. It registers the task in tasks, takes a partial wake lock and
 * hands the task to the executor. Each task reports back through onTaskFinished, which drops it
 * from tasks and delegates, keeps failed ones in failedTasks, and shuts the service down once
 * tasks is empty. shutdown clears the singleton, so the next getInstance call builds a fresh
 * service and executor.
 */
package net.gotev.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.http.HttpStack;
import net.gotev.uploadservice.http.impl.HurlStack;

/**
 * Runs upload and download operations. It keeps a thread pool executor for
 * concurrent operations.
 */
public final class OperationService {

    /**
     * Singleton that getInstance sets lazily. shutdown sets it back to null, so an instance that
     * has shut down is not handed out again.
     */
    public static OperationService instance = null;

    /**
     * Used as both core and maximum pool size, so the pool never grows past this many threads and
     * extra tasks wait in the executor's queue.
     */
    public static int corePoolSize = Runtime.getRuntime().availableProcessors();
    public static final int keepAliveSeconds = 5;
    public ThreadPoolExecutor executor;
    public PowerManager.WakeLock wakeLock;

    public static String namespace = "net.gotev";

    /**
     * Only used as the work queue when launchTask rebuilds the executor after a shutdown; the
     * constructor gives its executor a fresh queue instead.
     */
    public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public static HttpStack httpStack = new HurlStack();

    /**
     * OperationTask.run reads these retry timings on every retry. With the defaults the waits are
     * 1 s, 10 s and 100 s, then 1,000 s capped to 600 s.
     */
    public static int initialRetryWaitTime = 1000 /* one second */;
    public static int backoffMultiplier = 10;
    public static int maxRetryWaitTime = 10 * 60 * 1000 /* 10 minutes */;

    /**
     * When set, each task checks it at the start of run and throws SecurityException instead of
     * transferring if the check fails.
     */
    public static OperationSecurityCheck securityCheck = null;

    /**
     * All three maps are keyed by task ID. The emptiness of tasks decides when the service shuts
     * down. failedTasks keeps tasks that ended in ERROR so a relaunch of the same ID can clear
     * their error notification. Tasks look up delegates for every event.
     */
    public static final ConcurrentHashMap<String, OperationTask> tasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OperationTask> failedTasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OperationStatusDelegate> delegates = new ConcurrentHashMap<>();

    public static final int BUFFER_SIZE = 4096;

    public OperationService() {
        // ThreadPoolExecutor throws on a maximum size of zero or less, so a non-positive value
        // falls back to the processor count. For example, 0 becomes 8 on an eight-core device.
        if (corePoolSize <= 0) {
            corePoolSize = Runtime.getRuntime().availableProcessors();
        }
        executor = new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public synchronized static OperationService getInstance() {
        if (instance == null) {
            instance = new OperationService();
        }
        return instance;
    }

    /**
     * Sets the namespace to be used for intent actions and notification channels.
     *
     * @param nameSpace app namespace
     */
    public static void setNameSpace(final String nameSpace) {
        namespace = nameSpace;
    }

    /**
     * Sets the HTTP stack to be used with HTTP requests.
     */
    public static void setHttpStack(final HttpStack httpStack) {
        OperationService.httpStack = httpStack;
    }

    /**
     * Scheduled multiplier for exponential backoff algo on retries.
     *
     * @param backoffMultiplier multiplier
     */
    public static void setBackoffMultiplier(final int backoffMultiplier) {
        OperationService.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Initial retry wait time.
     *
     * @param initialRetryWaitTime initial retry wait time in milliseconds
     */
    public static void setInitialRetryWaitTime(final int initialRetryWaitTime) {
        OperationService.initialRetryWaitTime = initialRetryWaitTime;
    }

    /**
     * Max retry wait time (caps the exponential backoff algo).
     *
     * @param maxRetryWaitTime max retry wait time in milliseconds
     */
    public static void setMaxRetryWaitTime(final int maxRetryWaitTime) {
        OperationService.maxRetryWaitTime = maxRetryWaitTime;
    }

    /**
     * Set global operation security check that runs before executing each task.
     *
     * @param securityCheck security check implementation
     */
    public static void setOperationSecurityCheck(final OperationSecurityCheck securityCheck) {
        OperationService.securityCheck = securityCheck;
    }

    /**
     * Get a list of currently running operation IDs.
     *
     * @return list of operation IDs, or null if there are none
     */
    public static synchronized List<String> getTaskList() {
        // Returns null, not an empty list, when nothing is registered. Otherwise it returns a
        // snapshot of the keys at call time.
        List<String> list = null;

        if (!tasks.isEmpty()) {
            list = new ArrayList<String>(tasks.size());
            list.addAll(OperationService.tasks.keySet());
        }

        return list;
    }

    /**
     * Stops an operation by operation ID.
     *
     * @param operationID ID of the operation to stop
     */
    public static synchronized void stopOperation(String operationID) {
        // Only clears the task's running flag. The task's own run loop then notices it, broadcasts
        // the cancellation and calls onTaskFinished.
        final OperationTask task = tasks.get(operationID);

        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels an operation, broadcasts its cancellation and forgets it.
     *
     * @param operationID ID of the operation to stop
     */
    public static synchronized void stopDownload(String operationID) {
        // Unlike stopOperation, this broadcasts cancellation right away. It also removes the ID
        // from tasks and delegates even when no task is registered under it.
        OperationTask task = tasks.get(operationID);
        if (task != null) {
            task.cancel();
            task.notifyCancelled();
        }
        tasks.remove(operationID);
        delegates.remove(operationID);
    }

    public final synchronized void onTaskFinished(String taskID, BroadcastData.Status status) {
        // Only ERROR outcomes are kept in failedTasks; COMPLETED and CANCELLED tasks are forgotten
        // together with their delegate.
        final OperationTask task = OperationService.tasks.remove(taskID);
        if (task != null && status.equals(BroadcastData.Status.ERROR)) {
            failedTasks.put(taskID, task);
        }
        OperationService.delegates.remove(taskID);

        // Once the last task has finished, the wake lock is released and the service shuts down; a
        // later launch goes through getInstance and a new instance.
        if (OperationService.tasks.isEmpty()) {
            Logger.debug("OperationService", "All tasks finished. OperationService is about to shutdown...");
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();

                Logger.info("OperationService", "PowerManager::release");
                wakeLock = null;
            }
            shutdown();
        }
    }

    public final void shutdown() {
        // Cleared first so that getInstance, which finishing tasks call, builds a new service
        // instead of returning this one while it shuts down.
        OperationService.instance = null;

        synchronized (this) {
            // Remaining tasks only get their running flag cleared here; the maps are cleared below
            // whether or not the tasks have stopped.
            if (!OperationService.tasks.isEmpty()) {
                for (Object o : tasks.keySet()) {
                    String taskId = (String) o;
                    OperationTask task = tasks.get(taskId);
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
        }

        Logger.info("OperationService", "shutdown OperationThreadPool...");
        // Queued tasks still run, but no new ones are accepted; launchTask checks isShutdown and
        // rebuilds the executor.
        executor.shutdown();

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();

            Logger.info("OperationService", "PowerManager::release");
            wakeLock = null;
        }

        // failedTasks is left intact, so error notifications of failed tasks can still be cleared
        // when the same ID is launched later.
        OperationService.tasks.clear();
        OperationService.delegates.clear();

        Logger.debug("OperationService", "OperationService destroyed");
    }

    public void launchTask(Context context, Intent intent) {
        // An intent whose action is not the namespaced operation action is ignored, and the
        // service shuts down if it has no work.
        if (intent == null || !(namespace + ".operationservice.action.operation").equals(intent.getAction())) {
            if (OperationService.tasks.isEmpty()) {
                shutdown();
            }
            return;
        }

        Logger.info("OperationService",
                String.format(Locale.getDefault(), "Starting service with namespace: %s, operation pool size: %d, %ds idle thread keep alive time.",
                        namespace, corePoolSize, keepAliveSeconds));

        HttpOperationTask task = null;
        // The extra picks the task: 1 is binary upload, 2 binary download, 3 input stream upload
        // and 4 output stream download. A missing extra reads as 0, and 0 or any other value
        // leaves task null.
        int taskClass = intent.getIntExtra("taskClass", 0);
        if (taskClass != 0) {
            if (taskClass == 1) {
                task = new BinaryUploadTask();
            } else if (taskClass == 2) {
                task = new BinaryDownloadTask();
            } else if (taskClass == 3) {
                task = new InputStreamUploadTask();
            } else if (taskClass == 4) {
                task = new OutputStreamDownloadTask();
            }

            try {
                if (task == null) {
                    Logger.debug("OperationService", "Operation task is null");
                } else {
                    task.initialize(context, intent);
                    Logger.debug("OperationService", "Successfully created new task with class: " + taskClass);
                }
            } catch (final Exception exc) {
                // A failed initialize is logged and the task is dropped.
                Logger.error("OperationService", "Error while instantiating new task", exc);
                task = null;
            }
        }

        // Covers an unknown class and a failed initialize: nothing is registered, and an idle
        // service shuts down.
        if (task == null) {
            if (OperationService.tasks.isEmpty()) {
                shutdown();
            }
            return;
        }

        String taskId = task.taskParameters.getId();
        // Relaunching an ID that previously failed removes it from failedTasks and cancels its
        // leftover error notification.
        synchronized (this) {
            OperationTask failedTask = failedTasks.remove(taskId);
            if (failedTask != null) {
                failedTask.clearNotification();
            }
        }

        // The wake lock is created once per instance; below it is acquired only if not already
        // held.
        if (wakeLock == null) {
            PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OperationService");
            }
        }

        // A shut-down executor refuses work, so a fresh one is built with the same sizes on the
        // queue field.
        if (executor.isShutdown()) {
            executor = new ThreadPoolExecutor(
                    corePoolSize,
                    corePoolSize,
                    keepAliveSeconds,
                    TimeUnit.SECONDS,
                    queue);
        }

        long notificationId = task.taskParameters.getNotificationId();
        task.lastBroadcastTime = 0;
        // The in-progress notification uses the configured ID plus 1236, and the completed or
        // error notification uses one more; a configured 10 gives 1246 and 1247. lastBroadcastTime
        // is zeroed so the first progress update is not throttled.
        task.notificationId = notificationId + 1236L;

        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Logger.info("OperationService", "PowerManager::acquire");
        }

        // Registered before execute, so the task is already in tasks when its own onTaskFinished
        // runs and when stopOperation looks it up.
        tasks.put(task.taskParameters.getId(), task);

        try {
            Logger.info("OperationService", "execute");
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Logger.error("OperationService", "Task is rejected", e);
            // A rejected task is treated as failed: it moves to failedTasks, and the service shuts
            // down if nothing else runs.
            onTaskFinished(taskId, BroadcastData.Status.ERROR);
        }
    }

}
