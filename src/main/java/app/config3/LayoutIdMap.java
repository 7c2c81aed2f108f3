/*
 * Builds a static table from string tags of the form "layout/name_0" or "layout-land/name_0" to
 * integer values, filled once by the static initializer before any code can read keys. Lookups are
 * exact string matches through keys.get, which returns null for any tag not listed. Two names have
 * a landscape tag, and each shares one Integer with its portrait tag, so both orientations resolve
 * to the same number.
 */
package app.config3;

import java.util.HashMap;

public abstract class LayoutIdMap {
    /**
     * Public and mutable, with no locking for later writes. The constructor rounds 120 up to a
     * 128-bucket table whose resize threshold is 96 under the 0.75 default load factor, so the 120
     * puts below make it grow once.
     */
    public static final HashMap keys = new HashMap(120);

    static {
        // The map is raw, so get returns Object and a caller must cast the result to Integer.
        HashMap hashMap = keys;
        // Keys must match character for character: without the "_0" suffix, or with "layout-land/"
        // instead of "layout/", this entry is not found.
        hashMap.put("layout/activity_channel_contact_details_0", 2131558441);
        hashMap.put("layout/activity_contact_business_detail_kt_0", 2131558442);
        hashMap.put("layout/activity_contact_business_group_detail_kt_0", 2131558443);
        hashMap.put("layout/activity_contact_details_0", 2131558444);
        hashMap.put("layout/activity_contact_group_details_0", 2131558445);
        hashMap.put("layout/activity_contact_group_list_thread_0", 2131558446);
        hashMap.put("layout/activity_contact_selected_kt_0", 2131558448);
        hashMap.put("layout/activity_conversation_selected_0", 2131558450);
        hashMap.put("layout/activity_create_conversation_0", 2131558451);
        hashMap.put("layout/activity_default_calling_0", 2131558453);
        // The value lies outside Integer.valueOf's default cache, so separate autoboxed literals
        // would be distinct objects; holding it in a local makes both dialer tags map to the very
        // same Integer.
        Integer valueOf = Integer.valueOf(2131558454);
        hashMap.put("layout/activity_dialer_kt_0", valueOf);
        // Only the dialer and choose_location names carry a layout-land key; a landscape tag for
        // any other name returns null.
        hashMap.put("layout-land/activity_dialer_kt_0", valueOf);
        hashMap.put("layout/activity_geolocation_prompt_0", 2131558460);
        // Entries are ordered by value, which never decreases down the list, not by key:
        // activity_belvivo_detected follows activity_geolocation_prompt.
        hashMap.put("layout/activity_belvivo_detected_0", 2131558466);
        hashMap.put("layout/activity_invite_external_user_0", 2131558468);
        hashMap.put("layout/activity_main_0", 2131558473);
        hashMap.put("layout/activity_map_container_0", 2131558475);
        hashMap.put("layout/activity_message_kt_0", 2131558479);
        hashMap.put("layout/activity_my_business_contact_group_selection_0", 2131558480);
        hashMap.put("layout/activity_my_business_contact_selection_0", 2131558481);
        hashMap.put("layout/activity_osm_display_location_kt_0", 2131558490);
        hashMap.put("layout/activity_process_form2_0", 2131558495);
        hashMap.put("layout/activity_recipient_select_kt_0", 2131558499);
        hashMap.put("layout/activity_select_favorite_channel_0", 2131558502);
        hashMap.put("layout/activity_selected_pin_conversations_0", 2131558503);
        hashMap.put("layout/activity_splash_screen_0", 2131558506);
        hashMap.put("layout/activity_vcard_share_contact_0", 2131558512);
        hashMap.put("layout/activity_video_conference_kt_0", 2131558514);
        hashMap.put("layout/attachment_not_available_receive_0", 2131558552);
        hashMap.put("layout/attachment_not_available_send_0", 2131558553);
        hashMap.put("layout/base_select_contact_view_0", 2131558576);
        hashMap.put("layout/channel_bottom_bar_kt_0", 2131558585);
        hashMap.put("layout/channel_item_kt_0", 2131558588);
        hashMap.put("layout/config_recipient_view_kt_0", 2131558591);
        hashMap.put("layout/contact_bottom_bar_0", 2131558593);
        hashMap.put("layout/contact_group_item_0", 2131558595);
        hashMap.put("layout/contact_group_item_view_0", 2131558596);
        hashMap.put("layout/contact_list_item_0", 2131558598);
        hashMap.put("layout/contact_single_item_0", 2131558601);
        hashMap.put("layout/contact_single_item_view_0", 2131558602);
        hashMap.put("layout/custom_send_button_0", 2131558610);
        hashMap.put("layout/dialog_activate_floor_control_on_0", 2131558638);
        hashMap.put("layout/directory_contact_single_item_view_0", 2131558651);
        hashMap.put("layout/emergency_header_bar_view_0", 2131558656);
        hashMap.put("layout/emergency_message_on_off_0", 2131558657);
        hashMap.put("layout/favorites_message_item_view_0", 2131558671);
        hashMap.put("layout/fragment_auto_response_option_kt_0", 2131558677);
        hashMap.put("layout/fragment_calls_history_0", 2131558678);
        hashMap.put("layout/fragment_channel_kt_0", 2131558679);
        // Same sharing as the first valueOf, here for the choose_location pair.
        Integer valueOf2 = Integer.valueOf(2131558680);
        // The landscape tag is put before the portrait one here, the reverse of the dialer pair;
        // with distinct keys the order of puts does not change the result.
        hashMap.put("layout-land/fragment_choose_location_0", valueOf2);
        hashMap.put("layout/fragment_choose_location_0", valueOf2);
        hashMap.put("layout/fragment_contact_kt_0", 2131558681);
        hashMap.put("layout/fragment_geolocation_0", 2131558687);
        hashMap.put("layout/fragment_group_details_0", 2131558688);
        hashMap.put("layout/fragment_my_business_kt_0", 2131558697);
        hashMap.put("layout/fragment_my_business_process_list_0", 2131558699);
        hashMap.put("layout/fragment_my_business_templates_kt_0", 2131558700);
        hashMap.put("layout/fragment_osm_choose_location_0", 2131558704);
        hashMap.put("layout/fragment_phone_contacts_0", 2131558705);
        hashMap.put("layout/fragment_setting_belvivo_detection_0", 2131558713);
        hashMap.put("layout/fragment_settings_0", 2131558719);
        hashMap.put("layout/fragment_settings_auto_answer_0", 2131558722);
        hashMap.put("layout/fragment_settings_lone_worker_0", 2131558724);
        hashMap.put("layout/fragment_thread_kt_0", 2131558730);
        hashMap.put("layout/fragment_voip_contact_detail_0", 2131558731);
        hashMap.put("layout/fragment_where_are_you_0", 2131558732);
        hashMap.put("layout/item_dialer_search_result_0", 2131558764);
        hashMap.put("layout/item_geolocation_pin_location_0", 2131558766);
        hashMap.put("layout/item_loading_0", 2131558767);
        hashMap.put("layout/item_my_business_favorite_process_kt_0", 2131558769);
        hashMap.put("layout/item_my_business_resource_process_0", 2131558770);
        hashMap.put("layout/item_mybusiness_expandable_list_0", 2131558772);
        hashMap.put("layout/item_walkie_talkie_contact_0", 2131558787);
        hashMap.put("layout/item_way_position_0", 2131558789);
        hashMap.put("layout/item_where_are_you_contact_0", 2131558790);
        hashMap.put("layout/location_list_item_0", 2131558798);
        hashMap.put("layout/message_action_bar_view_0", 2131558833);
        hashMap.put("layout/message_detail_dialog_delivery_item_kt_0", 2131558835);
        hashMap.put("layout/message_detail_dialog_fragment_kt_0", 2131558837);
        hashMap.put("layout/message_list_item_0", 2131558839);
        hashMap.put("layout/message_loading_header_layout_0", 2131558840);
        hashMap.put("layout/message_recipient_names_kt_0", 2131558841);
        hashMap.put("layout/message_separator_view_0", 2131558842);
        hashMap.put("layout/message_service_view_0", 2131558843);
        hashMap.put("layout/message_voip_view_0", 2131558844);
        hashMap.put("layout/mgm_attachement_preview_0", 2131558845);
        hashMap.put("layout/mgm_attachment_audio_clip_view_0", 2131558846);
        hashMap.put("layout/mgm_attachment_audio_receive_view_0", 2131558847);
        hashMap.put("layout/mgm_attachment_audio_sent_view_0", 2131558848);
        hashMap.put("layout/mgm_attachment_gif_view_0", 2131558849);
        hashMap.put("layout/mgm_attachment_location_view_0", 2131558850);
        hashMap.put("layout/mgm_attachment_receive_view_0", 2131558851);
        hashMap.put("layout/mgm_attachment_sent_view_0", 2131558852);
        hashMap.put("layout/mgm_attachment_voicemail_view_0", 2131558853);
        hashMap.put("layout/mgm_audio_clip_attachment_preview_0", 2131558854);
        hashMap.put("layout/mgm_image_attachment_view_0", 2131558855);
        // This is the 97th put: size passes the threshold of 96, so HashMap doubles to 256
        // buckets, rehashes the entries and raises the threshold to 192, leaving room for the
        // remaining 23.
        hashMap.put("layout/mgm_image_video_attachment_preview_0", 2131558856);
        hashMap.put("layout/mgm_message_receive_container_view_0", 2131558857);
        hashMap.put("layout/mgm_message_receive_delete_container_view_0", 2131558858);
        hashMap.put("layout/mgm_message_receive_state_0", 2131558859);
        hashMap.put("layout/mgm_message_receive_view_0", 2131558860);
        hashMap.put("layout/mgm_message_send_delete_view_0", 2131558861);
        hashMap.put("layout/mgm_message_send_state_0", 2131558862);
        hashMap.put("layout/mgm_message_send_view_0", 2131558863);
        hashMap.put("layout/mgm_voice_mail_attachment_preview_0", 2131558864);
        hashMap.put("layout/recipient_detail_view_kt_0", 2131558928);
        hashMap.put("layout/recipient_item_view_kt_0", 2131558929);
        hashMap.put("layout/send_message_container_view_0", 2131558943);
        hashMap.put("layout/separator_item_view_0", 2131558944);
        hashMap.put("layout/thread_bottom_bar_kt_0", 2131558954);
        hashMap.put("layout/thread_delete_kt_0", 2131558955);
        // thread_item_view_0 and thread_item_view_kt_0 are separate keys with different values;
        // the "_kt" in a name is part of the exact match.
        hashMap.put("layout/thread_item_view_0", 2131558956);
        hashMap.put("layout/thread_item_view_kt_0", 2131558957);
        hashMap.put("layout/time_picker_widget_0", 2131558959);
        hashMap.put("layout/video_streaming_header_bar_view_0", 2131558965);
        hashMap.put("layout/view_my_business_favorite_process_0", 2131559000);
        hashMap.put("layout/view_number_input_0", 2131559018);
        hashMap.put("layout/view_switch_0", 2131559032);
        hashMap.put("layout/view_voicemail_player_0", 2131559036);
        // The 120th and last entry; the finished map holds 120 keys and 118 distinct values, since
        // two values are shared.
        hashMap.put("layout/view_voip_session_0", 2131559040);
    }
}
