/*
 * Handles one incoming frequent CUG settings message, a JSON object string, by applying each known
 * key to local preferences, to the user's own phone and contact rows and to several notifiers,
 * then reporting the sync item's outcome to the TaskExecutor. parseAndSaveData first compares the
 * message's CugTimestamp with the one stored under CugSettingsFrequentTimestamp and stops early on
 * a repeat. Otherwise it gathers phone and contact column changes in two ContentValues and writes
 * them together once all keys are read. The received timestamp is stored only near the end, and
 * handleFailure resets it to "0" so that the next message is not skipped as a repeat.
 * CugSettingsManager listeners are notified on both the repeat path and the full path.
 */
package app.settings2;

import app.account.AccountManager;

import config.AppResources;

import app.contact.InternalContactApi;

import app.contact4.ContactManager;

import core.SdkEnvironment;



import scheduler.TaskScheduler;
import scheduler.TaskSchedulerHolder;

import app.di.PreferenceStore;
import settings.CugSettingsManager;

import events.BusEvent;
import app.eventbus.MessageEventBusService;

import geolocation2.GeolocManager;

import app.json.JsonSerializer;


import app.media.FileUtils;
import app.media.StringUtil;

import tf.AccountSettingsNotifier;
import tf.SettingsNotifyTask;
import tf.StringNotifyTask;


import app.contact.tasks.SyncTask;


import app.template.download.TaskExecutor;

import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Task que permite tratar el mensaje de ajustes CUG frecuentes.
 */
public final class CugSettingsFrequentTask extends SyncTask {

    /**
     * Back reference to this task: the notification branches test it for null before posting, and
     * the availability branch reads the task context through it.
     */
    public final TaskHolder holder = new TaskHolder(this);

    public CugSettingsFrequentTask(Context context) {
        super(context);
    }

    /**
     * Returns null, since the settings data reaches this task through parseAndSaveData instead.
     */
    @Override
    public final Object fetchData() {
        return null;
    }

