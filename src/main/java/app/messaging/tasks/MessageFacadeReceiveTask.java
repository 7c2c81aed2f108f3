/*
 * Handles one incoming message request: it parses the request maps into a MessageReceiveModel,
 * turns group rename or add notices into ServiceMessages, and then stores the message in one of
 * two ways. When the "to" field is blank or the sender is not the current user, MyBusinessDao
 * builds the messages. When the sender's phone equals the current user's phone, this task builds
 * an MgmMessage itself, picks its emergency subtype, finds or creates a one-to-one, broadcast or
 * group thread, stores the message and sends delivery reports. The results collect in the public
 * fields messages, action, invitedUsers and noNotification. getNotificationTag reads those fields,
 * so it only gives a meaningful result after doLogic has run.
 */
package app.messaging.tasks;

import app.media.RecipientUtil;
import app.media.StringUtil;
import app.media.CommonUtil;
import app.contacts.query.MyBusinessDao;
import account.AccountManager;
import account.response.MessageReceiveModel;
import database.tasks.OperationalStatusStore;
import app.emergency7.EmergencyAlertSync;
import emergency3.EmergencyEventBus;
import app.messaging.events.MgmMessageEventBuilder;
import app.task.BaseTask;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import attachment.Attachments;
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings;
import utils.EmergencyAmbientListeningPrefs;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException;
import com.dormeren.smartms.lib.core.exception.MessageTooBigException;
import com.dormeren.smartms.lib.core.exception.UnexpectedMessageException;
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException;
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Task state is written by doLogic and read back by getNotificationTag; a single instance handles
 * one request.
 */
public final class MessageFacadeReceiveTask extends BaseTask {
  /**
   * Notification action code: 42 until something changes it, 295 once a group notice was added,
   * then 304 or 298 when the request lists invited users.
   */
  public int action = 42;
  /**
   * Copied from the request's groupAddedUsers, and only when doLogic ends with a non-null list of
   * received messages.
   */
  public String invitedUsers = null;
  /**
   * Raw list that is created lazily; it holds notices first and then received messages, and stays
   * null if neither is produced.
   */
  public ArrayList messages;
  /**
   * Taken from the request model at the start of doLogic; getNotificationTag pairs it with
   * messages for action 42.
   */
  public boolean noNotification;

  public MessageFacadeReceiveTask(Context context) {
    super(context);
  }

  /**
   * The receive-task entry point (BaseTask); the checked receive exceptions of doLogic reach the
   * task runner unchanged.
   */
  @Override
  public final Object doLogic(Map requestHeaders, Map requestParams, Continuation completion) {
    // Runs the checked-exception version and returns the Kotlin Unit value as the coroutine
    // result.
    try {
      doLogic(requestHeaders, requestParams);
    } catch (Exception e) {
      // Because the cast inside rethrow is erased, the original exception object is thrown as is,
      // not wrapped; naming RuntimeException only lets this compile without a throws clause.
      throw MessageFacadeReceiveTask.<RuntimeException>rethrow(e);
    }
    return Unit.INSTANCE;
  }

  /**
   * Generic throw helper that lets a checked Throwable leave a method that does not declare it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * The service notices that a message brings before itself, added to [notices]: a rename, or the
   * current user being added to the group ([outgoing] and [noticeType] as OperationalStatusStore
   * takes them). Returns true for a rename without added users: that message is only the notice.
   */
  public static boolean addGroupNotices(Context context, MessageReceiveModel threadData, boolean outgoing, int noticeType,
      List<ServiceMessage> notices) {
    // A blank previous group name means no rename happened, so only the added-users case is left
    // to check.
    boolean isAddUserOnly = StringUtil.isBlank(threadData.previousGroupName);
    ServiceMessage serviceMessage;

    if (!isAddUserOnly) {
      // Rename case: a single notice is built from the whole request, whether or not users were
      // also added.
      OperationalStatusStore statusStore = new OperationalStatusStore(context, threadData, outgoing, noticeType);
      serviceMessage = statusStore.buildServiceMessage(false);
      if (serviceMessage != null) {
        notices.add(serviceMessage);
      }
      // a rename without added users needs no further processing
      if (StringUtil.isBlank(threadData.groupAddedUsers)) {
        return true;
      }
    } else if(!StringUtil.isBlank(threadData.groupAddedUsers)){
      String currentUserNumber = AccountManager.INSTANCE.getUserName(context);
      // Entries are separated by commas and have the form number@suffix. For "111@a, 222@b" and
      // user "222", the second entry splits into " 222", which trims to "222" and matches. If the
      // user appears twice, two notices are added.
      String[] allNumber = threadData.groupAddedUsers.split(",");

      for (String number : allNumber) {
        String[] numberSplitted = number.split("@");
        if(numberSplitted.length > 0 && numberSplitted[0].trim().equals(currentUserNumber)) {
          OperationalStatusStore statusStore = new OperationalStatusStore(context, threadData, outgoing, noticeType);
          serviceMessage = statusStore.buildServiceMessage(false);
          if (serviceMessage != null) {
            notices.add(serviceMessage);
          }
        }
      }
    }
    // Reached for add-only requests, requests with neither a rename nor added users, and renames
    // that also add users; the caller then carries on with full processing.
    return false;
  }

