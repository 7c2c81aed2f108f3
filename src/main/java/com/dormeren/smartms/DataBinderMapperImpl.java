/*
 * Resolves a layout resource id and an inflated root view to a new data binding object for that
 * layout. A static SparseIntArray turns each known layout id into a private number from 1 to 119.
 * getDataBinder reads the view's tag, sends numbers 1 to 50 to createBinding and handles the rest
 * in its own switch. Each case builds its binding only when the tag equals that layout's expected
 * tag string, and throws IllegalArgumentException otherwise. A second getDataBinder overload takes
 * an array of root views for five layouts whose bindings accept View[]. getLayoutId and
 * convertBrIdToString look values up in LayoutIdMap and BindingNames, and collectDependencies
 * lists four further mappers.
 */
package com.dormeren.smartms;

import com.dormeren.smartms.R;

import logging.LogHelper;

import app.config3.BindingNames;
import app.config3.LayoutIdMap;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.ActionBarBinding;
import app.databinding.AttachmentItemBinding;
import app.databinding.AttachmentItemBinding2;
import app.databinding.AttachmentItemBinding3;
import app.databinding.AttachmentPreviewBindingImpl;
import app.databinding.AttachmentPreviewBindingImpl2;
import app.databinding.AttachmentUnavailableBinding;
import app.databinding.AudioAttachmentBinding;
import app.databinding.AudioAttachmentBinding2;
import app.databinding.AudioAttachmentPreviewBinding;
import app.databinding.BadgeRowBinding;
import app.databinding.BezelTextBinding;
import app.databinding.CallScreenBinding;
import app.databinding.CallingTabsBinding;
import app.databinding.ChannelDetailsBinding;
import app.databinding.ChannelSearchBinding;
import app.databinding.CheckableImageBinding;
import app.databinding.ComposeContainerBinding;
import app.databinding.ConnectionStateMapBinding;
import app.databinding.ConstraintItemBinding;
import app.databinding.ContactDetailBinding;
import app.databinding.ContactDetailsBaseBindingImpl;
import app.databinding.ContactDetailBinding3;
import app.databinding.ContactDetailBindingImpl;
import app.databinding.ContactDetailsBinding;
import app.databinding.ContactFilterBinding;
import app.databinding.ContactFormBindingImpl;
import app.databinding.ContactFragmentBinding;
import app.databinding.ContactGroupItemViewBinding;
import app.databinding.ContactItemBinding;
import app.databinding.ContactItemBinding3;
import app.databinding.ContactListActivityBindingImpl;
import app.databinding.ContactListBindingImpl;
import app.databinding.ContactListScreenBinding;
import app.databinding.ContactListToolbarBinding;
import app.databinding.ContactSearchBinding;
import app.databinding.ContactsListBinding;
import app.databinding.ConversationDetailsBinding;
import app.databinding.ConversationHeaderBinding;
import app.databinding.ConversationItemBinding;
import app.databinding.ConversationMessageBinding;
import app.databinding.ConversationRecipientBinding;
import app.databinding.DetailsListBinding;
import app.databinding.DynamicGridBinding;
import app.databinding.EmergencyMessageBinding;
import app.databinding.EmergencyOnOffMessageBindingImpl;
import app.databinding.ErrorTextBinding;
import app.databinding.FrameLayoutBinding;
import app.databinding.GeolocationMapBindingImpl;
import app.databinding.GroupSettingsBinding;
import app.databinding.HomeTabsBindingImpl;
import app.databinding.ImageCardBindingImpl;
import app.databinding.ImageToggleBinding;
import app.databinding.ItemCardBinding;
import app.databinding.ItemViewBindingImpl;
import app.databinding.ListItemBinding;
import app.databinding.LocationAttachmentBinding;
import app.databinding.MediaPreviewBinding;
import app.databinding.MessageActionBarBinding;
import app.databinding.MessageActionBarBinding2;
import app.databinding.MessageAttachmentBinding;
import app.databinding.MessageAttachmentBindingImpl;
import app.databinding.MessageAudioAttachmentBinding;
import app.databinding.MessageBubbleBindingImpl;
import app.databinding.MessageDialogBinding;
import app.databinding.MessageItemBinding2;
import app.databinding.MessageItemBinding4;
import app.databinding.MgmMessageBinding;
import app.databinding.MgmMessageItemBinding;
import app.databinding.MgmMessageItemBinding2;
import app.databinding.MgmMessageItemBinding3;
import app.databinding.MgmReceivedStatusBinding;
import app.databinding.MyBusinessBinding;
import app.databinding.MyBusinessFavoritesBinding;
import app.databinding.MyBusinessListBinding;
import app.databinding.NavBadgeBinding;
import app.databinding.NumberPickerDialogBindingImpl;
import app.databinding.OperationalStatusBinding;
import app.databinding.PagedListBinding;
import app.databinding.PhoneRowBinding;
import app.databinding.ProgressListBinding;
import app.databinding.RadioGroupBinding2;
import app.databinding.RadioOptionsBindingImpl;
import app.databinding.RecipientItemViewKtBinding;
import app.databinding.SearchResultsBinding;
import app.databinding.SearchResultsContentBinding;
import app.databinding.SearchToolbarBinding;
import app.databinding.SectionHeaderBinding;
import app.databinding.SelectContactBinding;
import app.databinding.SendMessageContainerBindingImpl;
import app.databinding.SettingsFormBinding;
import app.databinding.SettingsPageBinding;
import app.databinding.SettingsScrollBinding;
import app.databinding.SettingsScrollBindingImpl;
import app.databinding.SimpleBinding;
import app.databinding.SimpleLayoutBinding;
import app.databinding.SubscriberRowBinding;
import app.databinding.SwitchSettingsBindingImpl;
import app.databinding.TextInputSpinnerBinding;
import app.databinding.TextValueBindingImpl;
import app.databinding.TextVisibilityBinding;
import app.databinding.ThreadBottomBarBinding;
import app.databinding.ThreadItemBinding2;
import app.databinding.ThreadListBindingImpl;
import app.databinding.TitleOnlyBinding;
import app.databinding.ToolbarFormBindingImpl;
import app.databinding.VideoStreamingActivityBinding;
import app.databinding.VideoStreamingActivityBinding2;
import app.databinding.VideoStreamingBinding;
import app.databinding.VideoStreamingBinding2;
import app.databinding.VideoStreamingBinding3;
import app.databinding.VideoStreamingBinding4;
import app.databinding.VideoStreamingBinding5;
import app.databinding.ChatListItemBinding;
import app.databinding.VideoStreamingBinding6;
import app.databinding.VideoStreamingHeaderBindingImpl;
import app.databinding.VoiceMailAttachmentBinding;
import app.databinding.VoicemailAttachmentBinding;
import app.databinding.VoicemailPreviewBinding;
import app.databinding.VoipMessageBindingImpl;
import app.databinding.VoipSessionItemBinding;

