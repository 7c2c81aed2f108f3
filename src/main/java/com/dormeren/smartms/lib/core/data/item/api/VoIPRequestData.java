/*
 * Mutable set of options for starting a VoIP session: target contacts and phones, call, session,
 * thread and group ids, SIP priority, and flags such as emergency or one-click PTT. There is no
 * constructor, so every field starts as null or false, and only the setters a caller invokes take
 * effect. Contact and phone lists go through ListUtils.copyList on each set and get.
 */
package com.dormeren.smartms.lib.core.data.item.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.voip.SessionSipPriority;

import app.util.ListUtils;

import java.util.List;

public class VoIPRequestData {
    /**
     * Both lists stay null until set, which is why their getters are Nullable.
     */
    private List<ContactItem> contactList;
    private List<PhoneItem> phoneList;
    private boolean startVoipScreen;
    private String callId;
    private String sessionType;
    private String sessionId;
    /**
     * Read and written through getSessionPriority and setSessionPriority, whose names leave out
     * Sip.
     */
    private SessionSipPriority sessionSipPriority;
    private boolean needRequestMediaBurst;
    private boolean fromVoIPConversation;
    private String sessionMedia;
    private String threadId;
    private String sessionGroupId;
    private boolean withAvailableContacts;
    private boolean sessionLaunchedWithToggleMode;
    private boolean isEmergencyCall;
    private boolean isForOneClickPtt;
    private String swTo;
    private String swOut;

    @Nullable
    public List<ContactItem> getContactList() {
        return ListUtils.copyList(contactList);
    }

    @Nullable
    public List<PhoneItem> getPhoneList() {
        return ListUtils.copyList(phoneList);
    }

    @Nullable
    public String getCallId() {
        return callId;
    }

    @Nullable
    public String getSessionType() {
        return sessionType;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public boolean getNeedRequestMediaBurst() {
        return needRequestMediaBurst;
    }

    public boolean isStartVoipScreen() {
        return startVoipScreen;
    }

    @Nullable
    public SessionSipPriority getSessionPriority() {
        return sessionSipPriority;
    }

    /**
     * A null argument is handed to copyList as is; what gets stored then depends on that helper.
     */
    public void setPhoneList(@Nullable List<PhoneItem> phoneList) {
        this.phoneList = ListUtils.copyList(phoneList);
    }

    public void setContactList(@Nullable List<ContactItem> contactList) {
        this.contactList = ListUtils.copyList(contactList);
    }

    /**
     * The setter takes a non-null id, but getCallId stays Nullable because the field is null until
     * this is called; the same holds for sessionId, threadId, swTo and swOut.
     */
    public void setCallId(@NonNull String callId) {
        this.callId = callId;
    }

    public void setSessionType(@Nullable String sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionPriority(@Nullable SessionSipPriority sessionSipPriority) {
        this.sessionSipPriority = sessionSipPriority;
    }

    public void setNeedRequestMediaBurst(boolean needRequestMediaBurst) {
        this.needRequestMediaBurst = needRequestMediaBurst;
    }

    /**
     * Nothing here checks combinations: setting this flag does not require a session id, contacts
     * or phones to be set.
     */
    public void setStartVoipScreen(boolean startVoipScreen) {
        this.startVoipScreen = startVoipScreen;
    }

    public boolean isFromVoIPConversation() {
        return fromVoIPConversation;
    }

    public void setFromVoIPConversation(boolean fromVoIPConversation) {
        this.fromVoIPConversation = fromVoIPConversation;
    }

    @Nullable
    public String getSessionMedia() {
        return sessionMedia;
    }

    public void setSessionMedia(@Nullable String sessionMedia) {
        this.sessionMedia = sessionMedia;
    }

    @Nullable
    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(@NonNull String threadId) {
        this.threadId = threadId;
    }

    @Nullable
    public String getSessionGroupId() {
        return sessionGroupId;
    }

    public void setSessionGroupId(@Nullable String sessionGroupId) {
        this.sessionGroupId = sessionGroupId;
    }

    public boolean isWithAvailableContacts() {
        return withAvailableContacts;
    }

    /**
     * withAvailableContacts and sessionLaunchedWithToggleMode are plain flags with no link to the
     * lists or ids.
     */
    public void setWithAvailableContacts(boolean withAvailableContacts) {
        this.withAvailableContacts = withAvailableContacts;
    }

    public boolean isSessionLaunchedWithToggleMode() {
        return sessionLaunchedWithToggleMode;
    }

    public void setSessionLaunchedWithToggleMode(boolean sessionLaunchedWithToggleMode) {
        this.sessionLaunchedWithToggleMode = sessionLaunchedWithToggleMode;
    }

    public boolean isEmergencyCall() {
        return isEmergencyCall;
    }

    /**
     * The parameter shares the field's name, hence the this qualifier; setForOneClickPtt needs
     * none because its parameter name differs.
     */
    public void setEmergencyCall(boolean isEmergencyCall) {
        this.isEmergencyCall = isEmergencyCall;
    }

    public boolean isForOneClickPtt() {
        return isForOneClickPtt;
    }

    public void setForOneClickPtt(boolean forOneClickPtt) {
        isForOneClickPtt = forOneClickPtt;
    }

    @Nullable
    public String getSwTo() {
        return swTo;
    }

    @Nullable
    public String getSwOut() {
        return swOut;
    }

    public void setSwTo(@NonNull String swTo) {
        this.swTo = swTo;
    }

    public void setSwOut(@NonNull String swOut) {
        this.swOut = swOut;
    }
}
