package app.callbacks;

import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.dialog.ImageAttachmentJob;
import app.util.StringUtils;

public final class ServerAddressInputCallback implements ImageAttachmentJob {
    public final ServerConfigClickListener configClickListener;

    public ServerAddressInputCallback(ServerConfigClickListener serverConfigClickListener) {
        this.configClickListener = serverConfigClickListener;
    }

    /**
     * Cancelling the dialog does nothing, and the current configuration stays as it was.
     */
    @Override
    public final void onNegativeClick() {
    }

    @Override
    public final void onPositiveClick(String str) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed");
        ServerConfigClickListener serverConfigClickListener = this.configClickListener;
        if (StringUtils.isEmpty(str)) {
            logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content is empty");
            Toast.makeText(serverConfigClickListener.activity, R.string.rf_config_address_empty, 1).show();
            return;
        }
        String strTrim = str.trim();
        if (strTrim.startsWith("http://")) {
            strTrim = strTrim.replaceFirst("http://", "");
            logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with HTTP_ADDRESS_PREFIX");
        } else if (strTrim.startsWith("https://")) {
            strTrim = strTrim.replaceFirst("https://", "");
            logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with HTTPS_ADDRESS_PREFIX");
        }
        // Splitting on ':' keeps only the part before the first colon, which also drops any path
        // after a port: host:8443/app becomes host, while host/app without a colon stays whole.
        // Input that is only a prefix, or that starts with a colon, ends up as an empty string,
        // which is still stored.
        if (strTrim.contains(":")) {
            String[] strArrSplit = strTrim.split(":");
            strTrim = strArrSplit[0];
            logger.i(Pair.create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with TWO_POINT");
        }
        BaseLoginActivity baseLoginActivity = serverConfigClickListener.activity;
        baseLoginActivity.mdmViewModel.configurationServerUrl = strTrim;
        new STWConfiguration.Builder(baseLoginActivity).setDefaultConfigurationServerUrl(strTrim).build();
    }
}
