/*
 * Builds and keeps current an accessories settings screen that covers the hardware or emergency
 * button action, cross-call compatibility, channel division with its main side and main channel,
 * six actuator channel buttons, the XCover toggle and a BLE accessories entry. onCreateView binds
 * the views, registers the fragment with DeviceSettingsManager, attaches one listener object per
 * control (each built with this fragment) and then calls refreshSettings. refreshSettings reads
 * stored values, permissions and device checks to decide which rows are visible and what each
 * button says. Choices flow back through setHardwareButtonAction, configureChannelDivision, the
 * two dialog launchers and actuatorChannelListener. The public fields channelDivisionMode,
 * mainSideOption and mainChannelId hold state that refreshSettings derives and that the listener
 * objects, which receive this fragment, can reach.
 */
package com.dormeren.smartms.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import shared.client.app.lib.storage.preference.helper.DialogHelper;
import shared.client.app.device.DeviceSettingsManager;
import shared.client.app.ui.dialog.ActuatorChannelDialogFragment;
import shared.client.app.ui.dialog.ChannelDialogFragment;
import shared.client.app.ui.fragment.ActuatorFourClickListener;
import shared.client.app.ui.fragment.ActuatorOneClickListener;
import shared.client.app.ui.fragment.ActuatorSixClickListener;
import shared.client.app.ui.fragment.ActuatorThreeClickListener;
import shared.client.app.ui.fragment.ActuatorTwoClickListener;
import shared.client.app.ui.fragment.ActuatorFiveClickListener;
import app.settings.BaseFragment;
import shared.client.app.ui.fragment.BleAccessoriesClickListener;
import shared.client.app.ui.fragment.ChannelEarClickListener;
import shared.client.app.ui.fragment.CrossCallCheckedListener;
import shared.client.app.ui.fragment.HardwareButtonClickListener;
import shared.client.app.ui.fragment.MainChannelClickListener;
import shared.client.app.ui.fragment.MainSideClickListener;
import shared.client.app.ui.fragment.XCoverCheckedListener;
import shared.client.app.util.DeviceModelUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides building the view, the fragment is the DeviceSettingsManager listener while it is
 * registered, and it reports its title resource and settings id through the BaseFragment overrides
 * further down.
 */
public class SettingAccessoriesFragment extends BaseFragment implements DeviceSettingsManager.DeviceSettingsListener {

    /**
     * The view fields are public and are bound in onCreateView. They are null until then, so
     * refreshSettings and the setters must not run before the view exists.
     */
    public LinearLayout hardwareButtonActionContainer;
    public CustomFontButton hardwareButtonActionButton;
    public LinearLayout crossCallCompatibilityContainer;
    public SwSwitch crossCallCompatibilityToggle;
    public CustomFontTextView hardwareButtonActionTitle;
    public TextView hardwareButtonActionExplanation;
    public LinearLayout channelEarActionContainer;
    public CustomFontButton channelEarActionButton;
    public int channelDivisionIndex;
    /**
     * Holds 1 (off), 2 (always divided) or 3 (partially divided), matching the
     * ButtonChannelDivisionActionEnum ids. refreshSettings derives it from the stored combined
     * mode.
     */
    public int channelDivisionMode;
    /**
     * Only dismissChannelDialogAndRefresh reads this field in this class. It dismisses the dialog
     * and then sets the field back to null.
     */
    public AlertDialog channelDialog;
    public AlertDialog pendingDialog;
    public LinearLayout channelSideActionContainer;
    public AlertDialog channelDivisionDialog;
    /**
     * A value of 0 means no side has been decided yet. refreshSettings sets it to 1 (left) or 2
     * (right) only when division is not off, and setDefaultMainSide turns 0 into 2.
     */
    public int mainSideOption = 0;
    public CustomFontButton mainSideButton;
    public CustomFontButton mainChannelButton;
    /**
     * Set only when refreshSettings can resolve the stored main channel to both a VoIP channel and
     * a contact. In any other case it keeps its previous value while the button text is cleared.
     */
    public String mainChannelId = "";
    public LinearLayout actuatorChannelContainer;
    public CustomFontButton actuatorOneButton;
    public CustomFontButton actuatorTwoButton;
    public CustomFontButton actuatorThreeButton;
    public CustomFontButton actuatorFourButton;
    public CustomFontButton actuatorFiveButton;
    public CustomFontButton actuatorSixButton;

