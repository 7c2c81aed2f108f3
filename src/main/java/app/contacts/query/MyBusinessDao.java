package app.contacts.query;

import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;
import account.response.MessageReceiveModel;
import app.emergency7.EmergencyAlertSync;
import app.messaging.tasks.ReceiveThreadBuilder;
import attachment.Attachments;
import emergency3.EmergencyEventBus;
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
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException;
import com.dormeren.smartms.lib.core.exception.MessageTooBigException;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stores one chat message received from another user (MessageFacadeReceiveTask, when the request
 * has no "to" or its sender is not the current user's phone). The steps are those the task takes
 * inline for a message the user sent from another session, on the inbox side: duplicate check by
 * client id, size check, the message built from the model with box type 1 and the sender's
 * number, its thread found by uuid / recipients or created, the message stored and its delivery
 * to the current user recorded. The thread's recipients are the conversation's other
 * participants: the sender plus the "to" recipients other than the current user.
 */
public final class MyBusinessDao {
  private final Context context;
  private final MessageReceiveModel threadData;

  public MyBusinessDao(Context context, MessageReceiveModel threadData) {
    this.context = context;
    this.threadData = threadData;
  }

  /**
   * Returns the stored messages (added-user service messages first, then the message), the
   * message already stored under the same client id, or null when nothing was stored.
   */
  @SuppressWarnings("unchecked")
  public ArrayList buildMessages() throws MessageTooBigException, EmptyReceiveException {
    ArrayList receivedMessages;
    ReceiveThreadBuilder receiveThreadBuilder = new ReceiveThreadBuilder();
    receiveThreadBuilder.context = context;
    receiveThreadBuilder.threadData = threadData;
    // The receive time is captured once. It later seeds the dates of the added-user service
    // messages, so those sort just before this moment.
    receiveThreadBuilder.currentDate = String.valueOf(System.currentTimeMillis());

    PhoneItem senderPhone = PhoneDataProvider.getInstance().getOrCreatePhone(context, threadData.fromNumber, null, false, false);
    PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
    List phoneItems = new ArrayList<>();
    if (senderPhone != null)
      phoneItems.add(senderPhone);
    if (!StringUtil.isBlank(threadData.to)) {
      Pair recipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context, app.util.RecipientUtil.parseGroupIdAndRecipient(threadData.to));
      if (recipients != null) {
        if (recipients.second != null) {
          for (PhoneItem phone : (List<PhoneItem>) recipients.second) {
            if (phone != null && !phone.equals(currentPhone) && !phoneItems.contains(phone))
              phoneItems.add(phone);
          }
        }
        receiveThreadBuilder.businessItems = (List) recipients.first;
      }
    }
    receiveThreadBuilder.phoneItems = phoneItems;

    // thread type: 0 = one-to-one, 1 = broadcast, 2 = group
    if (threadData.isGroupMessage) {
      receiveThreadBuilder.threadType = 2;
    } else if (phoneItems.size() == 1 && (receiveThreadBuilder.businessItems == null || receiveThreadBuilder.businessItems.isEmpty())) {
      receiveThreadBuilder.threadType = 0;
    } else {
      receiveThreadBuilder.threadType = 1;
    }

    // A message already stored under the same client id is returned as it is, and nothing else
    // runs for it.
    MgmMessage mgmMessage = (MgmMessage) MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId);
    if (mgmMessage != null) {
      Logger.d(Pair.create("MyBusinessDao", "buildMessages"), "SIP|SIP_REQUEST", "Duplicate  message already received.");
      ArrayList<MgmMessage> list = new ArrayList<>();
      list.add(mgmMessage);
      return list;
    }
    // The size check runs only for new messages, before any thread or contact is written.
    if (MessageTooBigException.isMessageTooBig(context, threadData.content))
      throw new MessageTooBigException();

    mgmMessage = new MgmMessage(threadData.messageClientId);

    mgmMessage._setBody(threadData.content);
    // Read only when the server reports it read already (read in another session).
    mgmMessage._setRead(threadData.wasMessageRead);
    mgmMessage._setLocalDate(threadData.timestamp);
    mgmMessage._setServerDate(threadData.timestamp);
    // The checks below run in order and the first match wins. An emergency call alert
    // outranks lone worker, which outranks man down, then emergency alert, then ambient
    // listening.
    mgmMessage._setBoxType(1);
    mgmMessage._setSenderNumber(threadData.fromNumber);
    if (!StringUtil.isBlank(threadData.localizedContent))
      mgmMessage._setLocalizedContent(threadData.localizedContent);
    mgmMessage._setHidden(threadData.isHidden);
    mgmMessage._setIsDeletedBySender(threadData.deleteForEveryone);
    mgmMessage._setRequiresAck(threadData.requiresAck);
    mgmMessage._setRequestReadReceipt(threadData.requestReadReceipt);

    // When only this location flag marks an emergency, the alert level is copied from the
    // thread with the same group id. If no such thread exists, the level is left unset.
    boolean emergencyMsg = threadData.locationForEmergencyAlert;
    String mediaType = threadData.mediaType;
    boolean isEmergencyCallAlert = threadData.isEmergencyCallAlert;

    String groupId = threadData.groupId;
    String emergencyAlertType = threadData.emergencyAlertType;

    if (isEmergencyCallAlert) {
      mgmMessage._setMessageType(2);
      mgmMessage._setMessageSubType(1);
      mgmMessage._setEmergencyAlertLevel(1);
    } else if ("valviro".equals(mediaType)) {
      mgmMessage._setMessageType(2);
      mgmMessage._setMessageSubType(3);
      mgmMessage._setEmergencyAlertLevel(1);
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
    mgmMessage._setAttachment(attachments.build(false));

    // Threads are looked up first by UUID, then by recipient, and created only when both miss. A
    // thread found by recipient gets the incoming UUID, so the next message is found by UUID.
    if (receiveThreadBuilder.threadType == 0) {
      PhoneItem otherPhone = (PhoneItem) phoneItems.get(0);
      ThreadItem existingThreadByUUID = ThreadDataProvider.getInstance().getThreadByUuid(threadData.threadId);
      if (existingThreadByUUID != null) {
        mgmMessage._setThreadId(existingThreadByUUID.getId());
      } else {
        ThreadItem existingThread = ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(otherPhone.getInternationalNumber());
        if (existingThread != null) {
          ContentValues thVals = new ContentValues();
          thVals.put("thread_uuid", threadData.threadId);
          ThreadDataProvider.getInstance().updateThread(context, existingThread, thVals);
          mgmMessage._setThreadId(existingThread.getId());
        } else {
          ThreadItem threadItem = receiveThreadBuilder.createThread(0, otherPhone.getInternationalNumber(), null);
          mgmMessage._setThreadId(String.valueOf(ThreadDataProvider.getInstance().insertThread(context, threadItem)));
        }
      }

      // A hidden message is not stored and no delivery is recorded, but it is still returned in
      // the result list. The client id is checked again just before the insert.
      if (!threadData.isHidden && MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null
          && MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L && currentPhone != null) {
        receiveThreadBuilder.sendDelivery(currentPhone, mgmMessage);
      }
      ArrayList<BaseMessage> list = new ArrayList<>();
      list.add(mgmMessage);
      receivedMessages = list;
    } else if (receiveThreadBuilder.threadType == 1) {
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
          ThreadItem thread = receiveThreadBuilder.createThread(1, RecipientUtil.joinInternationalNumbers(" ", receiveThreadBuilder.phoneItems), businessItemParam);
          thread._setOnlyAvailableRecipient(threadData.availableOnlyRecipients);
          mgmMessage._setThreadId(String.valueOf(ThreadDataProvider.getInstance().insertThread(context, thread)));
        }
      }

      // As in the task's broadcast case, hidden messages are still stored here; the delivery is
      // recorded for the current user when the insert succeeds.
      if (MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null
          && MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L && currentPhone != null) {
        receiveThreadBuilder.sendDelivery(currentPhone, mgmMessage);
      }

      ArrayList<BaseMessage> list = new ArrayList<>();
      list.add(mgmMessage);
      receivedMessages = list;
    } else {
      insertMissingGroupContacts(context, threadData.groupNames);

      List addedBusinessItems = null;
      List addedPhoneItems = null;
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
      ThreadItem lastGroupThread = ThreadDataProvider.getInstance().getThreadByGroupId(groupId);

      // A new group thread needs at least one phone or group recipient, otherwise
      // EmptyReceiveException is thrown. Group phones that are not yet marked with mgm_type
      // 1 and were not pushed from the server are marked first.
      if (lastGroupThread == null) {
        ContentValues cv = new ContentValues();
        if (groupPhoneItems != null && !groupPhoneItems.isEmpty()) {
          cv.put("mgm_type", 1);
          for (PhoneItem phone : (List<PhoneItem>) groupPhoneItems) {
            if (phone.getMgmType() != 1 && !phone.isPushedFromServer())
              PhoneDataProvider.getInstance().updatePhone(context, phone, cv);
          }
        }
        String recipientIds = RecipientUtil.joinInternationalNumbers(" ", groupPhoneItems);
        String groupContactIds = CommonUtil.getGroupIdsString(groupBusinessItems);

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

        // Admin fields are set only for plain conversations, meaning no process template
        // icon and no emergency alert type.
        if (!StringUtil.isBlank(threadData.adminInitiator) && StringUtil.isBlank(threadData.processTemplateIcon)
            && StringUtil.isBlank(threadData.emergencyAlertType))
          lastGroupThread._setAdminInitiator(threadData.adminInitiator);

        if (CommonUtil.isNotEmpty(CommonUtil.copyList(threadData.regularConversationAdmins)) && StringUtil.isBlank(threadData.processTemplateIcon)
            && StringUtil.isBlank(threadData.emergencyAlertType))
          lastGroupThread._setRegularAdmin(TextUtils.join(" ", new TreeSet<>(CommonUtil.copyList(threadData.regularConversationAdmins))));

        lastGroupThread._isBroadcastGroupCall(threadData.isBroadcastCall);
        // The sender, not the current user, started a broadcast group call of this thread.
        lastGroupThread._setBroadcastCallInitiator(false);
        lastGroupThread._setIsLargeConversationGroup(threadData.largeConversationGroup);

        // For conversation type 2, the reference is stored as the shared channel id on a new
        // thread. On an existing thread it is written to composed_avatar instead.
        if (threadData.conversationType.intValue() == 2) {
          lastGroupThread._setSharedChannelID(threadData.reference);
        }

        lastGroupThread._setOnlyAvailableRecipient(threadData.availableOnlyRecipients);

        if (RecipientUtil.isAllPushedFromServerList(groupPhoneItems) || (groupBusinessItems != null && !groupBusinessItems.isEmpty()))
          lastGroupThread._setIsBusiness(1);

        if(!StringUtil.isBlank(threadData.threadId)) {
          lastGroupThread._setThreadUuid(threadData.threadId);
        }

        lastGroupThread = ThreadDataProvider.getInstance().addOrUpdateThread(context, lastGroupThread);
        mgmMessage._setThreadId(lastGroupThread.getId());
      } else {
        // An existing group thread is updated in place, only for the columns put into vls. A
        // thread that had become inactive is reactivated.
        mgmMessage._setThreadId(lastGroupThread.getId());
        ContentValues vls = new ContentValues();
        if (!lastGroupThread.isActiveGroup()) {
          vls.put("active_group", 1);
        }

        if (RecipientUtil.isAllPushedFromServerList(groupPhoneItems) || (groupBusinessItems != null && !groupBusinessItems.isEmpty()))
          vls.put("is_business", 1);

        if(!StringUtil.isBlank(threadData.groupAddedUsers)) {
          String groupContactIds = CommonUtil.getGroupIdsString(groupBusinessItems);
          String lastGroupRecipients = lastGroupThread.getRecipientIds();
          ArrayList oldRecipientList = StringUtil.splitToList(lastGroupRecipients, " ");
          String recipientIds = null;
          // The new recipient list is the union of the added numbers and the stored ones,
          // sorted. For stored "+2 +1" and added "+3", it becomes "+1 +2 +3".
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

        // The admin initiator is written only when that admin is a participant of the thread
        // and resolves to a phone that is not hidden. A blank admin initiator is always
        // written, which clears the stored value.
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

        if (CommonUtil.isNotEmpty(CommonUtil.copyList(threadData.regularConversationAdmins)))
          vls.put("regular_admins", TextUtils.join(" ", new TreeSet<>(CommonUtil.copyList(threadData.regularConversationAdmins))));
        if (threadData.conversationType.intValue() == 2)
          vls.put("composed_avatar", threadData.reference);
        ThreadDataProvider.getInstance().updateThread(context, lastGroupThread, vls);
      }

      // A subtype-2 emergency alert from this user (another session) is published and its thread
      // id saved; another sender's alert is shown as received once stored (below).
      // Location-only alerts and emergency call alerts are excluded from this.
      boolean isReceivedAlert = mgmMessage.getMessageSubType() == 2 && !emergencyMsg && !isEmergencyCallAlert
          && (currentPhone == null || !currentPhone.equals(senderPhone));
      if (mgmMessage.getMessageSubType() == 2 && !emergencyMsg && !isEmergencyCallAlert && !isReceivedAlert) {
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
      // A hidden or duplicate message is not stored and is not returned as the saved message.
      if (!threadData.isHidden && MessageDataProvider.getInstance().getMessageByUUID(threadData.messageClientId) == null) {
        if (MessageDataProvider.getInstance().addMessage(context, mgmMessage) > 0L) {
          // A received message is delivered to the current user only.
          if (currentPhone != null)
            receiveThreadBuilder.sendDelivery(currentPhone, mgmMessage);
        }
        savedMessage = mgmMessage;
        if (isReceivedAlert && mgmMessage.getId() != null)
          com.dormeren.smartms.lib.core.service.EmergencyAlertManager.getInstance().showReceivedEmergencyAlertMessage(mgmMessage);
        // Another user's man-down alert (subtype 3) goes to the man-down callbacks once stored.
        if (mgmMessage.getMessageSubType() == 3 && !emergencyMsg && mgmMessage.getId() != null && (currentPhone == null || !currentPhone.equals(senderPhone)))
          app.valviro.dradavo.DradaVoManager.handleDradaVoAlertMessageReceived(mgmMessage);
      } else {
        savedMessage = null;
      }

      // The added-user service messages take timestamps counting down from just before the
      // receive time. Each successful insert lowers the next one by 1 ms, so they sort below
      // the message and keep their order.
      long currentTime = Long.valueOf(receiveThreadBuilder.currentDate) - 1L;
      receivedMessages = null;
      // The outer and inner conditions are the same check, repeated.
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
              // Group-added service messages use the request timestamp as their server date,
              // unlike phone-added ones, which use the local countdown time.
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

      // The user message is appended after the service messages. Index 0 of the list is
      // therefore a service message whenever users were added.
      if (savedMessage != null) {
        if (receivedMessages == null) receivedMessages = new ArrayList<>();
        receivedMessages.add(savedMessage);
      }
    }
    return receivedMessages;
  }

  /**
   * Any group named in the request (GroupNames maps each group id, as text, to its name, as
   * MessageRequest2 sends it) that has no local contact gets a hidden, server-pushed group
   * contact under a generated phone number. Later lookups then find it by group id. Also used by
   * MessageFacadeReceiveTask for a group message the user sent from another session.
   */
  public static void insertMissingGroupContacts(Context context, Map groupNames) {
    if (groupNames == null || groupNames.size() == 0) {
      return;
    }
    for (Map.Entry entry : ((Map<?, ?>) groupNames).entrySet()) {
      String contactGroupId = String.valueOf(entry.getKey());
      String contactGroupName = String.valueOf(entry.getValue());
      ContactItem groupContact = ContactDataProvider.getInstance().getGroupContactByGroupId(context, contactGroupId);
      if (groupContact == null) {
        //create new group contact with <groupId, groupName>
        String groupFakePhone = ContactDataProvider.generateSystemContactId(context);
        groupContact = new ContactItem(groupFakePhone);
        groupContact._setGroupId(Long.valueOf(contactGroupId));
        groupContact._setGroupName(contactGroupName);
        groupContact._setContactName(contactGroupName);
        groupContact._setHidden(true);
        groupContact._setPushedFromServer(true);
        // The sort key is the first letter of the group name, upper-cased; an empty name gets an
        // empty sort key.
        groupContact._setSortKey(contactGroupName.isEmpty() ? "" : contactGroupName.toUpperCase(Locale.getDefault()).substring(0, 1));
        groupContact._setGroup(true);
        groupContact._setVersion("");
        groupContact._setGroupPhoneNumbers(null);
        groupContact._setPhotoUri("");
        ContactDataProvider.getInstance().insertContact(context, groupContact);
      }
    }
  }
}
