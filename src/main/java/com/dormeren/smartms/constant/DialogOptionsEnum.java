/*
 * Maps each dialog option to a fixed numeric id and a string resource, and turns options into
 * display labels through the application's resources. getLabels resolves a list in order by
 * calling getLabel on each element, and getLabel looks its strings up on every call instead of
 * keeping them. A few options need a second string as a format argument, and getLabel picks that
 * argument by option id rather than by resource.
 */
package com.dormeren.smartms.constant;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.teamontherun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum of all possible dialog options
 */

public enum DialogOptionsEnum {
    /**
     * Ids run from 1 to 43 and then from 48 to 52. getLabel switches on these numbers, so
     * renumbering an option changes which label branch it takes.
     */
    FREE_CALL(1, R.string.contact_voip_call),
    FREE_CALL_NOT_REACHABLE(2, R.string.voip_contact_feature_not_allowed),
    WALKIE_TALKIE(3, R.string.contact_walkie_talkie_call),
    WALKIE_TALKIE_NOT_REACHABLE(4, R.string.walkie_talkie_contact_feature_not_allowed),
    EXTERNAL_CALL(5, R.string.call_out_contact_dialog_option_label),
    CELLULAR_CALL(6, R.string.contact_call),
    CONTACT_DETAILS(7, R.string.contact_details),
    EMAIL(8, R.string.contact_email),
    OPEN_CONTACT(9, R.string.contact_open),
    EDIT_CONTACT(10, R.string.contact_edit),
    CREATE_NEW_CONTACT(11, R.string.message_contact_create),
    ADD_TO_EXISTING_CONTACTS(12, R.string.message_contact_add_existing),
    DELETE_CONTACT(13, R.string.global_delete),
    NEW_CONVERSATION(14, R.string.contact_group_new_conversation),
    OPEN_CONVERSATION(15, R.string.contact_group_open_conversation),
    DELETE_CONVERSATION(16, R.string.thread_conversation_options_delete),
    MARK_AS_READ(17, R.string.thread_conversation_options_mark_as_read),
    MESSAGE_DETAILS(18, R.string.message_dialog_options_details),
    DELETE_MESSAGE(19, R.string.message_dialog_options_delete),
    COPY_TEXT(20, R.string.message_dialog_options_copy),
    RESEND_MESSAGE(21, R.string.message_dialog_options_resend),
    DOWNLOAD_ATTACHMENT(22, R.string.message_dialog_options_download),
    FORWARD_ON_TEAM_ON_THE_RUN(23, R.string.message_dialog_options_forward_on_team_on_the_run),
    FORWARD_BY_E_MAIL(24, R.string.message_dialog_options_forward_by_email),
    TAKE_A_PICTURE(25, R.string.message_dialog_send_attachment_camera),
    CHOOSE_A_PHOTO(26, R.string.message_dialog_send_attachment_gallery),
    DELETE_PICTURE(27, R.string.setting_account_delete_picture_dialog_option),
    OPEN_THE_GALLERY(28, R.string.message_dialog_send_attachment_video_gallery),
    CAPTURE_A_VIDEO(29, R.string.message_dialog_send_attachment_video_camera),
    OPEN_A_PROCESS(30, R.string.process_dialog_options_open),
    HISTORY(31, R.string.process_dialog_options_history),
    DELETE_PROCESS(32, R.string.process_dialog_options_delete),
    FORWARD_PROCESS(33, R.string.process_dialog_option_forward),
    FORWARD_PROCESS_BY_MAIL(34, R.string.process_dialog_option_forward_by_mail),
    SEND_MESSAGE(35, R.string.setting_action_on_contact_selection_send_message),
    ACCESS_PROCESS_CONVERSATION(36, R.string.thread_dialog_options_access_process),
    VIDEO_CALL(37, R.string.video_call_voip_video_call),
    /**
     * Shares its string resource with FREE_CALL_NOT_REACHABLE and VIDEO_STREAMING_NOT_REACHABLE.
     * getLabel tells the three apart only by id and fills in a different feature name for each.
     */
    VIDEO_CALL_NOT_REACHABLE(38, R.string.voip_contact_feature_not_allowed),
    OPEN_DIALER(39, R.string.call_out_open_dialer_label),
    GEOLOCATION(40, R.string.geolocation_option_in_contact_group),
    VIDEO_STREAMING(41, R.string.video_streaming),
    VIDEO_STREAMING_NOT_REACHABLE(42, R.string.voip_contact_feature_not_allowed),
    /**
     * Uses the same label resource as CONTACT_DETAILS, so the two differ only by id.
     */
    CONTACT_GROUP_DETAILS(43, R.string.contact_details),
    CONFERENCE_CALL(48, R.string.conference_call_option),
    REMOVE_MEMBER(49, R.string.group_admin_remove_participant),
    ADD_ADMIN(50, R.string.group_admin_define_as_admin),
    REMOVE_ADMIN(51, R.string.group_admin_remove_admin),
    CLOSE_GROUP(52, R.string.close_group_conversation_action);

    /*
    * Option ID
    */
    private int optionId;
    /*
    * Option label string resource
    * */
    private int optionMessageId;

    DialogOptionsEnum(int optionId, int optionMessageId) {
        this.optionId = optionId;
        this.optionMessageId = optionMessageId;
    }

    /**
     * A null list gives null and an empty list gives an empty list. Otherwise the result has one
     * label per element, in the same order with duplicates kept. A null element throws when
     * getLabel is called on it.
     */
    @Nullable
    public static List<String> getLabels(@Nullable List<DialogOptionsEnum> options) {
        if (options == null) {
            return null;
        }
        int count = options.size();
        List<String> optionslabels = new ArrayList<>();

        for (int index = 0; index < count; index++) {
            optionslabels.add(options.get(index).getLabel());
        }

        return optionslabels;
    }

    /**
     * Taken from the application context on each call rather than held in a field, so labels
     * always come from that context's current resources.
     */
    public static Resources getResources() {
        return MainApplication.getContext().getResources();
    }

    public int getOptionId() {
        return optionId;
    }

    /*
    * Get option label
    * */
    @NonNull
    public String getLabel() {
        String label;
        // Only options whose resource takes a format argument get a case, and every other id takes
        // the plain string. For example, FORWARD_PROCESS (33) is formatted with the app name.
        switch (optionId) {
            case 33: {
                label = getResources().getString(optionMessageId, getResources().getString(R.string.app_name));
                break;
            }
            // The not-reachable variants (ids 4, 38, 2 and 42) insert the label of their matching
            // feature option. For example, WALKIE_TALKIE_NOT_REACHABLE uses the WALKIE_TALKIE
            // label as its argument.
            case 4: {
                label = getResources().getString(optionMessageId, getResources().getString(R.string.contact_walkie_talkie_call));
                break;
            }
            case 38: {
                label = getResources().getString(optionMessageId, getResources().getString(R.string.video_call_voip_video_call));
                break;
            }
            case 2: {
                label = getResources().getString(optionMessageId, getResources().getString(R.string.contact_voip_call));
                break;
            }
            case 42: {
                label = getResources().getString(optionMessageId, getResources().getString(R.string.video_streaming));
                break;
            }
            default: {
                label = getResources().getString(optionMessageId);
            }
        }

        return label;
    }
}
