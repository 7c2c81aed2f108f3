/*
 * Settings screen for video calls, with hardware encoder, decoder and codec switches plus a button
 * showing the chosen video quality. onCreateView reads support and current values from STWCallApi
 * and STWCallManager and hides the rows the device doesn't support. It then hands switch changes
 * to VideoOptionsSwitchListener instances indexed 0 to 2 and quality clicks to
 * IndexedClickListener with index 15. onViewCreated and onConfigurationChanged pad the root view
 * on the left, right and bottom by the insets from UiHelpers, leaving the top at 0.
 */
package app.settings;

import com.dormeren.smartms.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.ui.dialog.DialogForVideoQualityOptionsView;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import app.util.UiHelpers;
import androidx.core.graphics.Insets;
import android.app.AlertDialog;
import app.common.IndexedClickListener;

public class VideoOptionsFragment extends BaseSettingsFragment {

    public SwSwitch encoderSwitch;
    public SwSwitch decoderSwitch;
    public SwSwitch hardwareCodecSwitch;
    public LinearLayout encoderLayout;
    public LinearLayout decoderLayout;
    public LinearLayout hardwareCodecLayout;
    public CustomFontButton qualityButton;
    public AlertDialog alertDialog;
    public DialogForVideoQualityOptionsView videoQualityDialog;

    public VideoOptionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout params are not resolved against the
        // container; this view is also what onCreateView returns.
        View view = View.inflate(getActivity(), 2131558727, null);
        STWLoggerHelper.LOGGER.i(Pair.create("SettingVideoOptionsFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                " Settings video Options Screen is displayed ");
        if (view != null) {
            qualityButton = view.findViewById(R.id.button_quality);

            encoderLayout = view.findViewById(R.id.encoderLayout);
            decoderLayout = view.findViewById(R.id.decoderLayout);
            hardwareCodecLayout = view.findViewById(R.id.hardwareCodecLayout);
            encoderSwitch = view.findViewById(R.id.encoderSwitch);
            decoderSwitch = view.findViewById(R.id.decoderSwitch);
            hardwareCodecSwitch = view.findViewById(R.id.hardwareCodecSwitch);
        }

        // Without a context the support checks and initial switch states are skipped, but the
        // listeners below are still attached.
        if (getContext() != null) {
            if (STWCallApi.INSTANCE.isNativeEncoderSupported()){
                // its supported then display UI
                encoderLayout.setVisibility(View.VISIBLE);
                encoderSwitch.setChecked(STWCallApi.INSTANCE.isNativeEncoderEnabled(getContext()));
            } else {
                encoderLayout.setVisibility(View.GONE);
            }


            if (STWCallApi.INSTANCE.isNativeDecoderSupported()){
                decoderLayout.setVisibility(View.VISIBLE);
                decoderSwitch.setChecked(STWCallApi.INSTANCE.isNativeDecoderEnabled(getContext()));
            } else {
                decoderLayout.setVisibility(View.GONE);
            }


            // The shared codec row shows when either side is supported: with encoder support and
            // no decoder support, the encoder and codec rows are visible and the decoder row is
            // gone.
            if (STWCallApi.INSTANCE.isNativeEncoderSupported() || STWCallApi.INSTANCE.isNativeDecoderSupported()) {
                // if one of them is supported then display this row
                hardwareCodecLayout.setVisibility(View.VISIBLE);
                hardwareCodecSwitch.setChecked(STWCallApi.INSTANCE.isHardwareCodecEnabled(getContext()));
            } else {
                hardwareCodecLayout.setVisibility(View.GONE);
            }

            int videoQuality = STWCallManager.getInstance().getUserVideoProfile();
            STWLoggerHelper.LOGGER.i(Pair.create("SettingVideoOptionsFragment", "initData"), "SETTINGS|SETTINGS_USER",
                    " videoQuality = "+videoQuality);

            // Built once per view creation with the profile read above.
            videoQualityDialog = new DialogForVideoQualityOptionsView(getActivity(), videoQuality);


            // Profiles 0 to 3 each pick a label resource for the button; any other value leaves
            // the button text as the layout set it.
            switch (videoQuality) {
                case 0:
                    setQualityText(2132017212);
                    break;
                case 1:
                    setQualityText(2132017215);
                    break;
                case 2:
                    setQualityText(2132017213);
                    break;
                case 3:
                    setQualityText(2132017214);
                    break;
            }
        }


        encoderSwitch.setOnCheckedChangeListener(encoderListener);
        decoderSwitch.setOnCheckedChangeListener(decoderListener);
        hardwareCodecSwitch.setOnCheckedChangeListener(hardwareCodecListener);
        qualityButton.setOnClickListener(new IndexedClickListener(this, 15));
        return view;
    }


    /**
     * Field initializers run during construction, before onCreateView, so these listeners exist
     * when the switches are wired; each carries its own index, 0, 1 or 2, for the switch it
     * serves.
     */
    public final VideoOptionsSwitchListener encoderListener = new VideoOptionsSwitchListener(this, 0);

    public final VideoOptionsSwitchListener decoderListener = new VideoOptionsSwitchListener(this, 1);

    public final VideoOptionsSwitchListener hardwareCodecListener = new VideoOptionsSwitchListener(this, 2);

    /**
     * Takes a string resource id; does nothing while the fragment has no activity.
     */
    public void setQualityText(int type) {
        if (getActivity() != null) {
            String videoQualityString = getActivity().getResources().getString(type);
            qualityButton.setText(videoQualityString);
        }
    }


    @Override
    public int getTitleResId() {
        return 2132019334;
    }



    @Override
    public int getFragmentId() {
        // Fixed id 20 reported through BaseSettingsFragment.
        return 20;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Top padding stays 0 while left, right and bottom follow the system insets.
        Insets systemInsets = UiHelpers.getSystemInsets(requireContext());
        if (getView() != null) {
            getView().setPadding(systemInsets.left, 0,
                    systemInsets.right, systemInsets.bottom);

        }



    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the padding from onViewCreated because the insets can differ after a
        // configuration change such as rotation; skipped once the view is gone.
        super.onConfigurationChanged(newConfig);
        Insets systemInsets = UiHelpers.getSystemInsets(requireContext());

        if (getView() != null)
            getView().setPadding(systemInsets.left, 0,
                    systemInsets.right, systemInsets.bottom);
    }
}
