/*
 * Settings screen that loads a mobile configuration from a scanned QR code. startQrScan opens a
 * scanner that accepts only QR codes. The result comes back through onActivityResult, which hands
 * the scanned text to STWConfiguration; ConfigurationCallback then reports the outcome and calls
 * updateButtons. updateButtons switches the screen between a not-yet-configured state and a
 * configured state, depending on whether a configuration is already downloaded.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentResult;
import app.util.UiHelpers;
import form.widget.ClickDispatcher;
import logging.LogHelper;
import text.StringFormatter;
import com.google.zxing.integration.android.IntentIntegrator;

import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.QrCodeActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MobileConfigurationFragment extends BaseSettingsFragment {
    public Button configButton;
    public Button scanButton;
    public TextView statusText;
    public final QrScanClickListener scanClickListener = new QrScanClickListener(this);
    public final ConfigurationCallback configurationCallback = new ConfigurationCallback(this);

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(final int i, final int i2, final Intent intent) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("MobileConfigurationFragment", "onActivityResult"), "SETTINGS", StringFormatter.concat("onActivityResult : requestCode = ", i, ", resultCode = ", i2));
        // parseActivityResult returns null for request codes other than the scanner's, and
        // getContents is null when the scan is cancelled; in either case nothing is loaded.
        IntentResult parseResult = IntentIntegrator.parseActivityResult(i, i2, intent);
        if (parseResult != null) {
            String str = parseResult.getContents();
            if (str != null) {
                loggerDelegate.i(Pair.create("MobileConfigurationFragment", "onActivityResult"), "SETTINGS", str);
                loggerDelegate.i(Pair.create("MobileConfigurationFragment", "loadConfigurations"), "SETTINGS", "refresh configuration in progress");
                // The scanned text is passed unchanged as configuration data, together with the
                // fragment's lifecycle, and the outcome arrives in configurationCallback.
                new STWConfiguration.ConfigurationBuilder().setConfigurationData(str).build(this.configurationCallback, getLifecycle());
            }
        }
    }

    @Override // androidx.fragment.app.Fragment, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies system bar padding whenever the configuration changes; the check is needed
        // because the view may not exist yet.
        if (getView() != null) {
            UiHelpers.applySystemBarPadding(getView());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = View.inflate(getActivity(), 2131558694, null);
        STWLoggerHelper.LOGGER.i(Pair.create("MobileConfigurationFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", "Voice Settings Screen is displayed ");
        // The view fields are assigned only when inflation returns a view; the listener and
        // updateButtons calls below rely on them.
        if (inflate != null) {
            this.scanButton = (Button) inflate.findViewById(2131364339);
            this.configButton = (Button) inflate.findViewById(2131364337);
            this.statusText = (TextView) inflate.findViewById(2131363834);
        }
        this.scanButton.setOnClickListener(this.scanClickListener);
        this.configButton.setOnClickListener(new ClickDispatcher(this, 14));
        // Sets the initial button state before the view is returned, so the screen first appears
        // already reflecting whether a configuration is downloaded.
        updateButtons();
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getView() != null) {
            UiHelpers.applySystemBarPadding(getView());
        }
    }

    @Override
    public final int getFragmentId() {
        return 21;
    }

    @Override
    public final int getTitleResId() {
        return 2132018621;
    }

    /**
     * Reads the downloaded flag afresh on each call, so calling it again after a load shows the
     * new state.
     */
    public final void updateButtons() {
        boolean isConfigurationDownloaded = STWConfiguration.isConfigurationDownloaded(getContext());
        LogHelper.logValue("isConfigurationDownloaded = ", isConfigurationDownloaded, STWLoggerHelper.LOGGER, Pair.create("MobileConfigurationFragment", "ScanQrCodeDisplay"), "SETTINGS");
        if (isConfigurationDownloaded) {
            this.scanButton.setText(getResources().getString(2132018619));
            // Configured: the scan button gets the configured label, and the config button and
            // status text become visible (0 is View.VISIBLE).
            this.configButton.setVisibility(0);
            this.statusText.setVisibility(0);
            return;
        }
        this.scanButton.setText(getResources().getString(2132018620));
        // Not configured: both are removed from the layout with View.GONE (8), leaving only the
        // scan button.
        this.configButton.setVisibility(8);
        this.statusText.setVisibility(8);
    }

    public final void startQrScan() {
        IntentIntegrator scanOptionsBuilder = new IntentIntegrator(getActivity());
        // Only QR codes are accepted; the orientation-lock extra is false, the prompt is blank and
        // the scan screen is QrCodeActivity.
        scanOptionsBuilder.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"));
        Boolean bool = Boolean.FALSE;
        Map hashMap = scanOptionsBuilder.getMoreExtras();
        hashMap.put("SCAN_ORIENTATION_LOCKED", bool);
        hashMap.put("PROMPT_MESSAGE", "");
        scanOptionsBuilder.setCaptureActivity(QrCodeActivity.class);
        Intent build = scanOptionsBuilder.createScanIntent();
        int i = IntentIntegrator.REQUEST_CODE;
        // Started from the host activity with IntentIntegrator.REQUEST_CODE, the code that
        // parseActivityResult later checks for.
        getActivity().startActivityForResult(build, i);
    }
}