    /**
     * Anonymous implementation that overrides nothing, so the interface needs no overridden method
     * here. showChannelDialog passes this same instance to every ChannelDialogFragment it opens.
     */
    public ChannelDialogFragment.ChannelSelectionListener channelListener = new ChannelDialogFragment.ChannelSelectionListener() {
    };

    /**
     * Receives the number the actuator dialog was opened with, which is 1 to 6, and writes the
     * chosen group name onto the matching button. For example, (groupName "Team A", 3) relabels
     * actuatorThreeButton. Any other number changes nothing, and the choice is not stored from
     * here.
     */
    public final ActuatorChannelDialogFragment.ActuatorChannelListener actuatorChannelListener = new ActuatorChannelDialogFragment.ActuatorChannelListener() {
        @Override
        public void onChannelSelected(@NonNull String groupName, int channelButtonNumber) {
            switch (channelButtonNumber) {
                case 1:
                    actuatorOneButton.setText(groupName);
                    break;
                case 2:
                    actuatorTwoButton.setText(groupName);
                    break;
                case 3:
                    actuatorThreeButton.setText(groupName);
                    break;
                case 4:
                    actuatorFourButton.setText(groupName);
                    break;
                case 5:
                    actuatorFiveButton.setText(groupName);
                    break;
                case 6:
                    actuatorSixButton.setText(groupName);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requires the fragment to be attached, because getActivity() is dereferenced for both the
     * fragment manager and the title. The value named titleResId is the resolved label text, not a
     * resource id.
     */
    public void showChannelDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String titleResId = getActivity().getString(R.string.setting_action_default_page_channel_label);
        final ChannelDialogFragment channelDiagFragment = new ChannelDialogFragment();
        Bundle args = new Bundle();
        args.putString("title_key", titleResId);
        // These flags open the shared channel dialog in its audio-panning form rather than its
        // one-key PTT form.
        args.putBoolean("is_ptt_one_key", false);
        args.putBoolean("is_audio_panning", true);
        channelDiagFragment.setArguments(args);

        // The listener is set on the dialog's field directly, before show, so it is present once
        // the dialog can report a selection.
        channelDiagFragment.channelSelectionListener = channelListener;
        channelDiagFragment.show(fragmentManager, "ChannelDialogFragment");
    }

    /**
     * The channel_button_number argument travels with the dialog, and the dialog hands it back in
     * onChannelSelected. That is how a single actuatorChannelListener knows which of the six
     * buttons to relabel.
     */
    public void showActuatorChannelDialog(int channelButtonNumber) {
        ActuatorChannelDialogFragment diagFragment;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String titleResId = getActivity().getString(R.string.setting_action_default_page_channel_label);

        diagFragment = new ActuatorChannelDialogFragment();
        Bundle args = new Bundle();
        args.putString("title_key", titleResId);
        args.putInt("channel_button_number", channelButtonNumber);
        diagFragment.setArguments(args);

        diagFragment.actuatorChannelListener = actuatorChannelListener;
        diagFragment.show(fragmentManager, "ActuatorChannelDialogFragment");
    }

    /**
     * Acts only while mainSideOption is still 0. It gives right side as the default label and id
     * (2) and leaves any side already chosen or read by refreshSettings untouched.
     */
    public void setDefaultMainSide() {
        if (mainSideOption == 0) {
            mainSideButton.setText(
                    ButtonMainSideForChannelDivisionActionEnum.RIGHT_SIDE.getMessage(getActivity()));
            mainSideOption = ButtonMainSideForChannelDivisionActionEnum.RIGHT_SIDE.getOptionId();
        }
    }

    /**
     * When no channel dialog is held, only the refresh runs. Nulling the field after dismiss keeps
     * a later call from dismissing the same dialog again. refreshSettings then runs every time, so
     * the screen re-reads the stored channel division values.
     */
    public void dismissChannelDialogAndRefresh() {
        AppCompatDialog dialog = channelDialog;
        if (dialog != null) {
            dialog.dismiss();
            channelDialog = null;
        }
        refreshSettings();
    }

    /**
     * The ids 1 to 3 are the same numbers used for channelDivisionMode and for the
     * selectedChannelDivision argument of configureChannelDivision. This enum has no getOptionId,
     * so refreshSettings writes those numbers as literals.
     */
    public enum ButtonChannelDivisionActionEnum {
        OFF(1, R.string.audio_panning_setting_channel_division_off),
        ALWAYS_DIVIDED(2, R.string.audio_panning_setting_channel_always_divided),
        PARTIALLY_DIVIDED(3, R.string.audio_panning_setting_channel_partially_divided);

        private int optionId;
        private int optionMessageId;

        ButtonChannelDivisionActionEnum(int optionId, int optionMessageId) {
            this.optionId = optionId;
            this.optionMessageId = optionMessageId;
        }

        @NonNull
        public String getMessage(@NonNull Context context) {
            return context.getResources().getString(optionMessageId);
        }
    }

    /**
     * The ids are 1 for left and 2 for right. configureChannelDivision compares selectedMainSide
     * against them, and refreshSettings stores them in mainSideOption.
     */
    public enum ButtonMainSideForChannelDivisionActionEnum {
        LEFT_SIDE(1, R.string.audio_panning_setting_main_side_left),
        RIGHT_SIDE(2, R.string.audio_panning_setting_main_side_right);

        private int optionId;
        private int optionMessageId;

        ButtonMainSideForChannelDivisionActionEnum(int optionId, int optionMessageId) {
            this.optionId = optionId;
            this.optionMessageId = optionMessageId;
        }

        public int getOptionId() {
            return optionId;
        }

        @NonNull
        public String getMessage(@NonNull Context context) {
            return context.getResources().getString(optionMessageId);
        }
    }

    /**
     * Each option id is stored as a long under "hardware_button_action" by
     * setHardwareButtonAction. getButtonActionForId maps a stored id back to an enum value,
     * subject to the current permissions.
     */
    public enum ButtonActionEnum {
        PTT(1, R.string.setting_ppt_control),
        SOS(2, R.string.setting_emergency_alert),
        EMERGENCY_PTT(3, R.string.setting_emergency_call_alert),
        EMERGENCY_AMBIENT_LISTENING(4, R.string.setting_emergency_ambient_listening_call);

        private int optionId;
        private int optionMessageId;

        ButtonActionEnum(int optionId, int optionMessageId) {
            this.optionId = optionId;
            this.optionMessageId = optionMessageId;
        }

        public int getOptionId() {
            return optionId;
        }

        @NonNull
        public String getMessage(@NonNull Context context) {
            return context.getResources().getString(optionMessageId);
        }

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_settings_accessories, null);
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", "Voice Settings Screen is displayed ");

        if (rootView != null) {
            hardwareButtonActionContainer = rootView.findViewById(R.id.setting_hardware_button_action_container);
            hardwareButtonActionButton = rootView.findViewById(R.id.setting_hardware_button_action);
            crossCallCompatibilityContainer = rootView.findViewById(R.id.setting_cross_call_compatibility_container);
            crossCallCompatibilityToggle = rootView.findViewById(R.id.setting_crosscall_compatibility_toggle_btn);
            hardwareButtonActionTitle = rootView.findViewById(R.id.setting_hardware_button_action_title);
            hardwareButtonActionExplanation = rootView.findViewById(R.id.setting_hardware_button_action_explanation);
            // Only hardware-button devices get these two texts from code. On other devices the
            // title and explanation keep whatever the layout defines.
            if (DeviceModelUtils.isHardwareButtonDevice()) {
                hardwareButtonActionTitle.setText(getResources().getString(R.string.setting_hardware_button_action));
                hardwareButtonActionExplanation.setText(getResources().getString(R.string.setting_hardware_button_action_explanation));
            }

            channelEarActionContainer = rootView.findViewById(R.id.setting_channel_ear_action_container);
            channelEarActionButton = rootView.findViewById(R.id.setting_channel_ear_action);
            channelSideActionContainer = rootView.findViewById(R.id.setting_channel_side_action_container);
            mainSideButton = rootView.findViewById(R.id.setting_main_side_button_action);
            mainChannelButton = rootView.findViewById(R.id.setting_main_channel_button_action);
            actuatorChannelContainer = rootView.findViewById(R.id.setting_actuator_channel_container);
            actuatorOneButton = rootView.findViewById(R.id.setting_actuator_one_button);
            actuatorTwoButton = rootView.findViewById(R.id.setting_actuator_two_button);
            actuatorThreeButton = rootView.findViewById(R.id.setting_actuator_three_button);
            actuatorFourButton = rootView.findViewById(R.id.setting_actuator_four_button);
            actuatorFiveButton = rootView.findViewById(R.id.setting_actuator_five_button);
            actuatorSixButton = rootView.findViewById(R.id.setting_actuator_six_button);
            // These three fields are declared further down the class, next to the BLE callback.
            xCoverContainer = rootView.findViewById(R.id.setting_xcover_compatibility_container);
            xCoverToggle = rootView.findViewById(R.id.setting_xcover_compatibility_toggle_btn);
            bleAccessoriesContainer = rootView.findViewById(R.id.ble_wireless_accessories_settings);
        }

        // Replaces whatever listener the singleton held before. onDestroy clears it only if this
        // fragment is still the one registered.
        DeviceSettingsManager.getInstance().deviceSettingsListener = this;

        // All listeners are attached before refreshSettings runs, so the controls are wired up by
        // the time their labels and checked states are first set.
        hardwareButtonActionButton.setOnClickListener(new HardwareButtonClickListener(this));
        crossCallCompatibilityToggle.setOnCheckedChangeListener(new CrossCallCheckedListener(this));
        channelEarActionButton.setOnClickListener(new ChannelEarClickListener(this));
        mainSideButton.setOnClickListener(new MainSideClickListener(this));
        mainChannelButton.setOnClickListener(new MainChannelClickListener(this));
        actuatorOneButton.setOnClickListener(new ActuatorOneClickListener(this));
        actuatorTwoButton.setOnClickListener(new ActuatorTwoClickListener(this));
        actuatorThreeButton.setOnClickListener(new ActuatorThreeClickListener(this));
        actuatorFourButton.setOnClickListener(new ActuatorFourClickListener(this));
        actuatorFiveButton.setOnClickListener(new ActuatorFiveClickListener(this));
        actuatorSixButton.setOnClickListener(new ActuatorSixClickListener(this));
        xCoverToggle.setOnCheckedChangeListener(new XCoverCheckedListener(this));
        bleAccessoriesContainer.setOnClickListener(new BleAccessoriesClickListener(this));

        // This is the first fill of every row. It runs after all findViewById calls because
        // refreshSettings touches nearly every bound view.
        refreshSettings();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer fragment instance, which may have registered itself
        // since, from being unregistered by this one's teardown.
        if (DeviceSettingsManager.getInstance().deviceSettingsListener == this) {
            DeviceSettingsManager.getInstance().deviceSettingsListener = null;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the XCover row is re-read on resume. The other rows are filled by onCreateView and
        // by dismissChannelDialogAndRefresh.
        refreshXCoverView();
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onResume"), "SETTINGS|SETTINGS_APPLICATION", "onResume");
    }

    /**
     * A null action is ignored entirely, so neither the stored id nor the label changes. Otherwise
     * the id is stored first and the button shows the action's localized text.
     */
    public void setHardwareButtonAction(@Nullable ButtonActionEnum action) {
        if (action != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "setHardwarButtonAction"), "SETTINGS|SETTINGS_APPLICATION", "action.getOptionId() = " + action.getOptionId());
            DialogHelper.getInstance(getContext()).putLong("hardware_button_action", action.getOptionId());
            hardwareButtonActionButton.setText(action.getMessage(getContext()));
        }
    }

