package config

/**
 * Default values of the user settings, used when a preference has not been stored yet and when
 * the settings are reset. The same default is read under several names across the code; each
 * alias below points at the one value it stands for.
 */
object AppResources {

    /** "reverse_contact_name_display": first name first unless the user turns it on. */
    const val DEFAULT_REVERSE_CONTACT_NAME_DISPLAY = false
    const val defaultReverseContactNameDisplay = DEFAULT_REVERSE_CONTACT_NAME_DISPLAY
    const val reverseContactNameDisplay = DEFAULT_REVERSE_CONTACT_NAME_DISPLAY
    const val SEVENTH_FLAG = DEFAULT_REVERSE_CONTACT_NAME_DISPLAY
    const val seventhFlag = DEFAULT_REVERSE_CONTACT_NAME_DISPLAY

    /** "ReadReceiptStatus": read confirmations are sent. */
    const val DEFAULT_READ_RECEIPT_STATUS = true
    const val defaultReadReceiptStatus = DEFAULT_READ_RECEIPT_STATUS
    const val FOURTH_FLAG = DEFAULT_READ_RECEIPT_STATUS
    const val fourthFlag = DEFAULT_READ_RECEIPT_STATUS

    /** "UserAvailability": 0 is available (on duty). */
    const val DEFAULT_USER_AVAILABILITY = 0L
    const val defaultUserAvailability = DEFAULT_USER_AVAILABILITY
    const val userAvailabilityDefaultValue = DEFAULT_USER_AVAILABILITY
    const val longValue = DEFAULT_USER_AVAILABILITY

    /** "AliasStatus": 0 is ALIAS_INACTIVE. */
    const val defaultLongValue = 0L

    /** "OrganizationLockLocal": not locked, so the user is publicly visible. */
    const val DEFAULT_ORGANIZATION_LOCK_LOCAL = false
    const val DEFAULT_ORGANIZATION_LOCK = DEFAULT_ORGANIZATION_LOCK_LOCAL
    const val defaultOrganizationLockLocal = DEFAULT_ORGANIZATION_LOCK_LOCAL

    /** "GeolocationActivated": off until the user or the server turns it on. */
    const val DEFAULT_GEOLOCATION_ACTIVATED = false

    /** "GeolocationBatteryOptimizationEnabled". */
    const val DEFAULT_GEOLOCATION_BATTERY_OPTIMIZATION_ENABLED = true
    const val thirdFlag = DEFAULT_GEOLOCATION_BATTERY_OPTIMIZATION_ENABLED

    /** Reset values sent to the server: public visibility is the inverse of the organization lock. */
    const val defaultGeoLocValue = !DEFAULT_ORGANIZATION_LOCK_LOCAL
    const val defaultGeoLocuserAvailabilityValue = DEFAULT_GEOLOCATION_ACTIVATED

    /**
     * "allow_start_channel_force_closed": a channel that was force-closed may not be started again
     * (and no force-closed channel list is kept) until the configuration allows it.
     */
    const val DEFAULT_START_CHANNEL_FORCE_CLOSED = false

    /** "voice_settings_main_side_channel_division": 1 = channel division off (2 always, 3 partially divided). */
    const val DEFAULT_MAIN_SIDE_CHANNEL_DIVISION = 1

    /** "setting_headset_compatibility_mode". */
    const val DEFAULT_HEADSET_COMPATIBILITY_MODE = false
    const val defaultHeadsetCompatibilityMode = DEFAULT_HEADSET_COMPATIBILITY_MODE

    /** "setting_ptt_audio_enhancement_enabled". */
    const val DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED = false
    const val defaultPttAudioEnhancement = DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED

    /** "setting_headset_volume_gain" and "setting_speaker_volume_gain": no added gain. */
    const val DEFAULT_HEADSET_VOLUME_GAIN = 0
    const val defaultHeadsetVolumeGain = DEFAULT_HEADSET_VOLUME_GAIN
    const val DEFAULT_SPEAKER_VOLUME_GAIN = 0
    const val defaultSpeakerVolumeGain = DEFAULT_SPEAKER_VOLUME_GAIN

    /** "ptt_voice_settings_audio_output_options": 0 plays on the speaker. */
    const val DEFAULT_PTT_AUDIO_OUTPUT_OPTION = 0
    const val DEFAULT_AUDIO_OUTPUT_OPTION = DEFAULT_PTT_AUDIO_OUTPUT_OPTION
    const val defaultPttAudioOutput = DEFAULT_PTT_AUDIO_OUTPUT_OPTION

    /** "setting_voice_message_action_mode": 0 plays voice messages on the speaker. */
    const val DEFAULT_VOICE_MESSAGE_ACTION_MODE = 0
    const val defaultVoiceMessageActionMode = DEFAULT_VOICE_MESSAGE_ACTION_MODE
    const val defaultVoiceMessageMode = DEFAULT_VOICE_MESSAGE_ACTION_MODE
    const val twentyThirdIntValue = DEFAULT_VOICE_MESSAGE_ACTION_MODE

    /** "SettingsVoipAlwaysConnected". */
    const val DEFAULT_VOIP_ALWAYS_CONNECTED = false
    const val defaultVoipAlwaysConnected = DEFAULT_VOIP_ALWAYS_CONNECTED

    /** "always_connected_keepalive_delay" and "always_connected_keepalive_margin", in seconds. */
    const val defaultKeepaliveDelay = 60
    const val eighteenthIntValue = defaultKeepaliveDelay
    const val defaultKeepaliveMargin = 20
    const val nineteenthIntValue = defaultKeepaliveMargin

    /** "custom_keepalive_interval": delay + margin + 10, as ConfigurationReceiveTask stores it. */
    const val twentiethIntValue = defaultKeepaliveDelay + defaultKeepaliveMargin + 10

    /** "retry_request_timeout", in seconds. */
    const val seventhIntValue = 30

    /** "maximum_messages_to_retrieve", per conversation request. */
    const val twentyFirstIntValue = 20

    /** "AudioClipFileDuration", in seconds; 0 sets no limit on the recorder. */
    const val twentyFourthIntValue = 0

    /** "max_size_image_compression"; 0 means no limit. */
    const val initialIntValue = 0L

    /** "contacts_sync_interval", in days, stored as a string. */
    const val firstStringValue = "7"

    /** "sip_maximum_body_size", in KB, stored as a string. */
    const val secondStringValue = "10"
}
