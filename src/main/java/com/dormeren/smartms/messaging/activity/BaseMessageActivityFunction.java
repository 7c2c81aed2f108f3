/*
 * Maps a Kotlin one-argument function onto one of 29 static handlers of BaseMessageActivity, so a
 * single class can serve as many different callbacks. Each instance binds one activity and one
 * selector at construction. invoke casts its argument to the type that handler takes and returns
 * whatever the handler returns. The caller must pair the selector with a callback whose argument
 * matches it, because a mismatched type fails with ClassCastException at the cast.
 */
package com.dormeren.smartms.messaging.activity;

import android.content.Context;
import android.net.Uri;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Routes a one-argument callback to one of BaseMessageActivity's handlers, chosen by selector.
public final class BaseMessageActivityFunction implements Function1 {
    public final int selector;
    public final BaseMessageActivity activity;
    public BaseMessageActivityFunction(BaseMessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument type depends on the case. Uri is used for 0, 3, 8, 18, 23 and the default,
        // and Attachment for 1, 2, 10, 11, 12, 17 and 27. String is used for 4, 6, 16 and 19,
        // Context for 13, 14, 22 and 25, and List for 20 and 21. Cases 15 and 24 take a
        // LocationAttachment and an STWBaseMessage.
        switch (selector) {
            case 0:
                return BaseMessageActivity.onMediaPickerUriChosen(this.activity, (Uri) obj);
            case 1:
                return BaseMessageActivity.onAttachmentResult(this.activity, (Attachment) obj);
            case 2:
                return BaseMessageActivity.onPickerAttachmentSet(this.activity, (Attachment) obj);
            case 3:
                return BaseMessageActivity.onMediaUriReturned(this.activity, (Uri) obj);
            case 4:
                return BaseMessageActivity.onAttachmentTypeRequested(this.activity, (String) obj);
            case 5:
                // Boolean arguments are unboxed here and in cases 7 and 26, so a null argument
                // throws NullPointerException. Case 9 passes its Boolean boxed, so a null there is
                // handed on to the handler.
                return BaseMessageActivity.onRecipientListResult(this.activity, ((Boolean) obj).booleanValue());
            case 6:
                return BaseMessageActivity.onConnectionStateUpdated(this.activity, (String) obj);
            case 7:
                return BaseMessageActivity.onConversationDeleted(this.activity, ((Boolean) obj).booleanValue());
            case 8:
                return BaseMessageActivity.onGalleryImageUri(this.activity, (Uri) obj);
            case 9:
                return BaseMessageActivity.onTechnicalDisconnectChanged(this.activity, (Boolean) obj);
            case 10:
                return BaseMessageActivity.onSharedAttachmentReceived(this.activity, (Attachment) obj);
            case 11:
                return BaseMessageActivity.sendSharedContent(this.activity, (Attachment) obj);
            case 12:
                return BaseMessageActivity.onKeyboardAttachmentCommitted(this.activity, (Attachment) obj);
            case 13:
                // Cases 13, 14, 22 and 25 receive whatever Context the caller supplies, which is
                // passed alongside the bound activity rather than replacing it.
                return BaseMessageActivity.canOpenCameraFor(this.activity, (Context) obj);
            case 14:
                return BaseMessageActivity.getRequestVideoMaxSize(this.activity, (Context) obj);
            case 15:
                return BaseMessageActivity.onLocationAttachmentLoaded(this.activity, (LocationAttachment) obj);
            case 16:
                return BaseMessageActivity.setConnectionStateHeaderText(this.activity, (String) obj);
            case 17:
                return BaseMessageActivity.onGalleryFileAttachment(this.activity, (Attachment) obj);
            case 18:
                return BaseMessageActivity.onGalleryFileUri(this.activity, (Uri) obj);
            case 19:
                return BaseMessageActivity.onGalleryFileTypeRequested(this.activity, (String) obj);
            case 20:
                return BaseMessageActivity.onMembersListChanged(this.activity, (List) obj);
            case 21:
                return BaseMessageActivity.onAdminsListChanged(this.activity, (List) obj);
            case 22:
                return BaseMessageActivity.canAddCameraAttachment(this.activity, (Context) obj);
            case 23:
                return BaseMessageActivity.onGalleryVideoUri(this.activity, (Uri) obj);
            case 24:
                return BaseMessageActivity.applyDraftMessage(this.activity, (STWBaseMessage) obj);
            case 25:
                return BaseMessageActivity.getAddAttachmentVideoMaxSize(this.activity, (Context) obj);
            case 26:
                return BaseMessageActivity.showSendFailureToast(this.activity, ((Boolean) obj).booleanValue());
            case 27:
                return BaseMessageActivity.onAttachmentSelected(this.activity, (Attachment) obj);
            default:
                // Any selector above 27, or a negative one, lands here and treats the argument as
                // a Uri.
                return BaseMessageActivity.onMediaPickerUriSelected(this.activity, (Uri) obj);
        }
    }
}
