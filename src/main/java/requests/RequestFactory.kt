/*
 * Maps an incoming request to a new task object built on the given Context. The request is
 * identified by a group number fixed at construction and by a request name. Both buildTask
 * overloads run the same two-level dispatch: the outer when picks a group from type, and the inner
 * when matches requestName against that group's names only. Anything unmatched yields null. A
 * fresh task is constructed on every call, and the factory holds no state beyond type. Many
 * results are a SipReceiveTask wrapping an inner task, and Int arguments are the only thing
 * telling apart constructions of the same class.
 */
package requests

import android.content.Context

import app.config.ConversationFavoriteTask

import app.config.ConfigurationReceiveTask

import app.config.SipReceiveTask as GeneralReceiveTask

import app.config.ProfileSettingsReceiveTask

import app.config.parse.ParseRequestTask

import app.config.parse.SipRequestTask as MessagesListTask

import app.messaging.tasks.ReceiveTask as ProcessOwnerTask

import app.messaging.tasks.ProcessReceiveTask

import app.sip.receive.ReceiveTask

import app.sip.receive.SipReceiveTask

import app.sip.receive.SipRequestTask

import com.facebook.imagepipeline.nativecode.b_2

import geolocation.task.SubscriberDataResponseTask

import app.task.BaseTask

import tasks.ReceiveTask as DeviceConfigurationTask

import tasks2.DataReceiveTask

/**
 * Several imports are aliased. GeneralReceiveTask is app.config.SipReceiveTask, MessagesListTask
 * is app.config.parse.SipRequestTask, ProcessOwnerTask is app.messaging.tasks.ReceiveTask and
 * DeviceConfigurationTask is tasks.ReceiveTask. These all differ from the unaliased
 * SipReceiveTask, SipRequestTask and ReceiveTask from app.sip.receive, so check the alias before
 * changing any constructor call below. Because type is a val, one instance answers for a single
 * group for its whole life.
 */
class RequestFactory(val type: Int) : b_2() {