  /**
   * Checked-exception body of the task; it fills messages and sets action as the summary at the
   * end describes.
   */
  public final void doLogic(Map requestHeaders, Map requestParams) throws EmptyProtocolException, EmptyReceiveException, MessageTooBigException,
      UnexpectedMessageException, ReceiveTaskException, IOException {
    Logger.i(Pair.create("MessageFacadeReceiveTask", "doLogic"), "WebChat| |SIP|SIP_REQUEST", "start");
    MessageReceiveModel threadData = new MessageReceiveModel(requestHeaders, requestParams);
    noNotification = threadData.noNotification;

    Context context = (Context) this.context;
    ArrayList<ServiceMessage> notices = new ArrayList<>();
    // Incoming direction (false) with notice type 12; any notices found go into messages before
    // the main message.
    boolean renameOnly = addGroupNotices(context, threadData, false, 12, notices);
    for (ServiceMessage serviceMessage : notices) {
      addToMessages(serviceMessage);
      // Set once per notice; when the list is empty, action keeps its earlier value.
      action = 295;
    }
    // Returning here skips the summary at the end, so invitedUsers stays null and messages holds
    // only the rename notice.
    if (renameOnly) {
      return;
    }

    ArrayList receivedMessages;
    // A blank "to" is handled entirely by MyBusinessDao. A message from someone else is kept for
    // the new-message notification unless noNotification is set.
    if (StringUtil.isBlank(threadData.to)) {
      MyBusinessDao businessDao = new MyBusinessDao(context, threadData);
      receivedMessages = businessDao.buildMessages();
      Logger.i(Pair.create("MessageFacadeReceiveTask", "doLogic"), "WebChat| |SIP|SIP_REQUEST", "isNoNotification : " + noNotification);
      if (!noNotification) {
        // The client id is registered with the notification manager only when the request allows
        // notifications.
        AlwaysConnectedNotificationManager.getInstance().addSilentMessageUUID(context, threadData.messageClientId);
      }
    } else {
      Logger.d(Pair.create("MessageFacadeReceiveTask", "doLogic"), "WebChat| |SIP|SIP_REQUEST", "WebChat Synchronization started");
      // The sender is compared with the current user's own phone; only when they are equal does
      // this task build and store the message itself.
      PhoneItem fromPhone = PhoneDataProvider.getInstance().getOrCreatePhone(context, threadData.fromNumber, null, false, false);
      PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
      if (currentPhone != null && currentPhone.equals(fromPhone)) {
        ReceiveThreadBuilder receiveThreadBuilder = new ReceiveThreadBuilder();
        receiveThreadBuilder.context = context;
        receiveThreadBuilder.threadData = threadData;
        // Wall-clock millis kept as a string; the group branch later derives timestamps for its
        // service messages from this value.
        receiveThreadBuilder.currentDate = String.valueOf(System.currentTimeMillis());
        // The pair holds business (group contact) items first and phone items second; a null pair
        // leaves both lists unset.
        Pair recipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context, app.util.RecipientUtil.parseGroupIdAndRecipient(threadData.to));
        if (recipients != null) {
          receiveThreadBuilder.phoneItems = (List) recipients.second;
          receiveThreadBuilder.businessItems = (List) recipients.first;
        }

        // thread type: 0 = one-to-one, 1 = broadcast, 2 = group
        if (threadData.isGroupMessage) {
          receiveThreadBuilder.threadType = 2;
        } else {
          // Example: one phone and no business items gives 0; one phone plus any business item
          // gives 1; zero phones, several phones or no resolved recipients all give 1.
          if (receiveThreadBuilder.phoneItems != null && receiveThreadBuilder.phoneItems.size() == 1) {
            if (receiveThreadBuilder.businessItems == null || receiveThreadBuilder.businessItems.isEmpty()) {
              receiveThreadBuilder.threadType = 0;
            } else {
              receiveThreadBuilder.threadType = 1;
            }
          } else {
            receiveThreadBuilder.threadType = 1;
          }
        }

        // A message already stored under the same client id is returned as is; no thread work,
        // size check or event dispatch happens for it.
        MgmMessage mgmMessage = (MgmMessage) MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId);
        if (mgmMessage != null) {
          Logger.d(Pair.create("WebChatSentMessageTask", "execute"), "SIP|SIP_REQUEST", "Duplicate  message already synced.");
          ArrayList<MgmMessage> list = new ArrayList<>();
          list.add(mgmMessage);
          receivedMessages = list;
        } else {
          // The size check runs before any object or database row is created, so an oversized body
          // leaves no trace.
          if (MessageTooBigException.isMessageTooBig(context, threadData.content))
            throw new MessageTooBigException();

          mgmMessage = new MgmMessage(threadData.messageClientId);

          mgmMessage._setBody(threadData.content);
          // Marked as read at once, with local and server dates both set to the request timestamp.
          mgmMessage._setRead(true);
          mgmMessage._setLocalDate(threadData.timestamp);
          mgmMessage._setServerDate(threadData.timestamp);
          mgmMessage._setBoxType(2);
          mgmMessage._setHidden(threadData.isHidden);
          mgmMessage._setIsDeletedBySender(threadData.deleteForEveryone);
          mgmMessage._setRequiresAck(threadData.requiresAck);
          mgmMessage._setRequestReadReceipt(threadData.requestReadReceipt);

          boolean emergencyMsg = threadData.locationForEmergencyAlert;
          String mediaType = threadData.mediaType;
          boolean isEmergencyCallAlert = threadData.isEmergencyCallAlert;

          String groupId = threadData.groupId;
          String emergencyAlertType = threadData.emergencyAlertType;

          // The first matching branch wins. Call alert gives subtype 1, valviro or dradavo gives
          // 3, emergency alert gives 2, ambient listening gives 4, and anything else gets type 2
          // with no subtype. For example, mediaType "valviro" with alertType "emergencyalert"
          // gives subtype 3.
          if (isEmergencyCallAlert) {
            mgmMessage._setMessageType(2);
            mgmMessage._setMessageSubType(1);
            mgmMessage._setEmergencyAlertLevel(1);
          } else if ("valviro".equals(mediaType)) {
            mgmMessage._setMessageType(2);
            mgmMessage._setMessageSubType(3);
            mgmMessage._setEmergencyAlertLevel(1);
            // A tilt angle of -1 means none was sent, so the field is left unset.
            if (threadData.deviceTiltAngle != -1)
              mgmMessage._setDeviceTiltAngle(threadData.deviceTiltAngle);
          } else if ("dradavo".equals(threadData.alertType)) {
            mgmMessage._setMessageType(2);
            mgmMessage._setMessageSubType(3);
            mgmMessage._setEmergencyAlertLevel(1);
          } else if ("emergencyalert".equals(mediaType) ||
              emergencyMsg || "emergencyalert".equals(threadData.alertType)) {
            mgmMessage._setMessageType(2);
            mgmMessage._setMessageSubType(2);
            // An explicit alert type decides the level. Without one, a location-only emergency
            // update copies the level of the existing group thread, and otherwise no level is set.
            if (!StringUtil.isBlank(emergencyAlertType)) {
              mgmMessage._setEmergencyAlertLevel(MgmMessage.getCorrespondingEmergencyAlertType(emergencyAlertType));
            } else if (emergencyMsg) {
              ThreadItem currentThread = ThreadDataProvider.getInstance().getThreadByGroupId(groupId);
              if (currentThread != null) {
                mgmMessage._setEmergencyAlertLevel(currentThread.getEmergencyAlertLevel());
              }
            }
          } else if (threadData.isEmergencyAmbientAlert || "ambientlistening".equals(threadData.alertType) || "ambientlistening".equals(mediaType)) {
            mgmMessage._setMessageType(2);
            mgmMessage._setMessageSubType(4);
            mgmMessage._setEmergencyAlertLevel(1);
          }else {
            mgmMessage._setMessageType(2);
          }
          mgmMessage._setWasEmergencyAlertAcknowledged(threadData.wasMessageAcknowledged ? 1 : 0);
          Attachments attachments = new Attachments(threadData);
          // Attachments are built from the same request model.
          mgmMessage._setAttachment(attachments.build(false));

          // Type 0 is only chosen when phoneItems holds exactly one entry, so its first item is
          // the single recipient.
          if (receiveThreadBuilder.threadType == 0) {
            String phoneParam = null;
            if (receiveThreadBuilder.phoneItems != null)
              phoneParam = ((PhoneItem) receiveThreadBuilder.phoneItems.get(0)).getInternationalNumber();
            PhoneItem senderPhone = PhoneDataProvider.getInstance().getOrCreatePhone(context, phoneParam, null, false, false);
            // The thread is looked up by server uuid first, then by the recipient number. A thread
            // found by number gets the uuid written to it so the next lookup finds it by uuid; if
            // neither lookup finds a thread, a new one is inserted.
            ThreadItem existingThreadByUUID = ThreadDataProvider.getInstance().getThreadByUuid(threadData.threadId);
            if (existingThreadByUUID != null) {
              mgmMessage._setThreadId(existingThreadByUUID.getId());
            } else {
              ThreadItem existingThread = ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(senderPhone.getInternationalNumber());
              if (existingThread != null) {
                ContentValues thVals = new ContentValues();
                thVals.put("thread_uuid", threadData.threadId);
                ThreadDataProvider.getInstance().updateThread(context, existingThread, thVals);
                mgmMessage._setThreadId(existingThread.getId());
              } else {
                ThreadItem threadItem = receiveThreadBuilder.createThread(0, senderPhone.getInternationalNumber(), null);
                mgmMessage._setThreadId(String.valueOf(ThreadDataProvider.getInstance().insertThread(context, threadItem)));
              }
            }

            // Hidden messages are not inserted. The uuid is checked again just before insert, and
            // a delivery report goes out only when the insert returns a positive row id. The
            // message is returned in both cases.
            if (!threadData.isHidden && MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null
                && MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L) {
              receiveThreadBuilder.sendDelivery(senderPhone, mgmMessage);
            }
            ArrayList<BaseMessage> list = new ArrayList<>();
            list.add(mgmMessage);
            receivedMessages = list;
          } else if (receiveThreadBuilder.threadType == 1) {
            // Broadcast threads use the same lookup order: uuid first, then the exact recipient
            // set of phones and business items.
            ThreadItem existingThreadByUUID = ThreadDataProvider.getInstance().getThreadByUuid(threadData.threadId);
            if (existingThreadByUUID != null) {
              mgmMessage._setThreadId(existingThreadByUUID.getId());
            } else {
              ThreadItem existingThreadByRecipient = ThreadDataProvider.getInstance().getThreadByRecipients(receiveThreadBuilder.businessItems, receiveThreadBuilder.phoneItems, 1, false, false, 0, false);
              if (existingThreadByRecipient != null) {
                ContentValues thVals = new ContentValues();
                thVals.put("thread_uuid", threadData.threadId);
                ThreadDataProvider.getInstance().updateThread(context, existingThreadByRecipient, thVals);
                mgmMessage._setThreadId(existingThreadByRecipient.getId());
              } else {
                String businessItemParam = CommonUtil.getGroupIdsString(receiveThreadBuilder.businessItems);
                // A new broadcast thread stores its phone recipients joined by spaces and its
                // group contacts as an id string.
                ThreadItem thread = receiveThreadBuilder.createThread(1, RecipientUtil.joinInternationalNumbers(" ", receiveThreadBuilder.phoneItems), businessItemParam);
                thread._setOnlyAvailableRecipient(threadData.availableOnlyRecipients);
                mgmMessage._setThreadId(String.valueOf(ThreadDataProvider.getInstance().insertThread(context, thread)));
              }
            }

            // isHidden is not checked here; after a successful insert, a delivery report is sent
            // to every phone recipient.
            if (MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null
                && MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L) {
              if (receiveThreadBuilder.phoneItems != null && !receiveThreadBuilder.phoneItems.isEmpty())
                for (PhoneItem phone : (List<PhoneItem>) receiveThreadBuilder.phoneItems)
                  receiveThreadBuilder.sendDelivery(phone, mgmMessage);
            }

            ArrayList<BaseMessage> list = new ArrayList<>();
            list.add(mgmMessage);
            receivedMessages = list;
          } else if (receiveThreadBuilder.threadType == 2) {
            // Group contacts named in the request are inserted first, before the thread is
            // resolved.
            MyBusinessDao.insertMissingGroupContacts(context, threadData.groupNames);

            List addedBusinessItems = null;
            List addedPhoneItems = null;
            // Newly added users are resolved apart from the full member list; they are used to
            // merge recipients and to create the "user added" service messages below.
            if(!StringUtil.isBlank(threadData.groupAddedUsers)){
              Pair addedUsers = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context, app.util.RecipientUtil.parseGroupIdAndRecipient(threadData.groupAddedUsers));
              if(addedUsers != null) {
                addedBusinessItems = (List) addedUsers.first;
                addedPhoneItems = (List) addedUsers.second;
              }
            }

            List groupBusinessItems = null;
            List groupPhoneItems = null;
            if(!StringUtil.isBlank(threadData.groupUsersList)) {
              Pair conversationThreadRecipient = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context, app.util.RecipientUtil.parseGroupIdAndRecipient(threadData.groupUsersList));
              if (conversationThreadRecipient != null) {
                groupBusinessItems = (List) conversationThreadRecipient.first;
                groupPhoneItems = (List) conversationThreadRecipient.second;
              }
            }
            // Group threads are keyed by group id, not by thread uuid.
            ThreadItem lastGroupThread = ThreadDataProvider.getInstance().getThreadByGroupId(groupId);

            if (lastGroupThread == null) {
              ContentValues cv = new ContentValues();
              // Members are marked mgm_type 1 unless they already have it or were pushed from the
              // server.
              if (groupPhoneItems != null && !groupPhoneItems.isEmpty()) {
                cv.put("mgm_type", 1);
                for (PhoneItem phone : (List<PhoneItem>) groupPhoneItems) {
                  if (phone.getMgmType() != 1 && !phone.isPushedFromServer())
                    PhoneDataProvider.getInstance().updatePhone(context, phone, cv);
                }
              }
              String recipientIds = RecipientUtil.joinInternationalNumbers(" ", groupPhoneItems);
              String groupContactIds = CommonUtil.getGroupIdsString(groupBusinessItems);

              // A new group thread needs at least one phone recipient or group contact; otherwise
              // the request is rejected with EmptyReceiveException.
              if (StringUtil.isBlank(recipientIds) && StringUtil.isBlank(groupContactIds)) {
                throw new EmptyReceiveException();
              }

              lastGroupThread = new ThreadItem();
              lastGroupThread._setDate(threadData.timestamp);
              lastGroupThread._setFailedType(0);
              lastGroupThread._setGroupId(groupId);
              lastGroupThread._setGroupName(threadData.groupName);
              lastGroupThread._setHasDraft(false);
              lastGroupThread._setOwner(0);
              lastGroupThread._setIsBusiness(1);

              if (!StringUtil.isBlank(recipientIds))
                lastGroupThread._setRecipientIds(recipientIds);

              lastGroupThread._setSystemThreadId(null);
              lastGroupThread._setThreadType(2);
              lastGroupThread._setActiveGroup(true);
              if (!StringUtil.isBlank(groupContactIds))
                lastGroupThread._setGroupContactIds(groupContactIds);
              lastGroupThread._setThreadUuid(threadData.threadId);

              if(!StringUtil.isBlank(threadData.processTemplateIcon))
                lastGroupThread._setProcessTemplateIcon(threadData.processTemplateIcon);

              // This switch uses mediaType as the key; a null mediaType matches no case. It
              // only runs when a new group thread is created.
              switch (mediaType == null ? "" : mediaType) {
                case "emergencyalert":
                  lastGroupThread._setEmergencyAlertLevel(MgmMessage.getCorrespondingEmergencyAlertType(threadData.emergencyAlertType));
                  lastGroupThread._setEmergencyAlertState(1L);
                  lastGroupThread.setAlertType(1);
                  lastGroupThread.setAlerterNumber(threadData.fromNumber);
                  break;
                case "ambientlistening":
                  lastGroupThread._setEmergencyAlertState(1L);
                  lastGroupThread.setAlertType(4);
                  lastGroupThread.setAlerterNumber(threadData.fromNumber);
                  lastGroupThread._setEmergencyAlertLevel(1);
                  break;
                case "valviro":
                  lastGroupThread._setEmergencyAlertState(1L);
                  lastGroupThread.setAlertType(2);
                  lastGroupThread.setAlerterNumber(threadData.fromNumber);
                  lastGroupThread._setEmergencyAlertLevel(1);
                  break;
                default:
                  break;
              }

              // The admin initiator is stored only for plain groups, meaning no process template
              // icon and no emergency alert type.
              if (!StringUtil.isBlank(threadData.adminInitiator) && StringUtil.isBlank(threadData.processTemplateIcon)
                  && StringUtil.isBlank(threadData.emergencyAlertType))
                lastGroupThread._setAdminInitiator(threadData.adminInitiator);

              if (CommonUtil.isNotEmpty(CommonUtil.copyList(threadData.regularConversationAdmins)) && StringUtil.isBlank(threadData.processTemplateIcon)
                  && StringUtil.isBlank(threadData.emergencyAlertType))
                lastGroupThread._setRegularAdmin(TextUtils.join(" ", new TreeSet<>(CommonUtil.copyList(threadData.regularConversationAdmins))));

              lastGroupThread._isBroadcastGroupCall(threadData.isBroadcastCall);
              lastGroupThread._setBroadcastCallInitiator(true);
              lastGroupThread._setIsLargeConversationGroup(threadData.largeConversationGroup);

              // Conversation type 2 stores the request reference as the shared channel id; an
              // existing thread stores it as composed_avatar instead.
              if (threadData.conversationType.intValue() == 2) {
                lastGroupThread._setSharedChannelID(threadData.reference);
              }

              lastGroupThread._setOnlyAvailableRecipient(threadData.availableOnlyRecipients);

              if (RecipientUtil.isAllPushedFromServerList(groupPhoneItems) || (groupBusinessItems != null && !groupBusinessItems.isEmpty()))
                lastGroupThread._setIsBusiness(1);

              if(!StringUtil.isBlank(threadData.threadId)) {
                lastGroupThread._setThreadUuid(threadData.threadId);
              }

              // The stored thread is returned, and its id links the message to it.
              lastGroupThread = ThreadDataProvider.getInstance().addOrUpdateThread(context, lastGroupThread);
              mgmMessage._setThreadId(lastGroupThread.getId());
            } else {
              mgmMessage._setThreadId(lastGroupThread.getId());
              ContentValues vls = new ContentValues();
              if (!lastGroupThread.isActiveGroup()) {
                vls.put("active_group", 1);
              }

              if (RecipientUtil.isAllPushedFromServerList(groupPhoneItems) || (groupBusinessItems != null && !groupBusinessItems.isEmpty()))
                vls.put("is_business", 1);

              // Recipients become the sorted union of the added numbers and the old ones, for
              // example old "+2 +3" with added +1 and +3 gives "+1 +2 +3". If no added phones were
              // resolved, recipient_ids is left as it was; group_contact_ids comes from the full
              // member list.
              if(!StringUtil.isBlank(threadData.groupAddedUsers)) {
                String groupContactIds = CommonUtil.getGroupIdsString(groupBusinessItems);
                String lastGroupRecipients = lastGroupThread.getRecipientIds();
                ArrayList oldRecipientList = StringUtil.splitToList(lastGroupRecipients, " ");
                String recipientIds = null;
                TreeSet<String> hashSet = new TreeSet<>();
                if(addedPhoneItems == null){
                  recipientIds = null;
                } else {
                  for (PhoneItem item : (List<PhoneItem>) addedPhoneItems) {
                    hashSet.add(item.getInternationalNumber());
                  }
                  if (oldRecipientList != null) {
                    hashSet.addAll(oldRecipientList);
                  }
                  recipientIds = TextUtils.join(" ", hashSet);
                }

                if (RecipientUtil.isAllPushedFromServerList(addedPhoneItems) || (addedBusinessItems != null && !addedBusinessItems.isEmpty()))
                  vls.put("is_business", 1);

                if (!StringUtil.isBlank(recipientIds))
                  vls.put("recipient_ids", recipientIds);

                if (!StringUtil.isBlank(groupContactIds))
                  vls.put("group_contact_ids", groupContactIds);
              }

              if (!StringUtil.isBlank(threadData.threadId)) {
                vls.put("thread_uuid", threadData.threadId);
              }

              if(!StringUtil.isBlank(threadData.processTemplateIcon))
                vls.put("process_template_icon", threadData.processTemplateIcon);

              // Admin handling applies only to plain type-2 group threads. A non-blank admin on an
              // active group is written only when that number is among the thread's recipient
              // phones and its phone row exists and is not hidden. A blank admin value is written
              // as given.
              if(StringUtil.isBlank(threadData.processTemplateIcon) && StringUtil.isBlank(threadData.emergencyAlertType)
                  && lastGroupThread.getThreadType() == 2) {
                if (!StringUtil.isBlank(threadData.adminInitiator) && lastGroupThread.isActiveGroup()) {
                  boolean adminNumberInRecipientList = false;
                  String groupThreadId = lastGroupThread.getId();

                  if (!StringUtil.anyBlank(groupThreadId, threadData.adminInitiator)) {
                    ArrayList participants = ThreadDataProvider.getInstance().getRecipientPhones(groupThreadId);
                    if (participants != null) {
                      adminNumberInRecipientList = RecipientUtil.isPhoneInList(threadData.adminInitiator, participants);
                    }
                  }
                  // an admin that cannot be resolved is treated as hidden
                  boolean isHiddenAdmin = true;
                  if (adminNumberInRecipientList) {
                    if (!StringUtil.isBlank(threadData.adminInitiator)) {
                      PhoneItem adminInitiator = PhoneDataProvider.getInstance().getPhoneByNumber(threadData.adminInitiator);
                      if (adminInitiator != null) {
                        isHiddenAdmin = adminInitiator.isHidden();
                      }
                    }
                    if (!isHiddenAdmin) {
                      vls.put("admin_initiator", threadData.adminInitiator);
                    }
                  }

                  if (StringUtil.isBlank(threadData.adminInitiator)) vls.put("admin_initiator", threadData.adminInitiator);
                } else if (StringUtil.isBlank(threadData.adminInitiator)) vls.put("admin_initiator", threadData.adminInitiator);
              }

              // regular_admins is replaced whenever the request carries a non-empty admin list.
              if (CommonUtil.isNotEmpty(CommonUtil.copyList(threadData.regularConversationAdmins)))
                vls.put("regular_admins", TextUtils.join(" ", new TreeSet<>(CommonUtil.copyList(threadData.regularConversationAdmins))));
              if (threadData.conversationType.intValue() == 2)
                vls.put("composed_avatar", threadData.reference);
              ThreadDataProvider.getInstance().updateThread(context, lastGroupThread, vls);
            }

            // A new alert records its thread as the current emergency thread of its kind: subtype
            // 2 posts state 1, subtype 3 stores the valviro/dradavo thread, and subtype 4
            // dispatches a state event and stores the id. Location-only updates (emergencyMsg)
            // record nothing here.
            if (mgmMessage.getMessageSubType() == 2 && !emergencyMsg && !isEmergencyCallAlert) {
              EmergencyAlertSync.INSTANCE.postEmergencyStateChanged(1, lastGroupThread.getId());
              Logger.d(Pair.create("WebChatSentMessageTask", "handleGroupSentMessage"), "EMERGENCY",
                  "new emergency thread id created is saved in preference");

              EmergencyMessageSettings.putEmergencyMessageCurrentThreadId(lastGroupThread.getId());
            } else if (mgmMessage.getMessageSubType() == 3 && !emergencyMsg) {
              ValviRoSettings.setDradaVoEmergencyCurrentThreadId(lastGroupThread.getId());
            } else if (mgmMessage.getMessageSubType() == 4 && !emergencyMsg) {
              EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged event = new EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(lastGroupThread.getId(), 1);
              EmergencyEventBus.INSTANCE.dispatchEvent(event);
              Logger.d(Pair.create("WebChatSentMessageTask", "handleGroupSentMessage"), "EMERGENCY",
                  "new emergency thread id created is saved in preference");

              EmergencyAmbientListeningPrefs.setEmergencyThreadId(lastGroupThread.getId());
            }

            MgmMessage savedMessage;
            // savedMessage is set whenever the message is neither hidden nor already stored, even
            // if the insert then fails. Delivery reports go to every member phone except the
            // current user.
            if (!threadData.isHidden && MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null) {
              if (MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L) {
                PhoneItem currentUserPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
                if (groupPhoneItems != null && !groupPhoneItems.isEmpty()) {
                  for (PhoneItem phone : (List<PhoneItem>) groupPhoneItems) {
                    if (!currentUserPhone.equals(phone)) {
                      receiveThreadBuilder.sendDelivery(phone, mgmMessage);
                    }
                  }
                }
              }
              savedMessage = mgmMessage;
            } else {
              savedMessage = null;
            }

            // Service messages get timestamps just below currentDate, and the value drops by 1
            // after each successful insert. With currentDate 1000, the first notice gets 999 and
            // the second 998, so they are placed before the saved message.
            long currentTime = Long.valueOf(receiveThreadBuilder.currentDate) - 1L;
            // Reset here, so a hidden or duplicate message with no added users leaves the result
            // null.
            receivedMessages = null;
            if ((addedBusinessItems != null && !addedBusinessItems.isEmpty()) || (addedPhoneItems != null && !addedPhoneItems.isEmpty())) {
              if (addedPhoneItems != null && !addedPhoneItems.isEmpty() || addedBusinessItems != null && !addedBusinessItems.isEmpty()) {
                if (addedPhoneItems != null && !addedPhoneItems.isEmpty()) {
                  for (PhoneItem phone : (List<PhoneItem>) addedPhoneItems) {
                    if (phone == null) continue;
                    ServiceMessage serviceMessage2 = new ServiceMessage();
                    serviceMessage2._setThreadId(lastGroupThread.getId());
                    serviceMessage2._setGroupId(lastGroupThread.getGroupId());
                    serviceMessage2._setLocalDate(String.valueOf(currentTime));
                    serviceMessage2._setServerDate(String.valueOf(currentTime));
                    serviceMessage2._setBoxType(1);
                    serviceMessage2._setRead(true);
                    // Added phones become type 31 for a guest and 32 otherwise; added groups below
                    // become type 3 and use the request timestamp as their server date.
                    if (threadData.isGuestPhone(context, phone)) {
                      serviceMessage2._setMessageType(31);
                    } else {
                      serviceMessage2._setMessageType(32);
                    }
                    serviceMessage2._setImpactedUserNumber(phone.getInternationalNumber());
                    serviceMessage2._setSenderNumber(threadData.fromNumber);
                    if (MessageDataProvider.getInstance().addMessage(context, serviceMessage2) > 0L)
                      --currentTime;
                    if (receivedMessages == null)
                      receivedMessages = new ArrayList<>();
                    receivedMessages.add(serviceMessage2);
                  }
                }
                if (addedBusinessItems != null && !addedBusinessItems.isEmpty()) {
                  for (ContactItem group : (List<ContactItem>) addedBusinessItems) {
                    if (group == null) continue;
                    ServiceMessage serviceMessage2 = new ServiceMessage();
                    serviceMessage2._setThreadId(lastGroupThread.getId());
                    serviceMessage2._setGroupId(lastGroupThread.getGroupId());
                    serviceMessage2._setLocalDate(String.valueOf(currentTime));
                    serviceMessage2._setServerDate(threadData.timestamp);
                    serviceMessage2._setBoxType(1);
                    serviceMessage2._setRead(true);
                    serviceMessage2._setMessageType(3);
                    serviceMessage2._setImpactedGroupId(group.getGroupId());
                    serviceMessage2._setSenderNumber(threadData.fromNumber);

                    if (MessageDataProvider.getInstance().addMessage(context, serviceMessage2) > 0L)
                      --currentTime;
                    if (receivedMessages == null)
                      receivedMessages = new ArrayList<>();
                    receivedMessages.add(serviceMessage2);
                  }
                }
              }
            }

            // The saved message is added after the added-user notices.
            if (savedMessage != null) {
              if (receivedMessages == null) receivedMessages = new ArrayList<>();
              receivedMessages.add(savedMessage);
            }
          } else {
            // Any other thread type produces no received messages, but the event below is still
            // dispatched.
            receivedMessages = null;
          }