    /**
     * The list order is SOS, EMERGENCY_PTT, EMERGENCY_AMBIENT_LISTENING, then PTT, and each entry
     * depends on its permission. Unlike getButtonActionForId, EMERGENCY_PTT here needs only the
     * emergency-call permission. On a device that has only the emergency button, PTT is never
     * offered. If neither device check passes, the result is empty.
     */
    @NonNull
    public List<ButtonActionEnum> getAvailableActions() {
        ArrayList<ButtonActionEnum> availableActionList = new ArrayList<>();

        boolean isEmergencyCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        boolean isEmergencyMessageAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean isEmergencyAmbientListeningAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        if (DeviceModelUtils.isHardwareButtonDevice() || DeviceModelUtils.isEmergencyButtonDevice()) {
            if (isEmergencyMessageAllowed) {
                availableActionList.add(ButtonActionEnum.SOS);
            }

            if (isEmergencyCallAllowed) {
                availableActionList.add(ButtonActionEnum.EMERGENCY_PTT);
            }

            if (isEmergencyAmbientListeningAllowed) {
                availableActionList.add(ButtonActionEnum.EMERGENCY_AMBIENT_LISTENING);
            }

        }
        // PTT is added only for hardware-button devices. For example, if such a device has
        // walkie-talkie allowed and all emergency permissions denied, the result is [PTT], and
        // refreshSettings then disables the button and stores PTT.
        if (DeviceModelUtils.isHardwareButtonDevice()) {
            if (STWCallManager.getInstance().isWalkieTalkieAllowed(getContext())) {
                availableActionList.add(ButtonActionEnum.PTT);
            }
        }

        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "getAvailableActionsForSupportedHardwareButton"), "SETTINGS|SETTINGS_APPLICATION",
                "availableButtonAction size : " + availableActionList.size());
        return availableActionList;
    }
    /**
     * Offers the same three emergency actions as getAvailableActions, in the same order, but
     * without any device-model check and never with PTT.
     */
    @NonNull
    public List<ButtonActionEnum> getAinaAvailableActions() {
        final List<ButtonActionEnum> ainaAvailableActionList = new ArrayList<>();
        final boolean isEmergencyMessageAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        final boolean isEmergencyCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        final boolean isEmergencyAmbientListeningAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "invalidateAvailableActionsForAinaDevice"), "SETTINGS|SETTINGS_APPLICATION",
                "isEmergencyMessageAllowed : " + isEmergencyMessageAllowed + " isEmergencyCallAllowed : " + isEmergencyCallAllowed
                        + ", isEmergencyAmbientListeningAllowed : " + isEmergencyAmbientListeningAllowed);

        if (isEmergencyMessageAllowed) {
            ainaAvailableActionList.add(ButtonActionEnum.SOS);
        }
        if (isEmergencyCallAllowed) {
            ainaAvailableActionList.add(ButtonActionEnum.EMERGENCY_PTT);
        }
        if (isEmergencyAmbientListeningAllowed) {
            ainaAvailableActionList.add(ButtonActionEnum.EMERGENCY_AMBIENT_LISTENING);
        }

        return ainaAvailableActionList;
    }
    /**
     * Returns the enum whose id equals the stored value only while its permission still holds, and
     * null otherwise. EMERGENCY_PTT needs both walkie-talkie and emergency call. For example, a
     * stored 3 with walkie-talkie disabled gives null, and so does any id outside 1 to 4.
     */
    @Nullable
    public ButtonActionEnum getButtonActionForId(long buttonAction) {
        boolean isWalkieTalkieAllowed =  STWCallManager.getInstance().isWalkieTalkieAllowed(getContext());
        boolean isEmergencyCallAllowed =  STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        boolean isEmergencyMessageAllowed =  STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean isEmergencyAmbientListeningAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "getButtonAction"), "SETTINGS|SETTINGS_APPLICATION",
                "buttonAction = " + buttonAction
                        +  " isWalkieTalkieAllowed = " + isWalkieTalkieAllowed
                        + " isEmergencyCallAllowed = " + isEmergencyCallAllowed
                        + " isEmergencyMessageAllowed = " + isEmergencyMessageAllowed
                        + " isEmergencyAmbientListeningAllowed = " + isEmergencyAmbientListeningAllowed);
        // The int option ids are widened to long for these comparisons with the stored value.
        if (ButtonActionEnum.SOS.getOptionId() == buttonAction) {
            return isEmergencyMessageAllowed ? ButtonActionEnum.SOS : null;
        }

        if (ButtonActionEnum.EMERGENCY_PTT.getOptionId() == buttonAction) {

            return isWalkieTalkieAllowed && isEmergencyCallAllowed ? ButtonActionEnum.EMERGENCY_PTT : null;
        }

        if (ButtonActionEnum.PTT.getOptionId() == buttonAction) {

            return isWalkieTalkieAllowed ? ButtonActionEnum.PTT : null;
        }
        if (ButtonActionEnum.EMERGENCY_AMBIENT_LISTENING.getOptionId() == buttonAction) {

            return isEmergencyAmbientListeningAllowed ? ButtonActionEnum.EMERGENCY_AMBIENT_LISTENING : null;
        }
        return null;
    }

    @Override
    public int getTitleResId() {
        return R.string.setting_accessories;
    }

    public LinearLayout xCoverContainer;
    public SwSwitch xCoverToggle;
    public LinearLayout bleAccessoriesContainer;

    /**
     * Once the fragment is added, this callback only logs the new state. The isAdded guard makes
     * it return early while the fragment is detached.
     */
    @Override
    public void onBluetoothConnectionChanged(final boolean isConnected) {
        if (!isAdded()) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "notifyOnBluetoothConnectionChanged"), "BLUETOOTH_LE", "SettingAccessoriesFragment is not visible");
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "notifyOnBluetoothConnectionChanged"), "BLUETOOTH_LE", "isConnected " + isConnected);
    }

    @Override
    public int getSettingsId() {
        return 4;
    }

    /**
     * Recomputes every row from stored values and device checks. It must run only after
     * onCreateView has bound the views, and it is called there and from
     * dismissChannelDialogAndRefresh.
     */
    public final void refreshSettings() {

        // The compatibility row appears only on cross-call devices that are not compatible by
        // default. Its toggle reflects the stored flag, which defaults to true when nothing has
        // been saved.
        if (DeviceModelUtils.isCrossCallDevice() && !DeviceModelUtils.isCrossCallCompatibleByDefault()) {
            crossCallCompatibilityContainer.setVisibility(View.VISIBLE);
            boolean isChecked = DialogHelper.getInstance(getContext()).getBoolean("crosscall_compatibility_button_action", true);
            crossCallCompatibilityToggle.setChecked(isChecked);
        } else {
            crossCallCompatibilityContainer.setVisibility(View.GONE);
        }

        // Hiding the row first means every path that does not explicitly show it leaves it hidden.
        // That includes devices with neither button type and an empty list of actions.
        hardwareButtonActionContainer.setVisibility(View.GONE);

        if (DeviceModelUtils.isHardwareButtonDevice() || DeviceModelUtils.isEmergencyButtonDevice()) {

            List<ButtonActionEnum> availableActions = getAvailableActions();
            if (!availableActions.isEmpty()) {
                int actionsSize = availableActions.size();
                hardwareButtonActionContainer.setVisibility(View.VISIBLE);
                // With a single option there is nothing to choose, so the button is disabled. It
                // stays clickable when there are two or more options.
                if (actionsSize == 1) {
                    hardwareButtonActionButton.setEnabled(false);
                } else {
                    hardwareButtonActionButton.setEnabled(true);
                }
                // When no action has been stored, the default is EMERGENCY_AMBIENT_LISTENING's id,
                // which is 4.
                long buttonAction = DialogHelper.getInstance(getContext()).getLong("hardware_button_action", ButtonActionEnum.EMERGENCY_AMBIENT_LISTENING.getOptionId());
                ButtonActionEnum action = getButtonActionForId(buttonAction);
                // With exactly one option, that option is stored and shown whatever was saved
                // before. With several, the saved action is checked only against permissions, not
                // against the list, and if it resolves to null the whole row is hidden again.
                if (availableActions.size() == 1) {
                    setHardwareButtonAction(availableActions.get(0));
                } else {
                    if (action != null) {
                        setHardwareButtonAction(action);
                    } else {
                        hardwareButtonActionContainer.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The channel division row is always shown. Only the main side row below depends on the
        // stored mode.
        channelEarActionContainer.setVisibility(View.VISIBLE);
        // The stored value uses the combined 1 to 5 scheme noted at configureChannelDivision. It
        // is decoded into channelDivisionMode, the label on channelEarActionButton, and
        // mainSideOption.
        int channelDivision = STWCallManager.getInstance().getMainSideForChannelDivisionFeature(getActivity());
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "handleHeadsetConnectedForChannelDivisionFeature"), "SETTINGS|SETTINGS_USER", "channelDivision ? " + channelDivision);
        // In off mode, mainSideOption is left untouched, so it keeps 0 or its previous value.
        // setDefaultMainSide can later fill a 0.
        if (channelDivision == 1) {
            channelEarActionButton.setText(ButtonChannelDivisionActionEnum.OFF.getMessage(getActivity()));
            channelDivisionMode = 1;
            channelSideActionContainer.setVisibility(View.GONE);

        } else {
            channelSideActionContainer.setVisibility(View.VISIBLE);
            // Both 2 and 3 map to mode 2 (always divided), and both 4 and 5 map to mode 3
            // (partially divided). Any other value, such as 0 or 6, is shown as off and hides the
            // side row that was just made visible.
            if (channelDivision == 2 || channelDivision == 3) {
                channelEarActionButton.setText(ButtonChannelDivisionActionEnum.ALWAYS_DIVIDED.getMessage(getActivity()));
                channelDivisionMode = 2;
            } else if (channelDivision == 4 || channelDivision == 5) {
                channelEarActionButton.setText(ButtonChannelDivisionActionEnum.PARTIALLY_DIVIDED.getMessage(getActivity()));
                channelDivisionMode = 3;

            } else {
                channelEarActionButton.setText(ButtonChannelDivisionActionEnum.OFF.getMessage(getActivity()));
                channelDivisionMode = 1;
                channelSideActionContainer.setVisibility(View.GONE);
            }
            // Only the odd codes 3 and 5 mean left side. Every other value reaching this branch,
            // including 2, 4 and unknown codes, gives right side. For example, 5 yields partially
            // divided with mainSideOption 1.
            if (channelDivision == 5 || channelDivision == 3) {
                mainSideButton.setText(ButtonMainSideForChannelDivisionActionEnum.LEFT_SIDE.getMessage(getActivity()));
                mainSideOption = ButtonMainSideForChannelDivisionActionEnum.LEFT_SIDE.getOptionId();

            } else {
                mainSideButton.setText(ButtonMainSideForChannelDivisionActionEnum.RIGHT_SIDE.getMessage(getActivity()));
                mainSideOption = ButtonMainSideForChannelDivisionActionEnum.RIGHT_SIDE.getOptionId();
            }
        }
        // The main channel label is set only when the stored group id resolves to both a VoIP
        // channel and a contact. An empty id, or one that fails either lookup, clears the label.
        String mainChannel = STWCallManager.getInstance().getMainChannelForChannelDivisionFeature(getActivity());
        if (!StringUtils.isEmpty(mainChannel)) {
            ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(getContext(), mainChannel);
            if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), mainChannel) != null && contactItem != null) {
                mainChannelButton.setText(contactItem.getGroupName());
                mainChannelId = mainChannel;
            } else {
                mainChannelButton.setText("");
            }
        } else {
            mainChannelButton.setText("");
        }

        //refresh actuators
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"), "USB_HARDWARE", "USB device is connected");
        // The actuator row needs both the enable_actuator_connection resource flag and a connected
        // USB device. Otherwise it is hidden and the six buttons are not relabeled.
        boolean isActuatorConnectionEnabled = MainApplication.getContext().getResources().getBoolean(R.bool.enable_actuator_connection);

        if(isActuatorConnectionEnabled && STWUsbActionManager.getInstance().isUsbDeviceConnected()) {
                // Each of the six stored channel ids defaults to an empty string, and an empty id
                // is skipped. A button whose id no longer resolves keeps whatever text it already
                // had.
                String ptt1 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelOne", "");
                String ptt2 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelTwo", "");
                String ptt3 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelThree", "");
                String ptt4 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelFour", "");
                String ptt5 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelFive", "");
                String ptt6 = DialogHelper.getInstance(getContext()).getString("settingPttTwoChannelSix", "");

                if (!StringUtils.isEmpty(ptt1)) {
                    String ptt1GroupName = getGroupName(ptt1);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt1) != null && ptt1GroupName != null) {
                        actuatorOneButton.setText(ptt1GroupName);
                    }
                }

                if (!StringUtils.isEmpty(ptt2)) {
                    String ptt2GroupName = getGroupName(ptt2);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt2) != null && ptt2GroupName != null) {
                        actuatorTwoButton.setText(ptt2GroupName);
                    }
                }

                if (!StringUtils.isEmpty(ptt3)) {
                    String ptt3GroupName = getGroupName(ptt3);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt3) != null && ptt3GroupName != null) {
                        actuatorThreeButton.setText(ptt3GroupName);
                    }
                }

                if (!StringUtils.isEmpty(ptt4)) {
                    String ptt4GroupName = getGroupName(ptt4);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt4) != null && ptt4GroupName != null) {
                        actuatorFourButton.setText(ptt4GroupName);
                    }
                }

                if (!StringUtils.isEmpty(ptt5)) {
                    String ptt5GroupName = getGroupName(ptt5);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt5) != null && ptt5GroupName != null) {
                        actuatorFiveButton.setText(ptt5GroupName);
                    }
                }

                if (!StringUtils.isEmpty(ptt6)) {
                    String ptt6GroupName = getGroupName(ptt6);
                    if (STWCallManager.getInstance().getVoipChannelByGroupId(getActivity(), ptt6) != null && ptt6GroupName != null) {
                        actuatorSixButton.setText(ptt6GroupName);
                    }
                }
                // The container is shown once the USB check passes, even if none of the six stored
                // channels resolved.
                actuatorChannelContainer.setVisibility(View.VISIBLE);
        }else{
                STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"), "USB_HARDWARE", "actuator device is not connected");
                actuatorChannelContainer.setVisibility(View.GONE);
        }

        // The XCover row is refreshed last, the same way onResume refreshes it.
        refreshXCoverView();
    }

    /**
     * Looks the group id up as a contact and returns its group name. It returns null with a
     * warning log when no contact matches, and callers treat null as unresolved.
     */
    @Nullable
    public final String getGroupName(String primaryChannel) {
        String primaryChannelGroupname = null;
        ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(getContext(), primaryChannel);

        if (contactItem != null) {
            primaryChannelGroupname = contactItem.getGroupName();
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccessoriesFragment", "getGroupName"), "BLUETOOTH_LE", "contactItem is null");
        }

        return primaryChannelGroupname;
    }

    /**
     * The row is shown only when the support_xcover resource flag and the device check are both
     * true. The toggle mirrors the stored license flag, which defaults to false, and that flag is
     * read through the application context.
     */
    public void refreshXCoverView() {
        boolean supportXCover = getResources().getBoolean(R.bool.support_xcover);
        boolean isXCoverDevice = DeviceModelUtils.isXCoverDevice();

        if (supportXCover && isXCoverDevice) {
            xCoverContainer.setVisibility(View.VISIBLE);
            boolean isLicenseActivated = DialogHelper.getInstance(MainApplication.getContext()).getBoolean("isKnoxLicenceActivated", false);

            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "refreshXCoverView"), "HARDWARE", "Display xCoverView : isLicenseActive = " + isLicenseActivated);

            xCoverToggle.setChecked(isLicenseActivated);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "refreshXCoverView"), "HARDWARE", "Do not display xCoverView : supportXCover = " + supportXCover + " , " +
                "isXCoverDevice = " + isXCoverDevice);
            xCoverContainer.setVisibility(View.GONE);
        }
    }

    // Combined mode: 1 off, 2/3 always divided (right/left main side), 4/5 partially divided (right/left main side)
    public void configureChannelDivision(int selectedChannelDivision, int selectedMainSide, String selectedMainChannel) {
        ButtonMainSideForChannelDivisionActionEnum ENUM_LEFT_SIDE = ButtonMainSideForChannelDivisionActionEnum.LEFT_SIDE;
        ButtonMainSideForChannelDivisionActionEnum ENUM_RIGHT_SIDE = ButtonMainSideForChannelDivisionActionEnum.RIGHT_SIDE;

        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "configureChannelDivision"), "BLUETOOTH_LE", "selectedChannelDivision = " + selectedChannelDivision +
            " selectedMainSide = " + selectedMainSide +
            " channelId = " + selectedMainChannel
        );
        // finalMode starts at 1, so any combination not matched below is saved as off while still
        // carrying the selected channel id.
        String channelId = selectedMainChannel;
        int finalMode = 1;
        // In off mode the channel id is cleared to an empty string, so no main channel is saved
        // with it.
        if (selectedChannelDivision == 1) {
            channelId = "";
        } else if (selectedChannelDivision == 2) {
            if (selectedMainSide == ENUM_RIGHT_SIDE.getOptionId()) {
                finalMode = 2;
            } else if (selectedMainSide == ENUM_LEFT_SIDE.getOptionId()) {
                finalMode = 3;
            }
        } else if (selectedChannelDivision == 3) {
            if (selectedMainSide == ENUM_RIGHT_SIDE.getOptionId()) {
                finalMode = 4;
            } else if (selectedMainSide == ENUM_LEFT_SIDE.getOptionId()) {
                finalMode = 5;
            }
        }
        // Saves the combined code and channel only and does not update the screen. The screen
        // shows the new values once refreshSettings decodes the same 1 to 5 scheme again, for
        // example through dismissChannelDialogAndRefresh.
        STWCallManager.getInstance().setConfigurationForChannelDivisionFeature(getActivity(), finalMode, channelId);
    }
}
