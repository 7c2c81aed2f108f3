/*
 * Runs one of three start-up jobs on its own thread, chosen by type, with param cast to whatever
 * that job needs. Type 0 cancels the due-date alarm of each process, with param a Context. Type 1
 * checks device security, then either ends the session or starts every logged-in service, alarm
 * and pending retry, with param the SmartMsManager. Type 2 waits out a TaskRunnerTask's delay and
 * submits it to the shared executor, with param the task. A param of the wrong class makes the
 * cast throw ClassCastException and ends the thread, and any other type value does nothing.
 */
package app.receiver2

import android.app.AlarmManager
import android.content.Context
import android.text.format.DateUtils
import android.util.Pair
import app.account.events.EmergencyStatusCoroutine
import app.attachment3.AttachmentManager
import app.beacon.BackgroundTaskRunner
import app.beacon.SwBeaconManager
import app.giphy.util.ContactsUpdater
import core.SdkEnvironment
import app.di.PreferenceStore
import app.background.BackgroundTaskCoroutine
import device2.NetworkComponent
import device2.NetworkManager
import app.dispatch5.AttachmentUploader
import myrules.MyRulesPackageStore
import geolocation2.GeolocManager
import geolocation2.GeolocationPinManager
import geolocation2.SwLocationMonitor
import app.geolocation3.GeolocationManager
import app.valviro.ValviRoManager
import app.media.AudioHelper
import app.media.FileUtils
import app.mybusiness.MyBusinessManager
import app.contacts4.OrganizationLockManager
import app.process.ProcessManager
import app.state2.SecurityStatusChecker
import account.AccountManager
import app.settings2.CompanyLogoDownloadManager
import app.settings2.RemoteSettingsManager
import app.sip.SipRetryManager
import app.storage2.AppStorage
import videoconference2.VideoConferenceManager
import app.voip2.CallManager
import app.voipcall.TaskRunnerTask
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.service.LogoutCallbackHandler
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.receiver.AutomaticDisconnectReceiver
import com.dormeren.smartms.lib.core.service.receiver.ContactFullSyncReceiver
import com.dormeren.smartms.lib.core.service.receiver.ProcessAutoCleaningReceiver
import com.dormeren.smartms.lib.core.service.receiver.ProcessDueDateAlarmReceiver
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import java.util.ArrayList
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StartupTaskThread : Thread {
    private val type : Int
    /**
     * Stored as Any? though the constructor requires non-null; each branch casts it to the type
     * its job expects.
     */
    private val param : Any?
    constructor(param : Any, type : Int){
        this.type = type
        this.param = param
    }

    override fun run() {
        when (type) {
            0 -> {
                // cancel the due date alarms of all processes
                val processList =
                    NotificationHelper.getInstance().getAllProcessWithDueDate()
                // A null list is only logged; an empty list simply skips the loop.
                if (processList == null) {
                    Logger.d(
                        Pair.create("ProcessDueDateAlarmReceiver", "cancelAlarmsIfExists"),
                        "MY_BUSINESS|NOTIFICATION_ALARM", "There is no process"
                    )
                } else {
                    for (process in processList) {
                        // The Long id is narrowed with toInt, which keeps only its low 32 bits, so
                        // ids past Int.MAX_VALUE reach cancelAlarm changed.
                        ProcessDueDateAlarmReceiver.cancelAlarm(process.id.toInt(), param as Context)
                    }
                }
            }
            1 -> {
                // check the device security, then start the logged-in services
                val sdkState = SdkEnvironment.sdkState
                // The status is a plain string compared with fixed values. DEVICE_ROOTED and both
                // disk-encryption values end the session, and every other string, including
                // unknown ones, goes on to start-up.
                val secured =
                    SecurityStatusChecker.instance.getSecurityStatus(sdkState.context)
                if ("DEVICE_ROOTED" == secured) {
                    val smartMsService = param as SmartMsManager
                    // With a signed-in user the logout is given a handler wrapping the manager;
                    // with no session the manager is stopped at once.
                    if (AccountManager.isUserAuthenticated(sdkState.context)) {
                        AccountManager.logout(sdkState.context, LogoutCallbackHandler(smartMsService))
                    } else {
                        smartMsService.stop()
                    }
                } else if ("DISK_ENCRYPTION_UNSUPPORTED" == secured || "DISK_ENCRYPTION_DISABLED" == secured) {
                    // Disk encryption reported as unsupported or disabled is handled exactly like
                    // a rooted device.
                    val smartMsService = param as SmartMsManager
                    if (AccountManager.isUserAuthenticated(sdkState.context)) {
                        AccountManager.logout(sdkState.context, LogoutCallbackHandler(smartMsService))
                    } else {
                        smartMsService.stop()
                    }
                } else {
                    // Every accepted status gets normal audio mode and the logged-in services,
                    // whether or not the user is authenticated.
                    AudioHelper.getInstance().setNormalAudioMode()
                    (param as SmartMsManager).initializeLoggedInServices()
                    val isAuthenticated = AccountManager.isUserAuthenticated(sdkState.context)
                    // All remaining start-up work needs both the exact DEVICE_SECURED value and a
                    // signed-in user; any other accepted status stops after the service
                    // initialization above.
                    if ("DEVICE_SECURED" == secured && isAuthenticated) {
                        Logger.d(
                            Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"),
                            "EMERGENCY",
                            "check pending emergency alert"
                        )
                        // The emergency check runs on the application scope with Dispatchers.IO,
                        // so this thread does not wait for it.
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                            EmergencyStatusCoroutine("").checkPendingEmergencyAlert()
                        }

                        ValviRoManager.instance
                            .checkPendingDradaVoEmergencyAlert(sdkState.context)
                        val contactFullSyncReceiver =
                            ContactFullSyncReceiver()
                        val context = sdkState.context
                        synchronized(contactFullSyncReceiver) {
                            Logger.d(
                                Pair.create("ContactFullSyncReceiver", "startAlarms"),
                                "CONTACT|NOTIFICATION_ALARM",
                                " startAlarms"
                            )

                            // Any contact-sync alarms already pending are cancelled before the new
                            // time is computed and set.
                            contactFullSyncReceiver.cancelAlarms(context)
                            var alarmTime: Long
                            // When no ContactFullSyncDate is stored, the given default is read in
                            // its place.
                            val lastFullSyncTime =
                                PreferenceStore.getPreferences(context).getLongLocked(
                                    1514793600000L,
                                    "ContactFullSyncDate"
                                )
                            // abs makes a stored time in the future count the same as one that far
                            // in the past.
                            val timeDiff =
                                abs(System.currentTimeMillis() - lastFullSyncTime)
                            // With a last sync 3 hours ago, the alarm is set 21 hours from now; the
                            // delay is what remains of the day.
                            if (timeDiff < DateUtils.DAY_IN_MILLIS && timeDiff > AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                                Logger.d(
                                    Pair.create("ContactFullSyncReceiver", "getAlarmTime"),
                                    "CONTACT|NOTIFICATION_ALARM",
                                    "alarm time = $timeDiff"
                                )
                                alarmTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS - timeDiff)
                            } else {
                                // Here timeDiff is either at most fifteen minutes or at least a
                                // day. Only the first case calls doFullSyncIfNeeded, and both set
                                // the next alarm a full day ahead, so a last sync 30 hours ago
                                // gives an alarm 24 hours from now.
                                if (timeDiff <= AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                                    Logger.d(
                                        Pair.create("ContactFullSyncReceiver", "getAlarmTime"),
                                        "CONTACT|NOTIFICATION_ALARM",
                                        "diff <= AlarmManager.INTERVAL_FIFTEEN_MINUTES"
                                    )
                                    ContactFullSyncReceiver.doFullSyncIfNeeded()
                                }
                                alarmTime = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY
                                Logger.d(
                                    Pair.create("ContactFullSyncReceiver", "getAlarmTime"),
                                    "CONTACT|NOTIFICATION_ALARM",
                                    "alarm time = AlarmManager.INTERVAL_DAY"
                                )
                            }
                            contactFullSyncReceiver.setAlarm(context, alarmTime)
                        }
                        AutomaticDisconnectReceiver().startAlarms(sdkState.context)
                        // The !! throws NullPointerException on a null instance, which ends this
                        // thread and skips every later start-up step; the same holds for the
                        // geolocation manager below.
                        OrganizationLockManager.getInstance()!!.onAppStarted(sdkState.context)
                        SipRetryManager.handleAppStarted(sdkState.context)
                        SwLocationMonitor.getInstance()
                            .handleApplicationRestarted(sdkState.context)
                        GeolocManager.getInstance().launchGeolocation(sdkState.context)
                        GeolocationManager.checkFastTrackingActivatedByDispatcherOnAppStarted()
                        SwBeaconManager.getInstance().handleApplicationRestarted()
                        app.geolocation.GeolocationManager.instance!!
                            .handleStartGeolocationBeaconEvent(sdkState.context)
                        GeolocationPinManager.getInstance()
                            .retryIconPackVersionUpdate(sdkState.context)
                        MyBusinessManager.getInstance().retryPendingRequests(sdkState.context)
                        ContactsUpdater.retryDownloadSubscriberPictures(sdkState.context)
                        CompanyLogoDownloadManager
                            .retryDownloadCompanyLogoIfNeeded(sdkState.context)
                        MyRulesPackageStore.retryPendingDownloads(sdkState.context)
                        ValviRoManager.instance.handleAppRestarted(sdkState.context)
                        // The instant-replay directory is cleaned before the burst recording
                        // config is set.
                        val burstRecordingDir =
                            File(AppStorage.getInstantReplayRecordingDir())
                        FileUtils.cleanDirectory(burstRecordingDir)
                        CallManager.setBurstRecordingConfig(sdkState.context)
                        VoipSessionManager.getInstance().bufferOnAppStartedEvent()
                        AttachmentUploader.retryUploadAttachments(sdkState.context)
                        // The background task runner is launched on the IO dispatcher without this
                        // thread waiting for it.
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                            BackgroundTaskRunner.startBackgroundTaskRunner()
                        }

                        // While sending is unavailable, HttpRetryManager is registered to hear
                        // network changes. Once sending is available it is unregistered, and the
                        // background tasks start at once on the IO dispatcher.
                        val networkReceiver =
                            NetworkManager.getInstance().imSendingAvailable()
                        val httpRetryManager: NetworkComponent = NetworkComponent.HttpRetryManager
                        if (!networkReceiver) {
                            Logger.d(
                                Pair.create("HttpRetryManager", "handleRetry"),
                                "MY_BUSINESS",
                                "listen to network until become available then start retry request"
                            )
                            NetworkManager.getInstance().registerNetworkReceiver(httpRetryManager)
                        } else {
                            NetworkManager.getInstance().unregisterNetworkReceiver(httpRetryManager)
                            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                                BackgroundTaskCoroutine.startBackgroundTasks(sdkState.context)
                            }

                        }
                        RemoteSettingsManager.retryDownloadRemoteSettingsIfNeeded(sdkState.context)

                        //start automation cleaning alarm for process when app start
                        ProcessAutoCleaningReceiver().startAlarms(sdkState.context)

                        //start due date alarms for process when app start
                        val processDueDateAlarmReceiver =
                            ProcessDueDateAlarmReceiver()
                        val dueDateContext = sdkState.context
                        synchronized(processDueDateAlarmReceiver) {
                            // The results of these two getInstance calls are thrown away, so they
                            // matter only for what getInstance itself does.
                            ProcessManager.getInstance()
                            MyBusinessManager.getInstance()
                            val preferenceStore = PreferenceStore.getPreferences(dueDateContext)
                            // The due date alarm is started on a separate AlarmScheduleThread, and
                            // only when AllowMyBusiness is true.
                            if (preferenceStore.getBooleanLocked("AllowMyBusiness", false)) {
                                AlarmScheduleThread(
                                    processDueDateAlarmReceiver,
                                    dueDateContext,
                                    2
                                ).start()
                            }
                        }
                        // This runs right after the alarm thread is started, not after it
                        // finishes.
                        AttachmentManager.handleAttachmentsAutoDeletion(sdkState.context)

                        // delete the meeting room events shared by mail
                        VideoConferenceManager.getInstance()
                            .deleteAllMeetingRoomEventSharedByMail()
                    }
                }
            }
            2 -> {
                try {
                    // start is the one reference time for both capping nextStart and computing the
                    // wait.
                    val start = System.currentTimeMillis()

                    // Wait for any delay specified by the task.
                    param as TaskRunnerTask
                    // d is the larger delay, and nextStart is pulled in to at most start + d and
                    // written back to the task. Example: minDelay 1000, maxDelay 5000 and
                    // nextStart at start + 8000 give nextStart start + 5000 and a 5000 ms sleep. A
                    // nextStart already past gives a negative wait and no sleep.
                    val d = Math.max(param.timing.maxDelay, param.timing.minDelay)
                    param.nextStart = Math.min(param.nextStart, start + d)
                    val wait = param.nextStart - start

                    if (wait > 0) {
                        // name is this thread's name from Thread, not the task's.
                        Logger.d(
                            Pair.create("TaskRunner", "startWaitingThread"),
                            "APPLICATION",
                            "Have to wait $wait ms before task $name"
                        )
                        sleep(wait)
                    }
                } catch (e: InterruptedException) {
                    // An interrupt cuts the wait short, but the task is still submitted below.
                    Logger.d(
                        Pair.create("TaskRunner", "startWaitingThread"),
                        "APPLICATION",
                        "Wait interrupted before task $name"
                    )
                    // Restoring the interrupt flag keeps it visible to later checks on this
                    // thread.
                    currentThread().interrupt()
                }
                param as TaskRunnerTask
                // Locking on the task makes clearing future and submitting one step for other code
                // that also synchronizes on this task.
                synchronized(param) {
                    // future is cleared before the executor is checked, so it is null even when
                    // nothing gets submitted.
                    param.future = null
                    val executor = TaskRunnerTask.executor
                    // A null, shut-down or terminated executor only logs; the task does not run
                    // and nothing here retries it.
                    if (executor == null) {
                        Logger.i(Pair.create("TaskRunner", "startTask"), "APPLICATION", "executor is null")
                        return
                    }
                    if (!executor.isShutdown && !executor.isTerminated) {
                        // submit returns a Future that is discarded, so any exception thrown by
                        // run stays inside that Future and is not logged here.
                        executor.submit(Runnable { param.run() })
                    } else {
                        Logger.i(
                            Pair.create("TaskRunner", "startTask"),
                            "APPLICATION",
                            "executor is terminated and/or shutdown"
                        )
                    }
                }
            }
        }
    }
}
