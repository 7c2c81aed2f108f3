/*
 * Shows a sent location attachment as a thumbnail with a caption, and opens a map when the
 * thumbnail is tapped. initView inflates the layout and binds the image, caption and container.
 * initListeners attaches a ClickDispatcher to the image. updateView loads the thumbnail, picks the
 * caption text and sets its colors from the owning message's subtype and alert level. onImageClick
 * shows either several pins, when the attachment carries a location list, or one point whose pin
 * color follows the same alert-level rules. Both methods cast the inherited attachment field to
 * LocationAttachment, so it must hold one.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CommonUtil;
import app.util.ListUtils;
import app.util.StringUtils;

import app.process.util.ProcessQueryHelper;

import app.resources.ColorResolver;

import form.widget.ClickDispatcher;

import geolocation.util.GeolocationIntentUtil;

import app.attachment5.AttachmentViewMode;
import app.attachment5.LocationSendCallback;

import app.media3.ThumbnailManager;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;

public class LocationAttachmentSendView extends BaseAttachmentNonTransactionView {
    public LinearLayout container;
    public TextView addressView;
    public static final int defaultValue = 0;


    public LocationAttachmentSendView(Context context) {
        this(context, null);
    }

    public LocationAttachmentSendView(Context context, AttachmentViewMode attachmentViewMode) {
        this(context, null, attachmentViewMode);
    }

    public LocationAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode attachmentViewMode) {
        super(context, attrs, attachmentViewMode);
    }


    @Override
    public final void initView() {
        View.inflate(getContext(), R.layout.attachment_location_send, this);
        attachmentImage = (AppCompatImageView) findViewById(R.id.location_image);
        addressView = findViewById(R.id.address);
        container = findViewById(R.id.container);
        LOGGER.i(Pair.create("LocationAttachmentSendView", "initView"), "ATTACHMENT", "Location Attachment Send View is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // findViewById returns null when the inflated layout has no location_image view; returning
        // here avoids a NullPointerException on setOnClickListener.
        if (attachmentImage == null) {
            return;
        }
        attachmentImage.setOnClickListener(new ClickDispatcher(this, 25));
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("LocationAttachmentSendView", "onImageClick"), "ATTACHMENT", "Location Attachment Send Image button is pressed");
        try {
            // The parent may throw MessageInfectedException; the catch below swallows it, so no
            // map is opened for such a message.
            super.onImageClick();

            LocationAttachment locationAttachment = (LocationAttachment) attachment;
            // A non-empty location list selects the multi-pin display keyed by the attachment id.
            // A null or empty list falls back to a single point built from the latitude and
            // longitude strings.
            if (locationAttachment.getLocationsList() != null && ListUtils.isNotEmpty(locationAttachment.getLocationsList())) {
                String trackFileId = locationAttachment.getAttachmentId();
                // The id is parsed as an int track file id; a null or empty id opens nothing.
                if (trackFileId != null && !trackFileId.isEmpty())
                    GeolocationIntentUtil.showLocationPins(getContext(), Integer.parseInt(trackFileId), null);
            } else {
                // The theme attribute colorPrimary gives the starting pin color, with
                // R.color.colorPrimary passed as the fallback. For subtype 2 or 3, level 3 gives
                // emergencyRed, 1 or 4 give emergencyOrange, and 2 gives emergencyGreen; any other
                // level keeps the starting color.
                int color = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.colorPrimary, R.color.colorPrimary);
                // The lookup may return null, in which case the alert rules are skipped and the
                // primary color is kept.
                BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());

                // the map pin takes the color of the message's alert level
                if (message != null && (message.getMessageSubType() == 2 || message.getMessageSubType() == 3))
                    if (((MgmMessage) message).getEmergencyAlertLevel() == 3)
                        color = ColorResolver.getColor(getContext(), R.color.emergencyRed);
                    else if (((MgmMessage) message).getEmergencyAlertLevel() == 1 ||
                            ((MgmMessage) message).getEmergencyAlertLevel() == 4)
                        color = ColorResolver.getColor(getContext(), R.color.emergencyOrange);
                    else if (((MgmMessage) message).getEmergencyAlertLevel() == 2)
                        color = ColorResolver.getColor(getContext(), R.color.emergencyGreen);
                // Coordinates are stored as strings, and a null or empty one becomes 0.0. For
                // example, lat "" and lon "12.5" give the point (0.0, 12.5). Text that is not a
                // number makes Double.parseDouble throw NumberFormatException.
                String lat = ((LocationAttachment) attachment).getLatitude();
                String lon = ((LocationAttachment) attachment).getLongitude();
                double latitude = (lat != null && !lat.isEmpty()) ? Double.parseDouble(lat) : 0.0;
                double longitude = (lon != null && !lon.isEmpty()) ? Double.parseDouble(lon) : 0.0;
                GeolocationIntentUtil.showLocationOnMap(getContext(), ((LocationAttachment) attachment).getAddress(), latitude, longitude, color);
            }
        } catch (MessageInfectedException ignored) {
        }
    }

    @Override
    public final void updateView() {

        // With no attachment bound the view keeps whatever it showed before.
        if (attachment == null) {
            return;
        }
        Uri uri = attachment.getThumbnailUri();
        LOGGER.d(Pair.create("LocationAttachmentSendView", "updateView"), "ATTACHMENT", "updateView");
        // The placeholder stands in while the uri is null. The line below then asks for the
        // thumbnail again, with a LocationSendCallback holding this view.
        ThumbnailManager.getInstance().loadAttachmentWithPlaceholder(getContext(), CommonUtil.INSTANCE.findLifecycle(getContext()), uri, attachmentImage);
        if (uri == null)
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), attachment.getAttachmentId(), new LocationSendCallback(this));
        LocationAttachment locationMessageAttachment = (LocationAttachment) attachment;
        String address;
        // The caption depends on the list size. Three locations give data_locations_shared with
        // "3", and exactly one gives data_location_shared with "1". A null or empty list uses the
        // plain address.
        if (locationMessageAttachment.getLocationsList() != null && locationMessageAttachment.getLocationsList().size() > 1) {
            address = getContext().getString(R.string.data_locations_shared, String.valueOf(locationMessageAttachment.getLocationsList().size()));
        } else if (locationMessageAttachment.getLocationsList() != null && locationMessageAttachment.getLocationsList().size() == 1) {
            address = getContext().getString(R.string.data_location_shared, String.valueOf(locationMessageAttachment.getLocationsList().size()));
        } else {
            address = locationMessageAttachment.getAddress();
        }

        // GONE hides an empty caption so it takes no space, rather than leaving a blank line.
        if (StringUtils.isNullOrEmpty(address)) {
            addressView.setVisibility(GONE);
        } else {
            addressView.setText(address);
            addressView.setVisibility(VISIBLE);
        }
        BaseMessage message = null;
        if (attachment != null)
            message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
        // Caption color by subtype: 1 and 4 give white, and 2 or 3 give black at level 3 and white
        // at levels 1, 2 and 4; other levels leave the color unchanged. With no message or any
        // other subtype, the fallback below applies.
        if (message != null && message.getMessageSubType() == 1)
            addressView.setTextColor(Color.WHITE);
        else if (message != null && (message.getMessageSubType() == 2 || message.getMessageSubType() == 3)) {
            if (((MgmMessage) message).getEmergencyAlertLevel() == 3)
                addressView.setTextColor(Color.BLACK);
            else if (((MgmMessage) message).getEmergencyAlertLevel() == 1 ||
                    ((MgmMessage) message).getEmergencyAlertLevel() == 4)
                addressView.setTextColor(Color.WHITE);
            else if (((MgmMessage) message).getEmergencyAlertLevel() == 2)
                addressView.setTextColor(Color.WHITE);
        } else if (message != null && message.getMessageSubType() == 4)
            addressView.setTextColor(Color.WHITE);
        else {
            // Only this fallback replaces the container background; every other branch leaves the
            // layout's own background.
            container.setBackgroundResource(R.drawable.regular_receive_view);
            addressView.setTextColor(Color.BLACK);
        }
    }

}