    /**
     * Returns null on every path, and the outcome is reported only through finishSyncItem or
     * finishSyncItemWithError. A blank data string does nothing at all, not even finishing the
     * sync item.
     */
    @Override
    public final Object parseAndSaveData(long taskCode, String data, TaskExecutor taskExecutor) {

        if (!StringUtil.isBlank(data)) {
            Logger.json(Pair.create("CugSettingsFrequentTask", "parseAndSaveData"), "SETTINGS|SETTINGS_USER", data);
            // Keys are read with containsKey, so an absent key leaves its setting untouched. Most
            // casts below expect booleans as Boolean, numbers as Double and texts as String, and a
            // value of another type throws ClassCastException.
            Map<String, Object> dataMap = (Map<String, Object>) new JsonSerializer().fromJson(Map.class, data);

            boolean taskSuccess = true;

            ContentValues cv_phone = new ContentValues();
            ContentValues cv_contact = new ContentValues();

            Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "start parser settings frequent ");

            Context appContext = (Context) context;
            String temp_cugFullTimeStamp_string = null;
            // Read once here with default false. When true it is cleared below, but this local
            // copy keeps steering the alias notification, the AlwaysConnected event payload and
            // the geolocation event for this pass.
            boolean firstTimeLastCugSettingsFreqTimestamp = PreferenceStore.getPreferences(appContext).getBooleanLocked("first_cug_frequent_received", false);

            PreferenceStore pref = PreferenceStore.getPreferences(appContext);
            // Defaults to "0", which the check below treats as no previous message, so the first
            // message is always processed in full.
            String lastCugSettingsFreqTimestamp_string = pref.getStringLocked("CugSettingsFrequentTimestamp", "0");
            if (dataMap.containsKey("CugTimestamp")) {
                //récuperer le timestamp du message reçu
                temp_cugFullTimeStamp_string = (String) dataMap.get("CugTimestamp");
                //déterminer s'il faut ignorer le frequent
                if (!StringUtil.isBlank(lastCugSettingsFreqTimestamp_string) && !StringUtil.isBlank(temp_cugFullTimeStamp_string)) {
                    // Both strings must be decimal longs, because any other text makes
                    // Long.parseLong throw NumberFormatException out of this method.
                    long oldCugSettingsFrequentTimestampValue = Long.parseLong(lastCugSettingsFreqTimestamp_string);
                    long newCugTimeStampValue = Long.parseLong(temp_cugFullTimeStamp_string);
                    // Example: stored 1700 and received 1700 skips the message, while stored 0, or
                    // stored 1700 with received 1800, goes on to full processing.
                    if ((oldCugSettingsFrequentTimestampValue != 0) && (oldCugSettingsFrequentTimestampValue == newCugTimeStampValue)) {
                        Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "ignore settings frequent are task : [newCugTimeStampValue : " + newCugTimeStampValue + ", oldCugSettingsFrequentTimestampValue : " + oldCugSettingsFrequentTimestampValue + "]");
                        Logger.i(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "ignore settings frequent task since it is the same timestamp");
                        // même timestamp : la task est considérée comme réussie
                        taskExecutor.finishSyncItem(taskCode, true);
                        // A repeat still counts as success and still tells CugSettingsManager
                        // listeners through onAccountSettingsUpdated (action 1) on the timer
                        // executor, the same signal sent after a full pass.
                        CugSettingsManager settingsListeners = CugSettingsManager.getInstance();
                        if (!settingsListeners.listeners.isEmpty()) {
                            app.timer.TaskExecutor.execute(new ListenerDispatcher(settingsListeners, 1));
                        }
                        return null;
                    }
                }
            }
            // Cleared before any key is applied, so it is already false if a later step throws,
            // while the local variable keeps the old value for this pass.
            if (firstTimeLastCugSettingsFreqTimestamp)
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(appContext), false, "first_cug_frequent_received");

            //Valeur du OrganizationLock
            if (dataMap.containsKey("OrganizationLock")) {
                // Stored twice: as the text "true" or "false" under OrganizationLockLocal, and as
                // a boolean under OrganizationLock.
                boolean iCugSettingsOrganizationLock = (Boolean) dataMap.get("OrganizationLock");
                PreferenceStore cugSettingsInfo = PreferenceStore.getPreferences(appContext);
                cugSettingsInfo.putString("OrganizationLockLocal", Boolean.toString(iCugSettingsOrganizationLock));
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(appContext), iCugSettingsOrganizationLock, "OrganizationLock");
            }

            if (dataMap.containsKey("SynchronizeWithOtherDevices")) {
                boolean iSynchronizeWithOtherDevices = (boolean) dataMap.get("SynchronizeWithOtherDevices");
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(appContext), iSynchronizeWithOtherDevices, "SynchronizeWithOtherDevices");
            }

            if (dataMap.containsKey("UserAvailability")) {
                // The JSON number arrives as a Double and is truncated to long, so 2.0 becomes 2.
                // The same value goes into both ContentValues as an int and is written with the
                // phone and contact updates further down.
                long iCugSettingsPresence = (long) ((double) dataMap.get("UserAvailability"));
                long pref_last_presence = PreferenceStore.getPreferences(appContext).getLongLocked(AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability");
                PreferenceStore cugSettingsInfo = PreferenceStore.getPreferences(appContext);
                cugSettingsInfo.putString("UserAvailability", Long.toString(iCugSettingsPresence));
                Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "userAvailability = " + iCugSettingsPresence);

                cv_contact.put("geolocation_user_availability", (int) iCugSettingsPresence);
                cv_phone.put("geolocation_user_availability", (int) iCugSettingsPresence);

                // Events fire only when the value differs from the one read before the store. The
                // value sent to listeners is read back from preferences through the holder's task
                // context instead of being taken from the message.
                if (pref_last_presence != iCugSettingsPresence && holder != null) {
                    int userAvailability = (int) PreferenceStore.getPreferences((Context) holder.task.context).getLongLocked(AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability");
                    AccountManager.INSTANCE.dispatchEvent(new AccountEvents.UserAvailabilityChanged(userAvailability));
                    AccountSettingsNotifier.getInstance().notifyUserAvailabilityChanged(userAvailability);
                }
            }

            // Writes and posts only on a real change: local false with received true stores true
            // and posts, and equal values leave preferences and the bus alone.
            if (dataMap.containsKey("AlwaysConnected")) {
                // On ne met a jour que lorsque la valeur AlwaysConnected recu est differente de celle stockée localement
                boolean boolean_alwaysConnected_local = PreferenceStore.getPreferences(appContext).getBooleanLocked("AlwaysConnected",
                        false);
                boolean boolean_alwaysConnected_received = (Boolean) dataMap.get("AlwaysConnected");
                if (boolean_alwaysConnected_received != boolean_alwaysConnected_local) {
                    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(appContext), boolean_alwaysConnected_received, "AlwaysConnected");
                    if (holder != null) {
                        // The pair carries the first-message flag read at the start as its first
                        // element and true as its second.
                        BusEvent cugAlwaysConnectedEvent = new BusEvent(71,
                                Pair.create(firstTimeLastCugSettingsFreqTimestamp, true));
                        MessageEventBusService.getInstance().post(cugAlwaysConnectedEvent);
                    }
                }
            }

            if (dataMap.containsKey("UserCustomStatus")) {
                // String.valueOf accepts any JSON type, so a number is stored as its text form and
                // a JSON null as the text "null".
                String iCugCustomStatus = String.valueOf(dataMap.get("UserCustomStatus"));
                cv_contact.put("custom_status", iCugCustomStatus);
                if (holder != null) {
                    AccountSettingsNotifier notifier = AccountSettingsNotifier.getInstance();
                    if (!notifier.userCustomStatusListeners.isEmpty()) {
                        app.timer.TaskExecutor.execute(new StringNotifyTask(notifier, iCugCustomStatus, 2));
                    }
                }
            }

            //lecture Alias
            if (dataMap.containsKey("Alias")) {
                //récuperer l'ancien alias
                String myOldCustomAlias = null;
                // The old alias comes from the contact row linked to the current phone. If no such
                // contact exists the old alias stays null, so any received alias counts as
                // changed.
                String myPhoneSystemContactId = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(appContext).getSystemContactId();
                ContactItem myContactItem = ContactDataProvider.getInstance().getContactBySystemContactId(appContext, myPhoneSystemContactId);
                if (myContactItem != null) {
                    myOldCustomAlias = myContactItem.getAlias();
                }

                // get alias from settings file
                String iCugAlias = String.valueOf(dataMap.get("Alias"));
                Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "oldCustomAlias = " + myOldCustomAlias + " ; newCustomAlias= " + iCugAlias + " ; firstCugFrequentReceived= " + firstTimeLastCugSettingsFreqTimestamp);

                // On a change the alias is queued for the contact update and pushed to the VoIP
                // session together with the stored last and first names. The VoIP push is skipped
                // when there is no contact, and the listener notice is withheld on the first
                // message.
                if (!iCugAlias.equals(myOldCustomAlias)) {
                    cv_contact.put("alias", iCugAlias);
                    // update alias of the local identity
                    if (myContactItem != null) {
                        VoipSessionManager.getInstance().updateUserDetails(iCugAlias, myContactItem.getLastName(), myContactItem.getFirstName());
                    }
                    if (holder != null && !firstTimeLastCugSettingsFreqTimestamp) {
                        AccountSettingsNotifier notifier = AccountSettingsNotifier.getInstance();
                        if (!notifier.userCustomAliasListeners.isEmpty()) {
                            app.timer.TaskExecutor.execute(new SettingsNotifyTask(notifier, 6));
                        }
                    }
                }
            }

            // Stays 0 when the key is absent, and the profile update below treats 0 as a request
            // to delete the photo.
            long iCugPictureTimeStamp = 0;
            //lecture pictureTimeStamp
            if (dataMap.containsKey("PictureTimestamp")) {
                iCugPictureTimeStamp = (long) ((double) dataMap.get("PictureTimestamp"));
            }

            //lecture ProcAutoSave
            if (dataMap.containsKey("ProcAutoSave")) {
                // A value that was never stored falls back to the business configuration default,
                // so a message equal to that default changes nothing.
                boolean oldProcAutoSave = PreferenceStore.getPreferences(appContext).getBooleanLocked("ProcAutoSave", SdkEnvironment.getMyBusinessConfiguration().getDefaultProcessAutoSave());
                Boolean newProcAutoSave = (Boolean) dataMap.get("ProcAutoSave");
                // The value must be a non-null Boolean because it is unboxed for the comparison.
                // Only a change is stored and posted.
                if (newProcAutoSave != oldProcAutoSave) {
                    PreferenceStore.getPreferences(appContext).put("ProcAutoSave", newProcAutoSave);
                    if (holder != null) {
                        BusEvent procAutoSaveEvent = new BusEvent(77, Pair.create(true, false));
                        MessageEventBusService.getInstance().post(procAutoSaveEvent);
                    }
                }
            }

            // These defaults let the launcher tell an absent or null status apart from a real 0
            // through hasOperationalStatus.
            int operationalStatus = 0;
            boolean hasOperationalStatus = false;
            //récuperer OperationalStatus
            if (dataMap.containsKey("OperationalStatus") && dataMap.get("OperationalStatus") != null) {
                operationalStatus = (int) (double) dataMap.get("OperationalStatus");
                hasOperationalStatus = true;
            }

            // Called on every full pass, even when the message has no OperationalStatus key.
            OperationalStatusUpdateLauncher.launchOperationalStatusUpdate(operationalStatus, hasOperationalStatus);

            if (dataMap.containsKey("DisplayNameOrder") && dataMap.get("DisplayNameOrder") != null) {
                String displayNameOrder = (String) dataMap.get("DisplayNameOrder");
                Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "new displayNameOrder = " + displayNameOrder);

                // Only "LN" selects last-name-first, and any other non-blank value, such as "FN",
                // selects the normal order. The setting is written every time, but events fire
                // only when it flips.
                if (!StringUtil.isBlank(displayNameOrder)) {
                    // Traitement de la mise à jour du display name order
                    ContactManager.getInstance();
                    boolean current_setting_reverseContactNameDisplay = PreferenceStore.getPreferences(appContext)
                            .getBooleanLocked("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY);

                    // "LN" : nom de famille en premier
                    boolean new_setting_reverseContactNameDisplay =
                            displayNameOrder.equals("LN");

                    ContactManager.getInstance().setReverseContactNameDisplay(appContext, new_setting_reverseContactNameDisplay);

                    if (current_setting_reverseContactNameDisplay != new_setting_reverseContactNameDisplay && holder != null) {
                        InternalContactApi.INSTANCE.dispatchEvent(new ContactEvents.DisplayNameOrderEvent(displayNameOrder));

                        Logger.d(Pair.create("CugSettingsFrequentTask", "handleSyncCUG"), "GEOLOC", "onDisplayNameOrderChanged : displayNameOrder : " + displayNameOrder);
                        AccountSettingsNotifier notifier = AccountSettingsNotifier.getInstance();
                        if (!notifier.displayNameOrderListeners.isEmpty()) {
                            app.timer.TaskExecutor.execute(new StringNotifyTask(notifier, displayNameOrder, 0));
                        }

                    }
                }
            }

            Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "update myPhoneItem and myContactItem ");
            //Traitement de la mise à jour du profil
            PhoneItem myPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(appContext);
            // Applies the gathered phone columns first, then the contact columns on the contact
            // linked to that same phone. If either row is missing, the task ends with an error
            // even though every preference write above has already happened.
            if (myPhoneItem != null) {
                PhoneDataProvider.getInstance().updatePhone(appContext, myPhoneItem, cv_phone);

                ContactItem myContactItem = ContactDataProvider.getInstance().getContactBySystemContactId(appContext, myPhoneItem.getSystemContactId());
                if (myContactItem != null) {

                    // Picture rule, traced: received 500 against stored 300 stores -500, marking
                    // the photo as outdated. Received 200 against stored 300 leaves the column
                    // alone. A value of 0, or an absent key, deletes the photo file and stores 0.
                    if (iCugPictureTimeStamp > 0) {
                        if (iCugPictureTimeStamp > myContactItem.getPictureTimeStamp()) {
                            // Invalider la photo
                            cv_contact.put("picture_timestamp", -iCugPictureTimeStamp);
                        }
                    } else {
                        // Supprimer la photo
                        FileUtils.deleteFileByPath(myContactItem.getPhotoUri());
                        cv_contact.put("picture_timestamp", 0);
                    }
                    ContactDataProvider.getInstance().updateContact(appContext, myContactItem, cv_contact);

                } else {
                    taskSuccess = false;
                }
            } else {
                taskSuccess = false;
            }

            //Update Geoloc configuration
            Logger.d(Pair.create("CugSettingsFrequentTask", "parserCugSettingsFrequent"), "SIP|CUG_SETTINGS_FREQUENT", "update Geolocation Params");

            // GeolocationStatus compares the message's geolocation keys with the local state, and
            // its change flags drive the steps below.
            GeolocationStatus geolocationChanges = new GeolocationStatus(appContext, dataMap);
            if (holder != null) {
                Logger.d(Pair.create("CugSettingsFrequentTask", "handleSyncCUG"), "GEOLOC", "onGeolocationStatusChange : cugContainCanDesactivateGeolocationKey : " + geolocationChanges.cugContainCanDesactivateGeolocationKey + " - canDeactivateGeolocationChange = " + geolocationChanges.canDesactivateGeolocationChange +
                        " - cugContainGeolocationActivatedKey : " + geolocationChanges.cugContainGeolocationActivatedKey + " - geolocationActivatedChange = " + geolocationChanges.geolocationActivatedChange +
                        " - cugContainGeolocationDeviceStatusKey : " + geolocationChanges.cugContainGeolocationDeviceStatusKey + " - geolocationDeviceStatusChange = " + geolocationChanges.geolocationDeviceStatusChange +
                        " - subscriberDataStatusChange = " + geolocationChanges.subscriberDataStatusChange + " - oldSubscriberDataStatusValue = " + geolocationChanges.oldSubscriberDataStatusValue + " - subscriberDataUpdateIntervalChange = " + geolocationChanges.subscriberDataUpdateIntervalChange
                        + " - geolocationAccuracyChange = " + geolocationChanges.geolocationAccuracyChange);

                Logger.d(Pair.create("CugSettingsFrequentTask", "handleGeolocationStatusChange"), "GEOLOC",
                        "handleGeolocationStatusChange : mustSendSettingRequestSipGeolocationActivated = " + geolocationChanges.geolocationActivatedChange
                        + "mustSendSettingRequestSipGeolocationDeviceStatus = " + geolocationChanges.geolocationDeviceStatusChange);
                // Local geolocation state is resynchronised only on an activation or device-status
                // change. The event below also fires on the first message even when nothing
                // changed.
                if (geolocationChanges.geolocationActivatedChange || geolocationChanges.geolocationDeviceStatusChange) {
                    GeolocManager.getInstance().synchronizeGeolocationLocalStatus(geolocationChanges.geolocationActivatedChange, geolocationChanges.geolocationDeviceStatusChange);
                }
                if (geolocationChanges.geolocationActivatedChange || geolocationChanges.geolocationDeviceStatusChange || firstTimeLastCugSettingsFreqTimestamp) {
                    Logger.d(Pair.create("CugSettingsFrequentTask", "handleGeolocationStatusChange"), "GEOLOC",
                            "handleGeolocationStatusChange : send Action.LOCATION_COULD_BE_SENT_CHANGE");
                    MessageEventBusService.getInstance().post(new BusEvent(85, null));
                }

            }
            // The timestamp is stored only after all keys are applied, so if anything above
            // throws, the same message is not treated as a repeat next time. It is stored even
            // when the profile update failed.
            if (!StringUtil.isBlank(temp_cugFullTimeStamp_string))
                PreferenceStore.getPreferences(appContext).put("CugSettingsFrequentTimestamp", temp_cugFullTimeStamp_string);

            // Success needs both the phone row and the contact row; otherwise
            // finishSyncItemWithError is called.
            if (taskSuccess) {
                taskExecutor.finishSyncItem(taskCode, true);
            } else {
                Logger.e(Pair.create("CugSettingsFrequentTask", "parseAndSaveData"), "SIP|CUG_SETTINGS_FREQUENT", "myPhoneItem and/or myContactItem are null!!");
                taskExecutor.finishSyncItemWithError(taskCode, false);
            }

            // Listeners are notified after the sync item is finished, on success and on error
            // alike.
            CugSettingsManager settingsListeners = CugSettingsManager.getInstance();
            if (!settingsListeners.listeners.isEmpty()) {
                app.timer.TaskExecutor.execute(new ListenerDispatcher(settingsListeners, 1));
            }
        }
        return null;
    }

    @Override
    public final boolean matchesItem(Object result) {
        // No result ever matches this task.
        return false;
    }

    @Override
    public final int getTaskType() {
        return 257;
    }

    @Override
    public final ArrayList getItems() {
        int[] types = {6};
        return DataProvider.getInstance().localDao.querySyncListByType(types);
    }

    @Override
    public final String getTaskName() {
        return "CugSettingsFrequentTask";
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final TaskScheduler getTaskRunner() {
        // The one shared named-task scheduler of the sync tasks, created on first use.
        synchronized (TaskSchedulerHolder.class) {
            // Checking and creating under the class lock stops two concurrent first calls from
            // each building their own scheduler.
            if (TaskSchedulerHolder.instance == null) {
                TaskSchedulerHolder.instance = new TaskScheduler();
            }
            return TaskSchedulerHolder.instance;
        }
    }

    @Override
    public final void handleFailure() {
        Logger.e(Pair.create("CugSettingsFrequentTask", "onDefense"), "SIP|CUG_SETTINGS_FREQUENT", "onDefenseMechanism launched");
        PreferenceStore pref = PreferenceStore.getPreferences((Context) context);
        // Resetting to "0" disables the repeat check, so the next frequent message is processed
        // fully even if it carries the same timestamp.
        pref.putString("CugSettingsFrequentTimestamp", "0");
    }
}
