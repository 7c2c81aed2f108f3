/*
 * Offers the SDK's public call interface through one lazily created singleton. It starts, joins,
 * merges, transfers and stops VoIP calls, queries channels and stored sessions, registers
 * listeners, and reads or writes call and audio settings. Most methods hand the work to
 * CallManager, VoipSessionManager, SipVoipManager or the audio helpers. The few that do more here
 * build a live-stream session, merge calls, invite participants or run SQL on the voip_channel,
 * contacts and voip_session tables. Registering a listener only adds it to, or removes it from, a
 * collection owned by the CallManager instance, and those collections are the state shared with
 * the code that fires events. Methods that check login report failure through CallErrorReporter to
 * a non-null callback instead of throwing, and several settings setters check
 * AccountManager.isSettingsModificationAllowed before writing to PreferenceStore.
 */
package com.dormeren.smartms.lib.core.api.call;

import app.sip.request.SettingsMessageRequest;

import androidx.sqlite.db.SupportSQLiteQuery;

import database.QueryBuilder;

import androidx.sqlite.db.SupportSQLiteDatabase;


import app.data.entity.ContactEntity;

import app.data.entity.SubscriberEntity;


import account.AccountManager;

import app.media.AudioHelper;

import app.media.AudioHelper2;

import app.media.AudioOutputManager;

import app.media.AudioOutputRequest;

import app.media.CommonUtil;

import app.media.RecipientUtil;

import app.media.StringUtil;


import app.voip2.VoIPGeolocation;

import app.call3.CellularCallStateHandler;


import app.call5.CallManager;

import app.call5.CallForwardingCallback;

import app.call5.ConferencingUrlCallbackWrapper;

import app.contact.tasks.GetVideoConferencingUrlHttpTask;

import app.sip.RequestContext;

import app.sip.SipManager;

import account.response.ResponseResolver;


import app.voip3.VoipHelperTask;

import app.util.debug.ValueMappers;

import app.di.PreferenceStore;


import config.AppResources;

import core.SdkEnvironment;

import database.DatabaseProvider;


import database.DatabaseProvider;


import logging.LogHelper;

import text.StringFormatter;

import app.util.StringUtils;


import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError;
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingChangedListener;
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile;
import com.dormeren.smartms.lib.core.api.account.settings.STWRenvaVelRequestFeatureChangedListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import app.format.StringHelper;
import com.dormeren.smartms.lib.core.api.environment.location.LocationStringUtils;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.OrderedQueryRunner;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.provider.CacheHolder;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.core.service.CallForwardingManager;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.core.service.SipVoipManager;
import com.dormeren.smartms.lib.core.service.VoipAlwaysConnectedRequestCallback;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.Utils;
import com.dormeren.smartms.voip.Version;
import com.dormeren.smartms.voip.audio.Io;
import com.dormeren.smartms.voip.call.Geolocation;
import com.dormeren.smartms.voip.call.Parameters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;

/**
 * Keeps no call state of its own: the only field is the singleton reference. Every call, listener
 * and setting lives in the collaborators it delegates to, so two callers of getInstance always see
 * the same sessions and listener sets.
 */
public class STWCallManager {

	/**
	 * Set once by getInstance and never reset in this class, so the first instance created serves
	 * the whole process.
	 */
	private static STWCallManager mInstance;
	/**
	 * Log tag used by getInstance, getOngoingActiveSession and getOngoingVideoSession. Most other
	 * log lines here pass the literal "CallManager" or the helper's own name instead.
	 */
	private static final String CLASS_NAME = "STWCallManager";


	// functions

	private STWCallManager() {}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot both see null
	 * and build two instances. The creation log line is therefore written exactly once.
	 */
	public synchronized static STWCallManager getInstance() {
		if(mInstance == null) {
			Logger.i(Pair.create(CLASS_NAME, "getInstance"), "VOIP", "initialize STWCallManager singleton");
			mInstance = new STWCallManager();
		}

		return mInstance;
	}

	/**
	 * This method serves to initiate a new call from a client to a channel with the specified channel Id asynchronously.
	 *
	 * @param context Application context.
	 * @param channelId The unique id to address the new call to a channel.
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void startChannelCall(final Context context, final String channelId,
			final CompletionCallback callback) {
		// The visitor flag is fixed to false and forceStart is passed as false, so this overload
		// always goes through CallManager.startChannelCall and never forces a start.
		CallManager.getInstance().startChannelCall(context, channelId, false, callback);
	}

	/**
	 * The isVisitor flag selects the path. For visitors, STWCallApi.connectToVisitorChannel gets
	 * the channel and callback and forceStart is ignored. Otherwise CallManager.startChannelCall
	 * receives forceStart as given.
	 */
	public void startChannelCall(final Context context, String channelId, boolean isVisitor,
		boolean forceStart, final CompletionCallback callback) {
		if (isVisitor)
			STWCallApi.INSTANCE.connectToVisitorChannel(context, channelId, callback);
		else
			CallManager.getInstance().startChannelCall(context, channelId, forceStart, callback);
	}

	/**
	 * Passes the call straight to CallManager. No auto-connect check is made at this level, unlike
	 * in stopCalls.
	 */
	public void stopCall(final Context context, final STWVCall call) {
		CallManager.getInstance().stopCall(context, call);
	}

	/**
	 * This method serves to stop the calls given in parameter.
	 * Auto connected channel calls are not stopped.
	 *
	 * @param context Application context.
	 * @param calls The calls to be stopped.
	 */
	public void stopCalls(final Context context, final List<STWVCall> calls) {
		Logger.i(ValueMappers.createLogPair("CallManager", "stopCalls"), "VOIP", "stopCalls");
		// A null list is logged as a warning and ignored. An empty list just runs the loop zero
		// times, so no error reaches the caller in either case.
		if (calls == null) {
			Logger.w(Pair.create("CallManager", "stopCalls"), "VOIP", "calls are empty");
			return;
		}
		for (final STWVCall call : calls) {
			// Only a call whose type code is 4 is cast to STWPTTCall, and the && order makes the
			// cast happen only after the null and type checks pass. If that PTT call reports an
			// auto-connected channel it is left running; every other entry goes to
			// VoipSessionManager.stopVoipSession one at a time.
			if (call != null && call.getCurrentCallType() == 4 && ((STWPTTCall) call).isChannelAutoConnection(context)) {
				Logger.w(Pair.create("CallManager", "stopCalls"), "VOIP", "VoIP session is an auto connect channel : ignore Stop VoIP session !");
			} else {
				VoipSessionManager.getInstance().stopVoipSession(context, call);
			}
		}
	}

	/**
	 * This method serves to stop all calls.
	 *
	 * @param context Application context.
	 */
	public void stopAllCalls(final Context context) {
		Logger.i(ValueMappers.createLogPair("CallManager", "stopAllCalls"), "VOIP", "stopAllCalls");
		// Hands the whole job to VoipSessionManager.stopVoipSessions; unlike stopCalls, no
		// per-call auto-connect filter is applied here.
		VoipSessionManager.getInstance().stopVoipSessions(context);
	}

	public void startPTTCall(final Context context, final String channelId,
							 int priority, final boolean autoConnection, final boolean allowRenvaVel,
							 final CompletionCallback callback) {
		// All arguments pass unchanged to a static CallManager method, and this wrapper adds no
		// checks or logging of its own.
		CallManager.startPttCallIfLoggedIn(context, channelId, priority, autoConnection, allowRenvaVel, callback);
	}

	//*****************************************Direct Call feature**********************************************

	/**
	 * This method serves to join an existing PTT call asynchronously.
	 *
	 * @param callId unique call identifier
	 * @param callback callback
	 */
	public void joinPTTCall(final Context context, String callId, final CompletionCallback callback) {
		// Only the call id identifies the PTT call to join; it is resolved inside CallManager.
		CallManager.getInstance().joinPTTCall(context, callId, callback);
	}

	/**
	 * This method serves to start a 1 to 1 call to a user linked with a phone number asynchronously.
	 *
	 * @param context Application context.
	 * @param userPhoneNumber phone number that represents the user to be called.
	 * @param priority can be NORMAL, HIGH or EMERGENCY depending on the environment
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void startFreeCall(final Context context, final String userPhoneNumber,
							  int priority, final CompletionCallback callback) {
		CallManager.getInstance()
				.startFreeCall(context, userPhoneNumber, priority, callback);
	}

	/**
	 * This method serves to start a 1 to 1 video call to a user linked with a phone number asynchronously.
	 *
	 * @param context Application context.
	 * @param userPhoneNumber phone number that represents the user to be called.
	 * @param priority can be NORMAL, HIGH or EMERGENCY depending on the environment
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void startVideoCall(final Context context, final String userPhoneNumber,
							   int priority, final CompletionCallback callback) {
		CallManager.getInstance()
				.startVideoCall(context, userPhoneNumber, priority, callback);
	}

	/**
	 * This method serves to accept an incoming call asynchronously.
	 *
	 * @param call			The call to be accepted
	 * @param callback		The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void acceptCall(final Context context, final STWVCall call,
							 final CompletionCallback callback) {
		CallManager.getInstance().acceptCall(context, call, callback);
	}

	/**
	 * This method serves to start a conference call asynchronously,
	 * between the current logged user and specified number of users.
	 *
	 * @param context Application context.
	 * @param phoneNumbers international phone numbers of the different
	 * conference participants.
	 * @param conferenceTopic Intended subject of the conference.
	 * @param priority can be NORMAL or EMERGENCY depending on the environment
	 * network constraints and server configuration
	 * @param forceStart true if the call should start forcefully with no
	 * clients considerations.
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void startConferenceCall(final Context context, final String[] phoneNumbers,
									final String conferenceTopic, int priority,
									final boolean forceStart,
									final CompletionCallback callback) {
		// The login check for this overload happens inside the CallManager method, unlike the
		// thread-based overload below, which checks it here.
		CallManager.getInstance().
				startConferenceCallIfLoggedIn(context, phoneNumbers, conferenceTopic, priority, forceStart,
						callback);
	}

	/**
	 * This method serves to start a conference call with all the users
	 * contained in the specified thread asynchronously.
	 *
	 * @param context Application context.
	 * @param idThread id of the targeted thread
	 * @param priority can be NORMAL or EMERGENCY depending on the environment
	 * network constraints and server configuration
	 * @param forceStart true if the call should start forcefully with no
	 * clients considerations.
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void startConferenceCall(final Context context, final String idThread,
									int priority, final boolean forceStart,
									final CompletionCallback callback) {
		CallManager.getInstance();
		// Authentication is checked before anything else. When the user is not logged in, error
		// code 21 goes to the callback only if one was given; otherwise the request is silently
		// dropped.
		if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
			if (callback != null) {
				CallErrorReporter.reportError(21, "Cannot start conference call, user is not logged into the app", callback);
			}
		} else {
			// The static thread-based starter receives a fixed true as its fifth argument in
			// addition to the caller's priority and forceStart.
			CallManager.startConferenceCallForThread(context, idThread, priority, forceStart, true, callback);
		}
	}


	/**
	 * Asynchronously : this method allows to start a Live streaming call One to One or to a dispatch group
	 * @param context Application context
	 * @param phoneNumbers All users to connect to in live stream.
	 * 						Or being empty to connect to dispatcher
	 * @param priority PRIORITY_NORMAL, PRIORITY_HIGH or EMERGENCY
	 * @param callback Triggered after the operation. Will contains exception on error. Else the STWVCall
	 */
	public void startLiveStreamingCall(final Context context, String[] phoneNumbers, int priority, final CompletionCallback callback) {
		Logger.i(ValueMappers.createLogPair("CallManager", "startLiveStreamingCall"), "VOIP", "startLiveStreamingCall");
		// The sequence is: login check, then recipient resolution, then transmission rules, then a
		// session-start permission check, then building the SIP Parameters and the session
		// objects. Each failing step reports to the callback, when there is one, and returns
		// before any session is created.
		boolean isLoggedIn = AccountManager.INSTANCE.isUserAuthenticated(context);
		if (!isLoggedIn) {
			if (callback != null) {
				CallErrorReporter.reportError(21, "Cannot start live streaming call, user is not logged into the app", callback);
			}
			return;
		}
		List<ContactItem> contacts = null;
		List<PhoneItem> phones = null;

		// A null or empty phoneNumbers array skips resolution, so both contacts and phones stay
		// null. That case ends with no "to" recipient, which the log line below describes as
		// streaming to the dispatcher.
		if (phoneNumbers != null && phoneNumbers.length != 0) {
			// The numbers are first handed to SearchContactManager, and then the comma-joined
			// string is split into group ids and recipients and looked up.
			SearchContactManager.getInstance().handleAddSearchContact(SdkEnvironment.sdkState.context, phoneNumbers);
			Pair usersPair = app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", phoneNumbers));
			Pair notFoundPhones = app.util.RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, usersPair);
			// A null lookup result means no target was resolved, and the call fails with code 1
			// before any session is built.
			if (notFoundPhones == null) {
				Logger.w(Pair.create("CallManager", "startLiveStreamingCall"), "EMERGENCY", "users not exist");
				if (callback != null) {
					CallErrorReporter.reportError(1, "Cannot start Live Stream call, users does not exist", callback);
				}
				return;
			}
			// The pair's first element holds the resolved group contacts and its second the
			// individual phones; the unchecked casts rely on that layout.
			contacts = (List<ContactItem>) notFoundPhones.first;
			phones = (List<PhoneItem>) notFoundPhones.second;
		} else {
			Logger.i(Pair.create("CallManager", "startLiveStreamingCall"), "VOIP", "no users : start streaming to dispatcher");
		}

		if (phones != null) {
			// Every resolved phone must either be pushed from the server or have mgm type 1. The
			// first phone that is neither aborts the whole stream with code 1, so one external
			// number in a list blocks all of them.
			for (PhoneItem phone : phones) {
				if (!phone.isPushedFromServer() && phone.getMgmType() != 1) {
					if (callback != null) {
						CallErrorReporter.reportError(1, "Cannot start video streaming, external contact not allowed", callback);
					}
					Logger.w(Pair.create("CallManager", "startLiveStreamingCall"), "EMERGENCY", "not allow to transmit");
					return;
				}
			}
		} else if (contacts != null && contacts.size() == 1) {
			// This check runs only when no phone list was resolved and there is exactly one group
			// contact. That group must not deny transmission, or the stream fails with code 16.
			final ContactItem contact = contacts.get(0);
			if (contact != null && contact.isGroupDenyTransmission()) {
				if (callback != null) {
					CallErrorReporter.reportError(16, "Cannot start call, contact group not allowed to transmit", callback);
				}
				Logger.w(Pair.create("CallManager", "startLiveStreamingCall"), "EMERGENCY", "not allow to transmit");
				return;
			}
		}

