/*
 * Handles two kinds of incoming service message, chosen by the constructor's kind. Kind 0 finds a
 * conversation thread from the body's ThreadId and passes its id, an admin number, a list of
 * numbers and the reception time to a removal handler. Any other kind applies an ownership change
 * to a locally stored process and then updates or deletes its row. doLogic fills the three public
 * fields, and getNotificationTag reads them afterwards, so the tag is only meaningful once doLogic
 * has run. showSilentMessageNotifications decides from presence flags alone.
 */
package app.messaging.tasks;

import app.mybusiness.helper.MyBusinessFileStorage;
import app.util6.ActivityHelper;

import app.media.CommonUtil;
import app.media.DateUtil;
import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import app.media.RecipientUtil;
import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.facebook.imagepipeline.nativecode.b_2;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.json.JsonSerializer;

import app.mybusiness.MyBusinessManager;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiveTask extends BaseTask
{
	/**
	 * Thread id for kind 0 and process id for the other kinds; read again by getNotificationTag.
	 */
	public String itemId;

	/**
	 * Admin number for kind 0 and previous owner number otherwise. Kind 0 resets it to null on
	 * every run. The other kinds assign it only when PreviousOwner is present, so a value from an
	 * earlier run of the same instance stays.
	 */
	public String adminOrPreviousOwner;

	/**
	 * Declared Serializable because it holds an ArrayList of numbers for kind 0 and a previous
	 * owner name String otherwise. The casts in doLogic and getNotificationTag depend on kind
	 * matching what was stored.
	 */
	public Serializable msisdnsOrPreviousOwnerName;

	/**
	 * The value 0 selects the service-message path in each method, and every other value selects
	 * the owner-change path.
	 */
	public final int kind;

	public ReceiveTask(Context context, int kind)
	{
		super(context);
		this.kind = kind;
	}

	/**
	 * Runs the blocking overload to completion and then returns Unit, so all database and file
	 * work is finished before the coroutine resumes.
	 */
	@Override
	public final Object doLogic(Map header, Map body, Continuation completion) {
		doLogic(header, body);
		return Unit.INSTANCE;
	}

	public final void doLogic(Map header, Map body)
	{
		switch (kind) {
			case 0:
				// For kind 0 a null header ends the task silently, with no logging and no field
				// changes.
				if (header != null) {
					String messageType = (String) header.get("messagetype");
					String serviceMessageType = (String) header.get("servicemessagetype");
					String dateString = (String) header.get("messagereceptiontime");

					// Any exception thrown while parsing messagereceptiontime, including one
					// caused by a missing value, falls back to the current time, so the handler
					// always receives a Date.
					DateFormat dateFormat = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
					Date receptionTime;
					try {
						receptionTime = dateFormat.parse(dateString);
					} catch (Exception e) {
						receptionTime = new Date();
					}

					Logger.d(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", Intrinsics.stringPlus("MessageType : ", messageType));
					Logger.d(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", Intrinsics.stringPlus("ServiceMessageType : ", serviceMessageType));

					if (body != null) {
						String messageGroupId = (String) body.get("ThreadId");
						if (StringUtil.isBlank(messageGroupId)) {
							Logger.e(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "Received groupId is null!");
						} else {
							// The lookup tries the group id first and then treats the same value
							// as the thread's own id. If neither matches, the task logs and
							// returns before any field is set.
							ThreadItem groupItem = ThreadDataProvider.getInstance().getThreadByGroupId(messageGroupId);
							if (groupItem == null) {
								groupItem = ThreadDataProvider.getInstance().getThreadById(messageGroupId);
								if (groupItem == null) {
									Logger.w(Pair.create("ServiceMessageReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "No such thread exist for this message!");
									return;
								}
							}

							itemId = groupItem.getId();
							// The reset stops an admin number from an earlier run leaking into
							// this one. If AdminMsisdn is missing it stays null, and the
							// notification payload then becomes null.
							adminOrPreviousOwner = null;
							if (body.containsKey("AdminMsisdn")) {
								adminOrPreviousOwner = (String) body.get("AdminMsisdn");
							}
							// Starts as an empty list, so the handler and the tag get a non-null
							// list even when Msisdns is absent.
							msisdnsOrPreviousOwnerName = new ArrayList();

							if (body.containsKey("Msisdns")) {

								List msisdns = (List) body.get("Msisdns");

								// The list is wrapped in a JSONArray and read back one element at
								// a time as strings. An element that fails is logged and skipped,
								// so ["+111","+222"] gives a two-element list.
								JSONArray jSONArray = new JSONArray(msisdns);
								ArrayList arrayList = new ArrayList();
								if (msisdns != null) {
									for (int i = 0; i < jSONArray.length(); i++)
										try {
											String msisdn = jSONArray.getString(i);
											arrayList.add(msisdn);
										} catch (JSONException e) {
											e.printStackTrace();
										}
								}
								msisdnsOrPreviousOwnerName = CommonUtil.copyToArrayList(arrayList);
							}

							// Receives the resolved thread id rather than the raw ThreadId, so a
							// message addressed by group id still reaches the matching local
							// thread.
							b_2.handleServiceRemoveAdminConversation((Context) context, itemId, (ArrayList<String>) msisdnsOrPreviousOwnerName, adminOrPreviousOwner, receptionTime);
						}
					}
				}
				break;

			default:
				// On this path body is checked before header, and either one being null ends the
				// task after a warning.
				Logger.d(Pair.create("ProcessOwnerChangedReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "request owner has been changed");
				if (body == null) {
					Logger.w(Pair.create("ProcessOwnerChangedReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "body is null");
					return;
				}
				if (header == null) {
					Logger.w(Pair.create("ProcessOwnerChangedReceiveTask", "doLogic"), "MY_BUSINESS_PROCESS", "header is null");
					return;
				}

				String messageType = (String) header.get("messagetype");
				String serviceMessageType = (String) header.get("servicemessagetype");

				Logger.d(Pair.create("ProcessOwnerChangedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", Intrinsics.stringPlus("MessageType : ", messageType));
				Logger.d(Pair.create("ProcessOwnerChangedReceiveTask", "doLogic"), "SIP|SIP_REQUEST",
						Intrinsics.stringPlus("ServiceMessageType : ", serviceMessageType));

				itemId = (String) body.get("ProcessId");
				String newOwner = (String) body.get("Owner");
				String ownerName = (String) body.get("OwnerName");
				String updatedTime = (String) body.get("ServerDate");

				// Defaults to false when the key is missing, and is stored as 0 or 1 in
				// override_owner for every path that reaches the update.
				boolean overrideOwner = false;
				if (body.containsKey("OverrideOwner")) {
					overrideOwner = ((Boolean) body.get("OverrideOwner")).booleanValue();
				}

				if (body.containsKey("PreviousOwner")) {
					adminOrPreviousOwner = (String) body.get("PreviousOwner");
				}

				if (body.containsKey("PreviousOwnerName")) {
					msisdnsOrPreviousOwnerName = (String) body.get("PreviousOwnerName");
				}

				MyBusinessManager.getInstance();
				String processId = itemId;
				String previousOwner = adminOrPreviousOwner;
				String previousOwnerName = (String) msisdnsOrPreviousOwnerName;

				// Only a process that already exists locally is changed. An unknown ProcessId just
				// logs a warning and writes nothing.
				ProcessItem process = NotificationHelper.getInstance().getProcessByUuid(processId);
				if (process != null) {
					ContentValues contentValues = new ContentValues();

					// a process without any published version is deleted instead of updated
					boolean remove = false;
					// A non-blank Owner together with a non-blank OwnerName means ownership was
					// assigned to someone. Otherwise ownership was released and the else branch
					// applies.
					if (!StringUtil.isBlank(newOwner) && !StringUtil.isBlank(ownerName)) {
						// The first element of the parsed pair is the normalised number, compared
						// against the current phone's international number to decide whether this
						// device is the new owner.
						String newOwner_1 = (String) RecipientUtil.parseRecipient(newOwner).first;

						PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone((Context) context);
						// When this device becomes owner, the row is marked as owned by me with
						// tab 1 and box_type 2. Both draft version counters are reset and local
						// draft files are cleared.
						if ((currentPhone != null) && (newOwner_1 != null) && newOwner_1.equals(currentPhone.getInternationalNumber())) {
							contentValues.put("i_own", Integer.valueOf(1)); contentValues.put("owned", Integer.valueOf(1));

							contentValues.put("can_own", Integer.valueOf(1)); contentValues.put("tab", Integer.valueOf(1));

							contentValues.put("box_type", Integer.valueOf(2)); contentValues.put("current_draft_version", Integer.valueOf(0));

							contentValues.put("downloaded_draft_version", Integer.valueOf(0));

							MyBusinessFileStorage.clearDrafts(process.getProcessUUID());

							if (process.getCurrentVersion() == 0) {
								remove = true;
							}
						} else {
							// Another user owns the process, so i_own and can_own are 0 while
							// owned is 1. tab, box_type and the drafts are left as they were.
							contentValues.put("i_own", Integer.valueOf(0)); contentValues.put("owned", Integer.valueOf(1));
							contentValues.put("can_own", Integer.valueOf(0));
						}
						contentValues.put("owner", newOwner_1);
						contentValues.put("owner_name", ownerName);
						Logger.d(Pair.create("MyBusinessManager", "handleProcessOwnerChangedTask"), "MY_BUSINESS", Intrinsics.stringPlus("Server date owner Changed ", updatedTime));

						// The message's ServerDate is stored as epoch milliseconds in text form.
						contentValues.put("last_update_date", String.valueOf(DateUtil.parseDate(updatedTime).getTime()));
					} else {
						// No owner now. can_own is first worked out from whether the stored
						// recipients match a contact, and the metadata block below may replace
						// that value.
						contentValues.put("i_own", Integer.valueOf(0));
						contentValues.put("owned", Integer.valueOf(0));

						contentValues.put("can_own", Integer.valueOf(ActivityHelper.INSTANCE.isContactMatched((Context) context, (List) new JsonSerializer().fromJson(List.class, process.getRecipients())) ? 1 : 0));

						// The owner column is written only when a number was sent, so a blank
						// Owner with a missing name leaves the old owner number in place.
						if (!StringUtil.isBlank(newOwner)) {
							contentValues.put("owner", (String) RecipientUtil.parseRecipient(newOwner).first);
						}

						contentValues.put("owner_name", ownerName);

						// Draft versions are cleared here and through MyBusinessFileStorage.clearDrafts, so
						// no local draft outlives the ownership change.
						contentValues.put("current_draft_version", Integer.valueOf(0));
						contentValues.put("downloaded_draft_version", Integer.valueOf(0));

						MyBusinessFileStorage.clearDrafts(process.getProcessUUID());

						if (process.getCurrentVersion() == 0) {
							remove = true;
						} else if (process.isIOwn()) {
							boolean isIAmRecipient = ActivityHelper.INSTANCE.isExistInRecipients((Context) context, (List) new JsonSerializer().fromJson(List.class, process.getRecipients()));

							// An initiator who is not also a recipient gets tab 2 and box_type 2.
							// Every other former owner, for example a recipient who had taken
							// ownership, gets tab 5 and box_type 1.
							if ((process.isIAmInitiator()) && (!isIAmRecipient)) {
								contentValues.put("tab", Integer.valueOf(2)); contentValues.put("box_type", Integer.valueOf(2));
							} else {
								contentValues.put("tab", Integer.valueOf(5)); contentValues.put("box_type", Integer.valueOf(1));
							}

							// Reads the draft version from the process as loaded. The zero put
							// into contentValues above has not been applied yet, so this check
							// still sees the draft state from before the change.
							if (process.getCurrentDraftVersion() != 0) {
								// Metadata is read for the current published version, so the row
								// is rebuilt from published data rather than from the discarded
								// draft.
								String processMetaDataString = MyBusinessFileStorage.readProcessMetaData(process.getCurrentVersion(), processId, false);
								if (!StringUtil.isBlank(processMetaDataString)) {
									// The parsed values are gathered in a separate ContentValues
									// and merged at the end. Keys such as can_own written here
									// replace the earlier entries.
									HashMap processMetaData = ActivityHelper.INSTANCE.parseMetadataJson(processMetaDataString);
									if (processMetaData != null) {
										ContentValues metaDataValues = new ContentValues();

										metaDataValues.put("priority", (Integer) processMetaData.get("Priority"));

										metaDataValues.put("PriorityUsed", Integer.valueOf(((Boolean) processMetaData.get("PriorityUsed")).booleanValue() ? 1 : 0));

										metaDataValues.put("scheduled", Integer.valueOf(((Boolean) processMetaData.get("Scheduled")).booleanValue() ? 1 : 0));

										Object scheduledDateTime = processMetaData.get("ScheduledDateTime");
										// A JSON null becomes a Java null, and the blank check
										// then skips the column, leaving the stored date
										// unchanged.
										String scheduledDateTimeStr = JSONObject.NULL.equals(scheduledDateTime) ? null : scheduledDateTime.toString();
										if (!StringUtil.isBlank(scheduledDateTimeStr)) {
											metaDataValues.put("scheduled_date", String.valueOf(DateUtil.parseDate(scheduledDateTimeStr).getTime()));
										}

										metaDataValues.put("scheduled", Integer.valueOf(((Boolean) processMetaData.get("Scheduled")).booleanValue() ? 1 : 0));

										Object dueDateTime = processMetaData.get("DueDateTime");
										String dueDateTimeStr = JSONObject.NULL.equals(dueDateTime) ? null : dueDateTime.toString();
										if (!StringUtil.isBlank(dueDateTimeStr)) {
											metaDataValues.put("due_date", String.valueOf(DateUtil.parseDate(dueDateTimeStr).getTime()));
										}

										metaDataValues.put("due", Integer.valueOf(((Boolean) processMetaData.get("Due")).booleanValue() ? 1 : 0));

										JsonSerializer jsonSerializer = new JsonSerializer();

										// Recipients are turned into a list and serialised back to
										// a JSON string. The same list decides can_own further
										// down.
										JSONArray recipientsjSONArray = (JSONArray) processMetaData.get("Recipients");
										List<String> recipients = null;
										String recipientsStr = null;
										if (recipientsjSONArray != null) {
											recipients = (List) jsonSerializer.fromJson(List.class, recipientsjSONArray.toString());
											if (recipients != null) {
												recipientsStr = jsonSerializer.toJson(recipients);
											}
										}

										metaDataValues.put("recipients", recipientsStr);
										String participantsStr = null;
										// The normal shape is a JSON array. If the stored value is
										// a JSON object, the cast fails and the fallback below
										// runs instead.
										try {
											JSONArray jSONArray = (JSONArray) processMetaData.get("Participants");
											if (jSONArray != null) {
												List<String> participants = (List) jsonSerializer.fromJson(List.class, jSONArray.toString());
												if (participants != null) {
													participantsStr = jsonSerializer.toJson(participants);
												}
											}
										} catch (ClassCastException cce) {
											// participants may also arrive as a JSON object keyed by index
											JSONObject jsonObject = (JSONObject) processMetaData.get("Participants");
											if (jsonObject != null) {
												List<String> participants = null;
												try {
													// Reads keys "0", "1", … up to the object's length,
													// so {"0":"a","1":"b"} becomes ["a","b"]. Only this
													// fallback also splits participants into phone
													// numbers and group ids.
													for (int i = 0; i < jsonObject.length(); i++) {
														if (participants == null) {
															participants = new ArrayList();
														}
														String participant = jsonObject.getString("" + i);
														participants.add(participant);
													}
													if (participants != null) {
														participantsStr = jsonSerializer.toJson(participants);

														Pair splitParticipants = MyBusinessManager.splitParticipants(participantsStr);
														if (!StringUtil.isBlank((String) splitParticipants.first)) {
															metaDataValues.put("participants_phones", (String) splitParticipants.first);
														}
														if (!StringUtil.isBlank((String) splitParticipants.second)) {
															metaDataValues.put("participants_group_ids", (String) splitParticipants.second);
														}
													}
												} catch (JSONException e) {
													Logger.e(Pair.create("MyBusinessManager", "getLocalValuesFromMetaData"), e, "MY_BUSINESS_PROCESS", "Error when trying to parse Participants properties");
												}
											}
										}

										metaDataValues.put("participants", participantsStr);

										// GroupNames and SubscriberNames are each re-serialised,
										// and null is stored when the serializer returns null.
										Map<String, String> groupNames = (Map) jsonSerializer.fromJson(Map.class, ((JSONObject) processMetaData.get("GroupNames"))
												.toString());
										metaDataValues.put("group_names", groupNames != null ? jsonSerializer.toJson(groupNames) : null);

										Map<String, String> subscriberNames = (Map) jsonSerializer.fromJson(Map.class, ((JSONObject) processMetaData.get("SubscriberNames"))
												.toString());
										metaDataValues.put("subscriber_names", subscriberNames != null ? jsonSerializer.toJson(subscriberNames) : null);

										// The sender number is normalised the same way as owner
										// numbers before it is stored.
										Pair senderInfo = RecipientUtil.parseRecipient((String) processMetaData.get("Sender"));
										metaDataValues.put("sender", senderInfo != null ? (String) senderInfo.first : null);
										metaDataValues.put("sender_name", (String) processMetaData.get("SenderName"));

										String initiator = (String) processMetaData.get("Initiator");
										String initiatorName = (String) processMetaData.get("InitiatorName");
										metaDataValues.put("initiator", initiator);
										metaDataValues.put("initiator_name", initiatorName);

										// Replaces the can_own worked out from the old recipients
										// with one based on the metadata recipients.
										if (ActivityHelper.INSTANCE.isContactMatched((Context) context, recipients)) {
											metaDataValues.put("can_own", Integer.valueOf(1));
										} else {
											metaDataValues.put("can_own", Integer.valueOf(0));
										}

										metaDataValues.put("process_uuid", (String) processMetaData.get("ProcessId"));
										metaDataValues.put("ref_template_uuid", (String) processMetaData.get("TemplateId"));
										metaDataValues.put("label", (String) processMetaData.get("Label"));

										// The repeat detail columns are written only when Repeat
										// is true. Otherwise only repeat=0 is stored and the older
										// repeat columns are kept.
										boolean isARepeatedProcess = ((Boolean) processMetaData.get("Repeat")).booleanValue();
										metaDataValues.put("repeat", Integer.valueOf(isARepeatedProcess ? 1 : 0));
										if (isARepeatedProcess) {
											if ((processMetaData.get("RepeatFrequencyUnit") != null) && (!JSONObject.NULL.equals(processMetaData.get("RepeatFrequencyUnit")))) {
												metaDataValues.put("repeat_frequency", (Integer) processMetaData.get("RepeatFrequencyUnit"));
											}

											if ((processMetaData.get("RepeatFrequencyValue") != null) && (!JSONObject.NULL.equals(processMetaData.get("RepeatFrequencyValue")))) {
												metaDataValues.put("repeat_value", (Integer) processMetaData.get("RepeatFrequencyValue"));
											}

											Object repeatOn = processMetaData.get("RepeatOn");
											metaDataValues.put("repeat_on", JSONObject.NULL.equals(repeatOn) ? null : repeatOn.toString());

											Object repeatEndDate = processMetaData.get("RepeatEndDate");
											String repeatEndDateStr = JSONObject.NULL.equals(repeatEndDate) ? null : repeatEndDate.toString();
											if (!StringUtil.isBlank(repeatEndDateStr)) {
												metaDataValues.put("repeat_end_date", String.valueOf(DateUtil.parseDate(repeatEndDateStr).getTime()));
											}

											metaDataValues.put("last_repeat", Integer.valueOf(((Boolean) processMetaData.get("LastRepeat")).booleanValue() ? 1 : 0));

											Object parentCreationDate = processMetaData.get("ParentCreationDate");
											String parentCreationDateStr = JSONObject.NULL.equals(parentCreationDate) ? null : parentCreationDate.toString();
											if (!StringUtil.isBlank(parentCreationDateStr)) {
												metaDataValues.put("parent_creation_date", String.valueOf(DateUtil.parseDate(parentCreationDateStr).getTime()));
											}
										}

										Object parentProcessId = processMetaData.get("ParentProcessId");
										String parentProcessIdStr = JSONObject.NULL.equals(parentProcessId) ? null : parentProcessId.toString();
										if (!StringUtil.isBlank(parentProcessIdStr)) {
											metaDataValues.put("parent_process_id", parentProcessIdStr);
										}

										if (processMetaData.containsKey("EscalationLevel")) {
											Object escalationLevel = processMetaData.get("EscalationLevel");
											// Parsed numbers arrive as Double and are cut down to
											// int, so 2.0 stores 2. A null value stores 0.
											metaDataValues.put("escalation_level", Integer.valueOf(escalationLevel == null ? 0 : ((Double) escalationLevel).intValue()));
										}
										if (processMetaData.containsKey("NextEscalationDate")) {
											String nextEscalationDate = (String) processMetaData.get("NextEscalationDate");
											if (!StringUtil.isBlank(nextEscalationDate)) {
												metaDataValues.put("next_escalation_date", String.valueOf(DateUtil.parseDate(nextEscalationDate).getTime()));
											}
										}
										// SubVersion falls back to 1 when the key is missing or
										// its value is null.
										if ((processMetaData.containsKey("SubVersion")) && (processMetaData.get("SubVersion") != null)) {
											metaDataValues.put("subversion", Integer.valueOf(((Double) processMetaData.get("SubVersion")).intValue()));
										} else {
											metaDataValues.put("subversion", Integer.valueOf(1));
										}
										if (processMetaData.containsKey("Tag")) {
											metaDataValues.put("tag", (String) processMetaData.get("Tag"));
										}

										if (metaDataValues.size() != 0) {
											contentValues.putAll(metaDataValues);
										}

									} else {
										Logger.w(Pair.create("MyBusinessManager", "handleProcessOwnerChangedTask"), "SIP|SIP_REQUEST", " metadataMap is empty");
									}
								}
							}
						}

						// For a released process, the first history entry's ServerDate replaces
						// the message's date as last_update_date.
						List<Map<String, Object>> versionXMLList = MyBusinessFileStorage.getProcessHistory(processId);
						if (versionXMLList != null) {
							Map versionXMLMap = (Map) versionXMLList.get(0);
							if ((versionXMLMap != null) && (versionXMLMap.get("ServerDate") != null)) {
								contentValues.put("last_update_date", String.valueOf(DateUtil.parseDate(versionXMLMap.get("ServerDate").toString()).getTime()));
							}
						}
					}

					// Every path that reaches here clears has_local_changes, whether the row is
					// updated or deleted.
					contentValues.put("has_local_changes", Integer.valueOf(0));

					// The previous owner is written only when both the number and the name are
					// present. Otherwise both columns are set to empty strings rather than keeping
					// older values.
					if (!StringUtil.isBlank(previousOwner) && !StringUtil.isBlank(previousOwnerName)) {
						contentValues.put("previous_owner", (String) RecipientUtil.parseRecipient(previousOwner).first);
						contentValues.put("previous_owner_name", previousOwnerName);
					} else {
						contentValues.put("previous_owner", "");
						contentValues.put("previous_owner_name", "");
					}

					contentValues.put("override_owner", Integer.valueOf(overrideOwner ? 1 : 0));

					// Deletion drops the whole row, and every collected value is discarded.
					if (remove) {
						NotificationHelper.getInstance().deleteProcess((Context) context, process);
					} else {
						NotificationHelper.getInstance().updateProcess((Context) context, process, contentValues);
					}
				} else {
					Logger.w(Pair.create("MyBusinessManager", "handleProcessOwnerChangedTask"), "SIP|SIP_REQUEST", "process does not exist");
				}
				break;
		}
	}

	@Override
	public final Pair getNotificationTag()
	{
		switch (kind) {
			case 0:
				// The payload is null whenever the thread id or the admin number is blank. A
				// missing AdminMsisdn therefore yields code 325 with no payload.
				boolean isBlank = StringUtil.isBlank(itemId) || StringUtil.isBlank(adminOrPreviousOwner) || ((ArrayList) msisdnsOrPreviousOwnerName == null);
				// The nested pairs carry (thread id, (admin, numbers)) under code 325.
				return new Pair<Integer, Pair<String, Pair<String, ArrayList<String>>>>(325, !isBlank ? Pair.create(itemId, Pair.create(adminOrPreviousOwner, (ArrayList<String>) msisdnsOrPreviousOwnerName)) : null);
		}

		// Every kind other than 0 produces code 51 with the process id, which is null if doLogic
		// stopped before reading ProcessId.
		return new Pair<Integer, String>(51, itemId);
	}

	@Override
	public final boolean showSilentMessageNotifications(Map presence)
	{
		// Both branches use the same rule. A missing key parses as false, and parsing ignores
		// case, so "TRUE" counts as true.
		switch (kind) {
			case 0:
				boolean messagesWaiting = Boolean.parseBoolean((String) presence.get("messageswaiting"));
				boolean isWebChatActive = Boolean.parseBoolean((String) presence.get("iswebchatactive"));
				// Silent notifications are shown only when neither flag is true. For example,
				// messageswaiting "true" gives false, and both keys missing gives true.
				return !(messagesWaiting || isWebChatActive);
		}

		boolean messagesWaiting = Boolean.valueOf((String) presence.get("messageswaiting")).booleanValue();
		boolean isWebChatActive = Boolean.valueOf((String) presence.get("iswebchatactive")).booleanValue();
		return !(messagesWaiting || isWebChatActive);
	}
}
