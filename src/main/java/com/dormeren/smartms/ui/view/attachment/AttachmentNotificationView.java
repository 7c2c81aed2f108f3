/*
 * Shows a compact, notification-style summary of a single attachment inside one inflated layout.
 * initView binds the child views, and updateView fills them according to the attachment's type
 * code. updateView casts the attachment to the matching item class and sets the title, subtitle
 * and icon or contact photo. For audio clips it instead hands the attachment to the embedded
 * AudioPlayerView. updateView dereferences the fields bound by initView, so binding has to happen
 * before any update, and isOpenable reports false for every attachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.ContactAvatarRenderer;
import app.util.CommonUtil;
import app.util.DateUtils2;
import app.util.FileUtil;
import app.util.MimeIcons;
import app.util.StringUtils;

import app.process.util.ProcessQueryHelper;

import logging.LogHelper;

import app.attachment5.AttachmentViewMode;

import app.res.DrawableLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import text.StringFormatter;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.messaging.util.MessageUtil;

import java.util.Date;

import app.media3.ThumbnailManager;

public class AttachmentNotificationView extends BaseAttachmentView {

    public AppCompatImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public AppCompatImageView photoView;
    public LinearLayout detailsLayout;
    public AudioPlayerView audioPlayer;


    /**
     * A caller checking isOpenable gets false for every attachment type this view shows.
     */
    @Override
    public final boolean isOpenable() {
        return false;
    }

    public AttachmentNotificationView(Context context) {
        this(context, null);
    }

    public AttachmentNotificationView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    /**
     * Both shorter constructors end here with null attributes, and the view mode is passed on
     * unchanged to BaseAttachmentView.
     */
    public AttachmentNotificationView(Context context, @Nullable AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    @Override
    public final void initView() {
        // Inflates straight into this view, so the findViewById calls below search this view's own
        // children.
        inflate(getContext(), R.layout.layout_attachment_notification, this);

        // clickContainer is an inherited field, and it is bound here together with this class's
        // own views.
        clickContainer = findViewById(R.id.click_container);
        detailsLayout = findViewById(R.id.details_layout);
        photoView = findViewById(R.id.photo);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.notification_title);
        subtitleView = findViewById(R.id.subtitle);
        audioPlayer = findViewById(R.id.notification_audio_player);
    }

    /**
     * No listeners are attached here, so none of the bound views gets click handling from this
     * class.
     */
    @Override
    public final void initListeners() {

    }

    @Override
    public final void updateView() {
        // With no attachment the method only logs and returns, and every child view keeps its
        // current state.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                    "updatetView : attachment is empty");
            return;
        }

        // Each case casts the attachment to the item class that matches its type code. A code with
        // no case matches nothing, and the views stay unchanged.
        switch (attachment.getAttachmentType()) {
            case 3:
                iconView.setImageDrawable(DrawableLoader.load(getContext(), R.drawable.ic_music_black_24dp));
                // The subtitle colour comes from the theme attribute colorPrimary, with
                // defaultColorPrimary given as the fallback resource.
                subtitleView.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(),
                        R.attr.colorPrimary, R.color.defaultColorPrimary));
                AudioAttachment audioAttachment = (AudioAttachment) attachment;
                String title = audioAttachment.getTitle();
                // A null, empty or whitespace-only title becomes "", so the line is cleared
                // instead of showing spaces; the artist below gets the same treatment.
                title = StringUtils.isNullOrEmpty(title) || StringUtils.isBlank(title) ? "" : title;
                titleView.setText(title);

                String artist = audioAttachment.getArtist();
                artist = StringUtils.isNullOrEmpty(artist) || StringUtils.isBlank(artist) ? "" : artist;
                subtitleView.setText(artist);

                STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                        "Audio Attachment Receive details artist");
                break;
            case 4:
                iconView.setImageDrawable(DrawableLoader.load(getContext(), R.drawable.ic_location));
                // The location case turns the icon into a map thumbnail with crop scaling and no
                // padding. It also hides the subtitle and allows two title lines for the address.
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setPadding(0, 0, 0, 0);
                titleView.setMaxLines(2);
                subtitleView.setVisibility(View.GONE);
                LocationAttachment locationAttachment = (LocationAttachment) attachment;

                Uri thumbnailUri = locationAttachment.getThumbnailUri();
                STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                        "Location Attachment Receive with Thumbnail uri :" + thumbnailUri);
                // The thumbnail URI is loaded into iconView by ThumbnailManager, using the
                // lifecycle found from this view's context; the URI is passed as returned, even if
                // null.
                ThumbnailManager.getInstance().loadAttachment(getContext(), CommonUtil.INSTANCE.findLifecycle(getContext()), thumbnailUri, null, iconView);

                String address;

                // The title depends on how many locations there are. For example, 3 locations give
                // the multiple-locations string filled with "3", and 1 location gives the
                // one-location string. A null or empty list falls back to the single stored
                // address.
                if (locationAttachment.getLocationsList() != null && locationAttachment.getLocationsList().size() > 1) {
                    address = getContext().getString(R.string.map_multiple_locations_shared, String.valueOf(locationAttachment.getLocationsList().size()));
                } else if ((locationAttachment.getLocationsList() != null && locationAttachment.getLocationsList().size() == 1)) {
                    address = getContext().getString(R.string.map_one_location_shared, String.valueOf(
                            locationAttachment.getLocationsList().size()));
                } else {
                    address = locationAttachment.getAddress();
                }

                STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                        "Location Attachment Receive View Address");
                // A null or empty address hides the title completely instead of leaving a blank
                // line.
                if (StringUtils.isNullOrEmpty(address)) {
                    titleView.setVisibility(GONE);
                } else {
                    titleView.setText(address);
                    titleView.setVisibility(VISIBLE);
                }
                break;
            case 9:
                FileAttachment fileAttachment = (FileAttachment) attachment;
                titleView.setText(fileAttachment.getFileName());
                subtitleView.setText(FileUtil.formatFileSize(fileAttachment.getAttachmentSize()));
                // The MIME type is looked up in MimeIcons.iconByMimeType. A type with no entry
                // gets the generic unknown-file icon.
                if (MimeIcons.iconByMimeType.containsKey(fileAttachment.getMimeType())) {
                    iconView.setImageResource((Integer) MimeIcons.iconByMimeType.get(fileAttachment.getMimeType()));
                } else {
                    iconView.setImageResource(R.drawable.ic_file_unknown_24dp);
                }
                break;
            case 16:
                SettingAttachment settingAttachment = (SettingAttachment) attachment;
                String fileName = settingAttachment.getTitle();
                // A null or empty title is kept as is and only a non-empty one passes through
                // fixSettingsFileNAme, so that call never receives an empty name.
                fileName = StringUtils.isNullOrEmpty(fileName) ? fileName : MessageUtil.INSTANCE.fixSettingsFileNAme(getContext(), fileName);
                titleView.setText(fileName);
                subtitleView.setText(FileUtil.formatFileSize(settingAttachment.getAttachmentSize()));
                iconView.setImageResource(R.drawable.ic_settings_24dp);
                break;
            case 5:
                // The contact card hides the generic icon and shows detailsLayout, which holds the
                // contact photo.
                iconView.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                VCardAttachment vCardAttachment = (VCardAttachment) attachment;

                // Name and company are set only when they are non-null; otherwise the text views
                // keep whatever they held before.
                if (vCardAttachment.getContactName() != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                            "VCard Attachment update view");
                    titleView.setText(vCardAttachment.getContactName());
                }

                if (vCardAttachment.getContactCompany() != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                            "VCard Attachment update view , contact company");
                    subtitleView.setText(vCardAttachment.getContactCompany());
                }

                Bitmap profilePhoto = null;

                String photoUri = vCardAttachment.getContactPhotoUri();
                // A bitmap is requested only for a non-empty photo path. When the path is missing
                // or no bitmap comes back, an avatar generated from the vCard is shown instead.
                if (photoUri != null && !photoUri.isEmpty()) {
                    profilePhoto = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(photoUri);
                }

                if (profilePhoto != null) {
                    photoView.setImageBitmap(profilePhoto);
                } else {
                    Bitmap defaultAvatar = ContactAvatarRenderer.getInstance().createVCardAvatar(getContext(), vCardAttachment);
                    photoView.setImageBitmap(defaultAvatar);
                }
                break;
            case 7:
                iconView.setImageDrawable(DrawableLoader.load(getContext(), R.drawable.ic_event_black_24dp));
                CalendarAttachment calendarAttachment = (CalendarAttachment) attachment;
                titleView.setText(calendarAttachment.getCalendarEventItem().getTitle());


                // A start timestamp of -1 marks an event with no date, and in that case the
                // subtitle is hidden.
                if (calendarAttachment.getCalendarEventItem().getStartDatetimeStamp() == -1L) {
                    STWLoggerHelper.LOGGER.d(Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT",
                            "Dismiss Date Text : Date not defined");
                    subtitleView.setVisibility(GONE);
                } else {
                    // The timestamp is read as epoch milliseconds, which is what Date expects, and
                    // is then formatted for the current context.
                    Date startDate = new Date(calendarAttachment.getCalendarEventItem().getStartDatetimeStamp());

                    String dateTime = DateUtils2.formatDateTime(getContext(), startDate, true);
                    LogHelper.logValue("Update View Date Text : ", dateTime, STWLoggerHelper.LOGGER,
                            Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT");
                    subtitleView.setText(dateTime);
                }

                break;
            case 15:
                // The audio clip case hides all text and icon views, so the embedded player is the
                // only visible content.
                iconView.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);

                audioPlayer.setVisibility(VISIBLE);

                AudioClipAttachment audioClipAttachment = (AudioClipAttachment) attachment;
                // autoStart is set before setAttachment is called, so the player already has the
                // flag when it receives the clip.
                audioPlayer.autoStart = true;
                audioPlayer.setAttachment(attachment, attachment.getAttachmentId(), false);

                boolean wasPlayed = audioClipAttachment.getWasPlayed();
                // Clips already played use the theme primary colour, and unplayed clips use
                // light_blue_800.
                if (wasPlayed) {
                    audioPlayer.setAudioPlayColor(ProcessQueryHelper.resolveThemeColor(getContext(),
                            R.attr.colorPrimary, R.color.defaultColorPrimary));
                } else {
                    audioPlayer.setAudioPlayColor(getResources().getColor(R.color.light_blue_800));
                }
                // The play button and the progress control are both disabled, so the clip shown in
                // the notification cannot be controlled from here.
                audioPlayer.playButton.setEnabled(false);
                audioPlayer.playProgress.setEnabled(false);

                LogHelper.logValue("Audio Clip Attachment Receive details wasPlayed :", wasPlayed, STWLoggerHelper.LOGGER,
                        Pair.create("AttachmentNotificationView", "updateView"), "ATTACHMENT");
                break;

        }
    }

}