          // The event is dispatched for each newly built message, including hidden messages and
          // failed inserts.
          MgmMessageEventBuilder mgmMessageProcessor = new MgmMessageEventBuilder(mgmMessage, context);
          mgmMessageProcessor.dispatch();
        }
      } else {
        // The sender is someone else, so MyBusinessDao builds the messages, the same way as for a
        // blank "to".
        MyBusinessDao businessDao = new MyBusinessDao(context, threadData);
        receivedMessages = businessDao.buildMessages();
        if (!noNotification) {
          AlwaysConnectedNotificationManager.getInstance().addSilentMessageUUID(context, threadData.messageClientId);
        }
      }
    }

    // Received messages are added after any notices. When users were invited, action becomes 298
    // if notices already set it to 295, and 304 otherwise.
    if(receivedMessages != null) {
      if (this.messages == null) {
        this.messages = receivedMessages;
      } else this.messages.addAll(receivedMessages);

      invitedUsers = threadData.groupAddedUsers;
      if(!StringUtil.isBlank(invitedUsers)) {
        if (295 != action) {
          // Logs the type of the first received message, which is non-null at this point.
          Logger.d(Pair.create("MessageFacadeReceiveTask", "doLogic"), "WebChat| |SIP|SIP_REQUEST", "action ==> CONVERSATION_INVITE_USERS - message type : " + ((BaseMessage) receivedMessages.get(0)).getMessageType());
          action = 304;
        }
        if (295 == action) {
          Logger.d(Pair.create("MessageFacadeReceiveTask", "doLogic"), "WebChat| |SIP|SIP_REQUEST", "action ==> ADD_USERS_AND_CONVERSATION_NAME_UPDATED");
          action = 298;
        }
      }
    }
  }

  @Override
  public final Pair getNotificationTag() {
    return 295 == action ? new Pair<>(action, messages) :
        42 == action ? new Pair<>(action, Pair.create(messages, noNotification)) :
            new Pair<>(action, Pair.create(messages, invitedUsers));
  }

  @Override
  public final boolean showSilentMessageNotifications(Map protocolData) {
    // Boolean.valueOf returns false for a missing or non-"true" value, so silent notifications
    // show unless either flag is exactly "true" (case ignored).
    boolean messageswaiting = Boolean.valueOf((String) protocolData.get("messageswaiting"));
    boolean isWebChatActive = Boolean.valueOf((String) protocolData.get("iswebchatactive"));
    return !messageswaiting && !isWebChatActive;
  }

  /**
   * Creates the list on first use, so notices can be added before any received messages exist.
   */
  private void addToMessages(BaseMessage message) {
    if (messages == null) {
      messages = new ArrayList<>();
    }
    messages.add(message);
  }
}