/**
 * Maps the app's layout resource ids to their generated binding classes. Each handled layout gets
 * a private id from 1 to 119, and the id decides which switch builds its binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Id 1 starts the range that getDataBinder hands to createBinding, since (1 - 1) / 50 is 0. Its
   * case builds VideoStreamingBinding3, a class whose name does not echo the layout's. Throughout
   * this mapper, trace a layout to its binding through the case label and the constructor it
   * calls, not by matching names.
   */
  private static final int LAYOUT_ACTIVITYCHANNELCONTACTDETAILS = 1;

  /**
   * Ids run from 1 upward without gaps, and each constant is used in exactly one put in the static
   * block. A new layout needs an unused number, a put, and a case in the switch whose range that
   * number falls into. Without the case, the lookup succeeds but the call ends in null.
   */
  private static final int LAYOUT_ACTIVITYCONTACTBUSINESSDETAILKT = 2;

  private static final int LAYOUT_ACTIVITYCONTACTBUSINESSGROUPDETAILKT = 3;

  private static final int LAYOUT_ACTIVITYCONTACTDETAILS = 4;

  private static final int LAYOUT_ACTIVITYCONTACTGROUPDETAILS = 5;

  private static final int LAYOUT_ACTIVITYCONTACTGROUPLISTTHREAD = 6;

  private static final int LAYOUT_ACTIVITYCONTACTSELECTEDKT = 7;

  private static final int LAYOUT_ACTIVITYCONVERSATIONSELECTED = 8;

  private static final int LAYOUT_ACTIVITYCREATECONVERSATION = 9;

  private static final int LAYOUT_ACTIVITYDEFAULTCALLING = 10;

  /**
   * Id 11 is one of two ids in the range up to 50 whose case accepts two tags. The portrait and
   * landscape variants of the layout each produce a different binding class, chosen only by the
   * tag string on the inflated view.
   */
  private static final int LAYOUT_ACTIVITYDIALERKT = 11;

  private static final int LAYOUT_ACTIVITYGEOLOCATIONPROMPT = 12;

  private static final int LAYOUT_ACTIVITYIMMOBILITYDETECTED = 13;

  private static final int LAYOUT_ACTIVITYINVITEEXTERNALUSER = 14;

  private static final int LAYOUT_ACTIVITYMAIN = 15;

  private static final int LAYOUT_ACTIVITYMAPCONTAINER = 16;

  private static final int LAYOUT_ACTIVITYMESSAGEKT = 17;

  private static final int LAYOUT_ACTIVITYMYBUSINESSCONTACTGROUPSELECTION = 18;

  private static final int LAYOUT_ACTIVITYMYBUSINESSCONTACTSELECTION = 19;

  private static final int LAYOUT_ACTIVITYOSMDISPLAYLOCATIONKT = 20;

  private static final int LAYOUT_ACTIVITYPROCESSFORM2 = 21;

  private static final int LAYOUT_ACTIVITYRECIPIENTSELECTKT = 22;

  private static final int LAYOUT_ACTIVITYSELECTFAVORITECHANNEL = 23;

  private static final int LAYOUT_ACTIVITYSELECTEDPINCONVERSATIONS = 24;

  private static final int LAYOUT_ACTIVITYSPLASHSCREEN = 25;

  private static final int LAYOUT_ACTIVITYVCARDSHARECONTACT = 26;

  private static final int LAYOUT_ACTIVITYVIDEOCONFERENCEKT = 27;

  private static final int LAYOUT_ATTACHMENTNOTAVAILABLERECEIVE = 28;

  private static final int LAYOUT_ATTACHMENTNOTAVAILABLESEND = 29;

  private static final int LAYOUT_BASESELECTCONTACTVIEW = 30;

  private static final int LAYOUT_CHANNELBOTTOMBARKT = 31;

  private static final int LAYOUT_CHANNELITEMKT = 32;

  private static final int LAYOUT_CONFIGRECIPIENTVIEWKT = 33;

  private static final int LAYOUT_CONTACTBOTTOMBAR = 34;

  private static final int LAYOUT_CONTACTGROUPITEM = 35;

  private static final int LAYOUT_CONTACTGROUPITEMVIEW = 36;

  private static final int LAYOUT_CONTACTLISTITEM = 37;

  private static final int LAYOUT_CONTACTSINGLEITEM = 38;

  private static final int LAYOUT_CONTACTSINGLEITEMVIEW = 39;

  private static final int LAYOUT_CUSTOMSENDBUTTON = 40;

  private static final int LAYOUT_DIALOGACTIVATEFLOORCONTROLON = 41;

  private static final int LAYOUT_DIRECTORYCONTACTSINGLEITEMVIEW = 42;

  private static final int LAYOUT_EMERGENCYHEADERBARVIEW = 43;

  private static final int LAYOUT_EMERGENCYMESSAGEONOFF = 44;

  private static final int LAYOUT_FAVORITESMESSAGEITEMVIEW = 45;

  private static final int LAYOUT_FRAGMENTAUTORESPONSEOPTIONKT = 46;

  private static final int LAYOUT_FRAGMENTCALLSHISTORY = 47;

  private static final int LAYOUT_FRAGMENTCHANNELKT = 48;

  /**
   * Id 49 is the other two-tag layout. Its landscape tag leads to SearchResultsBinding and its
   * default tag to ChannelDetailsBinding, so a view inflated from either folder gets a binding
   * matching that folder's views.
   */
  private static final int LAYOUT_FRAGMENTCHOOSELOCATION = 49;

  /**
   * Id 50 is the last id createBinding handles: (50 - 1) / 50 is 0. Id 51 gives (51 - 1) / 50 = 1
   * and goes to getDataBinder's own switch. Changing this boundary means moving cases between the
   * two switches and changing the division test together.
   */
  private static final int LAYOUT_FRAGMENTCONTACTKT = 50;

  /**
   * Id 51 is the first id that getDataBinder builds itself rather than delegating. Its case is not
   * first in that switch, but switch order has no effect because each label is a distinct
   * constant.
   */
  private static final int LAYOUT_FRAGMENTGEOLOCATION = 51;

  private static final int LAYOUT_FRAGMENTGROUPDETAILS = 52;

  private static final int LAYOUT_FRAGMENTMYBUSINESSKT = 53;

  private static final int LAYOUT_FRAGMENTMYBUSINESSPROCESSLIST = 54;

  private static final int LAYOUT_FRAGMENTMYBUSINESSTEMPLATESKT = 55;

  private static final int LAYOUT_FRAGMENTOSMCHOOSELOCATION = 56;

  private static final int LAYOUT_FRAGMENTPHONECONTACTS = 57;

  private static final int LAYOUT_FRAGMENTSETTINGIMMOBILITYDETECTION = 58;

  private static final int LAYOUT_FRAGMENTSETTINGS = 59;

  private static final int LAYOUT_FRAGMENTSETTINGSAUTOANSWER = 60;

  private static final int LAYOUT_FRAGMENTSETTINGSLONEWORKER = 61;

  private static final int LAYOUT_FRAGMENTTHREADKT = 62;

  private static final int LAYOUT_FRAGMENTVOIPCONTACTDETAIL = 63;

  private static final int LAYOUT_FRAGMENTWHEREAREYOU = 64;

  private static final int LAYOUT_ITEMDIALERSEARCHRESULT = 65;

  private static final int LAYOUT_ITEMGEOLOCATIONPINLOCATION = 66;

  private static final int LAYOUT_ITEMLOADING = 67;

  private static final int LAYOUT_ITEMMYBUSINESSFAVORITEPROCESSKT = 68;

  private static final int LAYOUT_ITEMMYBUSINESSRESOURCEPROCESS = 69;

  private static final int LAYOUT_ITEMMYBUSINESSEXPANDABLELIST = 70;

  private static final int LAYOUT_ITEMWALKIETALKIECONTACT = 71;

  private static final int LAYOUT_ITEMWAYPOSITION = 72;

  private static final int LAYOUT_ITEMWHEREAREYOUCONTACT = 73;

  private static final int LAYOUT_LOCATIONLISTITEM = 74;

  private static final int LAYOUT_MESSAGEACTIONBARVIEW = 75;

  private static final int LAYOUT_MESSAGEDETAILDIALOGDELIVERYITEMKT = 76;

  private static final int LAYOUT_MESSAGEDETAILDIALOGFRAGMENTKT = 77;

  private static final int LAYOUT_MESSAGELISTITEM = 78;

  private static final int LAYOUT_MESSAGELOADINGHEADERLAYOUT = 79;

  private static final int LAYOUT_MESSAGERECIPIENTNAMESKT = 80;

  private static final int LAYOUT_MESSAGESEPARATORVIEW = 81;

  private static final int LAYOUT_MESSAGESERVICEVIEW = 82;

  private static final int LAYOUT_MESSAGEVOIPVIEW = 83;

  private static final int LAYOUT_MGMATTACHEMENTPREVIEW = 84;

  private static final int LAYOUT_MGMATTACHMENTAUDIOCLIPVIEW = 85;

  private static final int LAYOUT_MGMATTACHMENTAUDIORECEIVEVIEW = 86;

  private static final int LAYOUT_MGMATTACHMENTAUDIOSENTVIEW = 87;

  private static final int LAYOUT_MGMATTACHMENTGIFVIEW = 88;

  private static final int LAYOUT_MGMATTACHMENTLOCATIONVIEW = 89;

  private static final int LAYOUT_MGMATTACHMENTRECEIVEVIEW = 90;

  private static final int LAYOUT_MGMATTACHMENTSENTVIEW = 91;

  private static final int LAYOUT_MGMATTACHMENTVOICEMAILVIEW = 92;

  private static final int LAYOUT_MGMAUDIOCLIPATTACHMENTPREVIEW = 93;

  private static final int LAYOUT_MGMIMAGEATTACHMENTVIEW = 94;

  private static final int LAYOUT_MGMIMAGEVIDEOATTACHMENTPREVIEW = 95;

  /**
   * Ids 96, 97 and 98 belong to layouts whose bindings are constructed from a View array. They are
   * among the five ids the View[] overload of getDataBinder accepts. The single-view overload
   * wraps its one view in a new one-element array for them.
   */
  private static final int LAYOUT_MGMMESSAGERECEIVECONTAINERVIEW = 96;

  private static final int LAYOUT_MGMMESSAGERECEIVEDELETECONTAINERVIEW = 97;

  private static final int LAYOUT_MGMMESSAGERECEIVESTATE = 98;

  private static final int LAYOUT_MGMMESSAGERECEIVEVIEW = 99;

  private static final int LAYOUT_MGMMESSAGESENDDELETEVIEW = 100;

  private static final int LAYOUT_MGMMESSAGESENDSTATE = 101;

  private static final int LAYOUT_MGMMESSAGESENDVIEW = 102;

  private static final int LAYOUT_MGMVOICEMAILATTACHMENTPREVIEW = 103;

  private static final int LAYOUT_RECIPIENTDETAILVIEWKT = 104;

  private static final int LAYOUT_RECIPIENTITEMVIEWKT = 105;

  private static final int LAYOUT_SENDMESSAGECONTAINERVIEW = 106;

  private static final int LAYOUT_SEPARATORITEMVIEW = 107;

  private static final int LAYOUT_THREADBOTTOMBARKT = 108;

  private static final int LAYOUT_THREADDELETEKT = 109;

  private static final int LAYOUT_THREADITEMVIEW = 110;

  private static final int LAYOUT_THREADITEMVIEWKT = 111;

  private static final int LAYOUT_TIMEPICKERWIDGET = 112;

  private static final int LAYOUT_VIDEOSTREAMINGHEADERBARVIEW = 113;

  private static final int LAYOUT_VIEWMYBUSINESSFAVORITEPROCESS = 114;

  private static final int LAYOUT_VIEWNUMBERINPUT = 115;

  /**
   * Id 116 is handled by both getDataBinder overloads. In the single-view one, the view is wrapped
   * as new View[]{view} before being passed to BadgeRowBinding.
   */
  private static final int LAYOUT_VIEWSWITCH = 116;

  private static final int LAYOUT_VIEWVOICEMAILPLAYER = 117;

  /**
   * Id 118 is the last of the five ids the View[] overload accepts. VoipSessionItemBinding is
   * constructed from an array in both overloads.
   */
  private static final int LAYOUT_VIEWVOIPSESSION = 118;

  /**
   * Id 119 is numbered after the alphabetical run of 1 to 118, and its put comes last. It is
   * handled in getDataBinder's switch because (119 - 1) / 50 = 2, which is not 0. Its case is
   * listed first there, which changes nothing, since a switch jumps straight to the matching
   * label.
   */
  private static final int LAYOUT_EMERGENCYONOFFMESSAGE = 119;

  /**
   * The capacity of 119 matches the number of put calls below. SparseIntArray.get returns 0 for a
   * missing key, and no private id is 0, so 0 means the layout is not handled by this mapper.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(119);

  static {
    // Keys are R.layout resource ids and values are the private numbers above. The block runs once
    // during class initialization, before any method of this class can read the array.
    // SparseIntArray keeps one value per key, so if two R.layout fields ever shared a value, the
    // later put would replace the earlier pairing.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_channel_contact_details, LAYOUT_ACTIVITYCHANNELCONTACTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_business_detail_kt, LAYOUT_ACTIVITYCONTACTBUSINESSDETAILKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_business_group_detail_kt, LAYOUT_ACTIVITYCONTACTBUSINESSGROUPDETAILKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_details, LAYOUT_ACTIVITYCONTACTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_group_details, LAYOUT_ACTIVITYCONTACTGROUPDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_group_list_thread, LAYOUT_ACTIVITYCONTACTGROUPLISTTHREAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_selected_kt, LAYOUT_ACTIVITYCONTACTSELECTEDKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_conversation_selected, LAYOUT_ACTIVITYCONVERSATIONSELECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_conversation, LAYOUT_ACTIVITYCREATECONVERSATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_default_calling, LAYOUT_ACTIVITYDEFAULTCALLING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dialer_kt, LAYOUT_ACTIVITYDIALERKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_geolocation_prompt, LAYOUT_ACTIVITYGEOLOCATIONPROMPT);
    // The constant's name and the layout resource it is paired with differ here. The tag checked
    // in case 13 uses the resource's name, so the pairing made by this put, and that tag string,
    // decide the behaviour; the constant's spelling does not.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_belvivo_detected, LAYOUT_ACTIVITYIMMOBILITYDETECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_invite_external_user, LAYOUT_ACTIVITYINVITEEXTERNALUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_map_container, LAYOUT_ACTIVITYMAPCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_kt, LAYOUT_ACTIVITYMESSAGEKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_business_contact_group_selection, LAYOUT_ACTIVITYMYBUSINESSCONTACTGROUPSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_business_contact_selection, LAYOUT_ACTIVITYMYBUSINESSCONTACTSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_osm_display_location_kt, LAYOUT_ACTIVITYOSMDISPLAYLOCATIONKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_process_form2, LAYOUT_ACTIVITYPROCESSFORM2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recipient_select_kt, LAYOUT_ACTIVITYRECIPIENTSELECTKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_favorite_channel, LAYOUT_ACTIVITYSELECTFAVORITECHANNEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_selected_pin_conversations, LAYOUT_ACTIVITYSELECTEDPINCONVERSATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash_screen, LAYOUT_ACTIVITYSPLASHSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vcard_share_contact, LAYOUT_ACTIVITYVCARDSHARECONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_conference_kt, LAYOUT_ACTIVITYVIDEOCONFERENCEKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attachment_not_available_receive, LAYOUT_ATTACHMENTNOTAVAILABLERECEIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attachment_not_available_send, LAYOUT_ATTACHMENTNOTAVAILABLESEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_select_contact_view, LAYOUT_BASESELECTCONTACTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_bottom_bar_kt, LAYOUT_CHANNELBOTTOMBARKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.channel_item_kt, LAYOUT_CHANNELITEMKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.config_recipient_view_kt, LAYOUT_CONFIGRECIPIENTVIEWKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_bottom_bar, LAYOUT_CONTACTBOTTOMBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_group_item, LAYOUT_CONTACTGROUPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_group_item_view, LAYOUT_CONTACTGROUPITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_list_item, LAYOUT_CONTACTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_single_item, LAYOUT_CONTACTSINGLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_single_item_view, LAYOUT_CONTACTSINGLEITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_send_button, LAYOUT_CUSTOMSENDBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_activate_floor_control_on, LAYOUT_DIALOGACTIVATEFLOORCONTROLON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.directory_contact_single_item_view, LAYOUT_DIRECTORYCONTACTSINGLEITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.emergency_header_bar_view, LAYOUT_EMERGENCYHEADERBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.emergency_message_on_off, LAYOUT_EMERGENCYMESSAGEONOFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorites_message_item_view, LAYOUT_FAVORITESMESSAGEITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_auto_response_option_kt, LAYOUT_FRAGMENTAUTORESPONSEOPTIONKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calls_history, LAYOUT_FRAGMENTCALLSHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_channel_kt, LAYOUT_FRAGMENTCHANNELKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_choose_location, LAYOUT_FRAGMENTCHOOSELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_kt, LAYOUT_FRAGMENTCONTACTKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_geolocation, LAYOUT_FRAGMENTGEOLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_group_details, LAYOUT_FRAGMENTGROUPDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_business_kt, LAYOUT_FRAGMENTMYBUSINESSKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_business_process_list, LAYOUT_FRAGMENTMYBUSINESSPROCESSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_business_templates_kt, LAYOUT_FRAGMENTMYBUSINESSTEMPLATESKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_osm_choose_location, LAYOUT_FRAGMENTOSMCHOOSELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_phone_contacts, LAYOUT_FRAGMENTPHONECONTACTS);
    // As with id 13, the resource name and the constant name differ. Case 58 in getDataBinder
    // compares against a tag built from the resource name, which must stay in step with this put.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting_belvivo_detection, LAYOUT_FRAGMENTSETTINGIMMOBILITYDETECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_auto_answer, LAYOUT_FRAGMENTSETTINGSAUTOANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_lone_worker, LAYOUT_FRAGMENTSETTINGSLONEWORKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_thread_kt, LAYOUT_FRAGMENTTHREADKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_voip_contact_detail, LAYOUT_FRAGMENTVOIPCONTACTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_where_are_you, LAYOUT_FRAGMENTWHEREAREYOU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dialer_search_result, LAYOUT_ITEMDIALERSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_geolocation_pin_location, LAYOUT_ITEMGEOLOCATIONPINLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_loading, LAYOUT_ITEMLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_business_favorite_process_kt, LAYOUT_ITEMMYBUSINESSFAVORITEPROCESSKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_business_resource_process, LAYOUT_ITEMMYBUSINESSRESOURCEPROCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_mybusiness_expandable_list, LAYOUT_ITEMMYBUSINESSEXPANDABLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_walkie_talkie_contact, LAYOUT_ITEMWALKIETALKIECONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_way_position, LAYOUT_ITEMWAYPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_where_are_you_contact, LAYOUT_ITEMWHEREAREYOUCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.location_list_item, LAYOUT_LOCATIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_action_bar_view, LAYOUT_MESSAGEACTIONBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_detail_dialog_delivery_item_kt, LAYOUT_MESSAGEDETAILDIALOGDELIVERYITEMKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_detail_dialog_fragment_kt, LAYOUT_MESSAGEDETAILDIALOGFRAGMENTKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_list_item, LAYOUT_MESSAGELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_loading_header_layout, LAYOUT_MESSAGELOADINGHEADERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_recipient_names_kt, LAYOUT_MESSAGERECIPIENTNAMESKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_separator_view, LAYOUT_MESSAGESEPARATORVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_service_view, LAYOUT_MESSAGESERVICEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_voip_view, LAYOUT_MESSAGEVOIPVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachement_preview, LAYOUT_MGMATTACHEMENTPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_audio_clip_view, LAYOUT_MGMATTACHMENTAUDIOCLIPVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_audio_receive_view, LAYOUT_MGMATTACHMENTAUDIORECEIVEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_audio_sent_view, LAYOUT_MGMATTACHMENTAUDIOSENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_gif_view, LAYOUT_MGMATTACHMENTGIFVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_location_view, LAYOUT_MGMATTACHMENTLOCATIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_receive_view, LAYOUT_MGMATTACHMENTRECEIVEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_sent_view, LAYOUT_MGMATTACHMENTSENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_attachment_voicemail_view, LAYOUT_MGMATTACHMENTVOICEMAILVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_audio_clip_attachment_preview, LAYOUT_MGMAUDIOCLIPATTACHMENTPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_image_attachment_view, LAYOUT_MGMIMAGEATTACHMENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_image_video_attachment_preview, LAYOUT_MGMIMAGEVIDEOATTACHMENTPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_receive_container_view, LAYOUT_MGMMESSAGERECEIVECONTAINERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_receive_delete_container_view, LAYOUT_MGMMESSAGERECEIVEDELETECONTAINERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_receive_state, LAYOUT_MGMMESSAGERECEIVESTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_receive_view, LAYOUT_MGMMESSAGERECEIVEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_send_delete_view, LAYOUT_MGMMESSAGESENDDELETEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_send_state, LAYOUT_MGMMESSAGESENDSTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_message_send_view, LAYOUT_MGMMESSAGESENDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mgm_voice_mail_attachment_preview, LAYOUT_MGMVOICEMAILATTACHMENTPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recipient_detail_view_kt, LAYOUT_RECIPIENTDETAILVIEWKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recipient_item_view_kt, LAYOUT_RECIPIENTITEMVIEWKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.send_message_container_view, LAYOUT_SENDMESSAGECONTAINERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.separator_item_view, LAYOUT_SEPARATORITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thread_bottom_bar_kt, LAYOUT_THREADBOTTOMBARKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thread_delete_kt, LAYOUT_THREADDELETEKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thread_item_view, LAYOUT_THREADITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.thread_item_view_kt, LAYOUT_THREADITEMVIEWKT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_picker_widget, LAYOUT_TIMEPICKERWIDGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_streaming_header_bar_view, LAYOUT_VIDEOSTREAMINGHEADERBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_my_business_favorite_process, LAYOUT_VIEWMYBUSINESSFAVORITEPROCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_number_input, LAYOUT_VIEWNUMBERINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_switch, LAYOUT_VIEWSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_voicemail_player, LAYOUT_VIEWVOICEMAILPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_voip_session, LAYOUT_VIEWVOIPSESSION);
    // This pairing is added after the alphabetical run, but its position does not affect lookups,
    // because SparseIntArray keeps its keys sorted and searches them itself.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.emergency_on_off_message, LAYOUT_EMERGENCYONOFFMESSAGE);
  }

  // Creates the binding for one of the first fifty layouts; the view's tag must name that layout.
  public static ViewDataBinding createBinding(DataBindingComponent component, View view, int localizedLayoutId,
      Object tag) {
    // Each case checks the tag and returns a new binding on a match, otherwise it throws. A call
    // for an id from 1 to 50 therefore either produces a fresh object or fails, and nothing is
    // cached between calls. Called directly, this method does no null check on the tag. A null tag
    // fails every equals test and ends in the IllegalArgumentException of its case, not the "view
    // must have a tag" error from getDataBinder.
    switch(localizedLayoutId) {
      // Example: a view inflated from activity_channel_contact_details carries the tag
      // layout/activity_channel_contact_details_0. The lookup gives 1, getDataBinder routes 1
      // here, and this branch returns a new VideoStreamingBinding3 built over that view.
      case  LAYOUT_ACTIVITYCHANNELCONTACTDETAILS: {
        // The string literal is the receiver of equals, so a tag that is not a String, or is any
        // other string, compares false instead of throwing. The trailing _0 and the layout folder
        // prefix must match exactly, character for character.
        if ("layout/activity_channel_contact_details_0".equals(tag)) {
          // This constructor takes the view first and the component second. The order differs
          // between binding classes in this file and must follow each class's own constructor.
          return new VideoStreamingBinding3(view, component);
        }
        // Reached when the tag is present but names another layout or variant. The received tag
        // and this layout-specific message text are both passed to LogHelper.withPrefix to form
        // the exception message, so the failure shows what actually arrived.
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_channel_contact_details is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTBUSINESSDETAILKT: {
        if ("layout/activity_contact_business_detail_kt_0".equals(tag)) {
          // Here the component comes first. Cases in this file use both orders, and a few pass a
          // View array instead of a single view.
          return new ContactDetailsBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_business_detail_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTBUSINESSGROUPDETAILKT: {
        if ("layout/activity_contact_business_group_detail_kt_0".equals(tag)) {
          return new ContactListActivityBindingImpl(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_business_group_detail_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTDETAILS: {
        if ("layout/activity_contact_details_0".equals(tag)) {
          return new ContactDetailBinding3(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_details is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTGROUPDETAILS: {
        if ("layout/activity_contact_group_details_0".equals(tag)) {
          return new VideoStreamingActivityBinding2(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_group_details is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTGROUPLISTTHREAD: {
        if ("layout/activity_contact_group_list_thread_0".equals(tag)) {
          return new VideoStreamingBinding4(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_group_list_thread is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONTACTSELECTEDKT: {
        if ("layout/activity_contact_selected_kt_0".equals(tag)) {
          return new SearchToolbarBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_contact_selected_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCONVERSATIONSELECTED: {
        if ("layout/activity_conversation_selected_0".equals(tag)) {
          return new ContactSearchBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_conversation_selected is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYCREATECONVERSATION: {
        if ("layout/activity_create_conversation_0".equals(tag)) {
          return new GroupSettingsBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_create_conversation is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYDEFAULTCALLING: {
        if ("layout/activity_default_calling_0".equals(tag)) {
          return new CallingTabsBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_default_calling is invalid. Received: "));
      }
      // For id 11, the tag decides between two binding classes: the default layout folder builds
      // VideoStreamingBinding5, and the landscape folder builds VideoStreamingBinding6.
      case  LAYOUT_ACTIVITYDIALERKT: {
        if ("layout/activity_dialer_kt_0".equals(tag)) {
          return new VideoStreamingBinding5(view, component);
        }
        // Both checks are exact matches on distinct strings, so their order does not matter. A tag
        // from any other folder, or for another layout, skips both checks and reaches the throw.
        if ("layout-land/activity_dialer_kt_0".equals(tag)) {
          return new VideoStreamingBinding6(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_dialer_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYGEOLOCATIONPROMPT: {
        if ("layout/activity_geolocation_prompt_0".equals(tag)) {
          return new ToolbarFormBindingImpl(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_geolocation_prompt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYIMMOBILITYDETECTED: {
        if ("layout/activity_belvivo_detected_0".equals(tag)) {
          return new SettingsPageBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_belvivo_detected is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYINVITEEXTERNALUSER: {
        if ("layout/activity_invite_external_user_0".equals(tag)) {
          return new ContactFormBindingImpl(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_invite_external_user is invalid. Received: "));
      }
      // Example: activity_main maps to 15. Since (15 - 1) / 50 = 0, getDataBinder delegates here,
      // and a view tagged layout/activity_main_0 yields a new HomeTabsBindingImpl.
      case  LAYOUT_ACTIVITYMAIN: {
        if ("layout/activity_main_0".equals(tag)) {
          return new HomeTabsBindingImpl(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_main is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYMAPCONTAINER: {
        if ("layout/activity_map_container_0".equals(tag)) {
          return new VideoStreamingBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_map_container is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYMESSAGEKT: {
        if ("layout/activity_message_kt_0".equals(tag)) {
          return new ConversationMessageBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_message_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYMYBUSINESSCONTACTGROUPSELECTION: {
        if ("layout/activity_my_business_contact_group_selection_0".equals(tag)) {
          return new ContactListScreenBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_my_business_contact_group_selection is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYMYBUSINESSCONTACTSELECTION: {
        if ("layout/activity_my_business_contact_selection_0".equals(tag)) {
          return new VideoStreamingBinding2(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_my_business_contact_selection is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYOSMDISPLAYLOCATIONKT: {
        if ("layout/activity_osm_display_location_kt_0".equals(tag)) {
          return new VideoStreamingActivityBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_osm_display_location_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYPROCESSFORM2: {
        if ("layout/activity_process_form2_0".equals(tag)) {
          // Ids 21 to 26 also pass the component first, while the cases just above mostly pass the
          // view first. Check each constructor's parameter order when adding or changing a case.
          return new MyBusinessBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_process_form2 is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYRECIPIENTSELECTKT: {
        if ("layout/activity_recipient_select_kt_0".equals(tag)) {
          return new ContactListBindingImpl(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_recipient_select_kt is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYSELECTFAVORITECHANNEL: {
        if ("layout/activity_select_favorite_channel_0".equals(tag)) {
          return new ChannelSearchBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_select_favorite_channel is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYSELECTEDPINCONVERSATIONS: {
        if ("layout/activity_selected_pin_conversations_0".equals(tag)) {
          return new ContactListToolbarBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_selected_pin_conversations is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYSPLASHSCREEN: {
        if ("layout/activity_splash_screen_0".equals(tag)) {
          return new ErrorTextBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_splash_screen is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYVCARDSHARECONTACT: {
        if ("layout/activity_vcard_share_contact_0".equals(tag)) {
          return new ContactDetailsBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_vcard_share_contact is invalid. Received: "));
      }
      case  LAYOUT_ACTIVITYVIDEOCONFERENCEKT: {
        if ("layout/activity_video_conference_kt_0".equals(tag)) {
          return new SettingsFormBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for activity_video_conference_kt is invalid. Received: "));
      }
      case  LAYOUT_ATTACHMENTNOTAVAILABLERECEIVE: {
        if ("layout/attachment_not_available_receive_0".equals(tag)) {
          // Ids 28 and 29 share a naming pattern but build unrelated classes:
          // AttachmentUnavailableBinding here and MessageItemBinding4 in the next case.
          return new AttachmentUnavailableBinding(view, component);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for attachment_not_available_receive is invalid. Received: "));
      }
      case  LAYOUT_ATTACHMENTNOTAVAILABLESEND: {
        if ("layout/attachment_not_available_send_0".equals(tag)) {
          return new MessageItemBinding4(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for attachment_not_available_send is invalid. Received: "));
      }
      case  LAYOUT_BASESELECTCONTACTVIEW: {
        if ("layout/base_select_contact_view_0".equals(tag)) {
          return new ContactFragmentBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for base_select_contact_view is invalid. Received: "));
      }
      case  LAYOUT_CHANNELBOTTOMBARKT: {
        if ("layout/channel_bottom_bar_kt_0".equals(tag)) {
          return new NavBadgeBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for channel_bottom_bar_kt is invalid. Received: "));
      }
      case  LAYOUT_CHANNELITEMKT: {
        if ("layout/channel_item_kt_0".equals(tag)) {
          return new CallScreenBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for channel_item_kt is invalid. Received: "));
      }
      case  LAYOUT_CONFIGRECIPIENTVIEWKT: {
        if ("layout/config_recipient_view_kt_0".equals(tag)) {
          return new ConversationDetailsBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for config_recipient_view_kt is invalid. Received: "));
      }
      case  LAYOUT_CONTACTBOTTOMBAR: {
        if ("layout/contact_bottom_bar_0".equals(tag)) {
          return new ContactFilterBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_bottom_bar is invalid. Received: "));
      }
      case  LAYOUT_CONTACTGROUPITEM: {
        if ("layout/contact_group_item_0".equals(tag)) {
          return new ConversationHeaderBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_group_item is invalid. Received: "));
      }
      case  LAYOUT_CONTACTGROUPITEMVIEW: {
        if ("layout/contact_group_item_view_0".equals(tag)) {
          return new ContactGroupItemViewBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_group_item_view is invalid. Received: "));
      }
      case  LAYOUT_CONTACTLISTITEM: {
        if ("layout/contact_list_item_0".equals(tag)) {
          return new ContactItemBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_list_item is invalid. Received: "));
      }
      case  LAYOUT_CONTACTSINGLEITEM: {
        if ("layout/contact_single_item_0".equals(tag)) {
          return new ContactDetailBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_single_item is invalid. Received: "));
      }
      case  LAYOUT_CONTACTSINGLEITEMVIEW: {
        if ("layout/contact_single_item_view_0".equals(tag)) {
          return new SubscriberRowBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for contact_single_item_view is invalid. Received: "));
      }
      case  LAYOUT_CUSTOMSENDBUTTON: {
        if ("layout/custom_send_button_0".equals(tag)) {
          return new ImageToggleBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for custom_send_button is invalid. Received: "));
      }
      case  LAYOUT_DIALOGACTIVATEFLOORCONTROLON: {
        if ("layout/dialog_activate_floor_control_on_0".equals(tag)) {
          return new RadioGroupBinding2(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for dialog_activate_floor_control_on is invalid. Received: "));
      }
      case  LAYOUT_DIRECTORYCONTACTSINGLEITEMVIEW: {
        if ("layout/directory_contact_single_item_view_0".equals(tag)) {
          return new PhoneRowBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for directory_contact_single_item_view is invalid. Received: "));
      }
      case  LAYOUT_EMERGENCYHEADERBARVIEW: {
        if ("layout/emergency_header_bar_view_0".equals(tag)) {
          return new FrameLayoutBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for emergency_header_bar_view is invalid. Received: "));
      }
      case  LAYOUT_EMERGENCYMESSAGEONOFF: {
        if ("layout/emergency_message_on_off_0".equals(tag)) {
          return new EmergencyMessageBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for emergency_message_on_off is invalid. Received: "));
      }
      case  LAYOUT_FAVORITESMESSAGEITEMVIEW: {
        if ("layout/favorites_message_item_view_0".equals(tag)) {
          return new TitleOnlyBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for favorites_message_item_view is invalid. Received: "));
      }
      case  LAYOUT_FRAGMENTAUTORESPONSEOPTIONKT: {
        if ("layout/fragment_auto_response_option_kt_0".equals(tag)) {
          return new RadioOptionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_auto_response_option_kt is invalid. Received: "));
      }
      case  LAYOUT_FRAGMENTCALLSHISTORY: {
        if ("layout/fragment_calls_history_0".equals(tag)) {
          return new ChatListItemBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_calls_history is invalid. Received: "));
      }
      case  LAYOUT_FRAGMENTCHANNELKT: {
        if ("layout/fragment_channel_kt_0".equals(tag)) {
          return new OperationalStatusBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_channel_kt is invalid. Received: "));
      }
      // Here the landscape tag is tested before the default one, the reverse of case 11. Because
      // the strings are distinct, the result is the same in either order.
      case  LAYOUT_FRAGMENTCHOOSELOCATION: {
        if ("layout-land/fragment_choose_location_0".equals(tag)) {
          return new SearchResultsBinding(component, view);
        }
        if ("layout/fragment_choose_location_0".equals(tag)) {
          return new ChannelDetailsBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_choose_location is invalid. Received: "));
      }
      case  LAYOUT_FRAGMENTCONTACTKT: {
        if ("layout/fragment_contact_kt_0".equals(tag)) {
          return new SelectContactBinding(component, view);
        }
        throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_contact_kt is invalid. Received: "));
      }
      // Reached only for ids outside 1 to 50, which getDataBinder never passes here. A direct
      // caller with such an id gets null, the same result the mapper gives for a layout it does
      // not handle.
      default:
        return null;
    }
  }

  /**
   * Returns the other mappers the data binding library consults along with this one. Layouts those
   * modules define are resolved by them, not by the lookup table here. A new list is built on
   * every call.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 4 matches the number of add calls below, so the list does not grow
    // while being filled.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    // Mapper from the data binding library's base adapters.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // One mapper from each of three further packages of the app. The order of these adds is the
    // order of the returned list.
    result.add(new com.dormeren.smartms.myrules.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.scheduling.DataBinderMapperImpl());
    result.add(new com.dormeren.smartms.schedulingcore.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for one inflated root view. The steps are a lookup, then reading the tag,
   * then dispatching by number range. An unmapped layoutId returns null without touching the view,
   * so views of layouts handled by other mappers need no tag for this call.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.view_switch gives 116, and R.layout.activity_main gives 15. A layout id
    // that was never put gives 0, and the if below is skipped.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read once and passed down, so createBinding and every case below compare
      // against the same object.
      final Object tag = view.getTag();
      // A view of a mapped layout with no tag is rejected here with a plain RuntimeException
      // before any case runs. This differs from the IllegalArgumentException that a wrong but
      // present tag produces.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts 1 to 50 are bound by createBinding
      if ((localizedLayoutId - 1) / 50 == 0) {
        // Example: id 50 gives 49 / 50 = 0 and returns here, while id 51 gives 50 / 50 = 1 and
        // continues to the switch. With integer division, every id from 1 to 50 yields 0, and the
        // guard above keeps id 0 and negative ids out.
        return createBinding(component, view, localizedLayoutId, tag);
      }
      // Only ids 51 to 119 reach this switch. An id in that range without a case falls through to
      // the final return null.
      switch(localizedLayoutId) {
        // Id 119 gives (119 - 1) / 50 = 2, so it arrives at this switch rather than at
        // createBinding. A view tagged layout/emergency_on_off_message_0 gets a new
        // EmergencyOnOffMessageBindingImpl.
        case  LAYOUT_EMERGENCYONOFFMESSAGE: {
          if ("layout/emergency_on_off_message_0".equals(tag)) {
            return new EmergencyOnOffMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for emergency_on_off_message is invalid. Received: "));
        }
        // Example: fragment_geolocation maps to 51, the smallest id this switch handles. Its
        // constructor takes the view first.
        case  LAYOUT_FRAGMENTGEOLOCATION: {
          if ("layout/fragment_geolocation_0".equals(tag)) {
            return new GeolocationMapBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_geolocation is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTGROUPDETAILS: {
          if ("layout/fragment_group_details_0".equals(tag)) {
            return new PagedListBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_group_details is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTMYBUSINESSKT: {
          if ("layout/fragment_my_business_kt_0".equals(tag)) {
            // Ids 53 and 54 both build their bindings with the view as the first argument. The
            // same tag rule applies as in createBinding: an exact match builds, anything else
            // throws.
            return new ComposeContainerBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_my_business_kt is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTMYBUSINESSPROCESSLIST: {
          if ("layout/fragment_my_business_process_list_0".equals(tag)) {
            return new MyBusinessListBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_my_business_process_list is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTMYBUSINESSTEMPLATESKT: {
          if ("layout/fragment_my_business_templates_kt_0".equals(tag)) {
            return new MyBusinessFavoritesBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_my_business_templates_kt is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTOSMCHOOSELOCATION: {
          if ("layout/fragment_osm_choose_location_0".equals(tag)) {
            return new ItemCardBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_osm_choose_location is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTPHONECONTACTS: {
          if ("layout/fragment_phone_contacts_0".equals(tag)) {
            return new ContactsListBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_phone_contacts is invalid. Received: "));
        }
        // Case 58 is paired with a resource whose name differs from the constant's. The tag string
        // here is the one that must match the inflated view.
        case  LAYOUT_FRAGMENTSETTINGIMMOBILITYDETECTION: {
          if ("layout/fragment_setting_belvivo_detection_0".equals(tag)) {
            return new SettingsScrollBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_setting_belvivo_detection is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new SectionHeaderBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_settings is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTSETTINGSAUTOANSWER: {
          if ("layout/fragment_settings_auto_answer_0".equals(tag)) {
            return new SwitchSettingsBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_settings_auto_answer is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTSETTINGSLONEWORKER: {
          if ("layout/fragment_settings_lone_worker_0".equals(tag)) {
            return new SettingsScrollBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_settings_lone_worker is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTTHREADKT: {
          if ("layout/fragment_thread_kt_0".equals(tag)) {
            return new ThreadListBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_thread_kt is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTVOIPCONTACTDETAIL: {
          if ("layout/fragment_voip_contact_detail_0".equals(tag)) {
            return new ProgressListBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_voip_contact_detail is invalid. Received: "));
        }
        case  LAYOUT_FRAGMENTWHEREAREYOU: {
          if ("layout/fragment_where_are_you_0".equals(tag)) {
            return new ConnectionStateMapBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for fragment_where_are_you is invalid. Received: "));
        }
        case  LAYOUT_ITEMDIALERSEARCHRESULT: {
          if ("layout/item_dialer_search_result_0".equals(tag)) {
            return new BezelTextBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_dialer_search_result is invalid. Received: "));
        }
        case  LAYOUT_ITEMGEOLOCATIONPINLOCATION: {
          if ("layout/item_geolocation_pin_location_0".equals(tag)) {
            return new ConstraintItemBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_geolocation_pin_location is invalid. Received: "));
        }
        // Example: item_loading maps to 67. The view must carry layout/item_loading_0 to get a
        // SimpleLayoutBinding; a view from any other layout passed with this id ends in the
        // exception below.
        case  LAYOUT_ITEMLOADING: {
          if ("layout/item_loading_0".equals(tag)) {
            return new SimpleLayoutBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_loading is invalid. Received: "));
        }
        case  LAYOUT_ITEMMYBUSINESSFAVORITEPROCESSKT: {
          if ("layout/item_my_business_favorite_process_kt_0".equals(tag)) {
            return new AttachmentItemBinding3(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_my_business_favorite_process_kt is invalid. Received: "));
        }
        case  LAYOUT_ITEMMYBUSINESSRESOURCEPROCESS: {
          if ("layout/item_my_business_resource_process_0".equals(tag)) {
            return new ImageCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_my_business_resource_process is invalid. Received: "));
        }
        case  LAYOUT_ITEMMYBUSINESSEXPANDABLELIST: {
          if ("layout/item_mybusiness_expandable_list_0".equals(tag)) {
            return new ConversationItemBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_mybusiness_expandable_list is invalid. Received: "));
        }
        case  LAYOUT_ITEMWALKIETALKIECONTACT: {
          if ("layout/item_walkie_talkie_contact_0".equals(tag)) {
            return new ContactItemBinding3(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_walkie_talkie_contact is invalid. Received: "));
        }
        case  LAYOUT_ITEMWAYPOSITION: {
          if ("layout/item_way_position_0".equals(tag)) {
            return new ListItemBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_way_position is invalid. Received: "));
        }
        case  LAYOUT_ITEMWHEREAREYOUCONTACT: {
          if ("layout/item_where_are_you_contact_0".equals(tag)) {
            return new ContactDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for item_where_are_you_contact is invalid. Received: "));
        }
        case  LAYOUT_LOCATIONLISTITEM: {
          if ("layout/location_list_item_0".equals(tag)) {
            return new MediaPreviewBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for location_list_item is invalid. Received: "));
        }
        case  LAYOUT_MESSAGEACTIONBARVIEW: {
          if ("layout/message_action_bar_view_0".equals(tag)) {
            return new MessageActionBarBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_action_bar_view is invalid. Received: "));
        }
        case  LAYOUT_MESSAGEDETAILDIALOGDELIVERYITEMKT: {
          if ("layout/message_detail_dialog_delivery_item_kt_0".equals(tag)) {
            return new MessageDialogBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_detail_dialog_delivery_item_kt is invalid. Received: "));
        }
        case  LAYOUT_MESSAGEDETAILDIALOGFRAGMENTKT: {
          if ("layout/message_detail_dialog_fragment_kt_0".equals(tag)) {
            return new SearchResultsContentBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_detail_dialog_fragment_kt is invalid. Received: "));
        }
        case  LAYOUT_MESSAGELISTITEM: {
          if ("layout/message_list_item_0".equals(tag)) {
            // Example: message_list_item maps to 78, above 50, so getDataBinder reaches this case
            // itself and returns ItemViewBindingImpl.
            return new ItemViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_list_item is invalid. Received: "));
        }
        case  LAYOUT_MESSAGELOADINGHEADERLAYOUT: {
          if ("layout/message_loading_header_layout_0".equals(tag)) {
            return new TextVisibilityBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_loading_header_layout is invalid. Received: "));
        }
        case  LAYOUT_MESSAGERECIPIENTNAMESKT: {
          if ("layout/message_recipient_names_kt_0".equals(tag)) {
            return new MessageActionBarBinding2(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_recipient_names_kt is invalid. Received: "));
        }
        case  LAYOUT_MESSAGESEPARATORVIEW: {
          if ("layout/message_separator_view_0".equals(tag)) {
            return new TextValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_separator_view is invalid. Received: "));
        }
        case  LAYOUT_MESSAGESERVICEVIEW: {
          if ("layout/message_service_view_0".equals(tag)) {
            return new ActionBarBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_service_view is invalid. Received: "));
        }
        case  LAYOUT_MESSAGEVOIPVIEW: {
          if ("layout/message_voip_view_0".equals(tag)) {
            return new VoipMessageBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for message_voip_view is invalid. Received: "));
        }
        // The resource name spelled attachement is matched exactly as it stands in both the put
        // and this tag, so renaming the resource means updating both.
        case  LAYOUT_MGMATTACHEMENTPREVIEW: {
          if ("layout/mgm_attachement_preview_0".equals(tag)) {
            return new AttachmentPreviewBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachement_preview is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTAUDIOCLIPVIEW: {
          if ("layout/mgm_attachment_audio_clip_view_0".equals(tag)) {
            return new AudioAttachmentBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_audio_clip_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTAUDIORECEIVEVIEW: {
          if ("layout/mgm_attachment_audio_receive_view_0".equals(tag)) {
            return new MessageAudioAttachmentBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_audio_receive_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTAUDIOSENTVIEW: {
          if ("layout/mgm_attachment_audio_sent_view_0".equals(tag)) {
            return new AudioAttachmentBinding2(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_audio_sent_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTGIFVIEW: {
          if ("layout/mgm_attachment_gif_view_0".equals(tag)) {
            return new AttachmentItemBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_gif_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTLOCATIONVIEW: {
          if ("layout/mgm_attachment_location_view_0".equals(tag)) {
            return new LocationAttachmentBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_location_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTRECEIVEVIEW: {
          if ("layout/mgm_attachment_receive_view_0".equals(tag)) {
            return new MessageAttachmentBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_receive_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTSENTVIEW: {
          if ("layout/mgm_attachment_sent_view_0".equals(tag)) {
            return new AttachmentItemBinding2(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_sent_view is invalid. Received: "));
        }
        case  LAYOUT_MGMATTACHMENTVOICEMAILVIEW: {
          if ("layout/mgm_attachment_voicemail_view_0".equals(tag)) {
            return new VoicemailAttachmentBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_attachment_voicemail_view is invalid. Received: "));
        }
        case  LAYOUT_MGMAUDIOCLIPATTACHMENTPREVIEW: {
          if ("layout/mgm_audio_clip_attachment_preview_0".equals(tag)) {
            return new AudioAttachmentPreviewBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_audio_clip_attachment_preview is invalid. Received: "));
        }
        case  LAYOUT_MGMIMAGEATTACHMENTVIEW: {
          if ("layout/mgm_image_attachment_view_0".equals(tag)) {
            return new MessageAttachmentBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_image_attachment_view is invalid. Received: "));
        }
        case  LAYOUT_MGMIMAGEVIDEOATTACHMENTPREVIEW: {
          if ("layout/mgm_image_video_attachment_preview_0".equals(tag)) {
            return new AttachmentPreviewBindingImpl2(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_image_video_attachment_preview is invalid. Received: "));
        }
        // Unlike most cases, this binding is built from a one-element View array holding the
        // single view. The same constructor serves the View[] overload of getDataBinder, where
        // several root views can be passed.
        case  LAYOUT_MGMMESSAGERECEIVECONTAINERVIEW: {
          if ("layout/mgm_message_receive_container_view_0".equals(tag)) {
            return new MgmMessageItemBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_container_view is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGERECEIVEDELETECONTAINERVIEW: {
          if ("layout/mgm_message_receive_delete_container_view_0".equals(tag)) {
            return new MgmMessageItemBinding2(component, new View[]{view});
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_delete_container_view is invalid. Received: "));
        }
        // As with ids 96 and 97, the single view is wrapped in a new array so the array-taking
        // constructor can be reused.
        case  LAYOUT_MGMMESSAGERECEIVESTATE: {
          if ("layout/mgm_message_receive_state_0".equals(tag)) {
            return new MgmReceivedStatusBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_state is invalid. Received: "));
        }
        // Id 99 is close in name to 96 but takes a single view directly and is not handled by the
        // View[] overload.
        case  LAYOUT_MGMMESSAGERECEIVEVIEW: {
          if ("layout/mgm_message_receive_view_0".equals(tag)) {
            return new MgmMessageItemBinding3(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_view is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGESENDDELETEVIEW: {
          if ("layout/mgm_message_send_delete_view_0".equals(tag)) {
            return new MessageItemBinding2(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_send_delete_view is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGESENDSTATE: {
          if ("layout/mgm_message_send_state_0".equals(tag)) {
            return new MessageBubbleBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_send_state is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGESENDVIEW: {
          if ("layout/mgm_message_send_view_0".equals(tag)) {
            return new MgmMessageBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_send_view is invalid. Received: "));
        }
        case  LAYOUT_MGMVOICEMAILATTACHMENTPREVIEW: {
          if ("layout/mgm_voice_mail_attachment_preview_0".equals(tag)) {
            return new VoicemailPreviewBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_voice_mail_attachment_preview is invalid. Received: "));
        }
        case  LAYOUT_RECIPIENTDETAILVIEWKT: {
          if ("layout/recipient_detail_view_kt_0".equals(tag)) {
            return new ConversationRecipientBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for recipient_detail_view_kt is invalid. Received: "));
        }
        case  LAYOUT_RECIPIENTITEMVIEWKT: {
          if ("layout/recipient_item_view_kt_0".equals(tag)) {
            return new RecipientItemViewKtBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for recipient_item_view_kt is invalid. Received: "));
        }
        case  LAYOUT_SENDMESSAGECONTAINERVIEW: {
          if ("layout/send_message_container_view_0".equals(tag)) {
            return new SendMessageContainerBindingImpl(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for send_message_container_view is invalid. Received: "));
        }
        case  LAYOUT_SEPARATORITEMVIEW: {
          if ("layout/separator_item_view_0".equals(tag)) {
            return new SimpleBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for separator_item_view is invalid. Received: "));
        }
        case  LAYOUT_THREADBOTTOMBARKT: {
          if ("layout/thread_bottom_bar_kt_0".equals(tag)) {
            return new ThreadBottomBarBinding(view, component);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for thread_bottom_bar_kt is invalid. Received: "));
        }
        case  LAYOUT_THREADDELETEKT: {
          if ("layout/thread_delete_kt_0".equals(tag)) {
            return new CheckableImageBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for thread_delete_kt is invalid. Received: "));
        }
        case  LAYOUT_THREADITEMVIEW: {
          if ("layout/thread_item_view_0".equals(tag)) {
            return new DetailsListBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for thread_item_view is invalid. Received: "));
        }
        case  LAYOUT_THREADITEMVIEWKT: {
          if ("layout/thread_item_view_kt_0".equals(tag)) {
            return new ThreadItemBinding2(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for thread_item_view_kt is invalid. Received: "));
        }
        case  LAYOUT_TIMEPICKERWIDGET: {
          if ("layout/time_picker_widget_0".equals(tag)) {
            // Example: time_picker_widget maps to 112. (112 - 1) / 50 = 2, so this switch builds
            // NumberPickerDialogBindingImpl for a view tagged layout/time_picker_widget_0.
            return new NumberPickerDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for time_picker_widget is invalid. Received: "));
        }
        case  LAYOUT_VIDEOSTREAMINGHEADERBARVIEW: {
          if ("layout/video_streaming_header_bar_view_0".equals(tag)) {
            return new VideoStreamingHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for video_streaming_header_bar_view is invalid. Received: "));
        }
        case  LAYOUT_VIEWMYBUSINESSFAVORITEPROCESS: {
          if ("layout/view_my_business_favorite_process_0".equals(tag)) {
            return new DynamicGridBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_my_business_favorite_process is invalid. Received: "));
        }
        case  LAYOUT_VIEWNUMBERINPUT: {
          if ("layout/view_number_input_0".equals(tag)) {
            return new TextInputSpinnerBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_number_input is invalid. Received: "));
        }
        // Id 116 wraps its view in a one-element array, like ids 96 to 98. The View[] overload
        // builds the same class from the caller's array.
        case  LAYOUT_VIEWSWITCH: {
          if ("layout/view_switch_0".equals(tag)) {
            return new BadgeRowBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_switch is invalid. Received: "));
        }
        case  LAYOUT_VIEWVOICEMAILPLAYER: {
          if ("layout/view_voicemail_player_0".equals(tag)) {
            return new VoiceMailAttachmentBinding(component, view);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_voicemail_player is invalid. Received: "));
        }
        // Last case of this switch. Id 118 also uses the array-taking constructor.
        case  LAYOUT_VIEWVOIPSESSION: {
          if ("layout/view_voip_session_0".equals(tag)) {
            return new VoipSessionItemBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_voip_session is invalid. Received: "));
        }
      }
    }
    // Reached when layoutId is not in the lookup. Every mapped id with a present but wrong tag has
    // already thrown before this point.
    return null;
  }

  /**
   * Maps a tag string back to a layout id through LayoutIdMap.keys. A null tag and an unknown tag
   * both give 0, so 0 stands for no match.
   */
  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The cast value is checked for null before unboxing, so an absent key yields 0 instead of a
    // NullPointerException from converting null to int.
    Integer tmpVal = (Integer) LayoutIdMap.keys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name held in BindingNames.keys for a binding variable id, cast to String. The id
   * is not checked here, so an id without an entry gives whatever that collection's get returns.
   */
  @Override
  public final String convertBrIdToString(int localId) {
    return (String) BindingNames.keys.get(localId);
  }

  /**
   * Builds bindings for layouts passed as several root views, reading the tag from the first view
   * only. The other views go to the constructor without any check.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before the lookup, because views[0] would otherwise fail.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view overload, so 0 again means the layout is not mapped
    // here, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is examined, so tags on later views do not affect which case matches.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only five ids have cases here: 96, 97, 98, 116 and 118. Any other mapped id, for example
      // 15 for activity_main, matches none and ends at the final return null, even with a correct
      // tag.
      switch(localizedLayoutId) {
        case  LAYOUT_MGMMESSAGERECEIVECONTAINERVIEW: {
          if ("layout/mgm_message_receive_container_view_0".equals(tag)) {
            // The caller's array is handed to the constructor as it is, so its first element is
            // the view whose tag was checked above.
            return new MgmMessageItemBinding(component, views);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_container_view is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGERECEIVEDELETECONTAINERVIEW: {
          if ("layout/mgm_message_receive_delete_container_view_0".equals(tag)) {
            return new MgmMessageItemBinding2(component, views);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_delete_container_view is invalid. Received: "));
        }
        case  LAYOUT_MGMMESSAGERECEIVESTATE: {
          if ("layout/mgm_message_receive_state_0".equals(tag)) {
            return new MgmReceivedStatusBinding(component, views);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for mgm_message_receive_state is invalid. Received: "));
        }
        case  LAYOUT_VIEWSWITCH: {
          if ("layout/view_switch_0".equals(tag)) {
            return new BadgeRowBinding(component, views);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_switch is invalid. Received: "));
        }
        case  LAYOUT_VIEWVOIPSESSION: {
          if ("layout/view_voip_session_0".equals(tag)) {
            return new VoipSessionItemBinding(component, views);
          }
          throw new IllegalArgumentException(LogHelper.withPrefix(tag, "The tag for view_voip_session is invalid. Received: "));
        }
      }
    }
    // Reached for an unmapped layoutId, or for a mapped id other than the five handled in the
    // switch.
    return null;
  }
}