		SipVoipManager.getInstance();
		// Copies into ArrayList are made because the recipient helpers below take ArrayList-typed
		// arguments. Null stays null when nothing was resolved.
		ArrayList<PhoneItem> phoneList = phones != null ? new ArrayList<>(phones) : null;
		ArrayList<ContactItem> contactList = contacts != null ? new ArrayList<>(contacts) : null;
		// The SDK's integer priority is converted to the stack's SessionSipPriority once here and
		// then stored in the Parameters.
		SessionSipPriority sessionSipPriority = CallManager.toSessionSipPriority(priority);
		MediaType mediaType = MediaType.VIDEO;
		// Checked with video media before any Parameters are built. When it returns false, the
		// call simply returns, and reporting to the callback is left to canStartOutgoingSession,
		// which receives it.
		if (!SipVoipManager.canStartOutgoingSession(context, mediaType, callback, true)) {
			return;
		}
		Logger.i(Pair.create("SipVoipManager", "launchVideoStreaming"), "VOIP",
				"allow to start outgoing video streaming ");
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		Parameters parameters = new Parameters();
		// A random UUID is set only as a temporary local id; it is replaced by the value the
		// helper task returns before the stack call is created.
		parameters.setLocalId(UUID.randomUUID().toString());
		// The host lookup receives the Parameters being filled, so it must run after setLocalId.
		parameters.setHosts(VoipSessionManager.getVoipServerHost(parameters));
		String[] ports = AccountManager.getSipPorts(context);
		String separator = ",";
		// The SIP port list from AccountManager is joined with commas, for example {"5060","5061"}
		// becomes "5060,5061".
		parameters.setPorts(TextUtils.join(",", ports));
		// The session is set to reconnect automatically, as a live stream with VIDEO media at the
		// priority converted above.
		parameters.setAutoReconnect(true);
		parameters.setSessionSipPriority(sessionSipPriority);
		parameters.setSessionType(SessionType.LIVESTREAM);
		parameters.setSessionMedia(mediaType);
		// The current user's phone item supplies the subscriber MSISDN and, further down, the
		// supervisory level passed to STWLiveStreamCall.
		PhoneItem myPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
		String internationalNumber = myPhoneItem.getInternationalNumber();
		parameters.setSubscriberMsisdn(internationalNumber);
		// Names and alias are filled only when the preference is true (the default when it is
		// absent) and a subscriber row with a contact exists for this number. Otherwise those
		// fields are left unset.
		if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("login_use_company_id", true)) {
			SubscriberEntity subscriber = DatabaseProvider.getDatabase(context).subscriberDao()
					.getSubscriber(internationalNumber);
			if (subscriber != null) {
				ContactEntity subscriberContact = subscriber.getContactEntity();
				if (subscriberContact != null) {
					parameters.setSubscriberFirstname(subscriberContact.getFirstName());
					parameters.setSubscriberLastname(subscriberContact.getLastName());
					parameters.setSubscriberAlias(subscriberContact.getAlias());
				}
			}
		}
		// The login password and the device's Settings.Secure "android_id" are attached to the
		// session parameters.
		parameters.setSubscriberPassword(AccountManager.getUserLoginPwd(context));
		parameters.setDeviceId(Settings.Secure.getString(context.getContentResolver(), "android_id"));
		// The multi-device sync flag defaults to false when the preference is missing.
		parameters.setSynchronizeWithOtherDevices(PreferenceStore.getPreferences(context).getBoolean("SynchronizeWithOtherDevices", false));
		parameters.setCaBuff(sessionManager.getCaBuff());
		// The phone recipients are joined with their domain suffix and the group ids joined
		// separately; either may be blank when nothing of that kind was resolved.
		String phonesRecipients = RecipientUtil.getPhoneNumbersWithFqdnSeparated(phoneList);
		String contactsRecipients = RecipientUtil.joinGroupIds(contactList);
		// Puts the comma between the two parts only when both are present. For example, phones
		// "A,B" and groups "g1" give "A,B,g1"; phones blank and groups "g1" give "g1"; phones "A"
		// and groups blank give "A". When the phone part is blank, separator becomes "", so no
		// leading comma appears.
		String recipientsSeparator = "";
		if (StringUtil.isBlank(phonesRecipients)) {
			phonesRecipients = "";
			separator = "";
		}
		if (StringUtil.isBlank(contactsRecipients)) {
			contactsRecipients = "";
		} else {
			recipientsSeparator = separator;
		}
		String recipients = StringUtils.concat(phonesRecipients, recipientsSeparator, contactsRecipients);
		// When both parts are blank, the recipient is set to null rather than "". That is the
		// dispatcher case noted earlier.
		if (!StringUtil.isBlank(recipients)) {
			parameters.setTo(recipients);
		} else {
			parameters.setTo(null);
		}
		// The helper task's return value from execute(1) becomes the real local id. The video
		// capture source is set on the task before it runs, and the id must be in Parameters
		// before the copies below are taken.
		VoipHelperTask helperTask = new VoipHelperTask(context, null, parameters, myPhoneItem, true, null, false);
		helperTask.setMVideoCaptureSource(1);
		parameters.setLocalId(helperTask.execute(1));
		// OCSP responses are checked only when the server provides one, as the CHECK_IF_AVAILABLE
		// value states.
		parameters.setCheckOcspResponse(Utils.Check.CHECK_IF_AVAILABLE);
		// Geolocation is optional. When no current location is known, the session starts without
		// latitude, longitude, altitude or address.
		VoIPGeolocation location = app.voip2.CallManager.getCurrentLocationInfo();
		if (location != null) {
			parameters.setGeolocation(Geolocation.LATITUDE, location.getLatitude());
			parameters.setGeolocation(Geolocation.LONGITUDE, location.getLongitude());
			parameters.setGeolocation(Geolocation.ALTITUDE, location.getAltitude());
			String address = location.getAddress();
			parameters.setGeolocation(Geolocation.ADDRESS, address);
			Logger.d(Pair.create("MCPTTManager", "startVideoStreaming"), "VOIP",
					StringFormatter.concat("Set VoIP geolocation on start video streaming : address = ", address));
		}
		// Two separate Parameters instances are built from the filled one, one for the
		// STWLiveStreamCall and one for the stack call, so the wrapper and the stack each hold
		// their own object.
		Parameters sessionParameters = new Parameters(parameters);
		Parameters stackParameters = new Parameters(parameters);
		// The stack call is created by the session manager's user agent and is linked back to its
		// wrapper through setUserData, so stack events can find the STWLiveStreamCall.
		Call stackCall = sessionManager.ua.newCall(stackParameters);
		STWLiveStreamCall liveStreamCall = new STWLiveStreamCall(context, stackCall, false, sessionParameters, null, myPhoneItem,
				myPhoneItem.getWTSupervisoryLevel(), true, 2, 0.0, null);
		stackCall.setUserData(liveStreamCall);
		// The session is registered with VoipSessionManager before its stack status is changed and
		// it is started. Queries such as getAllLiveVideoStreaming therefore already see it while
		// it starts.
		sessionManager.addSession(liveStreamCall);
		liveStreamCall.changeStackStatus(1, true);
		liveStreamCall.startSession();
		// The callback receives the new call as soon as startSession returns, so success here
		// means the session was launched, not that any recipient answered.
		if (callback != null) {
			callback.onCompletion(liveStreamCall);
		}
	}

	/**
	 * This method serves to merge the given FreeCall and CallOut/CallIn calls into a conference call.
	 *
	 * @param context          Application context.
	 * @param sessionsIds      ids of the calls to merge.
	 * @param conferenceTopic  Intended subject of the conference.
	 * @param callback         The callback that is called once a response is received
	 *                         indicating the failure or success of the operation.
	 */
	public void mergeCalls(final Context context, final List<String> sessionsIds, final String conferenceTopic, final CompletionCallback callback) {
		CallManager.getInstance();
		// Authentication is checked before any call is touched. A logged-out user gets code 21 at
		// the bottom of the method, and no call is ended.
		if (AccountManager.INSTANCE.isUserAuthenticated(context)) {
			ArrayList<String> mergedSessionIds = new ArrayList<>();
			ArrayList<PhoneItem> participants = new ArrayList<>();
			PhoneItem myPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
			String mergedSessionIdsString = "";
			String swOutNumber = "";
			// Every requested id is recorded for the merged-session list even when no live call
			// matches it. Ids with no call contribute no participants.
			for (String sessionId : sessionsIds) {
				mergedSessionIds.add(sessionId);
				STWVCall call = CallManager.getCallWithId(sessionId);
				if (call != null) {
					// Only type codes 1 and 5 may be merged. The first other type aborts with code
					// 8 and no conference is started.
					if (call.getCurrentCallType() != 1 && call.getCurrentCallType() != 5) {
						if (callback != null) {
							CallErrorReporter.reportError(8, "Cannot Merge calls: Merge calls is available only for FreeCall and CallOut/CallIn Calls",
									callback);
						}
						return;
					}
					// The current user's own phone item is removed so that it is not invited to
					// the merged conference as a participant.
					List allParticipantPhoneItems = call.getAllParticipantPhoneItems();
					if (allParticipantPhoneItems.contains(myPhoneItem)) {
						STWLoggerHelper.LOGGER.i(Pair.create("CallManager", "prepareParticipantArrayString"), "CONTACT",
								"remove myPhoneItem if exist");
						allParticipantPhoneItems.remove(myPhoneItem);
					}
					STWLoggerHelper.LOGGER.d(Pair.create("CallManager", "MergeCalls"), "EMERGENCY",
							"allParticipantPhoneItems = " + allParticipantPhoneItems.toString());
					// Calls that are neither call-out nor call-in add all their remaining
					// participants and go on to the next id.
					if (!call.isCallOut() && !call.isCallIn()) {
						participants.addAll(allParticipantPhoneItems);
						continue;
					}
					// A call-out or call-in gives its first remaining participant as the
					// switch-out number and is then ended. If several such calls are in the list,
					// the last one processed sets swOutNumber.
					swOutNumber = ((PhoneItem) allParticipantPhoneItems.get(0)).getInternationalNumber();
					Logger.i(Pair.create("CallManager", "stopCallToMerge"), "VOIP", "stopCallToMerge");
					VoipSessionManager.getInstance();
					call.endSession();
				}
			}
			// Joined as comma-separated ids, for example ["s1","s2"] becomes "s1,s2". It stays ""
			// only when the id list was empty.
			if (!mergedSessionIds.isEmpty()) {
				mergedSessionIdsString = TextUtils.join(",", mergedSessionIds);
			}
			STWLoggerHelper.LOGGER.d(Pair.create("CallManager", "MergeCalls"), "EMERGENCY",
					StringUtils.concat("mergedSessionIds = ", mergedSessionIdsString, ", swOut = ", swOutNumber));
			// Participants are turned into international numbers in list order; duplicates from
			// several calls are kept as they are.
			String[] participantNumbers = new String[participants.size()];
			int i = 0;
			for (PhoneItem participant : participants) {
				participantNumbers[i] = participant.getInternationalNumber();
				i++;
			}
			// The conference starts with fixed priority code 2 and forceStart false, and the
			// merged ids and switch-out number are passed through so CallManager can link the new
			// call to the old ones.
			CallManager.startMergedConferenceCall(context, participantNumbers, conferenceTopic, 2, false,
					mergedSessionIdsString, swOutNumber, callback);
			return;
		}
		if (callback != null) {
			CallErrorReporter.reportError(21, "Cannot merge call, user is not logged into the app", callback);
		}
	}

	/**
	 * This method serves to join an existing conference call asynchronously.
	 *
	 * @param context Application context.
	 * @param callId  id of the conference call to be joined.
	 * @param callback The callback that is called once a response is received
	 * indicating the failure or success of the operation.
	 */
	public void joinAudioConferenceCall(Context context, String callId, final CompletionCallback callback) {

		CallManager.getInstance().joinAudioConferenceCall(
				context, callId, callback);
	}

	/**
	 * This method serves to get a list with all channels of the application.
	 *
	 * @param context Application context.
	 * @return a list of all channels as VoipChannelItem objects.
	 */
	public List<VoipChannelItem> getAllVoipChannels(
			final Context context, boolean needActiveFirst, boolean needActiveChannelOrderedByLevel) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getAllVoipChannels"), "VOIP",
				LocationStringUtils.buildKey("getListOfAllVoipChannelsOrderedByName with needActiveFirst = ",
						needActiveFirst, " and needActiveChannelOrderedByLevel = ", needActiveChannelOrderedByLevel));
		// The cache holder's item cache lets CachedItemsCursor reuse cached channel items keyed by
		// the "_id" column instead of rebuilding every row.
		CacheHolder channelDataProvider = CacheHolder.getInstance();
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		// When active channels go first and are ordered by level, the CASE gives inactive channels
		// NULL, and SQLite sorts NULL last under DESC. With levels 3 and 1 on active channels and
		// a NULL for an inactive one, the order is 3, 1, inactive, and ties are broken by
		// upper-cased group name.
		String orderBy = needActiveFirst
				? needActiveChannelOrderedByLevel
				? "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC , Upper(contact_group_name) ASC "
				: "active_channel DESC , UPPER(contact_group_name) ASC" : "UPPER(contact_group_name) ASC";
		// Implicit join of the two tables: the selection matches each channel's session id to a
		// contact's group id, so channels without a matching contact row are left out.
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
		builder.columns = app.contacts.LocalDao.voipChannelColumns;
		builder.selection = "channel_session_id = contact_group_id";
		builder.selectionArgs = null;
		builder.orderBy = orderBy;
		SupportSQLiteQuery query = builder.build();
		Cursor cursor = database.query(query);
		CachedItemsCursor itemCursor = new CachedItemsCursor(cursor, (ItemCache) channelDataProvider.holder, "_id");
		List<VoipChannelItem> channels = CallManager.readChannelItems(itemCursor);
		// The underlying cursor is closed only after readChannelItems has consumed it. Closing it
		// earlier would leave the reader with no rows.
		itemCursor.cursor.close();
		return channels;
	}

	public List<Integer> getAllChannelIds(
			final Context context, boolean needActiveFirst, boolean needActiveChannelOrderedByLevel) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getAllChannelIds"), "VOIP",
				LocationStringUtils.buildKey("getListOfAllVoipChannelsOrderedByName with needActiveFirst = ",
						needActiveFirst, " and needActiveChannelOrderedByLevel = ", needActiveChannelOrderedByLevel));
		CacheHolder.getInstance();
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		// Reads only the channel id column, with the same join and ordering options as
		// getAllVoipChannels, so the ids come in the same order as the full items would.
		String[] columns = {"channel_session_id"};
		String orderBy = needActiveFirst
				? needActiveChannelOrderedByLevel ? "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC , Upper(contact_group_name) ASC"
				: "active_channel DESC , UPPER(contact_group_name) ASC" : "UPPER(contact_group_name) ASC";
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
		builder.columns = columns;
		builder.selection = "channel_session_id = contact_group_id";
		// The list is created only when the first row arrives, so callers get null, not an empty
		// list, when no channel matches or the cursor is null.
		List<Integer> channelIds = null;
		builder.selectionArgs = null;
		builder.orderBy = orderBy;
		Cursor cursor = database.query(builder.build());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The column index is looked up by name on each row, and the text id is read as an
				// int.
				int channelId = cursor.getInt(cursor.getColumnIndex("channel_session_id"));
				if (channelIds == null) {
					channelIds = new ArrayList<>();
				}
				channelIds.add(Integer.valueOf(channelId));
			}
			cursor.close();
		}
		return channelIds;
	}

	public List<VoipChannelItem> getAllChannelListBySelection(
			final Context context, String selection) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getAllChannelListBySelection"), "VOIP",
				Intrinsics.stringPlus("getCursorOfAllVoipChannelsBySelection with selection = ", selection));
		CacheHolder channelDataProvider = CacheHolder.getInstance();
		Cursor cursor;
		// A blank search runs no query and gives an empty list.
		if (StringUtil.isBlank(selection)) {
			cursor = null;
		} else {
			// The LIKE wildcards "_" and "%" are escaped (the keyword is a bound argument)
			// with the character declared in the ESCAPE clause below, so a search for "a_b"
			// matches the literal underscore instead of any single character.
			String escapedSelection = selection;
			if (escapedSelection.contains("_")) {
				escapedSelection = StringUtils.escapeLikeWildcard(escapedSelection, "_");
				Logger.d(Pair.create("VoipChannelDao", "queryCursorOfAllVoipChannelsBySelection"),
						"THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selectionNormalized = ", escapedSelection));
			}
			if (escapedSelection.contains("%")) {
				escapedSelection = StringUtils.escapeLikeWildcard(escapedSelection, "%");
				Logger.d(Pair.create("VoipChannelDao", "queryCursorOfAllVoipChannelsBySelection"),
						"THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
			}
			String[] selectionArgs = new String[1];
			// Normalization runs after the wildcard escaping, so escape markers added above are in
			// place before the text goes into the pattern.
			String normalizedSelection = StringUtil.normalize(escapedSelection);
			SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
			// The pattern is wrapped in percent signs for a substring match: the keyword "ab"
			// becomes "%ab%", which matches any normalized name containing "ab".
			selectionArgs[0] = "%" + normalizedSelection + "%";
			QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
			builder.columns = app.contacts.LocalDao.voipChannelColumns;
			builder.selection = "channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '\u00a7'";
			builder.selectionArgs = selectionArgs;
			// Ordered by upper-cased normalized name, ascending, through OrderedQueryRunner.
			cursor = OrderedQueryRunner.query(builder, "UPPER(normalized_name) ASC", database);
		}
		// Reached when the selection was blank, or if the query runner returned no cursor. The
		// caller gets a new empty list rather than null.
		if (cursor == null) return new ArrayList<>();
		CachedItemsCursor itemCursor = new CachedItemsCursor(cursor, (ItemCache) channelDataProvider.holder, "_id");
		List<VoipChannelItem> channels = CallManager.readChannelItems(itemCursor);
		itemCursor.cursor.close();
		return channels;
	}

	public List<VoipChannelItem> getRecentChannelListBySelection(
			final Context context, String selection) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getRecentChannelListBySelection"), "VOIP",
				Intrinsics.stringPlus("getCursorOfRecentVoipChannelsBySelection with selection = ", selection));
		CacheHolder channelDataProvider = CacheHolder.getInstance();
		Cursor cursor;
		// Like getAllChannelListBySelection, a blank selection gives an empty list and runs no
		// query.
		if (StringUtil.isBlank(selection)) {
			cursor = null;
		} else {
			// Underscores and percent signs are escaped with the character declared in the ESCAPE
			// clause, so they match themselves rather than acting as wildcards.
			String escapedSelection = selection;
			if (escapedSelection.contains("_")) {
				escapedSelection = StringUtils.escapeLikeWildcard(escapedSelection, "_");
				Logger.d(Pair.create("VoipChannelDao", "queryCursorOfRecentVoipChannelsBySelection"),
						"THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
			}
			if (escapedSelection.contains("%")) {
				escapedSelection = StringUtils.escapeLikeWildcard(escapedSelection, "%");
				Logger.d(Pair.create("VoipChannelDao", "queryCursorOfRecentVoipChannelsBySelection"),
						"THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus(" selection = ", escapedSelection));
			}
			String[] selectionArgs = new String[1];
			String normalizedSelection = StringUtil.normalize(escapedSelection);
			SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
			selectionArgs[0] = "%" + normalizedSelection + "%";
			QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
			builder.columns = app.contacts.LocalDao.voipChannelColumns;
			// Same join and LIKE filter as the full search, limited to channels that have been
			// activated at least once, meaning last_activation_start_date is not null.
			builder.selection = "last_activation_start_date is not null  AND channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '\u00a7'";
			builder.selectionArgs = selectionArgs;
			// The recent search sorts names descending, while the full search sorts ascending.
			cursor = OrderedQueryRunner.query(builder, "UPPER(normalized_name) DESC", database);
		}
		if (cursor == null) return new ArrayList<>();
		CachedItemsCursor itemCursor = new CachedItemsCursor(cursor, (ItemCache) channelDataProvider.holder, "_id");
		List<VoipChannelItem> channels = CallManager.readChannelItems(itemCursor);
		itemCursor.cursor.close();
		return channels;
	}

	/**
	 * This method serves to get a list with all recently activated channels of the application.
	 *
	 * @param context Application context.
	 * @return a list of all recent channels as VoipChannelItem objects.
	 */
	public List<VoipChannelItem> getRecentVoipChannels(final Context context,
													   boolean needActiveFirst, boolean needActiveChannelOrderedByLevel) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getRecentVoipChannels"), "VOIP",
				LocationStringUtils.buildKey("getListOfRecentVoipChannelsOrderedByLastActiveDate with needActiveFirst = ",
						needActiveFirst, " and needActiveChannelOrderedByLevel = ", needActiveChannelOrderedByLevel));
		CacheHolder channelDataProvider = CacheHolder.getInstance();
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		// The recent list always orders by last activation date, newest first. The optional
		// active-first and level rules only run ahead of it, and the upper-cased name breaks
		// remaining ties.
		String orderBy = needActiveFirst
				? needActiveChannelOrderedByLevel
				? "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC "
				: "active_channel DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC"
				: "last_activation_start_date DESC,  UPPER(contact_group_name) ASC";
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
		builder.columns = app.contacts.LocalDao.voipChannelColumns;
		// Only channels with a recorded activation date are listed, joined to contacts the same
		// way as the full channel list.
		builder.selection = "last_activation_start_date is not null  AND channel_session_id = contact_group_id";
		builder.selectionArgs = null;
		builder.orderBy = orderBy;
		Cursor cursor = database.query(builder.build());
		CachedItemsCursor itemCursor = new CachedItemsCursor(cursor, (ItemCache) channelDataProvider.holder, "_id");
		List<VoipChannelItem> channels = CallManager.readChannelItems(itemCursor);
		itemCursor.cursor.close();
		return channels;
	}

	public List<Integer> getRecentChannelIds(
			final Context context, boolean needActiveFirst, boolean needActiveChannelOrderedByLevel) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getRecentChannelIds"), "VOIP",
				LocationStringUtils.buildKey("getListOfRecentChannelsIdsOrderedByLastActiveDate with needActiveFirst = ",
						needActiveFirst, " and needActiveChannelOrderedByLevel = ", needActiveChannelOrderedByLevel));
		CacheHolder.getInstance();
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		String[] columns = {"channel_session_id"};
		// Same ordering as getRecentVoipChannels, but only the channel ids are read.
		String orderBy = needActiveFirst
				? needActiveChannelOrderedByLevel
				? " CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC "
				: "active_channel DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC"
				: "last_activation_start_date DESC , UPPER(contact_group_name) ASC";
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_channel, contacts");
		builder.columns = columns;
		builder.selection = "last_activation_start_date is not null  AND channel_session_id = contact_group_id";
		// Lazily created like in getAllChannelIds, so null, not an empty list, is returned when no
		// recent channel exists.
		List<Integer> channelIds = null;
		builder.selectionArgs = null;
		builder.orderBy = orderBy;
		Cursor cursor = database.query(builder.build());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int channelId = cursor.getInt(cursor.getColumnIndex("channel_session_id"));
				if (channelIds == null) {
					channelIds = new ArrayList<>();
				}
				channelIds.add(Integer.valueOf(channelId));
			}
			cursor.close();
		}
		return channelIds;
	}

	/**
	 * This method serves to get the VoipChannel of a group.
	 * @param context Application context.
	 * @param groupId group id
	 * @return VoipChannelItem the voip channel of this group or null
	 */
	public VoipChannelItem getVoipChannelByGroupId(final Context context, String groupId) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getVoipChannelByGroupId"), "VOIP", "getVoipChannelByGroupId");
		// Served from CacheHolder rather than from a query, so the result reflects what that cache
		// holds.
		return CacheHolder.getInstance().getVoipChannelByGroupId(groupId);
	}

	/**
	 * This method determines if a headset is plugged or a Bluetooth device is connected.
	 *
	 * @return true if a headset is plugged or a Bluetooth device is connected
	 */
	public boolean isHeadsetPluggedOrBluetoothDeviceConnected (){
		CallManager.getInstance();
		AudioHelper audioHelper = AudioHelper.getInstance();
		// True when either a wired headset or a Bluetooth output is present, both checked on the
		// shared AudioHelper's AudioManager.
		return AudioHelper2.isHeadsetPlugged(audioHelper.audioManager)
				|| AudioHelper2.hasBluetoothOutput(audioHelper.audioManager);
	}

	/**
	 * This method determines if a headset is plugged into the device
	 *
	 * @return true if a headset is plugged
	 */
	public boolean isHeadsetPlugged (){
		CallManager.getInstance();
		return AudioHelper2.isHeadsetPlugged(AudioHelper.getInstance().audioManager);
	}

	/**
	 *
	 * @return true if a bluetooth device is connected
	 */
	public boolean isBluetoothWithAudioOutputConnected(){
		CallManager.getInstance();
		return AudioHelper2.hasBluetoothOutput(AudioHelper.getInstance().audioManager);
	}

	/**
	 * This method redirects audio output to earpiece or headset device.
	 */
	public void redirectAudioOutputToEarpieceOrHeadset() {
		CallManager.getInstance();
		AudioHelper.getInstance().redirectAudioOutputToEarpieceOrHeadset();
	}

	/**
	 * This method redirects audio output to Bluetooth.
	 */
	public void redirectAudioOutputToBluetooth() {
		CallManager.getInstance();
		// Routing is requested by posting an AudioOutputRequest to AudioOutputManager rather than
		// by switching routes directly. The Bluetooth and speaker methods differ only in the
		// second argument, 0 here and 3 for the speaker.
		AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
	}

	/**
	 * This method redirects audio output to speaker.
	 */
	public void redirectAudioOutputToSpeaker() {
		CallManager.getInstance();
		// Same request shape as the Bluetooth method, with 3 as the second argument.
		AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
	}

	/**
	 * This method redirects audio output to Bluetooth.
	 *
	 * @param btDeviceAddress not used.
	 *
	 * @Deprecated redirect without passing btDeviceAddress
	 */
	@Deprecated
	public void redirectAudioOutputToBluetooth(final String btDeviceAddress) {
		CallManager.getInstance();
		AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
	}

	/**
	 * This method redirects audio output to speaker.
	 *
	 * @param usbDeviceAddress not used.
	 *
	 * @Deprecated redirect without passing usbDeviceAddress
	 *
	 */
	@Deprecated
	public void redirectAudioOutputToSpeaker(final String usbDeviceAddress) {
		CallManager.getInstance();
		AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
	}

	/**
	 * This method redirects audio output to earpiece or headset device.
	 *
	 * @param btDeviceAddress not used.
	 *
	 * @Deprecated redirect without passing btDeviceAddress
	 */
	@Deprecated
	public void redirectAudioOutputToEarpieceOrHeadset(final String btDeviceAddress) {
		CallManager.getInstance();
		AudioHelper.getInstance().redirectAudioOutputToEarpieceOrHeadset();
	}

	public void registerForRequestPermission(final STWRequestPermissionListener permissionListener) {
		CallManager callManager = CallManager.getInstance();
		if (permissionListener == null) {
			Logger.e(Pair.create("CallManager", "registerForRequestPermission"), "VOIP", "listener is null !! ");
		} else {
			// Listeners go into CallManager's permissionListeners collection. A null listener is
			// only logged and never added.
			callManager.permissionListeners.add(permissionListener);
		}
	}

	public void unregisterForRequestPermission(final STWRequestPermissionListener permissionListener) {
		CallManager callManager = CallManager.getInstance();
		if (permissionListener == null) {
			Logger.e(Pair.create("CallManager", "unregisterForRequestPermission"), "VOIP", "listener is null !! ");
		} else {
			callManager.permissionListeners.remove(permissionListener);
		}
	}

	/**
	 * This method serves to register the phone to be notified about the cellular call's updates.
	 *
	 * @param callState The callback that is called by the client in order to receive call state's updates.
	 */
	public void registerForCellularCallEvents(final CellularCallListener callState) {
		CallManager callManager = CallManager.getInstance();
		if (callState != null) {
			// A null listener is ignored without a log, unlike the permission registration above.
			callManager.cellularCallListeners.add(callState);
		}
	}

	/**
	 * This method serves to un-register the phone from being notified about the cellular call's updates.
	 *
	 * @param callState The callback passed in the {@link #registerForCellularCallEvents(CellularCallListener)} to be removed.
	 */
	public void unregisterForCellularCallEvents(final CellularCallListener callState) {
		CallManager callManager = CallManager.getInstance();
		if (callState != null) {
			callManager.cellularCallListeners.remove(callState);
		}
	}

	/**
	 * This method serves to inform if there is Ongoing Cellular calls.
	 *
	 * @return true if there is any ongoing cellular calls, false otherwise.
	 */
	public boolean existOngoingCellularCall() {
		Logger.i(ValueMappers.createLogPair("CallManager", "existOngoingCellularCall"), "VOIP", "existOngoingCellularCall");
		// Any cellular call state other than 0 counts as ongoing. The value is read from
		// CellularCallStateHandler's shared state holder, not from the system directly.
		return CellularCallStateHandler.callStateHolder.getCallState() != 0;
	}

	/**
	 * This method serves to un-register the phone from being notified about the audio focus's changes.
	 *
	 * @param focusState The callback passed in the {@link #registerForAudioFocusChanged(AudioFocusChangedListener)} to be removed.
	 */
	public void unregisterForAudioFocusChanged(final AudioFocusChangedListener focusState) {
		CallManager callManager = CallManager.getInstance();
		if (focusState != null) {
			callManager.audioFocusListeners.remove(focusState);
		}
	}

	/**
	 * This method allows registering for audio focus changes.
	 *
	 * @param focusState The callback used to receive the audio focus changes events.
	 */
	public void registerForAudioFocusChanged(final AudioFocusChangedListener focusState) {
		CallManager callManager = CallManager.getInstance();
		if (focusState != null) {
			callManager.audioFocusListeners.add(focusState);
		}
	}

	/**
	 * This method allows registering for call operations events,
	 * just pass the desired implementation of the needed listener to
	 * be notified when the desired event occurs.
	 */
	@Deprecated
	public void registerForCallEvents(final IncomingSessionsListener incomingSessionsListener,
									  final SessionStateListener sessionStateListener,
									  final ParticipantEventListener participantEventListener,
									  final PocFloorEventListener pocFloorEventListener,
									  String threadId) {
		CallManager callManager = CallManager.getInstance();
		if (incomingSessionsListener == null && sessionStateListener == null && participantEventListener == null
				&& pocFloorEventListener == null) {
			Logger.e(Pair.create("CallManager", "registerForCallEvents"), "VOIP", "all listeners are null !! ");
		}
		// A blank or null thread id is stored as "". The listener maps associate each listener
		// with that key, and registering the same listener again replaces its previous thread id.
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (incomingSessionsListener != null) {
			// Incoming-session listeners go into a collection with no thread key, while the other
			// three kinds are stored in maps with the thread id as value.
			callManager.incomingSessionsListeners.add(incomingSessionsListener);
		}
		if (sessionStateListener != null) {
			// This deprecated method fills participantEventListeners and pocFloorEventListeners.
			// registerForSessionEvents fills the sessionParticipantEventListeners and
			// pocFloorControlEventListeners maps instead.
			callManager.sessionStateListeners.put(sessionStateListener, threadId);
		}
		if (participantEventListener != null) {
			callManager.participantEventListeners.put(participantEventListener, threadId);
		}
		if (pocFloorEventListener != null) {
			callManager.pocFloorEventListeners.put(pocFloorEventListener, threadId);
		}
	}

	/**
	 * This method allows un registering the phone from receiving
	 * call operations events.
	 *
	 * @param incomingSessionsListener
	 * @param sessionStateListener
	 * @param participantEventListener
	 * @param pocFloorEventListener
	 */
	@Deprecated
	public void unregisterForCallEvents(final IncomingSessionsListener incomingSessionsListener,
										final SessionStateListener sessionStateListener,
										final ParticipantEventListener participantEventListener,
										final PocFloorEventListener pocFloorEventListener) {
		CallManager callManager = CallManager.getInstance();
		// Each non-null argument is removed from its own collection, so the caller can pass null
		// for any kind it never registered.
		if (incomingSessionsListener != null) {
			callManager.incomingSessionsListeners.remove(incomingSessionsListener);
		}
		if (sessionStateListener != null) {
			callManager.sessionStateListeners.remove(sessionStateListener);
		}
		if (participantEventListener != null) {
			callManager.participantEventListeners.remove(participantEventListener);
		}
		if (pocFloorEventListener != null) {
			callManager.pocFloorEventListeners.remove(pocFloorEventListener);
		}
	}

	/**
	 * This method allows registering for call operations events,
	 * just pass the desired implementation of the needed listener to
	 * be notified when the desired event occurs.
	 *
	 * @param incomingSessionsListener The callback used to receive incoming sessions
	 * @param sessionStateListener The callback used to receive session state changes
	 * @param participantEventListener The callback used to receive participant events
	 * @param pocFloorEventListener The callback used to receive floor control events
	 */
	public void registerForSessionEvents(final IncomingSessionsListener incomingSessionsListener,
										 final SessionStateListener sessionStateListener,
										 final SessionParticipantEventListener participantEventListener,
										 final PocFloorControlEventListener pocFloorEventListener,
										 String threadId) {
		// Same rules as registerForCallEvents: a blank thread id becomes "" and null listeners are
		// skipped. The participant and floor listeners use the newer listener types and their own
		// maps.
		CallManager callManager = CallManager.getInstance();
		if (incomingSessionsListener == null && sessionStateListener == null && participantEventListener == null
				&& pocFloorEventListener == null) {
			Logger.e(Pair.create("CallManager", "registerForCallEvents"), "VOIP", "all listeners are null !! ");
		}
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (incomingSessionsListener != null) {
			callManager.incomingSessionsListeners.add(incomingSessionsListener);
		}
		if (sessionStateListener != null) {
			callManager.sessionStateListeners.put(sessionStateListener, threadId);
		}
		if (participantEventListener != null) {
			callManager.sessionParticipantEventListeners.put(participantEventListener, threadId);
		}
		if (pocFloorEventListener != null) {
			callManager.pocFloorControlEventListeners.put(pocFloorEventListener, threadId);
		}
	}

	/**
	 * This method serves to register for volume control updates in the handset.
	 *
	 * @param volumeControlListener The callback used to receive the volume
	 * control changes in the handset.
	 */
	public void registerForVolumeControl(final STWVolumeControlListener volumeControlListener) {
		CallManager.getInstance();
		// The listener is added to AudioHelper's volumeControlListeners set rather than to a
		// CallManager collection. Nothing is added when that set is null.
		HashSet volumeControlListeners = AudioHelper.getInstance().volumeControlListeners;
		if (volumeControlListeners != null) {
			volumeControlListeners.add(volumeControlListener);
		}
	}

	/**
	 * This method serves to un register the phone from being notified about the volume's updates.
	 *
	 * @param volumeControlListener The callback passed in the {@link #registerForVolumeControl(STWVolumeControlListener)} to be removed.
	 */
	public void unregisterForVolumeControl(final STWVolumeControlListener volumeControlListener) {
		CallManager.getInstance();
		HashSet volumeControlListeners = AudioHelper.getInstance().volumeControlListeners;
		if (volumeControlListeners != null) {
			volumeControlListeners.remove(volumeControlListener);
		}
	}

	public void registerForSessionStateEvents(SessionStateListener sessionStateListener,
											  String threadId) {
		CallManager callManager = CallManager.getInstance();
		// A null listener is logged as an error and then not stored.
		if (sessionStateListener == null) {
			Logger.e(Pair.create("CallManager", "registerForSessionStateEvents"), "VOIP", "stateListener is null !! ");
		}
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (sessionStateListener != null) {
			callManager.sessionStateListeners.put(sessionStateListener, threadId);
		}
	}

	public void unregisterForSessionStateEvents(SessionStateListener sessionStateListener) {
		CallManager callManager = CallManager.getInstance();
		if (sessionStateListener != null) {
			callManager.sessionStateListeners.remove(sessionStateListener);
		}
	}
    public boolean existActiveAudioConferenceByThreadGroupId(String threadGroupId) {
		CallManager.getInstance();
		// A blank or null group id returns false at once.
		if (StringUtil.isBlank(threadGroupId)) {
			Logger.d(Pair.create("CallManager", "existActiveAudioConferenceByThreadGroupId"), "VOIP|VOIP_STACK",
					"threadGroupId is null or empty");
			return false;
		}
		// A conference matches when it is not in status 4 and its parameters carry the same
		// session group id. The first match ends the search.
		for (STWVCall call : (List<STWVCall>) CallManager.getAllConferenceCalls()) {
			if (call != null && call.getCallStatus() != 4
					&& threadGroupId.equals(call.getParameters().getSessionGroupId())) {
				Logger.d(Pair.create("CallManager", "existActiveAudioConferenceByThreadGroupId"), "VOIP|VOIP_STACK",
						"exist an audio conference call in progress in the related thread");
				return true;
			}
		}
		return false;
    }
	public boolean existActiveAudioAmbientListeningByThreadGroupId(String threadGroupId) {
		CallManager.getInstance();
		if (StringUtil.isBlank(threadGroupId)) {
			Logger.d(Pair.create("CallManager", "existActiveAudioAmbientListeningByThreadGroupId"), "VOIP|VOIP_STACK",
					"threadGroupId is null or empty");
			return false;
		}
		Logger.i(Pair.create("CallManager", "allAmbientListeningCalls"), "VOIP", "allAmbientListeningCalls");
		// Ambient-listening sessions are looked up in VoipSessionManager by type and AUDIO media,
		// then filtered the same way as the conference check.
		List<STWVCall> ambientListeningCalls = VoipSessionManager.getInstance()
				.getSessionsByTypeAndMedia(SessionType.AMBIENT_LISTENING, MediaType.AUDIO);
		for (STWVCall call : ambientListeningCalls) {
			if (call != null && call.getCallStatus() != 4
					&& threadGroupId.equals(call.getParameters().getSessionGroupId())) {
				Logger.d(Pair.create("CallManager", "existActiveAudioAmbientListeningByThreadGroupId"),
						"VOIP|VOIP_STACK", "exist an audio AmbientListening call in progress in the related thread");
				return true;
			}
		}
		return false;
	}

	public boolean existActivePTTGroupCallByThreadGroupId(String threadGroupId) {
		// Shares all its matching rules with getActivePTTGroupCallByThreadGroupId.
		return getActivePTTGroupCallByThreadGroupId(threadGroupId) != null;
	}

	public STWVCall getActiveAudioConferenceByThreadGroupId(String threadGroupId) {
		CallManager.getInstance();
		if (StringUtil.isBlank(threadGroupId)) {
			Logger.d(Pair.create("CallManager", "existActiveAudioConferenceByThreadGroupId"), "VOIP|VOIP_STACK",
					"threadGroupId is null or empty");
			return null;
		}
		// Same loop as existActiveAudioConferenceByThreadGroupId, but it returns the matching call
		// instead of true.
		for (STWVCall call : (List<STWVCall>) CallManager.getAllConferenceCalls()) {
			if (call != null && call.getCallStatus() != 4
					&& threadGroupId.equals(call.getParameters().getSessionGroupId())) {
				Logger.d(Pair.create("CallManager", "existActiveAudioConferenceByThreadGroupId"), "VOIP|VOIP_STACK",
						"exist an audio conference call in progress in the related thread");
				return call;
			}
		}
		return null;
	}

	public STWVCall getActivePTTGroupCallByThreadGroupId(String threadGroupId) {
		CallManager.getInstance();
		if (StringUtil.isBlank(threadGroupId)) {
			Logger.d(Pair.create("CallManager", "existActivePTTGroupCallByThreadGroupId"), "VOIP|VOIP_STACK",
					"threadGroupId is null or empty");
			return null;
		}
		// Searches CallManager's PTT calls; calls in status 4 and calls from other groups are
		// skipped.
		for (STWVCall call : (List<STWVCall>) CallManager.getAllPttCalls()) {
			if (call != null && call.getCallStatus() != 4
					&& threadGroupId.equals(call.getParameters().getSessionGroupId())) {
				Logger.d(Pair.create("CallManager", "existActivePTTGroupCallByThreadGroupId"), "VOIP|VOIP_STACK",
						"exist a call in progress for the related thread");
				return call;
			}
		}
		return null;
	}

	public boolean existActivePrearrangedPTTGroupCallByContactGroupId(final Context context, String contactGroupId) {
		CallManager.getInstance();
		if (StringUtil.isBlank(contactGroupId)) {
			Logger.d(Pair.create("CallManager", "existActivePrearrangedPTTGroupCallByContactGroupId"),
					"VOIP|VOIP_STACK", "contactGroupId is null or empty");
			return false;
		}
		// The group id is parsed with Long.parseLong, so it must be a decimal number. A value such
		// as "group:12" throws NumberFormatException instead of returning false.
		ContactItem contactItem = ContactDataProvider.getInstance().getContactByGroupId(context, Long.parseLong(contactGroupId));
		if (contactItem == null) {
			Logger.d(Pair.create("CallManager", "existActivePrearrangedPTTGroupCallByContactGroupId"),
					"VOIP|VOIP_STACK", "no contactItem with such contact GroupId");
			return false;
		}
		String prearrangedCallGroupId = contactItem.getPrearrangedCallGroupId();
		String prearrangedEmergencyCallGroupId = contactItem.getPrearrangedEmergencyCallGroupId();
		// The prearranged call group id takes precedence. When it is not blank, the emergency
		// group id is never consulted, even if no active call exists for the first one.
		if (!StringUtil.isBlank(prearrangedCallGroupId)) {
			return existActivePTTGroupCallByThreadGroupId(prearrangedCallGroupId);
		}
		if (!StringUtil.isBlank(prearrangedEmergencyCallGroupId)) {
			return existActivePTTGroupCallByThreadGroupId(prearrangedEmergencyCallGroupId);
		}
		return false;
	}

	/**
	 * This method allows registering the application to be notified on
	 * session participant events.
	 *
	 * @param participantEventListener The callback used to receive
	 *  participant related events and updates.
	 */
	public void registerForSessionParticipantEvents(final SessionParticipantEventListener participantEventListener,
													String threadId) {
		CallManager callManager = CallManager.getInstance();
		if (participantEventListener == null) {
			Logger.e(Pair.create("CallManager", "registerForSessionParticipantEvents"), "VOIP",
					"sessionParticipantEventListener is null !! ");
		}
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (participantEventListener != null) {
			// Stored with the thread id, or "" when blank, as its value; registering again
			// replaces the earlier thread id.
			callManager.sessionParticipantEventListeners.put(participantEventListener, threadId);
		}
	}

	/**
	 * This method serves to un-register the phone from being notified about
	 * session participant events.
	 *
	 * @param participantEventListener The callback to be removed.
	 */
	public void unregisterForSessionParticipantEvents(final SessionParticipantEventListener participantEventListener) {
		CallManager callManager = CallManager.getInstance();
		if (participantEventListener != null) {
			callManager.sessionParticipantEventListeners.remove(participantEventListener);
		}
	}

	/**
	 * This method allows registering for incoming calls operations events,
	 * just pass the desired implementation of the needed listener to
	 * be notified when the desired event occurs.
	 *
	 * @param incomingSessionsListener The callback used to receive incoming
	 * call events
	 */
	public void registerForIncomingSessionsEvents(final IncomingSessionsListener incomingSessionsListener) {
		CallManager callManager = CallManager.getInstance();
		// A null listener is logged, and the second check keeps it from being added.
		if (incomingSessionsListener == null) {
			Logger.e(Pair.create("CallManager", "registerForIncomingSessionsEvents"), "VOIP",
					"incomingSessionsListener is null !! ");
		}
		if (incomingSessionsListener != null) {
			callManager.incomingSessionsListeners.add(incomingSessionsListener);
		}
	}

	/**
	 * This method allows un registering the application from being notified
	 * with the incoming call events
	 *
	 * @param incomingSessionsListener The callback used to receive incoming
	 * call events
	 */
	public void unregisterForIncomingSessionsEvents(final IncomingSessionsListener incomingSessionsListener) {
		CallManager callManager = CallManager.getInstance();
		if (incomingSessionsListener != null) {
			callManager.incomingSessionsListeners.remove(incomingSessionsListener);
		}
	}

	/**
	 * This method allows registering the application to be notified on all
	 * PocFloor updates like being granted, Taken or Released.
	 *
	 * @param pocFloorEventListener
	 *            the callback used to receive incoming
	 *            PocFloor Updates.
	 */
	public void registerForPocFloorControlEvents(final PocFloorControlEventListener pocFloorEventListener,
												 String contactGroupId) {
		CallManager callManager = CallManager.getInstance();
		if (pocFloorEventListener == null) {
			Logger.e(Pair.create("CallManager", "registerForPocFloorControlEvents"), "VOIP",
					"pocFloorControlEventListener is null !! ");
		}
		// These listeners are keyed by contact group id instead of thread id; a blank group id is
		// stored as "".
		if (StringUtil.isBlank(contactGroupId)) {
			contactGroupId = "";
		}
		if (pocFloorEventListener != null) {
			callManager.pocFloorControlEventListeners.put(pocFloorEventListener, contactGroupId);
		}
	}

	/**
	 * This method allows removing the application from being notified on all
	 * PocFloor updates like being granted, Taken or Released.
	 *
	 * @param pocFloorEventListener
	 *            the callback used to receive incoming
	 *            PocFloor Updates.
	 */
	public void unregisterForPocFloorControlEvents(final PocFloorControlEventListener pocFloorEventListener) {
		CallManager callManager = CallManager.getInstance();
		if (pocFloorEventListener != null) {
			callManager.pocFloorControlEventListeners.remove(pocFloorEventListener);
		}
	}

	/**
	 * This method allows registering the application to be notified on
	 * call transferring progress and result.
	 *
	 * @param transferResultListener The callback used to receive the different
	 * steps and result of the transfers.
	 */
	public void registerForTransferringSessionEvents(final SessionTransferListener transferResultListener,
													 String threadId) {
		CallManager callManager = CallManager.getInstance();
		// A null listener is ignored without logging; only the thread id is normalized to "".
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (transferResultListener != null) {
			callManager.transferListeners.put(transferResultListener, threadId);
		}
	}

	/**
	 * This method serves to un register the phone from being notified about any transferring progress.
	 *
	 * @param transferResultListener The callback passed in the {@link #registerForTransferringSessionEvents(SessionTransferListener, String)} to be removed.
	 */
	public void unregisterForTransferringSessionEvents(final SessionTransferListener transferResultListener) {
		CallManager callManager = CallManager.getInstance();
		if (transferResultListener != null) {
			callManager.transferListeners.remove(transferResultListener);
		}
	}


	/**
	 * This method allows registering the application to be notified on
	 * status change of the outgoing call
	 * The status change can be : established, hold, resume, ...
	 *
	 * @param sessionUpdateListener The callback used to receive the outgoing call status
	 */
	public void registerForUpdateSessionEvent(final SessionUpdateListener sessionUpdateListener, final String callId) {
		// No null check. The listener is mapped to the call id exactly as given, null id included.
		CallManager.getInstance().sessionUpdateListeners.put(sessionUpdateListener, callId);
	}


	/**
	 * This method allows Un-registering the application from receiving
	 * updates after outgoing call status change.
	 *
	 * @param sessionUpdateListener The callback used to receive the outgoing call status
	 */
	public void unregisterForUpdateSessionEvent(final SessionUpdateListener sessionUpdateListener) {
		CallManager callManager = CallManager.getInstance();
		// Removal is skipped when the map is empty; otherwise the listener is removed whether or
		// not it was registered.
		if (!callManager.sessionUpdateListeners.isEmpty()) {
			callManager.sessionUpdateListeners.remove(sessionUpdateListener);
		}
	}


	/**
	 * This method allows handling the refuse of VoIP call when using automatic reject response
	 *
	 * @param call The session to reject
	 * @param reason 1 for BUSY, any other value for DECLINE
	 */
	public void refuseVoipCall(final Context context, final STWVCall call, final int reason) {
		Logger.i(ValueMappers.createLogPair("CallManager", "refuseVoipCall"), "VOIP", "refuseVoipCall");
		// A null call and an outgoing call are both only logged; neither reaches
		// VoipSessionManager.
		if (call == null) {
			Logger.w(Pair.create("CallManager", "refuseVoipCall"), "VOIP|VOIP_STACK", "call does not exist");
			return;
		}
		if (call.isSessionOutgoing()) {
			Logger.w(Pair.create("CallManager", "refuseVoipCall"), "VOIP|VOIP_STACK", "can not reject an outgoing session");
			return;
		}
		Call.RejectReason rejectReason;
		// Maps the integer reason to the stack's reject reason: 1 gives BUSY, and any other value,
		// such as 0 or 2, gives DECLINE.
		if (reason == 1) {
			rejectReason = Call.RejectReason.BUSY;
		} else {
			rejectReason = Call.RejectReason.DECLINE;
		}
		VoipSessionManager.getInstance().rejectIncomingSession(call, rejectReason);
	}

	public void transferCall(final Context context, final String phoneNumber,
							 final STWVCall vCall, final CompletionCallback callback) {
		// Internal transfer: the third argument is false, and keepOnHold is fixed to false.
		CallManager.getInstance().transferCall(context, phoneNumber, false, vCall,
				false, callback);
	}

	public void transferCallToExternal(final Context context, final String phoneNumber,
											 final STWVCall vCall, final boolean keepOnHold,
											 final CompletionCallback callback) {
		// External transfer: the same CallManager method with the third argument true and the
		// caller's keepOnHold flag.
		CallManager.getInstance().transferCall(context, phoneNumber, true, vCall,
				keepOnHold, callback);
	}

	/**
	 * This method serves to start a callOut call to a phone number asynchronously.
	 *
	 * @param context
	 * @param phoneNumber
	 * @param callback
	 */
	public void startCallOut(final Context context, final String phoneNumber, final CompletionCallback callback) {
		Logger.i(ValueMappers.createLogPair("CallManager", "startCallOut"), "VOIP", "startCallOut");
		// This overload checks login here and uses SipVoipManager.handleCallOut with the
		// hide-caller flag false. The four-argument overload hands everything to CallManager.
		boolean isLoggedIn = AccountManager.INSTANCE.isUserAuthenticated(context);
		if (isLoggedIn) {
			SipVoipManager.getInstance().handleCallOut(context, phoneNumber, false, callback);
		} else if (callback != null) {
			CallErrorReporter.reportError(21, "Cannot start callout, user is not logged into the app", callback);
		}
	}

	public void startCallOut(final Context context, final String phoneNumber, final boolean hideCallerNumber,
			final CompletionCallback callback) {
		CallManager.getInstance().startCallOut(context, phoneNumber, hideCallerNumber, callback);
	}

	/**
	 * This method serves to initiate a new call from a client to multiple participants asynchronously.
	 *
	 * @param context 	    Application context.
	 * @param phoneNumbers	The numbers of the targeted participants.
	 * @param idThread		The optional id of an existed thread, null if none.
	 * @param priority	the priority of the call
	 * @param callback    	the callback that is called once a response is received
	 * 					indicating the failure or success of the operation.
	 *
	 * @see SessionStateListener
	 */
	public void startPTTCall(final Context context, final String[] phoneNumbers, final String idThread,
							 int priority, final boolean autoConnection, final boolean emergency, final CompletionCallback callback) {
		// Static CallManager entry for PTT calls to a list of users; the emergency flag and
		// optional thread id pass through unchanged.
		CallManager.startPttCallForUsers(context, phoneNumbers, idThread, priority, autoConnection, emergency, callback);
	}

	public void inviteNewParticipants(final Context context, String[] phoneNumbers, String[] externalContacts, String idThread,
								 STWVCall vCall, CompletionCallback callback) {
		Logger.i(ValueMappers.createLogPair("CallManager", "inviteNewParticipants"), "VOIP", "inviteNewParticipants");
		// Checks run in this order: login (code 21), at least one internal or external recipient
		// (code 1), an existing call (code 8), and not a broadcast PTT call (code 8).
		if (!AccountManager.INSTANCE.isUserAuthenticated(context)) {
			if (callback != null) {
				CallErrorReporter.reportError(21, "Cannot invite participant, user is not logged into the app", callback);
			}
			return;
		}
		// The request is rejected only when both arrays are null or empty; either kind alone is
		// enough.
		if ((phoneNumbers == null || phoneNumbers.length == 0) && (externalContacts == null || externalContacts.length == 0)) {
			if (callback != null) {
				CallErrorReporter.reportError(1, "Cannot invite participant, users are empty", callback);
			}
			return;
		}
		if (vCall == null) {
			if (callback != null) {
				CallErrorReporter.reportError(8, "Cannot invite participant, call does not exist", callback);
			}
			return;
		}
		// Type code 4 is the one cast to STWPTTCall, and only after the type check, so a broadcast
		// call of that type cannot receive new participants.
		if (vCall.getCurrentCallType() == 4 && ((STWPTTCall) vCall).isBroadcastCall()) {
			if (callback != null) {
				CallErrorReporter.reportError(8, "Cannot invite participant in a broadcast call", callback);
			}
			return;
		}
		// Internal numbers are resolved the same way as in startLiveStreamingCall.
		// CallManager.canTransmit then applies the transmission rules and reports its own failure
		// to the callback.
		if (phoneNumbers != null && phoneNumbers.length > 0) {
			SearchContactManager.getInstance().handleAddSearchContact(SdkEnvironment.sdkState.context, phoneNumbers);
			Pair usersPair = app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", phoneNumbers));
			Pair resolvedUsers = app.util.RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, usersPair);
			if (resolvedUsers == null) {
				Logger.w(Pair.create("CallManager", "inviteNewParticipants"), "EMERGENCY", "users not exist");
				if (callback != null) {
					CallErrorReporter.reportError(1, "Users does not exist", callback);
				}
				return;
			}
			List contacts = (List) resolvedUsers.first;
			List phones = (List) resolvedUsers.second;
			if (!CallManager.canTransmit(phones, contacts, callback)) {
				Logger.w(Pair.create("CallManager", "inviteNewParticipants"), "EMERGENCY",
						"not allow to transmit");
				return;
			}
			// Internal invitations go through SipVoipManager. The method does not return here, so
			// external contacts in the same request are handled next.
			SipVoipManager.getInstance().inviteParticipants(context, phones, contacts, true, idThread, vCall, callback);
		}
		if (externalContacts != null && externalContacts.length > 0) {
			SipVoipManager.getInstance();
			Logger.d(Pair.create("SipVoipManager", "addExternalParticipantInSession"), "VOIP_SIP|",
					"invite new participant to session");
			// External contacts may only join calls of type code 4 or 6; any other type is
			// rejected with code 8.
			if (vCall.getCurrentCallType() != 4 && vCall.getCurrentCallType() != 6) {
				Logger.w(Pair.create("SipVoipManager", "addExternalParticipantInSession"), "VOIP_SIP|",
						"sessionHolder type is not session walkie talkie nor conference call");
				if (callback != null) {
					CallErrorReporter.reportError(8, "Incorrect session type, session type should be WALKIE TALKIE or CONFERENCE ",
							callback);
				}
				return;
			}
			ArrayList<String> newExternalContacts = new ArrayList<>();
			// Contacts already in the session are dropped. For example, ["x","y"] with "x" already
			// present invites only "y".
			for (String externalContact : externalContacts) {
				if (!vCall.isUserAlreadyInSession(externalContact)) {
					newExternalContacts.add(externalContact);
				}
			}
			// When every external contact is already present, code 20 is reported and nothing is
			// sent.
			if (newExternalContacts.size() == 0) {
				if (callback != null) {
					CallErrorReporter.reportError(20, "External user is already in session, no need to invite him again !",
							callback);
				}
				Logger.w(Pair.create("SipVoipManager", "addExternalParticipantInSession"), "VOIP_SIP|",
						"External user is already in session, no need to invite him again !");
				return;
			}
			String[] externalContactsToInvite = newExternalContacts.toArray(new String[newExternalContacts.size()]);
			int callStatus = vCall.getCallStatus();
			// Invitations are sent only when the call status is neither 1 nor 4 and the call's
			// local id leads to a stored session, its thread and that thread's group id. Any gap
			// in that chain falls through to the not-started error below.
			if (callStatus != 1 && callStatus != 4) {
				String localID = vCall.getLocalID();
				if (!StringUtil.isBlank(localID)) {
					VoipSessionItem sessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(localID);
					if (sessionItem != null) {
						String threadId = sessionItem.getThreadId();
						ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
						if (threadItem != null) {
							String groupId = threadItem.getGroupId();
							// The remaining contacts are sent as one comma-joined string with the
							// thread's group id; type 4 uses the STWPTTCall cast and type 6 the
							// STWConferenceCall cast.
							String participants = TextUtils.join(",", externalContactsToInvite);
							Logger.i(Pair.create("SipVoipManager", "addExternalParticipantInSession"),
									"EMERGENCY", "--- invite  new participant to voip session");
							if (vCall.getCurrentCallType() == 4) {
								((STWPTTCall) vCall).inviteNewParticipants(null, participants, groupId);
							} else if (vCall.getCurrentCallType() == 6) {
								((STWConferenceCall) vCall).inviteNewParticipants(null, participants, groupId);
							}
							if (callback != null) {
								callback.onCompletion(vCall);
							}
							return;
						}
					}
				}
			}
			// Reached when the status check or any lookup in the chain above failed. The caller
			// gets code 8 with a session-not-started message.
			Logger.w(Pair.create("SipVoipManager", "addExternalParticipantInSession"), "VOIP_SIP|",
					"session status not yet started : can not invite users!");
			if (callback != null) {
				CallErrorReporter.reportError(8, "Session status not started yet : cannot invite users", callback);
			}
		}
	}


	public List<STWPTTCall> getAllPTTCalls() {
		return CallManager.getAllPttCalls();
	}

	public List<STWPTTCall> getAllChannelCalls() {
		return CallManager.getInstance().getAllChannelCalls();
	}

	public List<STWVCall> getAllCalls(){
		return CallManager.getInstance().getAllCalls();
	}

	public List<STWVCall> getAllLiveVideoCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "getAllLiveVideoCalls"), "VOIP", "getAllLiveVideoCalls");
		// Live video calls are FREECALL sessions with AUDIOVIDEO media. getAllLiveAudioCalls below
		// uses the same type with AUDIO media.
		return VoipSessionManager.getInstance().getSessionsByTypeAndMedia(SessionType.FREECALL, MediaType.AUDIOVIDEO);
	}

	public List<STWVCall> getAllLiveAudioCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "getAllLiveAudioCalls"), "VOIP", "getAllLiveAudioCalls");
		return VoipSessionManager.getInstance().getSessionsByTypeAndMedia(SessionType.FREECALL, MediaType.AUDIO);
	}

	public List<STWVCall> getAllAmbientListeningCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "allAmbientListeningCalls"), "VOIP", "allAmbientListeningCalls");
		return VoipSessionManager.getInstance().getSessionsByTypeAndMedia(SessionType.AMBIENT_LISTENING, MediaType.AUDIO);
	}

	public List<STWVCall> getAllLiveVideoStreaming() {
		Logger.i(ValueMappers.createLogPair("CallManager", "getAllLiveVideoStreaming"), "VOIP", "getAllLiveVideoStreaming");
		return VoipSessionManager.getInstance().getSessionsByTypeAndMedia(SessionType.LIVESTREAM, MediaType.VIDEO);
	}

	public List<STWVCall> getAllVoipCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "getAllVoipCalls"), "VOIP", "getAllVoipCalls");
		return VoipSessionManager.getInstance().getPttChannelSessions();
	}

	public List<STWVCall> outgoingEmergencyCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "outgoingEmergencyCalls"), "VOIP", "outgoingEmergencyCalls");
		// Returns the PTT sessions VoipSessionManager selects with direction flag true;
		// getAllEmergencyCalls combines this with the false set.
		return VoipSessionManager.getInstance().getPttSessionsByDirection(true);
	}

	public List<STWVCall> outgoingEmergencyAmbientListeningCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "outgoingEmergencyAmbientListeningCalls"), "VOIP",
				"outgoingEmergencyAmbientListeningCalls");
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		ArrayList<STWVCall> sessions = new ArrayList<>();
		// Walks VoipSessionManager's session list directly. Sessions in status 4 are skipped, and
		// only outgoing AMBIENT_LISTENING sessions are kept; an empty or null list gives an empty
		// result.
		if (sessionManager.voipSessions != null && sessionManager.voipSessions.size() > 0) {
			for (STWVCall call : sessionManager.voipSessions) {
				if (call.getCallStatus() != 4 && SessionType.AMBIENT_LISTENING == call.getCurrentSessionType()
						&& call.isSessionOutgoing()) {
					sessions.add(call);
				}
			}
		}
		return sessions;
	}

	public List<STWVCall> getAllCallsWithStatus(int status) {
		Logger.i(ValueMappers.createLogPair("CallManager", "getAllCallsWithStatus"), "VOIP",
				StringHelper.withInt(status, "getAllCallsWithStatus : "));
		return VoipSessionManager.getInstance().getSessionsByCallStatus(status);
	}

	public List<STWVCall> getAllConferenceCalls() {
		return CallManager.getInstance().getAllConferenceCalls();
	}

	public List<STWVCall> getAllEmergencyCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "outgoingEmergencyCalls"), "VOIP", "outgoingEmergencyCalls");
		List<STWVCall> sessions = new ArrayList<>();
		// The true-direction sessions are added first and the false-direction ones after, in one
		// new list.
		sessions.addAll(VoipSessionManager.getInstance().getPttSessionsByDirection(true));
		sessions.addAll(VoipSessionManager.getInstance().getPttSessionsByDirection(false));
		return sessions;
	}

	public boolean containsEmergencyCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsEmergencyCalls"), "VOIP", "containsEmergencyCalls");
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		if (sessionManager.voipSessions == null || sessionManager.voipSessions.size() <= 0) {
			return false;
		}
		for (STWVCall call : sessionManager.voipSessions) {
			// Only WALKIETALKIE sessions not in status 4 are cast to STWPTTCall. An emergency call
			// counts only when it is not a channel call.
			if (call.getCallStatus() != 4
					&& SessionType.WALKIETALKIE == call.getCurrentSessionType()) {
				if (((STWPTTCall) call).isEmergencyCall() && !((STWPTTCall) call).isChannel()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsChannelCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsChannelCalls"), "VOIP", "containsChannelCalls");
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		if (sessionManager.voipSessions == null || sessionManager.voipSessions.size() <= 0) {
			return false;
		}
		for (STWVCall call : sessionManager.voipSessions) {
			// True as soon as one WALKIETALKIE session that is not in status 4 is a channel call.
			if (call.getCallStatus() != 4
					&& SessionType.WALKIETALKIE == call.getCurrentSessionType()) {
				if (((STWPTTCall) call).isChannel()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsCalls"), "VOIP", "containsCalls");
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		if (sessionManager.voipSessions == null || sessionManager.voipSessions.size() <= 0) {
			return false;
		}
		for (STWVCall call : sessionManager.voipSessions) {
			// Any session whose status is not 4 counts, whatever its type or media.
			if (call.getCallStatus() != 4) {
				return true;
			}
		}
		return false;
	}

	public boolean containsLiveCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsCalls"), "VOIP", "containsCalls");
		return VoipSessionManager.getInstance().hasActiveSession(SessionType.FREECALL, MediaType.AUDIO);

	}

	public boolean containsLiveVideoCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsCalls"), "VOIP", "containsCalls");
		return VoipSessionManager.getInstance().hasActiveSession(SessionType.FREECALL, MediaType.AUDIOVIDEO);
	}

	public boolean containsWalkieTalkieCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsWalkieTalkieCalls"), "VOIP", "containsWalkieTalkieCalls");
		return VoipSessionManager.getInstance().hasActiveSession(SessionType.WALKIETALKIE, MediaType.AUDIO);
	}

	public boolean containsConferenceCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsConferenceCalls"), "VOIP", "containsConferenceCalls");
		return VoipSessionManager.getInstance().hasActiveSession(SessionType.CONFERENCE, MediaType.AUDIO);
	}

	/**
	 * contains Live or Video calls
	 * @return	true if there is at least one Live or Video call
	 */
	public boolean containsLiveOrVideoCall() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsLiveOrVideoCall"), "VOIP", "containsLiveOrVideoCall");
		// Both checks always run, AUDIO first and then AUDIOVIDEO, and the result is their OR.
		boolean hasLiveCall = VoipSessionManager.getInstance().hasActiveSession(SessionType.FREECALL, MediaType.AUDIO);
		boolean hasLiveVideoCall = VoipSessionManager.getInstance().hasActiveSession(SessionType.FREECALL, MediaType.AUDIOVIDEO);
		return hasLiveCall || hasLiveVideoCall;
	}

	public boolean containsVoipCalls() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsVoipCalls"), "VOIP", "containsVoipCalls");
		return VoipSessionManager.getInstance().hasOtherActiveSessions();
	}

	public boolean containsLiveStreamCall() {
		Logger.i(ValueMappers.createLogPair("CallManager", "containsLiveStreamCall"), "VOIP", "containsLiveStreamCall");
		return VoipSessionManager.getInstance().hasActiveSession(SessionType.LIVESTREAM, MediaType.VIDEO);
	}

	public boolean existActiveSession() {
		Logger.i(ValueMappers.createLogPair("CallManager", "hasActiveSession"), "VOIP", "hasActiveSession");
		// Counts every session in the list, whatever its status, unlike containsCalls, which skips
		// status 4.
		return VoipSessionManager.getInstance().voipSessions.size() > 0;
	}

	public STWVCall getCallWithID(String sessionId) {
		return CallManager.getCallWithId(sessionId);
	}

	public STWVCall getActiveCall() {
		Logger.d(ValueMappers.createLogPair("CallManager", "getActiveCall"), "VOIP", "getActiveCall");
		// The active PTT session id kept by VoipSessionManager is looked up among CallManager's
		// calls; the result can be null when nothing matches.
		return CallManager.getCallWithId(VoipSessionManager.getInstance().activePttSessionId);
	}

	public String getActiveCallID() {
		CallManager.getInstance();
		return VoipSessionManager.getInstance().activePttSessionId;
	}

	public List<Integer> getAudioCaptureSessionIds(){
		CallManager.getInstance();
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		ArrayList<Integer> sessionIds = new ArrayList<>();
		for (STWVCall call : sessionManager.voipSessions) {
			// A capture session id of -1 is left out, so the list holds only sessions that report
			// a real id.
			if (call.getAudioCaptureSessionId() != -1) {
				sessionIds.add(Integer.valueOf(call.getAudioCaptureSessionId()));
			}
		}
		return sessionIds;
	}

	public boolean setActiveCall(final STWVCall vCall) {
		Logger.i(ValueMappers.createLogPair("CallManager", "setActiveCall"), "VOIP", "setActiveCall");
		if (vCall == null) {
			Logger.w(Pair.create("CallManager", "setActiveCall"), "VOIP", "vCall does not exist");
			return false;
		}
		// The call's session identifier is used as the contact group id to find the channel's
		// contact, so non-channel calls simply find no contact and are never blocked by this rule.
		final Context context = SdkEnvironment.sdkState.context;
        String contactGroupId = vCall.getSessionIdentifier();
        final ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(context, contactGroupId);
		boolean channelDenyToTransmit = false;
		// Calls of type code 12 are exempt from the deny-transmission rule even when their group
		// denies it.
		if (contactItem != null && contactItem.isGroupDenyTransmission() && vCall.getCurrentCallType() != 12) {
			channelDenyToTransmit = true;
		}
		// A call on hold or a denied channel is refused with false and the active session is left
		// unchanged.
		if (vCall.isSessionOnHold() || channelDenyToTransmit) {
			Logger.w(Pair.create("CallManager", "setActiveCall"), "VOIP", "isSessionOnHold or isChannelDenyToTransmit");
			return false;
		}
		// Becoming active only means storing the call's session identifier in VoipSessionManager;
		// getActiveCall and getActiveCallID read it back.
		VoipSessionManager.getInstance().setActivePttSession(vCall.getSessionIdentifier());
		return true;
	}

	public STWVCall getOngoingActiveSession() {
		Logger.i(Pair.create(CLASS_NAME, "getOngoingActiveSession"), "VOIP", "return current active call");
		CallManager.getInstance();
		Logger.i(Pair.create("CallManager", "getOngoingActiveSession"), "VOIP", "return current active call");
		return VoipSessionManager.getInstance().getOngoingActiveSession();
	}

	public STWVCall getOngoingVideoSession() {
		Logger.i(Pair.create(CLASS_NAME, "getOngoingVideoSession"), "VOIP", "return current active call");
		return CallManager.getInstance().getOngoingVideoSession();
	}

	public boolean iAmTalkinginPTTSession() {
		CallManager.getInstance();
		VoipSessionManager sessionManager = VoipSessionManager.getInstance();
		if (sessionManager.voipSessions == null || sessionManager.voipSessions.size() <= 0) {
			return false;
		}
		for (STWVCall call : sessionManager.voipSessions) {
			// WALKIETALKIE sessions are asked through STWPTTCall and MCX_MONP_GROUP_CALL sessions
			// through FloorControlChannel. Any session where the local user talks returns true,
			// and other types are never cast.
			if (call.getCurrentSessionType() == SessionType.WALKIETALKIE && ((STWPTTCall) call).iAmTalking()) {
				return true;
			}
			if (call.getCurrentSessionType() == SessionType.MCX_MONP_GROUP_CALL
					&& ((FloorControlChannel) call).iAmTalking()) {
				return true;
			}
		}
		return false;
	}

	public long getOrganizationPriorityMaxLevels(Context context) {
		CallManager.getInstance();
		long priorityMaxLevels = PreferenceStore.getPreferences(context).getLong(0L, "PriorityMaxLevels");
		// PriorityMaxLevels is read with 0 as default, and a result of 0 falls back to
		// WTSupervisoryMaxLevels. For example, unset priority levels and supervisory levels 3 give
		// 3; priority levels 5 give 5.
		return priorityMaxLevels == 0L
				? PreferenceStore.getPreferences(context).getLong(0L, "WTSupervisoryMaxLevels") : priorityMaxLevels;
	}

	/**
	 * Use getOrganizationPriorityMaxLevels method
	 *
	 * @param context : the application context
	 * @return the organization max level value
	 */
	@Deprecated
	public long getOrganizationWalkieTalkieSupervisoryMaxLevels(Context context) {
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getLong(0L, "WTSupervisoryMaxLevels");
	}

	public boolean isWalkieTalkieAllowed(Context context) {
		// Each feature check below reads one boolean setting through
		// ValueMappers.getBooleanSetting with the last argument as default. That default is false
		// for all of them except call transfer and cellular calls, which pass true.
		return ValueMappers.getBooleanSetting(context, "AllowWalkieTalkie", false);
	}

	public boolean isChannelsAllowed(Context context) {
		CallManager.getInstance();
		boolean channelUsageRestricted = AccountManager.INSTANCE.isChannelUsageRestricted(context);
		// Channels need the walkie-talkie preference to be true and channel usage not restricted
		// by AccountManager; either condition alone gives false.
		return PreferenceStore.getPreferences(context).getBoolean("AllowWalkieTalkie", false) && !channelUsageRestricted;
	}

	public boolean isConferenceCallAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowAudioConference", false);
	}

	public boolean isVideoStreamingToDispatchersAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "VideoStreamingToDispatchers", false);
	}

	public boolean isVoipCallAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowVoip", false);
	}

	public boolean isVoipVideoCallAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowVoipVideo", false);
	}

	public boolean isShareVideoStreamingAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "ShareVideoStreaming", false);
	}

	public boolean isCallForwardAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowCallForwarding", false);
	}

	public boolean isCallTransferEnabled(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowCallTransfer", true);
	}

	public boolean isCallOutAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowCallOut", false);
	}

	public boolean isCellularCallAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowCellularCall", true);
	}

	public boolean isChannelTailTimeEnabled(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowChannelsTailTime", false);
	}

	public long getChannelTailTimeValue(Context context) {
		CallManager.getInstance();
		// The tail time is read as a long with 5 passed as the default when the key is absent.
		return PreferenceStore.getPreferences(context).getLong(5L, "ChannelsTailTime");
	}

	public long getVideoStreamingMaxRecipient(Context context) {
		CallManager.getInstance();
		// Also read with 5 as the default.
		return PreferenceStore.getPreferences(context).getLong(5L, "VideoStreamingMaxRecipients");
	}

	public boolean isVoiceMailAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowVoicemail", false);
	}

	public boolean isRenvaVelRequestAllowed(Context context) {
        return ValueMappers.getBooleanSetting(context, "AllowRenvaVelRequest", false);
    }

	public boolean isChannelRenvaVelRequestAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowChannelRenvaVelRequest", false);
	}

	public void registerForRenvaVelRequestChanged(STWRenvaVelRequestFeatureChangedListener callEventListener) {
		CallManager callManager = CallManager.getInstance();
		if (callEventListener != null) {
			// Feature-change listeners are kept in CallManager's renvaVelRequestListeners; null is
			// ignored.
			callManager.renvaVelRequestListeners.add(callEventListener);
		}
	}

	public void unregisterForRenvaVelRequestChanged(STWRenvaVelRequestFeatureChangedListener callEventListener) {
		CallManager callManager = CallManager.getInstance();
		if (callEventListener != null) {
			callManager.renvaVelRequestListeners.remove(callEventListener);
		}
	}

	public boolean isMultiChannelAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "AllowMultiChannels",false);
	}

	public void registerForVoipFeatureChanged(VoipFeaturesChangedListener listener) {
		CallManager callManager = CallManager.getInstance();
		if (listener != null) {
			// Null listeners are ignored, the same as for the other feature listener set above.
			callManager.voipFeatureListeners.add(listener);
		}
	}

	public void unregisterForVoipFeatureChanged(VoipFeaturesChangedListener listener) {
		CallManager callManager = CallManager.getInstance();
		if (listener != null) {
			callManager.voipFeatureListeners.remove(listener);
		}
	}

	public boolean isVoipAlwaysConnectedAllowed(Context context) {
		return ValueMappers.getBooleanSetting(context, "VoipAlwaysConnected", false);
	}

	public void enableVoIPAlwaysConnectedMode(Context context, boolean enable,
											  STWCallSettingRequestCallback callback) {
		CallManager.getInstance();
		// The setting can be changed only when settings modification is allowed. Otherwise the
		// callback receives CallError code 25 and no request is sent.
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "enableVoIPAlwaysConnectedMode"), "VOIP",
					"Settings modification is not allowed");
			if (callback != null) {
				callback.onError(new CallError(25, "User not allowed to change this settings"));
			}
			return;
		}
		CallForwardingManager.getInstance();
		Logger.d(Pair.create("SmartMSSettingsManager", "requestSipToVoipAlwaysConnectedMode"),
				"SETTINGS|SETTINGS_USER",
				ConfigurationTextHelper.translate("send request to change VoipAlwaysConnectedMode to value = ", enable));
		// The new value is sent as a one-entry settings map in a SIP settings message. The request
		// is queued on SipManager, and the result reaches the caller through
		// VoipAlwaysConnectedRequestCallback, which holds the requested value.
		HashMap settings = new HashMap();
		settings.put("voip_always_connected_mode_key", enable);
		SettingsMessageRequest request = new SettingsMessageRequest(context, settings);
		ResponseResolver responseResolver = new ResponseResolver(false);
		VoipAlwaysConnectedRequestCallback requestCallback = new VoipAlwaysConnectedRequestCallback(enable, callback);
		RequestContext requestTask = new RequestContext(request, requestCallback, responseResolver);
		SipManager.getInstance().addRequest(requestTask);
	}

	public boolean isVoipAlwaysConnectedModeEnabled(Context context) {
		CallManager.getInstance();
		// Reads the user's stored choice, which setVoipAlwaysConnectedModeEnabled writes, with the
		// AppResources default when unset.
		return PreferenceStore.getPreferences(context).getBoolean("SettingsVoipAlwaysConnected",
				AppResources.DEFAULT_VOIP_ALWAYS_CONNECTED);
	}

	/** Stores the user's always-connected mode choice, which isVoipAlwaysConnectedModeEnabled reads. */
	public void setVoipAlwaysConnectedModeEnabled(Context context, boolean enabled) {
		CallManager.getInstance();
		BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), enabled, "SettingsVoipAlwaysConnected");
	}

	/**
	 * Connects or disconnects the always-connected user agent as the allowed and chosen modes now
	 * say; returns 0 once applied.
	 */
	public int updateVoipAlwaysConnected() {
		// Always returns 0. The connect or disconnect decision is made inside
		// VoipSessionManager.checkVoipAlwaysConnectedMode, using the SDK's stored context.
		VoipSessionManager.getInstance().checkVoipAlwaysConnectedMode(SdkEnvironment.sdkState.context);
		return 0;
	}

	public boolean isForcedStartChannelAllowed(Context context) {
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getBoolean("allow_start_channel_force_closed",
				AppResources.DEFAULT_START_CHANNEL_FORCE_CLOSED);
	}

	public void registerVoIPServiceListener(STWServiceListener callManagerListener) {
		// Holds a single listener, so registering a second one replaces the first.
		CallManager.getInstance().serviceListener = callManagerListener;
	}

	public void unregisterVoIPServiceListener(STWServiceListener callManagerListener) {
		CallManager callManager = CallManager.getInstance();
		STWServiceListener serviceListener = callManager.serviceListener;
		// Cleared only when the registered listener equals the one passed, so a stale unregister
		// cannot remove a newer listener.
		if (serviceListener != null && serviceListener.equals(callManagerListener)) {
			callManager.serviceListener = null;
		}
	}

	public void registerVoIPACMServiceListener(STWServiceListener callManagerListener){
		// A second single-listener slot, separate from serviceListener, with the same
		// replace-on-register rule.
		CallManager.getInstance().callServiceListener = callManagerListener;
	}

	public void unregisterVoIPACMServiceListener(STWServiceListener callManagerListener){
		CallManager callManager = CallManager.getInstance();
		STWServiceListener serviceListener = callManager.callServiceListener;
		if (serviceListener != null && serviceListener.equals(callManagerListener)) {
			callManager.callServiceListener = null;
		}
	}

	public void registerDispatcherRenvaVelListener(final DispatcherRenvaVelListener
															listener, String threadId) {
		CallManager callManager = CallManager.getInstance();
		if (StringUtil.isBlank(threadId)) {
			threadId = "";
		}
		if (listener != null) {
			// Keyed by listener with the thread id as value; a blank thread id is stored as "".
			callManager.dispatcherRenvaVelListeners.put(listener, threadId);
		}
	}

	public void unregisterDispatcherRenvaVelListener(final DispatcherRenvaVelListener listener) {
		CallManager callManager = CallManager.getInstance();
		if (listener != null) {
			callManager.dispatcherRenvaVelListeners.remove(listener);
		}
	}

	public void unregisterForSessionEvents(final IncomingSessionsListener incomingSessionsListener,
										   final SessionStateListener sessionStateListener,
										   final SessionParticipantEventListener participantEventListener,
										   final PocFloorControlEventListener pocFloorEventListener) {
		CallManager callManager = CallManager.getInstance();
		// Mirrors registerForSessionEvents, removing from the same four collections; null
		// arguments are skipped.
		if (incomingSessionsListener != null) {
			callManager.incomingSessionsListeners.remove(incomingSessionsListener);
		}
		if (sessionStateListener != null) {
			callManager.sessionStateListeners.remove(sessionStateListener);
		}
		if (participantEventListener != null) {
			callManager.sessionParticipantEventListeners.remove(participantEventListener);
		}
		if (pocFloorEventListener != null) {
			callManager.pocFloorControlEventListeners.remove(pocFloorEventListener);
		}
	}

	public List<VoipSessionItem> getAllVoipSessionByThreadId(final Context context, final String idThread,
															 List<Integer> sessionTypes, List<Integer> sessionMedia, int startIndex, int maxResult) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getAllVoipSessionByThreadId"), "VOIP", "getAllVoipSessionByThreadId");
		VoipSessionProvider.getInstance();
		List<VoipSessionItem> sessions = null;
		// A blank thread id returns null, not an empty list, after logging a warning.
		if (StringUtil.isBlank(idThread)) {
			Logger.w(Pair.create("VoipSessionDataProvider", "getAllVoipSessionByThreadId"), "VOIP|VOIP_DB_OPERATION",
					"getAllVoipSessionByThreadId : threadId can not be null!");
			return sessions;
		}
		if (StringUtil.isBlank(idThread)) {
			Logger.w(Pair.create("VoipSessionDao", "queryVoipSessionByThreadId"), "VOIP|VOIP_DB_OPERATION",
					"ThreadId is empty");
			return sessions;
		}
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		// Filters are appended as OR groups joined by AND. With two session types and one media,
		// the result reads "ref_thread_id = ? AND  (type1 OR type2 ) AND  (media1 ) ", where each
		// part is the fragment LocalDao builds.
		StringBuffer selection = new StringBuffer("ref_thread_id = ?");
		if (sessionTypes != null && sessionTypes.size() > 0) {
			selection.append(" AND  (");
			for (int i = 0; i < sessionTypes.size(); i++) {
				if (i > 0) {
					selection.append(" OR ");
				}
				selection.append(app.contacts.LocalDao.sessionTypeSelection(sessionTypes.get(i).intValue()));
			}
			selection.append(" ) ");
		}
		if (sessionMedia != null && sessionMedia.size() > 0) {
			selection.append(" AND  (");
			for (int i = 0; i < sessionMedia.size(); i++) {
				if (i > 0) {
					selection.append(" OR ");
				}
				selection.append(app.contacts.LocalDao.sessionMediaTypeSelection(sessionMedia.get(i).intValue()));
			}
			selection.append(" ) ");
		}
		// The three arguments fill the placeholders in query order: the thread id in the
		// selection, then the offset and row count in the LIMIT clause.
		String[] selectionArgs = {idThread, String.valueOf(startIndex), String.valueOf(maxResult)};
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_session");
		builder.columns = app.contacts.LocalDao.voipSessionColumns;
		builder.selection = selection.toString();
		builder.selectionArgs = selectionArgs;
		// SQLite reads "LIMIT ?, ?" as offset then count. startIndex 20 with maxResult 10 returns
		// the 21st to 30th sessions by most recent receive time.
		Cursor cursor = OrderedQueryRunner.query(builder, "receive_call_time DESC  LIMIT ?, ?", database);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The list is created on the first row, so a thread with no matching sessions also
				// yields null.
				if (sessions == null) {
					sessions = new ArrayList<>();
				}
				sessions.add(new VoipSessionItem(cursor));
			}
			cursor.close();
		}
		return sessions;
	}

	public int getNumberOfAllVoipSessionItemsByType(final Context context, final String idThread,
													List<Integer> sessionTypes, List<Integer> sessionMedia) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getNumberOfAllVoipSessionItemsByType"), "VOIP",
				"getNumberOfAllVoipSessionItemsByType");
		VoipSessionProvider.getInstance();
		SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
		StringBuffer selection = new StringBuffer("ref_thread_id = ?");
		if (sessionTypes != null && sessionTypes.size() > 0) {
			selection.append(" AND  (");
			for (int i = 0; i < sessionTypes.size(); i++) {
				if (i > 0) {
					selection.append(" OR ");
				}
				selection.append(app.contacts.LocalDao.sessionTypeSelection(sessionTypes.get(i).intValue()));
			}
			selection.append(" ) ");
		}
		if (sessionMedia != null && sessionMedia.size() > 0) {
			selection.append(" AND  (");
			for (int i = 0; i < sessionMedia.size(); i++) {
				if (i > 0) {
					selection.append(" OR ");
				}
				selection.append(app.contacts.LocalDao.sessionMediaTypeSelection(sessionMedia.get(i).intValue()));
			}
			selection.append(" ) ");
		}
		// Uses the same selection as getAllVoipSessionByThreadId but counts session ids instead of
		// reading rows, with no paging, so only the thread id is bound.
		String[] columns = {" COUNT(voip_session_id) "};
		String[] selectionArgs = {idThread};
		QueryBuilder builder = DatabaseProvider.queryBuilder("voip_session");
		builder.distinct = true;
		builder.columns = columns;
		builder.selection = selection.toString();
		builder.selectionArgs = selectionArgs;
		Cursor cursor = database.query(builder.build());
		// A null cursor or a cursor with no row both give 0.
		int count;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			} else {
				count = 0;
			}
			cursor.close();
		} else {
			count = 0;
		}
		Logger.d(Pair.create("VoipSessionDao", "queryCountMessagesInThread"), "MESSAGE|MESSAGE_DB_OPERATION",
				StringHelper.withInt(count, "count of all messages = "));
		return count;
	}

	public List<VoipSessionItem> getVoipSessionByVoipMessageId(final Context context,
															   final String voipMessageId) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getVoipSessionByVoipMessageId"), "VOIP",
				"getVoipSessionByVoipMessageId");
		return VoipSessionProvider.getInstance().getVoipSessionByVoipMessageId(voipMessageId);
	}

	public VoipSessionItem getVoipSessionById(final Context context,
											  final String voipSessionId) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getVoipSessionById"), "VOIP",
				"getVoipSessionById");
		return VoipSessionProvider.getInstance().getVoipSessionByLocalId(voipSessionId);
	}

	public VoipSessionItem getLastVoipSessionByMessageId(final Context context,
														 final String messageId) {
		Logger.d(ValueMappers.createLogPair("CallManager", "getLastVoipSessionByMessageId"), "VOIP",
				"getLastVoipSessionByMessageId");
		return VoipSessionProvider.getInstance().getLastVoipSessionByMessageId(messageId);
	}

	public VoipSessionItem getActiveVoipSessionByThreadId(final Context context, final String idThread) {
		return CallManager.getInstance().getActiveVoipSessionByThreadId(idThread);
	}

	public int getNumberOfUnreadVoipSessionByConversationId(final Context context,
															final String threadId) {
		CallManager.getInstance();
		int unreadCount = 0;
		// A blank thread id returns 0 without querying.
		if (!StringUtil.isBlank(threadId)) {
			VoipSessionProvider.getInstance();
			if (StringUtil.isBlank(threadId)) {
				Logger.w(Pair.create("VoipSessionDao", "queryCountOfUnreadVoIPSessionByThreadId"),
						"VOIP|VOIP_DB_OPERATION", "could not retrieve thread with empty threadID");
			} else {
				SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
				String[] columns = {"count(*)"};
				String[] selectionArgs = {threadId};
				QueryBuilder builder = DatabaseProvider.queryBuilder("voip_session");
				builder.columns = columns;
				// Counts sessions of this thread whose read flag is 0; no row in the cursor leaves
				// the count at 0.
				builder.selection = "read = 0 AND ref_thread_id =?";
				builder.selectionArgs = selectionArgs;
				Cursor cursor = database.query(builder.build());
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						unreadCount = cursor.getInt(0);
					}
					cursor.close();
				}
			}
		}
		return unreadCount;
	}

	public void setHeadsetAudioPlayGain(Context context, int headsetLoudnessGain){
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "setHeadsetAudioPlayGain"), "VOIP|VOIP_AUDIO",
					"Settings modification is not allowed");
			return;
		}
		// The gain is always stored once modification is allowed. It is applied live only when a
		// call with status 3 exists, a headset or Bluetooth output is present and the speaker is
		// off.
		IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), headsetLoudnessGain, "setting_headset_volume_gain");
		AudioHelper audioHelper = AudioHelper.getInstance();
		boolean existSessionInCall = VoipSessionManager.getInstance().hasVCallWithCallStatus(3);
		Logger.d(Pair.create("AudioHelper", "handleHeadsetVolumeGainChange"), "VOIP|VOIP_AUDIO",
				ConfigurationTextHelper.translate("handleHeadsetCompatibilityModeChanged with existSessionInCall = ",
						existSessionInCall));
		if (existSessionInCall) {
			boolean speakerOn = AudioHelper.isSpeakerPhoneOn();
			CallManager.getInstance();
			AudioManager audioManager = audioHelper.audioManager;
			// Wired headset and Bluetooth are treated the same, but an active speaker blocks the
			// change, because the speaker gain applies then.
			if ((AudioHelper2.isHeadsetPlugged(audioManager) || AudioHelper2.hasBluetoothOutput(audioManager))
					&& !speakerOn) {
				Logger.d(Pair.create("AudioHelper", "handleHeadsetVolumeGainChange"), "VOIP|VOIP_AUDIO",
						StringHelper.withInt(headsetLoudnessGain, "headset gain change => headset plugged and speaker is off : set headset volume gain = "));
				// Applied to the output loudness gain through VoipSessionManager. Otherwise the
				// stored value takes effect later.
				VoipSessionManager.getInstance().setAudioOutputLoudnessGain(headsetLoudnessGain);
			}
		}
	}

	public int getHeadsetAudioPlayGain(Context context){
		CallManager.getInstance();
		// Returns the AppResources default when no headset gain has been stored.
		return PreferenceStore.getPreferences(context).getInt(AppResources.DEFAULT_HEADSET_VOLUME_GAIN, "setting_headset_volume_gain");
	}

	public void setSpeakerAudioPlayGain(Context context, int speakerLoudnessGain){
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "setSpeakerAudioPlayGain"), "VOIP|VOIP_AUDIO",
					"Settings modification is not allowed");
			return;
		}
		IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), speakerLoudnessGain, "setting_speaker_volume_gain");
		boolean existSessionInCall = VoipSessionManager.getInstance().hasVCallWithCallStatus(3);
		Logger.d(Pair.create("AudioHelper", "handleSpeakerVolumeGainChange"), "VOIP|VOIP_AUDIO",
				ConfigurationTextHelper.translate("handleHeadsetCompatibilityModeChanged with existSessionInCall = ",
						existSessionInCall));
		// The speaker gain is applied live only when a call with status 3 exists and the speaker
		// is on. Otherwise it is just stored.
		if (existSessionInCall && AudioHelper.isSpeakerPhoneOn()) {
			Logger.d(Pair.create("AudioHelper", "handleSpeakerVolumeGainChange"), "VOIP|VOIP_AUDIO",
					StringHelper.withInt(speakerLoudnessGain, "speaker gain change => speaker is on : set speaker volume gain = "));
			VoipSessionManager.getInstance().setAudioOutputLoudnessGain(speakerLoudnessGain);
		}
	}

	public int getSpeakerAudioPlayGain(Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getInt(AppResources.DEFAULT_SPEAKER_VOLUME_GAIN, "setting_speaker_volume_gain");
	}

	public void enableHeadSetCompatibilityMode(Context context, boolean enable){
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "enableHeadSetCompatibilityMode"), "VOIP|VOIP_AUDIO",
					"Settings modification is not allowed");
		} else {
			// The stored flag is followed by an audio mode refresh on AudioHelper, so ongoing
			// audio picks up the new mode at once.
			BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), enable, "setting_headset_compatibility_mode");
			AudioHelper.getInstance().refreshAudioMode();
		}
	}

	public boolean isHeadSetCompatibilityModeEnabled(Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getBoolean("setting_headset_compatibility_mode",
				AppResources.DEFAULT_HEADSET_COMPATIBILITY_MODE);
	}

	public void enablePTTVoiceQualityOption(Context context, boolean enable){
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "enablePTTVoiceQualityOption"), "VOIP|VOIP_AUDIO",
					"Settings modification is not allowed");
			return;
		}
		BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), enable, "setting_ptt_audio_enhancement_enabled");
		// Enabling sets the PoC audio source to 7 and disabling sets it to 1. The play usage is 2
		// in both cases, and the audio mode is refreshed afterwards.
		if (enable) {
			Configuration.setAudioSourcePoC(7);
			Configuration.setAudioPlayUsagePoc(2);
		} else {
			Configuration.setAudioSourcePoC(1);
			Configuration.setAudioPlayUsagePoc(2);
		}
		Logger.i(Pair.create("CallManager", "enablePTTVoiceQualityOption"), "VOIP|VOIP_AUDIO",
				ConfigurationTextHelper.translate("enabled = ", enable));
		AudioHelper.getInstance().refreshAudioMode();
	}

	/**
	 * Applies the earpiece or speaker choice to the ongoing sessions (the choice itself is stored
	 * by the caller).
	 */
	public void setAudioOutput(Context context, boolean useEarpiece){
		// The earpiece flag is inverted into a speaker flag for all sessions, and the current
		// Bluetooth output state is passed along.
		AudioHelper.getInstance().updateAllSessionSpeakerState(!useEarpiece, isBluetoothWithAudioOutputConnected());
	}

	public boolean isPTTVoiceQualityOptionEnabled(Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getBoolean("setting_ptt_audio_enhancement_enabled",
				AppResources.DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED);
	}

	public boolean isAudioPlayLoudnessGainAdjustable(){
		CallManager.getInstance();
		// Always true; the setters above accept any int without range checks.
		return true;
	}

	public void setPTTDefaultAudioOutput(Context context, int selectedAudioOutput){
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
			Logger.w(Pair.create("CallManager", "setPTTDefaultAudioOutput"), "VOIP|VOIP_AUDIO",
					"Settings modification is not allowed");
		} else {
			IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), selectedAudioOutput,
					"ptt_voice_settings_audio_output_options");
			// Once the option is stored, AudioHelper re-routes output with the fixed value 5.
			AudioHelper.getInstance().redirectAudioOutput(5);
		}
	}
	public int getPTTDefaultAudioOutput(Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getInt(AppResources.DEFAULT_PTT_AUDIO_OUTPUT_OPTION,
				"ptt_voice_settings_audio_output_options");
	}

	public void setPTTDefaultAudioLatency(Context context, int selectedAudioLatency){
		CallManager.getInstance();
		Io io;
		// Only 1, the PTTAudioLatency AAUDIO value, selects AAUDIO. DEFAULT 0 and the deprecated
		// OPENSLES 2 both select the JAVA library.
		if (selectedAudioLatency != 1) {
			io = Io.JAVA;
		} else {
			io = Io.AAUDIO;
		}
		Logger.d(Pair.create("CallManager", "setPTTDefaultAudioLatency"), "VOIP|VOIP_STACK",
				"libraryType = " + io.toString());
		// The same library is set for default and PoC play and capture, four settings in all.
		Configuration.setAudioIoPlayDefault(io);
		Configuration.setAudioIoPlayPoc(io);
		Configuration.setAudioIoCaptureDefault(io);
		Configuration.setAudioIoCapturePoc(io);
		// Every current call is switched to the new audio library right away, and the choice is
		// stored afterwards.
		for (STWVCall call : (List<STWVCall>) CallManager.getAllCalls()) {
			call.getCall().setAudioIo(io);
		}
		IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), selectedAudioLatency, "voice_settings_audio_latency_options");
	}

	public int getPTTDefaultAudioLatency(Context context){
		CallManager.getInstance();
		// Returns 0, the DEFAULT latency, when nothing has been stored.
		return PreferenceStore.getPreferences(context).getInt(0, "voice_settings_audio_latency_options");
	}

	@Deprecated
	public void checkUsbDeviceList() {
	}

	public void setUserVideoProfile(int profile) {
		CallManager.getInstance();
		if (!app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(SdkEnvironment.sdkState.context)) {
			Logger.w(Pair.create("CallManager", "setUserVideoProfile"), "VOIP|VOIP_VideoCall",
					"Settings modification is not allowed");
		} else {
			// Stored only when settings modification is allowed, using the SDK's stored context
			// since no context is passed in.
			IntPreferenceWriter.putInt(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), profile,
					"setting_video_quality_profile");
		}
	}

	public int getUserVideoProfile() {
		CallManager.getInstance();
		return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, "setting_video_quality_profile");
	}

	public boolean needChangeVolumeControlToStreamVoiceCall() {
		CallManager.getInstance();
		return AudioHelper.getInstance().needChangeVolumeControlToStreamVoiceCall();
	}

	public void setLowVideoResolution(int videoQualityConfig, int divider){
		CallManager.getInstance();
		CallManager.getInstance();
		Size videoResolution = Configuration.getVideoResolution();
		// Config values 0 and 2 keep the default resolution; any other value divides it. For
		// example, 1280x720 with divider 2 gives 640x360. Integer division truncates, and a
		// divider of 0 throws ArithmeticException.
		if (videoQualityConfig != 0 && videoQualityConfig != 2) {
			int width = videoResolution.getWidth() / divider;
			int height = videoResolution.getHeight() / divider;
			Size size = new Size(width, height);
			STWLoggerHelper.LOGGER.d(Pair.create("CallManager", "setVideoResolution"), "VOIP|VOIP_VideoCall",
					StringFormatter.builderOf("videoQualityConfig : ", videoQualityConfig, ", resolution : ")
							.append(size.toString()).toString());
			// The chosen size is applied to the stack and stored as a string under
			// videoResolutionUserConfiguration.
			Configuration.setUserVideoResolution(size);
			PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("videoResolutionUserConfiguration",
					StringUtil.sizeToString(size));
		} else {
			STWLoggerHelper.LOGGER.d(Pair.create("CallManager", "setVideoResolution"), "VOIP|VOIP_VideoCall",
					StringFormatter.builderOf("videoQualityConfig : ", videoQualityConfig, ", resolution : ")
							.append(videoResolution.toString()).toString());
			Configuration.setUserVideoResolution(videoResolution);
			PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("videoResolutionUserConfiguration",
					StringUtil.sizeToString(videoResolution));
		}
	}

	public void setLowVideoFramerate(int videoQualityConfig, int divider){
		CallManager.getInstance();
		CallManager.getInstance();
		int videoFramerate = Configuration.getVideoFramerate();
		// Config values 0 and 1 keep the default framerate; any other value divides it, so 30 with
		// divider 2 gives 15. With setLowVideoResolution, config 1 lowers only resolution, 2
		// lowers only framerate and any other non-zero value lowers both.
		if (videoQualityConfig != 0 && videoQualityConfig != 1) {
			int lowFramerate = videoFramerate / divider;
			LogHelper.logValue("low framerate ", lowFramerate, STWLoggerHelper.LOGGER,
					Pair.create("CallManager", "setVideoFramerate"), "VOIP|VOIP_VideoCall");
			Configuration.setUserVideoFramerate(lowFramerate);
			IntPreferenceWriter.putInt(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), lowFramerate,
					"videoFrameRateUserConfiguration");
		} else {
			LogHelper.logValue("Configuration.framerate : ", videoFramerate, STWLoggerHelper.LOGGER,
					Pair.create("CallManager", "setVideoFramerate"), "VOIP|VOIP_VideoCall");
			Configuration.setUserVideoFramerate(videoFramerate);
			IntPreferenceWriter.putInt(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), videoFramerate,
					"videoFrameRateUserConfiguration");
		}
	}

	public Size getVideoResolutionDefault (){
		CallManager.getInstance();
		return Configuration.getVideoResolution();
	}
	public int getVideoFramerateDefault (){
		CallManager.getInstance();
		return Configuration.getVideoFramerate();
	}

	public AsyncTask<String, Void, String> getVideoConferencingUrl(Context context, String idThread, STWConferencingUrlCallback callback){
		CallManager.getInstance();
		AsyncTask task;
		// A blank thread id reports CallError code 9 to the callback, when there is one, and
		// returns null without starting a task.
		if (StringUtil.isBlank(idThread)) {
			if (callback != null) {
				callback.onError(new CallError(9, "thread not exist"));
			}
			task = null;
		} else {
			// The HTTP task is given the thread id as its only argument and is started at once;
			// its result reaches the caller through ConferencingUrlCallbackWrapper.
			task = new GetVideoConferencingUrlHttpTask(context, new ConferencingUrlCallbackWrapper(callback));
			task.execute(new String[]{idThread});
		}
		return task;
	}

    public int getMainSideForChannelDivisionFeature(final Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getInt(AppResources.DEFAULT_MAIN_SIDE_CHANNEL_DIVISION,
				"voice_settings_main_side_channel_division");
	}

	public String getMainChannelForChannelDivisionFeature(final Context context){
		CallManager.getInstance();
		return PreferenceStore.getPreferences(context).getString("voice_settings_main_channel", "");
	}

	public void setConfigurationForChannelDivisionFeature(final Context context, int sideChannelDivision,String mainChannel){
		Logger.i(ValueMappers.createLogPair("CallManager", "setConfigurationForChannelDivisionFeature"), "VOIP|VOIP_STACK",
				"Configure channel division feature, channelDivision = " + sideChannelDivision + ", channelID = " + mainChannel);
		PreferenceStore preferences = PreferenceStore.getPreferences(context);
		// The division value and main channel are stored before validation, so they stay saved
		// even when the method returns early below.
		preferences.putString("voice_settings_main_side_channel_division", Integer.toString(sideChannelDivision));
		PreferenceStore.getPreferences(context).putString("voice_settings_main_channel", mainChannel);
		// Division modes other than 1 need a main channel; without one, no panning setting
		// changes.
		if (sideChannelDivision != 1 && StringUtil.isBlank(mainChannel)) {
			Logger.w(Pair.create("CallManager", "setConfigurationForChannelDivisionFeature"), "VOIP|VOIP_STACK",
					"Channel id is null or empty");
			return;
		}
		VoipSessionManager.getInstance();
		Logger.i(Pair.create("MCPTTManager", "enableAudioPanning"), "VOIP|VOIP_STACK", "Enable Audio Panning");
		// Mode 1 turns panning and partial panning off, modes 2 and 3 turn on full panning only,
		// and modes 4 and 5 turn on both. Any other value leaves both settings as they were.
		if (sideChannelDivision == 1) {
			Configuration.enableAudioPanningPartial(false);
			Configuration.enableAudioPanning(false);
		} else if (sideChannelDivision == 2 || sideChannelDivision == 3) {
			Configuration.enableAudioPanning(true);
			Configuration.enableAudioPanningPartial(false);
		} else if (sideChannelDivision == 4 || sideChannelDivision == 5) {
			Configuration.enableAudioPanning(true);
			Configuration.enableAudioPanningPartial(true);
		}
		VoipSessionManager.getInstance();
		// A blank main channel, possible here only in mode 1, is logged and no channel is updated.
		if (StringUtil.isBlank(mainChannel)) {
			Logger.w(Pair.create("MCPTTManager", "refreshAudioPanningForAllConnectedChannels"), "VOIP|VOIP_STACK",
					"Main channel id is empty");
		} else {
			// Every connected channel call gets the new panning settings, relative to the main
			// channel and division mode.
			for (STWPTTCall call : (List<STWPTTCall>) (List) CallManager.getInstance().getAllChannelCalls()) {
				VoipSessionManager.setAudioPanning(call, mainChannel, sideChannelDivision);
			}
		}
	}

	public void updateCallForwardingSettings(final Context context,
															   final List<STWCallForwardingSettingsProfile> callForwardingSettingsDataList,
															   final int fromDevice,
														 final STWOperationCallback<STWAccountSettingsError> callback) {
		CallManager.getInstance();
		// Two checks run in order: the CanChangeCallForwardingSettings preference (code 17 when
		// false) and then a non-empty profile list (code 14).
		if (!PreferenceStore.getPreferences(context)
				.getBoolean("CanChangeCallForwardingSettings", false)) {
			Logger.w(Pair.create("CallManager", "updateCallForwardingSettings"), "SETTINGS|SETTINGS_USER",
					"Call forward settings modification is not allowed");
			if (callback != null) {
				SettingsErrorReporter.reportError(17, "User not allowed to change this settings", callback);
			}
		} else if (callForwardingSettingsDataList.isEmpty()) {
			Logger.w(Pair.create("CallManager", "requestSipToChangeCallForwardingSettings"), "SETTINGS|SETTINGS_USER",
					"Cannot send empty profile");
			if (callback != null) {
				SettingsErrorReporter.reportError(14, "Update call forwarding settings failed", callback);
			}
		} else {
			// The profiles are saved through CallForwardingManager, and the result reaches the
			// caller through CallForwardingCallback wrapping the callback.
			CallForwardingManager.saveCallForwardingProfile(context,
					callForwardingSettingsDataList, fromDevice, new CallForwardingCallback(callback));
		}
	}

	public boolean canChangeCallForwardSettings(final Context context) {
		CallManager.getInstance();
		// Both general settings modification and the call-forwarding-specific preference must
		// allow it.
		return app.account.AccountManager.INSTANCE.isSettingsModificationAllowed(context)
				&& PreferenceStore.getPreferences(context).getBoolean("CanChangeCallForwardingSettings", false);
	}

	public String getVoipStackVersionAndRevision() {
		CallManager.getInstance();
		return Version.getExtended();
	}

	public void registerCallForwardingChangedEvents(final STWCallForwardingChangedListener callForwardingChangedListener){
		CallManager callManager = CallManager.getInstance();
		if (callForwardingChangedListener != null) {
			// The listener is added only when it is non-null and CallManager's listener set
			// exists.
			HashSet callForwardingChangedListeners = callManager.callForwardingChangedListeners;
			if (callForwardingChangedListeners != null) {
				callForwardingChangedListeners.add(callForwardingChangedListener);
			}
		}
	}

	public void unregisterCallForwardingChangedEvents(final STWCallForwardingChangedListener callForwardingChangedListener){
		CallManager callManager = CallManager.getInstance();
		if (callForwardingChangedListener != null) {
			if (!callManager.callForwardingChangedListeners.isEmpty()) {
				callManager.callForwardingChangedListeners.remove(callForwardingChangedListener);
			}
		}
	}

	public List<STWCallForwardingSettingsProfile> getCallForwardingDefaultProfileSettings(final Context context) {
		CallManager.getInstance();
		// The default profile string is passed through StringUtil.normalizeText before parsing.
		// The user's current settings below are parsed as stored. An absent key gives "" to the
		// parser.
		return CallManager.getCallForwardingProfilesFromJson(StringUtil.normalizeText(
				PreferenceStore.getPreferences(context).getString("CallForwardingDefaultProfileSettings", "")));
	}

	public List<STWCallForwardingSettingsProfile> getCallForwardingSettings(final Context context){
		CallManager.getInstance();
		return CallManager.getCallForwardingProfilesFromJson(PreferenceStore.getPreferences(context).getString("CallForwardingSettings", ""));
	}

	public void updateActiveCallForwardingType(final Context context, final int activeCallForwardingType){
		CallManager.getInstance();
		// Stored as a long and read back as a long cast to int, with 0 as default.
		PreferenceStore.getPreferences(context).putLong("CallForwardingType", activeCallForwardingType);
	}
	
	public int getActiveCallForwardingType(final Context context){
		CallManager.getInstance();
		return (int) PreferenceStore.getPreferences(context).getLong(0L, "CallForwardingType");
	}

	public boolean isChannelDenyToTransmit(final Context context, final String idThread) {
		CallManager.getInstance();
		// The thread id is used directly as the contact group id; no contact found gives false.
		ContactItem contactByGroupId = STWContactManager.getInstance().getContactByGroupId(context, idThread);
		return contactByGroupId != null && contactByGroupId.isGroupDenyTransmission();
	}

	public boolean isChannelLinkedToExternalChannel(final Context context, final String contactGroupId) {
		CallManager.getInstance();
		if (StringUtil.isBlank(contactGroupId)) {
			Logger.d(Pair.create("CallManager", "isChannelLinkedToExternalChannel"), "VOIP|VOIP_STACK",
					"contactGroupId is null or empty");
			return false;
		}
		// The id is reduced to its bare form: "group:42" and "42" both become "42". replace
		// removes every "group:" occurrence in the string.
		String groupId = (!contactGroupId.contains("group:") ? "group:".concat(contactGroupId) : contactGroupId)
				.replace("group:", "");
		ContactItem contactByGroupId = STWContactManager.getInstance().getContactByGroupId(context, groupId);
		return contactByGroupId != null && contactByGroupId.isExternalLinkChannel();
	}

	public void useTCPFromStart(boolean useTCP) {
		CallManager.getInstance();
		PreferenceStore preferences = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context);
		// The flag is stored as the string "true" or "false" and applied to the stack's TCP
		// fallback at once.
		preferences.putString("useTcpFromStart", Boolean.toString(useTCP));
		Logger.i(Pair.create("CallManager", "useTCPFromStart"), "VOIP",
				ConfigurationTextHelper.translate("forceUseTCP = ", useTCP));
		Configuration.forceTcpFallback(useTCP);
	}

	public boolean isUseTCPFromStartEnabled() {
		CallManager.getInstance();
		return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("useTcpFromStart", false);
	}

	public List<String> getAnonymousCallOutAllowedPrefixes(Context context) {
		CallManager.getInstance();
		return (List<String>) CommonUtil.getAnonymousCallOutPrefixes(context);
	}

	public boolean isAudioCaptureSessionIdsAvailable() {
		CallManager.getInstance();
		Io audioIoCaptureDefault = Configuration.getAudioIoCaptureDefault();
		Logger.d(Pair.create("CallManager", "isAudioCaptureSessionIdsAvailable"), "VOIP|VOIP_STACK",
				"currentLibUsed = " + audioIoCaptureDefault);
		// Capture session ids are reported as available for every default capture library except
		// OPENSL_ES.
		return Io.OPENSL_ES != audioIoCaptureDefault;
	}

	/**
	 * Values for setPTTDefaultAudioLatency. Only AAUDIO (1) chooses the AAUDIO library, and the
	 * others use the JAVA library. SOURCE retention keeps the annotation out of compiled classes,
	 * leaving only the int constants.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PTTAudioLatency {
		int AAUDIO = 1;
		int DEFAULT = 0;
		@Deprecated
		int OPENSLES = 2;
	}

	/**
	 * Int values of the PTT default audio output option, EARPIECE 1 and SPEAKER 0, kept at source
	 * level only.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PTTAudioOutput {
		int EARPIECE = 1;
		int SPEAKER = 0;
	}

}