    /**
     * ctx!! runs before any matching, so a null Context throws a NullPointerException for every
     * type and name, even ones that would otherwise return null.
     */
    override fun buildTask(ctx: Context?, requestName: String?): BaseTask? {
        // The tasks are built on a context; the dispatcher always passes one.
        val context: Context = ctx!!

        // Type values 0 to 6 each have their own group, and every other value, negative or above
        // 6, falls to the process group. For example, RequestFactory(9) with "ProcessesList"
        // reaches the else branch and returns SipReceiveTask(context, GeneralReceiveTask(context,
        // 8)). RequestFactory(1) with the same name returns null, because group 1 lacks that name.
        return when (type) {
            // configuration requests
            1 -> {
                // Matching is exact and case-sensitive. A null requestName matches no string
                // branch and reaches else, which returns null.
                when (requestName) {
                    "Configuration" -> SipReceiveTask(context, ConfigurationReceiveTask(context))
                    "UserProfileSettings" -> ProfileSettingsReceiveTask(context)
                    "PeriodicalSubscriptionUpdate" -> ConversationFavoriteTask(context, 0)
                    "CloudStorageQuotaStatus" -> {
                        // The caller gets back the outer SipReceiveTask, and the
                        // GeneralReceiveTask built with 0 is passed into it.
                        SipReceiveTask(context, GeneralReceiveTask(context, 0))
                    }
                    "CugSettingsRare" -> {
                        // Every ParseRequestTask call here takes two Ints, and no two names in the
                        // file share a pair. CugSettingsRare gets (7, 157) and CugSettingsFrequent
                        // gets (6, 156).
                        ParseRequestTask(context, 7, 157)
                    }
                    "CugSettingsFrequent" ->  {
                        ParseRequestTask(context, 6, 156)
                    }
                    else -> null
                }
            }
            // voip session requests
            2 -> when (requestName) {
                "VoipSessionInvitation" ->
                    SipReceiveTask(context, 0)
                "VoipSessionInvitationAnswered" ->
                    SipReceiveTask(context, SipRequestTask(context, 0))
                "VoipSessionEnd" ->
                    SipReceiveTask(context, ReceiveTask(context, 0))
                "RenvaVelRequest" ->
                    SipReceiveTask(context, GeneralReceiveTask(context, 1))
                else -> null
            }
            // chat messages
            3 -> when (requestName) {
                "MessagesListBatch" ->
                    MessagesListTask(context, 0)
                else -> null
            }
            // contacts and closed user groups
            4 -> when (requestName) {
                "ContactListResponse" -> {
                    // Every contact and group name maps to ParseRequestTask, with first Ints 17,
                    // 9, 15, 10, 8, 13 and 11. Copying a branch without changing both numbers
                    // makes two names build identical tasks.
                    ParseRequestTask(context, 17, 26)
                }
                "CugSubscribers" -> {
                    ParseRequestTask(context, 9, 159) }
                "CugSubscribersV3" -> {
                    // CugSubscribersV3 is a separate name from CugSubscribers and has its own
                    // pair. A name that matches neither returns null.
                    ParseRequestTask(context, 15, 338) }
                "CugGroupsMembership" -> {
                    ParseRequestTask(context, 10, 256)
                }
                "CugGroups" -> {
                    ParseRequestTask(context, 8, 158)
                }
                "DeleteSubscribers" -> {
                    ParseRequestTask(context, 13, 326)
                }
                "RoleIconList" -> {
                    ParseRequestTask(context, 11, 311)
                }
                else -> null
            }
            // geolocation signaling
            5 -> when (requestName) {

                "BeaconNamespaces" -> {
                    // ConversationFavoriteTask is built here with 1, with 2 for
                    // FastTrackingActivationByDispatcher, and with 0 in group 1. The Int is all
                    // that tells the three apart.
                    ConversationFavoriteTask(context, 1)
                }
                "SubscriberDataRequest" -> {
                    // This uses the SipReceiveTask constructor that takes an Int instead of an
                    // inner task, as VoipSessionInvitation does with 0.
                    SipReceiveTask(context, 2)
                }
                "SubscriberDataUpdateResponse" -> {
                    // This is the only geolocation name whose task is built without an Int
                    // argument.
                    SubscriberDataResponseTask(context)
                }
                "FastTrackingActivationByDispatcher" -> {
                    ConversationFavoriteTask(context, 2)
                }
                else -> null
            }
            // device configuration
            6 -> when (requestName) {
                "DeviceConfiguration" -> {
                    // DeviceConfigurationTask is the tasks.ReceiveTask alias, not the ReceiveTask
                    // used for VoipSessionEnd.
                    DeviceConfigurationTask(context, 0)
                }
                else -> null
            }
            // my rules
            0 -> when (requestName) {
                "MyRulesPackageList" -> {
                    // Type 0 is matched before else, so this group never reaches the process
                    // names.
                    ParseRequestTask(context, 14, 328)
                }
                else -> null
            }
            // processes
            else -> when (requestName) {
                "ProcessesList" -> {
                    // In this group GeneralReceiveTask gets 8, 7, 5, 9 and 6. The values 0 and 1
                    // are taken by CloudStorageQuotaStatus and RenvaVelRequest.
                    SipReceiveTask(context, GeneralReceiveTask(context, 8))
                }
                "ProcessTemplates" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 7))
                }
                "ProcessTemplateRecent" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 5))
                }
                "ProcessTemplateFavorites" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 9))
                }
                "ProcessTemplateSettingsRequest" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 6))
                }
                "ProcessCancelRepeatSuccess" -> {
                    // Across this branch ProcessReceiveTask gets each Int from 1 to 15 exactly
                    // once. Reusing one would make two names build identical tasks.
                    SipReceiveTask(context, ProcessReceiveTask(context, 2))
                }
                "ProcessCancelRepeatFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 1))
                }
                "ProcessCancelScheduleSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 4))
                }
                "ProcessCancelScheduleFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 3))
                }
                "ProcessDuplicateValuesSuccess" -> {
                    // DataReceiveTask is built with 1 here, with 2 for ProcessPdfReady and with 0
                    // for ExternalData.
                    SipReceiveTask(context, DataReceiveTask(context, 1))
                }
                "ProcessDuplicateValuesFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 5))
                }
                "ProcessExtendRepeatSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 7))
                }
                "ProcessExtendRepeatFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 6))
                }
                "ProcessUpdateSuccess" -> {
                    // This SipRequestTask is the app.sip.receive class. It is built with 3, 2 and
                    // 4 in this group and with 0 for VoipSessionInvitationAnswered.
                    SipReceiveTask(context, SipRequestTask(context, 3))
                }
                "ProcessUpdateFailure" -> {
                    SipReceiveTask(context, SipRequestTask(context, 2))
                }
                "ProcessUpdated" -> {
                    SipReceiveTask(context, SipRequestTask(context, 4))
                }
                "ProcessOwnerRequestSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 9))
                }
                "ProcessOwnerRequestFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 8))
                }
                "ProcessOwnerChanged" -> {
                    // ProcessOwnerTask is the app.messaging.tasks.ReceiveTask alias, not
                    // ProcessReceiveTask, and ProcessOwnerChanged is its only use.
                    SipReceiveTask(context, ProcessOwnerTask(context, 1))
                }
                "ProcessPdfReady" -> {
                    SipReceiveTask(context, DataReceiveTask(context, 2))
                }
                "ProcessPdfFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 10))
                }
                "ProcessSyncRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 14))
                }
                "ProcessSyncLastRepeatRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 12))
                }
                "ProcessSyncOverwrittenOwnerRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 13))
                }
                "ProcessSyncDueDateRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 11))
                }
                "ProcessSyncDeleted" -> {
                    // ProcessSyncDeleted uses the app.sip.receive ReceiveTask with 5, the same
                    // class that VoipSessionEnd builds with 0.
                    SipReceiveTask(context, ReceiveTask(context, 5))
                }
                "ProcessAboutToBeCancelled" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 15))
                }
                "ExternalData" -> {
                    // ExternalData is the last name in this group, and any other name, including
                    // null, returns null.
                    SipReceiveTask(context, DataReceiveTask(context, 0))
                }
                else ->
                    null
            }
        }
    }

    /**
     * Same dispatch as buildTask(ctx, requestName), but this overload also receives params. The shown code never reads
     * params, so the task chosen depends only on type and requestName. Name tables added to one
     * method need the matching entry in the other.
     */
    override fun buildTask(
        ctx: Context?,
        requestName: String?,
        params: MutableMap<String?, Any?>?
    ): BaseTask? {
        // The assertion runs before the when here too, so a null ctx throws whatever params or
        // requestName hold.
        val context: Context = ctx!!

        // Null or unknown names return null, just as in buildTask(ctx, requestName).
        return when (type) {
            // configuration requests
            1 -> {
                // Each name and argument in this group must match the first overload. Otherwise
                // the same request would build a different task depending on which overload the
                // caller invokes.
                when (requestName) {
                    "Configuration" -> SipReceiveTask(context, ConfigurationReceiveTask(context))
                    "UserProfileSettings" -> ProfileSettingsReceiveTask(context)
                    "PeriodicalSubscriptionUpdate" -> ConversationFavoriteTask(context, 0)
                    "CloudStorageQuotaStatus" -> {
                        SipReceiveTask(context, GeneralReceiveTask(context, 0))
                    }
                    "CugSettingsRare" -> {
                        ParseRequestTask(context, 7, 157)
                    }
                    "CugSettingsFrequent" ->  {
                        ParseRequestTask(context, 6, 156)
                    }
                    else -> null
                }
            }
            // voip session requests
            2 -> when (requestName) {
                "VoipSessionInvitation" ->
                    SipReceiveTask(context, 0)
                "VoipSessionInvitationAnswered" ->
                    SipReceiveTask(context, SipRequestTask(context, 0))
                "VoipSessionEnd" ->
                    SipReceiveTask(context, ReceiveTask(context, 0))
                "RenvaVelRequest" ->
                    SipReceiveTask(context, GeneralReceiveTask(context, 1))
                else -> null
            }
            // chat messages
            3 -> when (requestName) {
                "MessagesListBatch" ->
                    MessagesListTask(context, 0)
                else -> null
            }
            // contacts and closed user groups
            4 -> when (requestName) {
                "ContactListResponse" -> {
                    // The arguments mirror the first overload's contact group, and
                    // ContactListResponse keeps the pair (17, 26).
                    ParseRequestTask(context, 17, 26)
                }
                "CugSubscribers" -> {
                    ParseRequestTask(context, 9, 159) }
                "CugSubscribersV3" -> {
                    ParseRequestTask(context, 15, 338) }
                "CugGroupsMembership" -> {
                    ParseRequestTask(context, 10, 256)
                }
                "CugGroups" -> {
                    ParseRequestTask(context, 8, 158)
                }
                "DeleteSubscribers" -> {
                    ParseRequestTask(context, 13, 326)
                }
                "RoleIconList" -> {
                    ParseRequestTask(context, 11, 311)
                }
                else -> null
            }
            // geolocation signaling
            5 -> when (requestName) {

                "BeaconNamespaces" -> {
                    // These geolocation names must stay in step with the first overload, including
                    // the Ints 1 and 2 that tell the two ConversationFavoriteTask branches apart.
                    ConversationFavoriteTask(context, 1)
                }
                "SubscriberDataRequest" -> {
                    SipReceiveTask(context, 2)
                }
                "SubscriberDataUpdateResponse" -> {
                    SubscriberDataResponseTask(context)
                }
                "FastTrackingActivationByDispatcher" -> {
                    ConversationFavoriteTask(context, 2)
                }
                else -> null
            }
            // device configuration
            6 -> when (requestName) {
                "DeviceConfiguration" -> {
                    DeviceConfigurationTask(context, 0)
                }
                else -> null
            }
            // my rules
            0 -> when (requestName) {
                "MyRulesPackageList" -> {
                    ParseRequestTask(context, 14, 328)
                }
                else -> null
            }
            // processes
            else -> when (requestName) {
                "ProcessesList" -> {
                    // The process group is again the else branch, so any type outside 0 to 6
                    // reaches these names in this overload as well.
                    SipReceiveTask(context, GeneralReceiveTask(context, 8))
                }
                "ProcessTemplates" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 7))
                }
                "ProcessTemplateRecent" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 5))
                }
                "ProcessTemplateFavorites" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 9))
                }
                "ProcessTemplateSettingsRequest" -> {
                    SipReceiveTask(context, GeneralReceiveTask(context, 6))
                }
                "ProcessCancelRepeatSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 2))
                }
                "ProcessCancelRepeatFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 1))
                }
                "ProcessCancelScheduleSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 4))
                }
                "ProcessCancelScheduleFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 3))
                }
                "ProcessDuplicateValuesSuccess" -> {
                    SipReceiveTask(context, DataReceiveTask(context, 1))
                }
                "ProcessDuplicateValuesFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 5))
                }
                "ProcessExtendRepeatSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 7))
                }
                "ProcessExtendRepeatFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 6))
                }
                "ProcessUpdateSuccess" -> {
                    SipReceiveTask(context, SipRequestTask(context, 3))
                }
                "ProcessUpdateFailure" -> {
                    SipReceiveTask(context, SipRequestTask(context, 2))
                }
                "ProcessUpdated" -> {
                    SipReceiveTask(context, SipRequestTask(context, 4))
                }
                "ProcessOwnerRequestSuccess" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 9))
                }
                "ProcessOwnerRequestFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 8))
                }
                "ProcessOwnerChanged" -> {
                    SipReceiveTask(context, ProcessOwnerTask(context, 1))
                }
                "ProcessPdfReady" -> {
                    SipReceiveTask(context, DataReceiveTask(context, 2))
                }
                "ProcessPdfFailure" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 10))
                }
                "ProcessSyncRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 14))
                }
                "ProcessSyncLastRepeatRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 12))
                }
                "ProcessSyncOverwrittenOwnerRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 13))
                }
                "ProcessSyncDueDateRead" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 11))
                }
                "ProcessSyncDeleted" -> {
                    SipReceiveTask(context, ReceiveTask(context, 5))
                }
                "ProcessAboutToBeCancelled" -> {
                    SipReceiveTask(context, ProcessReceiveTask(context, 15))
                }
                "ExternalData" -> {
                    // This is the last name in this overload, and unknown or null names fall
                    // through to the null below.
                    SipReceiveTask(context, DataReceiveTask(context, 0))
                }
                else ->
                    null
            }
        }

    }
}
