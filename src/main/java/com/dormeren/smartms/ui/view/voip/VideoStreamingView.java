/*
 * Screen for an incoming live-stream video call. The constructor inflates the layout and keeps
 * references to the caller name, info text, caller picture and the accept and reject buttons; no
 * listeners are attached here. updateParticipant fills in the caller's name and picture from the
 * call. setCurrentSessionID stores the id that getCallWithID uses to look the call up in
 * STWCallManager. An overlay permission dialog can be handed in and is dismissed when the view is
 * detached.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import internal.client.app.media.image.load.support.DialogHelper;
import app.util.ContactUtil;

/**
 * Layout to display Live streaming incoming video calls
 *
 */

public class VideoStreamingView extends RelativeLayout {
    /**
     * This stays null until setCurrentSessionID is called; getCallWithID passes it to
     * STWCallManager as it is.
     */
    public String sessionId;

    public AlertDialog overlayPermissionDialog;
    /**
     * The handler is only stored and replaced through setHandlerActionIdle; this class posts
     * nothing to it.
     */
    public Handler idleHandler = null;

    public AppCompatImageButton acceptCallButton;
    public AppCompatImageButton rejectCallButton;

    public CustomFontTextView contactNameView;
    public CircleImageView contactImageView;
    public CustomFontTextView shareInfoTextView;

    public VideoStreamingView(@NonNull Context context) {
        this(context, null);
    }

    public VideoStreamingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStreamingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_live_streaming, this);
        contactNameView = findViewById(R.id.name_contact);
        shareInfoTextView = findViewById(R.id.share_video_streaming_info);
        acceptCallButton = findViewById(R.id.accept_call_btn);
        rejectCallButton = findViewById(R.id.reject_call_btn);
        contactImageView = findViewById(R.id.original_image_contact_call);
    }

    /**
     * Update participant
     *
     * @param liveStreamCall the live stream call
     */
    public void updateParticipant(@Nullable STWLiveStreamCall liveStreamCall) {
        // A null call only logs a warning and leaves the previous name and picture on screen.
        if (liveStreamCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VideoStreamingView", "updateParticipant"), "VIDEO_STREAMING", "could not update participant with null sessionHolder");
        } else {
            PhoneItem phoneItem = liveStreamCall.getCallerPhoneItem();
            // The display name is set even when no contact matches; the contact lookup below
            // decides only the picture.
            String contactName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
            contactNameView.setText(contactName);

            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
            // A known contact has its picture loaded with the default icon resources; an unknown
            // caller gets the generic contact drawable.
            if (contactItem != null) {
                DefaultContactIconResources defaultResourcesID = ContactUtil.getDefaultIconResources(getContext());
                STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getContactPictureLoader(getContext()), contactImageView, contactItem, defaultResourcesID);
            } else {
                contactImageView.setImageResource(R.drawable.contact_generic_man_4);
            }
        }
    }

    @NonNull
    public AppCompatImageButton getAcceptCallButton() {
        return acceptCallButton;
    }

    @Nullable
    public STWVCall getCallWithID() {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingView", "getCallWithID"), "VOIP|VOIP_Call", "mCurrentSessionID : " + sessionId);
        // The lookup uses whatever id setCurrentSessionID stored last, and the result can be null.
        return STWCallManager.getInstance().getCallWithID(sessionId);
    }

    public AlertDialog getOverlayPermissionAlertDialog() {
        return overlayPermissionDialog;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing here keeps the dialog from lingering after the view leaves the window, and
        // clearing the field makes getOverlayPermissionAlertDialog return null afterwards.
        if (overlayPermissionDialog != null) {
            overlayPermissionDialog.dismiss();
            overlayPermissionDialog = null;
        }
        super.onDetachedFromWindow();
    }

    public void setCurrentSessionID(@NonNull String localID) {
        this.sessionId = localID;
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingView", "initSession"), "VIDEO_STREAMING", "localID : " + localID);
    }

    public void setHandlerActionIdle(Handler handlerActionIdle) {
        this.idleHandler = handlerActionIdle;
    }

    /**
     * Any dialog stored before is replaced without being dismissed; only onDetachedFromWindow
     * dismisses the stored one.
     */
    public void setOverlayPermissionAlertDialog(AlertDialog overlayPermissionAlertDialog) {
        this.overlayPermissionDialog = overlayPermissionAlertDialog;
    }
}
