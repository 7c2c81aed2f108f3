/*
 * Runs the login screen as an abstract activity whose subclasses supply the SMS step, the email
 * step and clearing of error views. The user first enters a company ID and then a phone number,
 * both through the same connect button, and each press calls STWAccountManager.register with
 * registerCallback. That callback switches the screen by login type, and code entry, deep links
 * and confirmations then go through loginCallback, which opens WizardActivity once the account is
 * synced. The shared loginStep field decides what the connect button and the back key do. onCreate
 * must call initView before setupListeners, because the listeners use the view fields that
 * initView assigns.
 */
package com.dormeren.smartms.ui.activity;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.ResetAppDataCallBack;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo;
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError;
import com.dormeren.smartms.lib.core.api.environment.security.ISecurityStatusCallback;
import com.dormeren.smartms.lib.core.api.environment.security.STWSecurityManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.dialog.ProgressDialogFragment;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontEditText;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.phone.InternationalNumberInputView;
import com.teamontherun.R;

import app.shared.common.lib.foundation.helper.ui.DialogHelper;
import app.shared.common.media.image.cache.ImageLoader;
import app.shared.common.mdm.RestrictionManager;
import app.shared.common.mdm.callback.RestrictionCallBack;
import app.shared.common.tools.ActivityLauncher;
import app.shared.common.tools.AppUpdateHelper;
import app.shared.common.tools.event.EventBusHelper;
import events.MainEvent;
import app.util.CancelDialogListener;
import app.shared.common.ui.activity.DeviceLockDialogListener;
import app.shared.common.ui.activity.DiskEncryptionDialogListener;
import app.shared.common.ui.activity.DismissDialogListener;
import app.shared.common.ui.activity.EraseDataDialogListener;
import app.shared.common.ui.activity.SmartManagerDialogListener;
import app.shared.common.ui.activity.WipeOutDialogListener;
import app.shared.common.ui.fragment.InputDialogCallback;
import app.shared.common.ui.intent.CellularCallHelper;
import app.shared.common.ui.theme.ThemeColorHelper;
import app.callforwarding.KeyboardLayoutListener;
import app.shared.common.util.LogReporter;
import app.shared.common.util.PermissionUtils;
import app.util.StringUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity which captures login data and login to the application.
 */
public abstract class BaseLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed as both the enter and exit animation to overridePendingTransition; a value of 0 means
     * no animation, so moving to the next screen and finishing this one happen without a visible
     * transition.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Kept so that onResume can dismiss an earlier device-lock dialog before showing a new one,
     * dismiss it when the security status becomes DEVICE_SECURED, and so that onDestroy can close
     * it.
     */
    public AlertDialog deviceLockDialog;
    /**
     * Set by displayNetworkNotAvailable and cleared by removeNetworkNotAvailableView;
     * onBackPressed reads it in steps 0, 1 and 6 to bring back the input views instead of doing
     * its normal handling.
     */
    public boolean networkUnavailable = false;
    @Nullable
    public TextView networkErrorText;
    @Nullable
    public Button connectButton;
    @Nullable
    public Button backButton;
    /**
     * Set when the bad device ID dialog could not be shown because the application was not in front.
     */
    public boolean badDeviceIdPending;
    @Nullable
    public ProgressDialogFragment progressDialog;
    @Nullable
    public TextInputLayout companyIdLayout;
    @Nullable
    public EditText companyIdInput;
    @Nullable
    public InternationalNumberInputView phoneNumberInput;
    @NonNull
    public LinearLayout qrCodeLoadingContainer;
    @NonNull
    public Button scanQrCodeButton;
    @NonNull
    public LinearLayout configurationContainer;
    @NonNull
    public Button configurationContinueButton;
    @NonNull
    public TextView configurationDownloadedText;
    @Nullable
    public LinearLayout activationCodeContainer;
    @Nullable
    public CustomFontButton activationCodeButton;
    @Nullable
    public CustomFontEditText activationCodeInput;
    @Nullable
    public TextView activationExplanationText;
    @Nullable
    public TextView activationErrorText;
    @Nullable
    public LinearLayout loadingContainer;
    @Nullable
    public ProgressBar progressBar;
    @Nullable
    public ImageView logoImage;
    @Nullable
    public TextView promptText;
    @Nullable
    public CustomFontTextView redirectTipText;
    @Nullable
    public RelativeLayout redirectLayout;
    @Nullable
    public LinearLayout authInputContainer;

    @Nullable
    public LinearLayout smsActivationContainer;
    @Nullable
    public CustomFontButton smsActivationButton;
    @Nullable
    public CustomFontEditText smsActivationInput;
    public TextView smsActivationExplanationText;
    /**
     * Made visible with a message on an empty or rejected SMS code; it takes the place of
     * smsActivationExplanationText.
     */
    @Nullable
    public TextView smsActivationErrorText;
    /**
     * Kept like deviceLockDialog, so that a repeated DISK_ENCRYPTION_* status in onResume replaces
     * the old dialog rather than stacking a second one, and so that onDestroy can close it.
     */
    public AlertDialog diskEncryptionDialog;
    /**
     * The Policy.
     */
    public TextView policyText;
    /**
     * Current login step: 0 initial, 1 phone number, 4 synchronization, 5 authentication, 6 code activation.
     */
    public int loginStep = 0;
    /**
     * Handles the managed configuration restrictions.
     */
    public RestrictionCallBack restrictionsCallback = new RestrictionCallBack() {
        // Runs when managed configuration arrives. If this exact bundle was already stored, it
        // returns at once; otherwise, for a user who is not yet authenticated and synced, a
        // non-empty bundle is stored and forwarded as extras to MdmLoginActivity. An empty bundle
        // is neither stored nor launched, so a later non-empty bundle is still handled.
        @Override
        public void onRestrictionsReceived(@Nullable Bundle configs) {
            LOGGER.d(create("BaseLoginActivity", "onRestrictionsReceived"), "APPLICATION", " bundle:" + configs.toString());
            // Compares the bundle's string form with the one saved at the launch below; an
            // identical string means this configuration already went to MdmLoginActivity once, so
            // it is not launched again.
            if (DialogHelper.getPreferences(BaseLoginActivity.this).getString("restrictions_received_bundle", "").contentEquals(configs.toString())) {
                LOGGER.w(create("BaseLoginActivity", "onRestrictionsReceived"), "APPLICATION", "Restrictions have been already processed with a failure");
                return;
            }
            if (!STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(BaseLoginActivity.this.getApplicationContext())) {
                if (!configs.isEmpty()) {
                    LOGGER.d(create("BaseLoginActivity", "onRestrictionsReceived"), "APPLICATION", "Launch MdmLoginActivity");
                    // Saved before the launch, so a repeat delivery of the same restrictions is
                    // stopped by the check above even while MdmLoginActivity is still running.
                    DialogHelper.getPreferences(BaseLoginActivity.this.getApplicationContext()).putString("restrictions_received_bundle", configs.toString());
                    Intent restrictionActivity = new Intent(BaseLoginActivity.this.getApplicationContext(), MdmLoginActivity.class);
                    // The flag starts MdmLoginActivity in a new task, and the whole restriction
                    // bundle travels as its extras.
                    restrictionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    restrictionActivity.putExtras(configs);
                    BaseLoginActivity.this.startActivity(restrictionActivity);
                }
            } else {
                LOGGER.d(create("BaseLoginActivity", "onRestrictionsReceived"), "APPLICATION", "user has been authenticated");
            }
        }

        @Override
        public void onError(@NonNull String errorTip) {
            // Restriction errors are only logged; the login screen does not change.
            LOGGER.i(create("BaseLoginActivity", "STWRestrictionCallBack.onError"), "APPLICATION", " error:" + errorTip);
        }
    };
    /**
     * The ServerUrlClickListener.
     */
    public View.OnClickListener serverUrlClickListener = new View.OnClickListener() {
        // Opens an input dialog prefilled with the current configuration server URL, or with the
        // hint text when none is set. On confirm it strips one scheme prefix and everything from
        // the first colon, then saves the host as the default configuration server URL through
        // STWConfiguration.Builder.
        @Override
        public void onClick(View view) {
            LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed");
            LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", MainApplication.getContext().getPackageName());
            String serverUrl = new STWConfiguration(BaseLoginActivity.this).getCurrentConfigurationServerUrl(BaseLoginActivity.this);
            if (StringUtils.isNullOrEmpty(serverUrl)) {
                serverUrl = getString(R.string.fqdn_dialog_edit_hint);
            }
            DialogHelper.showInputDialog(BaseLoginActivity.this, getString(R.string.login_authentication_title), null, serverUrl, R.string.global_positive,
                    R.string.global_negative, false, true, -1, new InputDialogCallback() {
                        @Override
                        public void onConfirm(@NonNull String fqdn) {
                            LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed");
                            // An empty entry only shows a toast, and the stored server URL stays
                            // as it was.
                            if (StringUtils.isNullOrEmpty(fqdn)) {
                                LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content is empty");
                                Toast.makeText(BaseLoginActivity.this, R.string.fqdn_error_dialog_edit_empty, Toast.LENGTH_LONG).show();
                            } else {
                                String serverUrl = fqdn.trim();
                                if (serverUrl.startsWith("http://")) {
                                    serverUrl = serverUrl.replaceFirst("http://", "");
                                    LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with HTTP_ADDRESS_PREFIX");
                                } else if (serverUrl.startsWith("https://")) {
                                    serverUrl = serverUrl.replaceFirst("https://", "");
                                    LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with HTTPS_ADDRESS_PREFIX");
                                }
                                // Keeps only the text before the first colon, so "myserver:8443"
                                // becomes "myserver"; any path that follows the port is dropped as
                                // well.
                                if (serverUrl.contains(":")) {
                                    serverUrl = serverUrl.split(":")[0];
                                    LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "icon login pressed, content with TWO_POINT");
                                }
                                new STWConfiguration.Builder(BaseLoginActivity.this).setDefaultConfigurationServerUrl(serverUrl).build();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    };
    /**
     * The LongClickListener.
     */
    public View.OnLongClickListener iconLongClickListener = new View.OnLongClickListener() {
        // A long press on the logo sends the log report; returning true consumes the long press,
        // so the logo's click listener does not also open the server dialog.
        @Override
        public boolean onLongClick(View v) {
            LOGGER.i(create("BaseLoginActivity", "onAttachmentClick"), "AUTHENTICATION", "long click on icon login : send Report");
            LogReporter logReporter = new LogReporter();
            logReporter.sendReport(BaseLoginActivity.this);
            return true;
        }
    };
    /**
     * Used by the configuration continue button to go from the downloaded-configuration view back
     * to the input form with the scan button showing.
     */
    public View.OnClickListener backToInputListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            authInputContainer.setVisibility(View.VISIBLE);
            scanQrCodeButton.setVisibility(View.VISIBLE);
            configurationContainer.setVisibility(View.GONE);
            qrCodeLoadingContainer.setVisibility(View.GONE);
            configurationDownloadedText.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Enables the connect button only when the trimmed company ID is longer than four characters:
     * "ab12" keeps it disabled, while "ab123" enables it.
     */
    public TextWatcher companyIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit removes the error set by handleError code 3 or by the empty-ID check in
            // onClick.
            companyIdLayout.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than the Editable argument; both hold the same text because
            // the watcher is attached to companyIdInput in setupListeners.
            int length = companyIdInput.getText().toString().trim().length();
            LOGGER.d(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "afterTextChanged");
            if (length > 4) {
                connectButton.setAlpha(1.0f);
                connectButton.setEnabled(true);
                LOGGER.i(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is enabled ");
            } else {
                connectButton.setAlpha(0.3f);
                connectButton.setEnabled(false);
                LOGGER.i(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is disabled ");
            }
        }
    };
    /**
     * Attached to the inner phone EditText in initView; it enables the connect button once the
     * international number is at least two characters long, and a length of 0 or 1 keeps it
     * disabled.
     */
    public TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = phoneNumberInput.getInternationalPhoneNumber().length();
            LOGGER.d(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "afterTextChanged");
            if (length > 1) {
                connectButton.setAlpha(1.0f);
                connectButton.setEnabled(true);
                LOGGER.i(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is enabled ");
            } else {
                connectButton.setAlpha(0.3f);
                connectButton.setEnabled(false);
                LOGGER.i(create("BaseLoginActivity", "afterTextChanged"), "AUTHENTICATION", "Btn Connect View is disabled ");
            }
        }
    };
    /**
     * Receives the results of register and confirmLogin; success is routed by login type to a step
     * view, and errors go to handleError.
     */
    @NonNull
    public RegisterOrganisationCallback registerCallback = new RegisterOrganisationCallback() {
        @Override
        public void onError(@NonNull Error error) {
            // The error is cast to STWAccountError so that handleError can switch on its code
            // after the progress dialog is closed.
            STWAccountError errorType = (STWAccountError) error;
            BaseLoginActivity.this.dismissProgressDialog();
            LOGGER.w(create("BaseLoginActivity", "onError"), "AUTHENTICATION",
                    "registration callback error received :" + errorType.getMessage());
            handleError(errorType);
        }

        @Override
        public void onSuccess(int loginType, @NonNull RegisterInfo registerInfo) {

            LOGGER.d(create("BaseLoginActivity", "onSuccess"), "AUTHENTICATION", "loginType = " + loginType);
            BaseLoginActivity.this.dismissProgressDialog();

            if (loginType == 1) {
                // With an SMS device, the subclass SMS step is shown first, then either the
                // subclass email step or the built-in SMS-received message. Without one, an email
                // link message is shown, or a mail-not-found message if no email can be used.
                if (registerInfo.isWithSMSDevice()) {
                    displaySmsAuthenticationStep();
                    // The email step is chosen only when emailSentTo is non-empty and
                    // isSubscriberEmail is true; an empty address with the flag set still takes
                    // the SMS-message branch.
                    if (!StringUtils.isNullOrEmpty(registerInfo.getEmailSentTo()) && registerInfo.isSubscriberEmail()) {
                        displayEmailAuthenticationStep();
                    } else {
                        // Repeats the layout of displayFirstAuthenticationStep with the
                        // receive_sms_message text, and sets loginStep to 5 so that back goes
                        // through the default branch of onBackPressed.
                        loginStep = 5;
                        authInputContainer.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        LOGGER.i(create("BaseLoginActivity", "displaySmsAuthStepView"), "AUTHENTICATION", "Authentication sms Step 1 is displayed");
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(R.string.login_authentication_title);
                        }
                        progressBar.setVisibility(View.GONE);
                        redirectTipText.setVisibility(View.VISIBLE);
                        redirectTipText.setText(getResources().getString(R.string.receive_sms_message));
                        redirectLayout.setVisibility(View.VISIBLE);
                        activationCodeContainer.setVisibility(View.GONE);
                        smsActivationContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(registerInfo.getEmailSentTo()) && registerInfo.isSubscriberEmail()) {
                        // The address is inserted into an HTML resource string by the private
                        // String overload.
                        displayFirstAuthenticationStep(registerInfo.getEmailSentTo());
                    } else {
                        displayFirstAuthenticationStep(R.string.login_error_mail_not_found_message);
                    }
                }

            } else if (loginType == 2) {
                // The subclass SMS step runs only when the subscriber has an SMS device and SMS is
                // enabled; the code-entry view is then shown in every case, with its message
                // picked from the same flags.
                if (registerInfo.isWithSMSDevice() && registerInfo.isSMSEnabled()) {
                    displaySmsAuthenticationStep();
                }
                displaySMSCodeActivationStepView(registerInfo.isWithSMSDevice(), registerInfo.isSubscriberEmail(), registerInfo.getEmailSentTo(), registerInfo.isSMSEnabled());
            } else if (loginType == 3) {
                displayActivationStep();
            }
        }

        @Override
        public void onServiceConfigurationSuccess() {
            LOGGER.d(create("BaseLoginActivity", "onServiceConfigurationSuccess"), "AUTHENTICATION", "on Service ConfigurationSuccess = ");
            dismissProgressDialog();
            displayWaitingStep(false);
        }

        @Override
        public void onServiceOrganizationSuccess() {
            LOGGER.d(create("BaseLoginActivity", "onServiceOrganizationSuccess"), "AUTHENTICATION", "onServiceOrganizationSuccess");
            displayInputPhoneNumberStepView();
        }
    };
    public View.OnClickListener activationClickListener = new View.OnClickListener() {
        // Sends the trimmed activation code with login type 3. The button is disabled while the
        // request runs and is enabled again by loginCallback onError or onSuccess, or here if
        // login throws.
        @Override
        public void onClick(View v) {
            LOGGER.i(create("BaseLoginActivity", "mActivationClickListener:onClick"), "AUTHENTICATION", "Activation button is pressed");
            String token = activationCodeInput.getText().toString().trim();

            if (!StringUtils.isNullOrEmpty(token)) {
                try {
                    activationCodeButton.setEnabled(false);
                    STWAccountManager.getInstance().login(BaseLoginActivity.this, 3, token, loginCallback);
                } catch (MalformedURLException | IllegalArgumentException e) {
                    LOGGER.e(create("BaseLoginActivity", "mActivationClickListener:onClick"), e, "AUTHENTICATION", "");
                    activationCodeButton.setEnabled(true);
                }
            } else {
                // An empty code shows the empty-code error and sends no request, so the button
                // stays enabled.
                activationErrorText.setVisibility(View.VISIBLE);
                activationErrorText.setText(R.string.login_activation_empty_error);
            }
        }
    };
    public View.OnClickListener smsActivationClickListener = new View.OnClickListener() {
        // Reads and trims the SMS code, then leaves validation and sending to
        // startLoginWithSmsActivationCode, which deep links also use.
        @Override
        public void onClick(View v) {
            LOGGER.d(create("BaseLoginActivity", "mSMSActivationClickListener:onClick"), "AUTHENTICATION", "Activation button is pressed");
            String token = smsActivationInput.getText().toString().trim();
            startLoginWithSmsActivationCode(token);
        }
    };
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        // Sends the on-screen back button through onBackPressed, so that it and the system back
        // key share one step-based handler.
        @Override
        public void onClick(View v) {
            LOGGER.i(create("BaseLoginActivity", "mBackClickListener:onClick"), "AUTHENTICATION", "Back button is pressed");
            BaseLoginActivity.this.onBackPressed();
        }
    };
    @NonNull
    public CompletionCallback loginCallback = new CompletionCallback() {

        @Override
        public void onError(@NonNull Error error) {
            STWAccountError errorType = (STWAccountError) error;
            LOGGER.w(create("BaseLoginActivity", "onError"), "AUTHENTICATION",
                    "completion callback error received :" + errorType.getMessage());
            handleError(errorType);
            // Enabling the activation button again covers the type-3 path, where
            // activationClickListener disabled it.
            activationCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess() {
            LOGGER.i(create("BaseLoginActivity", "onSuccess"), "AUTHENTICATION", "Completion callBack ");
            activationCodeButton.setEnabled(true);
        }

        @Override
        public void onSynchronizationStarted() {
            LOGGER.i(create("BaseLoginActivity", "onSynchronizationStarted"), "AUTHENTICATION", "synchronization started");
            displaySynchronizationStepView();
        }

        @Override
        public void onSynchronizationFinished() {
            LOGGER.i(create("BaseLoginActivity", "onSynchronizationFinished"), "AUTHENTICATION", "synchronization finished");
            // Moves on only when the account is both authenticated and synced; otherwise the
            // synchronization view stays on screen.
            if (STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(BaseLoginActivity.this)) {
                Intent displayMainActivity = new Intent(BaseLoginActivity.this, WizardActivity.class);
                BaseLoginActivity.this.startActivity(displayMainActivity);
                // Used after startActivity and again after finish, so that neither the new screen
                // nor the closing one animates.
                overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);
                BaseLoginActivity.this.finish();
                overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);
                ActivityLauncher.getInstance().launch(BaseLoginActivity.this);
            }
        }
    };
    /**
     * Receives the result of building configuration data from onActivityResult: on error the input
     * form comes back with a toast, and on success the configuration view is shown.
     */
    public com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback configurationCallback = new com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback() {
        @Override
        public void onError(@NonNull Error error) {
            STWConfigurationError configurationError = (STWConfigurationError) error;
            LOGGER.d(create("BaseLoginActivity", "mConfigurationCallback"), "AUTHENTICATION", "on error = " + configurationError.getMessage());
            qrCodeLoadingContainer.setVisibility(View.GONE);
            authInputContainer.setVisibility(View.VISIBLE);
            Toast.makeText(BaseLoginActivity.this, R.string.one_apk_configuration_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            LOGGER.d(create("BaseLoginActivity", "mConfigurationCallback"), "AUTHENTICATION", "on success");
            configurationContainer.setVisibility(View.VISIBLE);
            qrCodeLoadingContainer.setVisibility(View.GONE);
            // Empties both inputs and the stored company ID, so the next registration under the
            // new configuration starts from blank fields.
            companyIdInput.getText().clear();
            phoneNumberInput.clearInput();
            STWAccountManager.getInstance().clearCompanyId(BaseLoginActivity.this);
            Toast.makeText(BaseLoginActivity.this, R.string.one_apk_configuration_downloaded, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Dismiss progress dialog.
     */
    public void dismissProgressDialog() {
        // Does nothing when no phone-number progress dialog was shown. dismissAllowingStateLoss
        // also works after the activity state has been saved, where a plain dismiss would throw.
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }

    /**
     * This method allow to display the view of the mail authentication step.
     *
     * @param emailSentTo is the user mail.
     */
    private void displayFirstAuthenticationStep(String emailSentTo) {
        // Sets loginStep to 5 and replaces the input form with a message containing the email
        // address. Html.fromHtml turns markup in the login_validation_mail resource into styled
        // text.
        loginStep = 5;
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displayMailAuthStepView"), "AUTHENTICATION", "Authentication Email Step 1 is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_authentication_title);
        }
        progressBar.setVisibility(View.GONE);
        Spanned messageText = Html.fromHtml(getResources().getString(R.string.login_validation_mail, emailSentTo));
        redirectTipText.setVisibility(View.VISIBLE);
        redirectTipText.setText(messageText);
        redirectLayout.setVisibility(View.VISIBLE);
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
    }

    /**
     * This method allow to display the view of first authentication step.
     *
     * @param resId is the resource id.
     */
    public void displayFirstAuthenticationStep(int resId) {
        // Same layout as the String overload, but it shows a plain string resource; the register
        // callback uses it for the mail-not-found case.
        loginStep = 5;
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displayFirstAuthenticationStep"), "AUTHENTICATION", "Authentication Step 1 is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_authentication_title);
        }
        progressBar.setVisibility(View.GONE);
        redirectTipText.setVisibility(View.VISIBLE);
        redirectTipText.setText(resId);
        redirectLayout.setVisibility(View.VISIBLE);
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
    }

    /**
     * This method allow to display the view of sms authentication step.
     */
    public abstract void displaySmsAuthenticationStep();

    /**
     * This method allow to display the view of email authentication step.
     */
    public abstract void displayEmailAuthenticationStep();

    /**
     * This method allow to display NetworkNotAvailable view.
     */
    public void displayNetworkNotAvailable() {
        // Hides every input and shows a connection error that contains the app name. Setting
        // networkUnavailable lets onBackPressed call removeNetworkNotAvailableView instead of its
        // normal handling.
        LOGGER.i(create("BaseLoginActivity", "displayNetworkNotAvailable"), "AUTHENTICATION", "display network not available view");
        networkUnavailable = true;
        companyIdLayout.setVisibility(View.GONE);
        networkErrorText.setVisibility(View.VISIBLE);
        String errorMessage = getResources().getString(R.string.app_name);
        String resId = getResources().getString(R.string.login_error_connection, errorMessage);
        networkErrorText.setText(resId);
        backButton.setVisibility(View.VISIBLE);
        companyIdInput.setVisibility(View.GONE);
        phoneNumberInput.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        policyText.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        scanQrCodeButton.setVisibility(View.GONE);
    }

    /**
     * This method allow to display the view of waiting step.
     *
     * @param showLoading to display or not the progress bar.
     */
    public void displayWaitingStep(boolean showLoading) {
        // Sets loginStep to 5 and hides the input form and the back button. With showLoading true
        // only the loader appears, which onClick uses before registering a company ID; with false
        // the redirect message replaces the loader.
        loginStep = 5;
        Spanned messageText;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_wait);
        }
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (showLoading) {
            LOGGER.i(create("BaseLoginActivity", "displayWaitingStepView"), "AUTHENTICATION", "Authentication Step 1 is displayed with loader");
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            LOGGER.i(create("BaseLoginActivity", "displayWaitingStepView"), "AUTHENTICATION", "Authentication Step 1 is displayed without loader");
            progressBar.setVisibility(View.GONE);
            messageText = Html.fromHtml(getResources().getString(R.string.login_redirect));
            redirectTipText.setVisibility(View.VISIBLE);
            redirectTipText.setText(messageText);
            redirectLayout.setVisibility(View.VISIBLE);
            // The keyboard is hidden only in the message branch; in the loader branch onClick has
            // already hidden it.
            DialogHelper.hideKeyboard(this);
            activationCodeContainer.setVisibility(View.GONE);
            smsActivationContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This method allow to display error String resource
     */
    public void showActivationError(int resId) {
        // Shows the error text in place of the explanation and marks the activation code input
        // with the error drawable. It is used for the token-limit code and for type-3 token
        // errors.
        activationErrorText.setVisibility(View.VISIBLE);
        activationExplanationText.setVisibility(View.GONE);
        activationCodeInput.setBackgroundResource(R.drawable.error_login_style);
        activationErrorText.setText(resId);
    }

    /**
     * This method allow to handle errors sent from SDK.
     *
     * @param stwAccountError the error sent from sdk.
     */
    public void handleError(@NonNull STWAccountError stwAccountError) {
        // Chooses a reaction from the error code; the log labels name each case.
        // INCORRECT_LOGIN_TYPE and FCM_TOKEN_NOT_RETRIEVED are only logged, and codes with no case
        // are ignored.
        switch (stwAccountError.getCode()) {
            case 2:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "UNKNOWN_ERROR");
                // An unknown error brings the input form back at step 0 and shows a failure toast.
                handleFailView();
                Toast.makeText(this, R.string.login_authentication_failed, Toast.LENGTH_SHORT).show();
                break;
            case 27:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "INCORRECT_LOGIN_TYPE");
                break;
            case 6:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "SUBSCRIBER_NOT_FOUND");
                // Shows the error in the prompt. At the phone step (loginStep 1) the phone input
                // stays so the number can be corrected; from any other step the form is reset to
                // step 0.
                promptText.setTextColor(ContextCompat.getColor(this, R.color.colorFieldError));
                promptText.setText(R.string.error_message_phone_number);
                if (loginStep != 1) {
                    handleFailView();
                }
                break;
            case 7:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY");
                promptText.setTextColor(ContextCompat.getColor(this, R.color.colorFieldError));
                promptText.setText(R.string.error_message_phone_number);
                if (loginStep != 1) {
                    handleFailView();
                }
                break;
            case 4:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "INVALID_PHONE_NUMBER");
                // The error tip is formatted with the company ID and then the phone number, and
                // shown as an error view with clickable links.
                String errorMessage = String.format(getResources().getString(R.string.login_error_wrong_number_tip), companyIdInput.getText()
                        .toString(), phoneNumberInput.getInternationalPhoneNumber());
                showErrorView(errorMessage);
                break;
            case 10:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "APP_NEED_UPDATE");
                AppUpdateHelper.INSTANCE.showUpdateDialog(this);
                break;
            case 26:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "SUBSCRIBER_BLOCKED");
                showErrorView(getString(R.string.subscriber_blocked));
                break;
            case 11:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "FORCE_WIPEOUT");
                // A forced wipeout resets application data and then restarts this activity with
                // dialog type 1, so onCreate shows the account-wiped-out dialog.
                resetApplicationData2(true);
                break;
            case 9:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "BAD_DEVICE_ID");
                // Shows the confirm dialog now, or defers it until onResume if the app is not in
                // the foreground.
                showConfirmBadDeviceId();
                break;
            case 3:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "INVALID_COMPANY_ID");
                // Marks the company ID field with the empty-ID error; any later edit removes it
                // through companyIdWatcher.
                companyIdLayout.setError(getString(R.string.login_error_company_id_empty));
                Toast.makeText(this, R.string.login_error_company_id_empty, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "EMPTY_PHONE_NUMBER");
                phoneNumberInput.setErrorPhoneTextInput(true, R.string.login_error_number_empty);
                Toast.makeText(this, R.string.login_error_number_empty, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "NUMBER_NOT_ALLOWED");
                Toast.makeText(this, R.string.login_phone_number_error, Toast.LENGTH_SHORT).show();
                // For NUMBER_NOT_ALLOWED a toast is shown as well as the same formatted
                // wrong-number error view used for INVALID_PHONE_NUMBER.
                String messageTip = String.format(getResources().getString(R.string.login_error_wrong_number_tip),
                        companyIdInput.getText().toString(), phoneNumberInput.getInternationalPhoneNumber());
                showErrorView(messageTip);
                break;
            case 1:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "NO_NETWORK_AVAILABLE");
                // Resets the form and offers a dialog whose positive button opens the system
                // settings screen; the negative button has no listener.
                handleFailView();
                DialogHelper.showTwoButtonDialog(this, R.string.network_dialog_title, R.string.network_dialog_no_connect,
                        R.string.global_setting, R.string.global_negative, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }, null);
                break;
            case 12:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "FCM_TOKEN_NOT_RETRIEVED");
                break;
            case 13:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "AUTHENTICATION_TOKEN_LIMIT_REACHED");
                // The token limit error always uses the type-3 activation error view, whatever the
                // current login type.
                showActivationError(R.string.login_activation_error);
                break;
            case 14:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "BAD_AUTHENTICATION_TOKEN");
                // Bad and expired tokens are handled by showActivationTokenError, which picks the
                // view from the current login type.
                showActivationTokenError(R.string.login_activation_error);
                break;
            case 15:
                LOGGER.d(create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED");
                showActivationTokenError(R.string.login_activation_token_expired_error);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the views to the initial state in case of fail authentication
     */
    public void handleFailView() {
        // Returns the screen to step 0 with the input form showing and every step view hidden. The
        // connect button is enabled again only when the trimmed company ID is non-empty, and the
        // subclass clears its own error views.
        LOGGER.i(create("BaseLoginActivity", "handleFailView"), "AUTHENTICATION", "Authentication Fail View is displayed");
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
        authInputContainer.setVisibility(View.VISIBLE);
        redirectLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        networkErrorText.setVisibility(View.GONE);
        loginStep = 0;
        if (!StringUtils.isNullOrEmpty(companyIdInput.getText().toString().trim())) {
            connectButton.setAlpha(1.0f);
            connectButton.setEnabled(true);
        }
        clearErrorViews();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_registration);
        }
    }

    /**
     * Show Activation Error
     */

    public final void showActivationTokenError(@StringRes int error) {

        // Login type 3 uses the activation code error view and type 2 uses the SMS code error
        // view. Any other type restarts this activity with dialog type 2, so onCreate shows the
        // secure-authentication-failed dialog.
        int loginType = STWAccountManager.getInstance().getLoginType();
        if (loginType == 3)
            showActivationError(error);
        else if (loginType == 2) {
            smsActivationErrorText.setVisibility(View.VISIBLE);
            smsActivationExplanationText.setVisibility(View.GONE);
            smsActivationInput.setBackgroundResource(R.drawable.error_login_style);
            smsActivationErrorText.setText(error);
            // startLoginWithSmsActivationCode removes this listener after sending a code, so
            // without adding it back the SMS button would not respond after the error.
            smsActivationButton.setOnClickListener(smsActivationClickListener);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("extra_intent_source", 1);
            extras.putInt("extra_key_login_show_error_dialog", 2);
            restartLoginActivity(extras);
        }
    }

    /**
     * Clear all error views
     */
    public abstract void clearErrorViews();

    /**
     * Sets up listeners on UI elements.
     */
    public void setupListeners() {
        // Must run after initView, since every field used here is assigned there. The phone
        // watcher is attached in initView, while the company ID watcher is attached here.
        connectButton.setOnClickListener(this);
        backButton.setOnClickListener(backClickListener);
        companyIdInput.addTextChangedListener(this.companyIdWatcher);
        // The policy text uses the activity's own onClick, which tells it apart from the connect
        // button by view id.
        policyText.setOnClickListener(this);
        companyIdInput.requestFocus();
        activationCodeButton.setOnClickListener(activationClickListener);
        smsActivationButton.setOnClickListener(smsActivationClickListener);
        smsActivationButton.setEnabled(true);
        // The logo's server-URL dialog and log report only work when the
        // display_enter_fqdn_hidden_menu resource is true.
        if (getResources().getBoolean(R.bool.display_enter_fqdn_hidden_menu)) {
            logoImage.setOnClickListener(serverUrlClickListener);
            logoImage.setOnLongClickListener(iconLongClickListener);
        }
        scanQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the network-error view is shown; otherwise a missing camera
                // permission is requested with request code 866, and nothing else happens on that
                // press.
                boolean isNetworkAvailable = STWMessagingManager.getInstance().isImSendingAvailable();
                LOGGER.d(create("BaseLoginActivity", "mScanQrCodeClickListener"), "AUTHENTICATION", "isNetworkAvailable = " + isNetworkAvailable);
                if (!isNetworkAvailable) {
                    displayNetworkNotAvailable();
                } else {
                    LOGGER.i(create("BaseLoginActivity", "mScanQrCodeClickListener:onClick"), "AUTHENTICATION", "scan qr code button is pressed");
                    boolean cameraPermissionGranted = PermissionUtils.hasPermission(BaseLoginActivity.this, Manifest.permission.CAMERA);
                    if (!cameraPermissionGranted) {
                        LOGGER.d(create("BaseLoginActivity", "startQRCodeScan"), "AUTHENTICATION", "Request camera & microphone permissions for marshmallow device => cameraPermissionGranted = " + cameraPermissionGranted);
                        PermissionUtils.requestPermission(BaseLoginActivity.this, new String[]{Manifest.permission.CAMERA}, 866);
                    } else {
                        f.j.e.o.a.a scanner = new f.j.e.o.a.a(BaseLoginActivity.this);
                        scanner.c("QR_CODE");
                        scanner.d(false);
                        scanner.e("");
                        scanner.d = QrCodeActivity.class;
                        scanner.a();
                    }
                }
            }
        });
        // After a configuration download, the continue button goes back to the input form.
        configurationContinueButton.setOnClickListener(backToInputListener);
    }

    /**
     * Display the view of input step to input the phone number.
     */
    private void displayInputPhoneNumberStepView() {
        // Sets loginStep to 1 so that connect registers a phone number and back returns to the
        // company ID step. The company ID field is hidden, the phone input is enabled, and the
        // button is enabled only if a number is already present.
        loginStep = 1;
        backButton.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displayInputPhoneNumberStepView"), "AUTHENTICATION", "InputPhoneNumber Step is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_registration);
        }
        if (StringUtils.isNullOrEmpty(phoneNumberInput.getInternationalPhoneNumber())) {
            connectButton.setAlpha(0.3f);
            connectButton.setEnabled(false);
        } else {
            connectButton.setAlpha(1.0f);
            connectButton.setEnabled(true);
        }
        progressBar.setVisibility(View.GONE);
        redirectTipText.setVisibility(View.GONE);
        redirectLayout.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
        activationCodeContainer.setVisibility(View.GONE);
        activationErrorText.setVisibility(View.GONE);
        activationExplanationText.setVisibility(View.GONE);
        // Clears any activation code left from an earlier step.
        activationCodeInput.setText("");
        authInputContainer.setVisibility(View.VISIBLE);
        companyIdLayout.setVisibility(View.GONE);
        promptText.setVisibility(View.VISIBLE);
        promptText.setText(getString(R.string.login_prompt));
        promptText.setTextColor(ContextCompat.getColor(this, R.color.black));
        phoneNumberInput.setVisibility(View.VISIBLE);
        phoneNumberInput.setEnabled(true);
        connectButton.setText(R.string.login_phone_text_button);
        loadingContainer.setVisibility(View.GONE);
        scanQrCodeButton.setVisibility(View.GONE);
        configurationDownloadedText.setVisibility(View.GONE);
    }

    /**
     * Display the view of synchronization step.
     */
    private void displaySynchronizationStepView() {
        // Sets loginStep to 4, which makes onBackPressed ignore the back key, and hides the back
        // button and inputs while the waiting message shows.
        loginStep = 4;
        DialogHelper.hideKeyboard(this);
        Spanned messageText;
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displaySynchronizationStepView"), "AUTHENTICATION", "Authentication Step 2 is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_synchronization_title);
        }
        messageText = Html.fromHtml(getResources().getString(R.string.synchronisation_message_waiting));
        redirectTipText.setVisibility(View.VISIBLE);
        redirectTipText.setText(messageText);
        redirectLayout.setVisibility(View.VISIBLE);
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
    }

    /**
     * Start login with SMS device.
     *
     * @param activationCode Registration activation code.
     */
    public void startLoginWithSmsActivationCode(@NonNull final String activationCode) {

        // Adds the click listener back first so that an empty code still leaves the button usable.
        // A non-empty code is sent with login type 2, and the listener is then removed until an
        // error view or the code step adds it back.
        smsActivationButton.setOnClickListener(smsActivationClickListener);
        LOGGER.i(create("BaseLoginActivity", "startLoginWithSMSActivationCode"), "AUTHENTICATION", "startLogin With SMS Activation Code");
        if (!StringUtils.isNullOrEmpty(activationCode)) {
            try {
                STWAccountManager.getInstance().login(BaseLoginActivity.this, 2, activationCode, loginCallback);
            } catch (MalformedURLException | IllegalArgumentException e) {
                LOGGER.e(create("BaseLoginActivity", "startLoginWithSMSActivationCode"), e, "AUTHENTICATION", "");
            }
            // Removed after the login call returns or throws, so a second tap cannot send the same
            // code twice while the request is running.
            smsActivationButton.setOnClickListener(null);

        } else {
            // An empty code only shows the error; no login request is made.
            smsActivationErrorText.setVisibility(View.VISIBLE);
            smsActivationErrorText.setText(R.string.login_activation_empty_error);
        }
    }

    /**
     * Remove network not available view.
     */
    public void removeNetworkNotAvailableView() {
        // Undoes displayNetworkNotAvailable by bringing back the step-0 form: the company ID,
        // policy, connect and scan views are shown, and the phone and prompt views stay hidden.
        LOGGER.i(create("BaseLoginActivity", "removeNetworkNotAvailableView"), "AUTHENTICATION", "remove network not available view");
        networkUnavailable = false;
        networkErrorText.setVisibility(View.GONE);
        networkErrorText.setText("");
        companyIdInput.setVisibility(View.VISIBLE);
        companyIdLayout.setVisibility(View.VISIBLE);
        policyText.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.VISIBLE);
        phoneNumberInput.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        scanQrCodeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a {@link AlertDialog} to confirm the case of bad device ID response
     * from SDK.
     */
    public void showConfirmBadDeviceId() {
        // If the app is not in the foreground, badDeviceIdPending is set and onResume shows the
        // dialog later. Confirming calls confirmLogin with registerCallback; exit resets
        // application data and finishes the activity when the reset completes.
        LOGGER.i(create("BaseLoginActivity", "showConfirmBadDeviceId"), "AUTHENTICATION", " Bad Device Id");
        if (!DialogHelper.isAppInForeground(BaseLoginActivity.this)) {
            LOGGER.i(create("BaseLoginActivity", "showConfirmBadDeviceId"), "AUTHENTICATION", "Application not in front, ignore bad device id dialog");
            badDeviceIdPending = true;
        } else {
            DialogHelper.showTwoButtonDialog(BaseLoginActivity.this, R.string.global_confirm_title, R.string.confirm_authentication_content,
                    R.string.global_positive, R.string.global_exit, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.i(create("BaseLoginActivity", "showConfirmBadDeviceId"), "AUTHENTICATION", "New account by ConfirmBadDeviceId");
                            STWAccountManager.getInstance().confirmLogin(BaseLoginActivity.this, registerCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            STWAccountManager.getInstance().resetApplicationData(new ResetAppDataCallBack() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinish() {
                                    BaseLoginActivity.this.finish();
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    });
        }
    }

    /**
     * Shows error layout with an error message tip
     *
     * @param errorTip the error message tip
     */
    public void showErrorView(@NonNull String errorTip) {
        // Hides the input form and shows the tip as HTML. LinkMovementMethod makes links in the
        // tip clickable.
        LOGGER.i(create("BaseLoginActivity", "showErrorView"), "AUTHENTICATION", "show error view with errorMsgTip = " + errorTip);
        redirectLayout.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_authentication_title);
        }
        progressBar.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        Spanned messageText = Html.fromHtml(errorTip);
        redirectTipText.setVisibility(View.VISIBLE);
        redirectTipText.setText(messageText);
        redirectTipText.setMovementMethod(LinkMovementMethod.getInstance());
        authInputContainer.setVisibility(View.GONE);
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
    }

    /**
     * Use this method to clear all user information and callback a result.
     *
     * @param restartActivity : true to restart the activity login , false to do not restart the activity login
     */
    public void resetApplicationData2(final boolean restartActivity) {
        // Resets the account and shows a progress dialog while the reset runs. With
        // restartActivity true, both outcomes restart with the wipe-out dialog extra. With false,
        // success re-initialises the SDK and registers the current company ID again, while failure
        // only shows a failure toast.
        STWAccountManager.getInstance().resetApplicationData(new ResetAppDataCallBack() {

            @Override
            public void onFinish() {

                DialogHelper.dismissDialogFragment(MainApplication.getInstance().getCurrentActivity(), "PROGRESS_STANDARD_DIALOG_FRAGMENT");

                if (restartActivity) {

                    LOGGER.d(create("BaseLoginActivity", "onFinish"), "APPLICATION", "Restart LoginActivity");

                    Bundle extras = new Bundle();
                    extras.putInt("extra_intent_source", 1);
                    extras.putInt("extra_key_login_show_error_dialog", 1);

                    restartLoginActivity(extras);
                } else {
                    MainApplication.getInstance().initSDKConfigurations();
                    String eraseDialogtitle = getString(R.string.erase_data_dialog_title);
                    LOGGER.d(create("BaseLoginActivity", "onFinish"), "AUTHENTICATION", "End Erase previous user's information");
                    eraseDialogtitle = eraseDialogtitle + getString(R.string.global_success);
                    Toast.makeText(BaseLoginActivity.this, eraseDialogtitle, Toast.LENGTH_SHORT).show();
                    phoneNumberInput.clearInput();
                    String companyID = companyIdInput.getText().toString().trim();
                    // This is the path of the company ID step when the entered ID differs from the
                    // stored one: registration happens here, after the reset, with the newly typed
                    // ID.
                    STWAccountManager.getInstance().register(BaseLoginActivity.this, companyID, registerCallback);

                    // Cached images from the previous account are cleared after the new
                    // registration starts.
                    ImageLoader.getInstance().clearCache();
                    DialogHelper.dismissDialogFragment(MainApplication.getInstance().getCurrentActivity(), "PROGRESS_STANDARD_DIALOG_FRAGMENT");
                }
            }

            @Override
            public void onStart() {
                DialogHelper.showProgressDialog(BaseLoginActivity.this, "", getString(R.string.data_reset_wait_message), false);
            }

            @Override
            public void onError() {
                DialogHelper.dismissDialogFragment(MainApplication.getInstance().getCurrentActivity(), "PROGRESS_STANDARD_DIALOG_FRAGMENT");
                if (restartActivity) {
                    LOGGER.d(create("BaseLoginActivity", "onFinish"), "APPLICATION", "Restart LoginActivity");

                    Bundle extras = new Bundle();
                    extras.putInt("extra_intent_source", 1);
                    extras.putInt("extra_key_login_show_error_dialog", 1);

                    restartLoginActivity(extras);
                } else {
                    phoneNumberInput.clearInput();
                    String eraseDialogtitle = getString(R.string.erase_data_dialog_title);
                    LOGGER.d(create("BaseLoginActivity", "onFinish"), "AUTHENTICATION", "End Erase previous user's information with error");
                    eraseDialogtitle = eraseDialogtitle + getString(R.string.global_fail);
                    Toast.makeText(BaseLoginActivity.this, eraseDialogtitle, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * @param extras Extras to set new extras
     */
    public void restartLoginActivity(@Nullable Bundle extras) {
        // Replaces the current intent's extras, or creates an empty intent, and stores it with
        // setIntent. recreate then runs onCreate again, which reads these extras; a null bundle
        // removes every extra.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        intent.replaceExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        setIntent(intent);
        recreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        f.j.e.o.a.b result = f.j.e.o.a.a.b(requestCode, resultCode, data);
        if (result != null) {
            LOGGER.d(create("BaseLoginActivity", "onActivityResult"), "AUTHENTICATION", "qr code result : " + result.a_4);
            if (!StringUtils.isNullOrEmpty(result.a_4)) {
                String configuration = result.a_4;
                qrCodeLoadingContainer.setVisibility(View.VISIBLE);
                authInputContainer.setVisibility(View.GONE);
                new STWConfiguration.ConfigurationBuilder(this).setConfigurationData(configuration).build(configurationCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LOGGER.i(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", " System Back button is pressed ");
        switch (loginStep) {
            case 4:
                break;
            case 1:
            // Going back from the phone step or the code step returns to step 0, showing the
            // company ID field, the continue text and the scan button.
            case 6:
                loginStep = 0;
                LOGGER.i(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", "isNetworkNotAvailableViewDisplayed = " + networkUnavailable);
                backButton.setVisibility(View.GONE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.login_registration);
                }
                if (networkUnavailable)
                    removeNetworkNotAvailableView();
                else {
                    progressBar.setVisibility(View.GONE);
                    networkErrorText.setVisibility(View.GONE);
                    redirectTipText.setVisibility(View.GONE);
                    redirectLayout.setVisibility(View.GONE);
                    smsActivationContainer.setVisibility(View.GONE);
                    activationCodeContainer.setVisibility(View.GONE);
                    activationErrorText.setVisibility(View.GONE);
                    activationExplanationText.setVisibility(View.GONE);
                    activationCodeInput.setText("");
                    authInputContainer.setVisibility(View.VISIBLE);
                    companyIdInput.setVisibility(View.VISIBLE);
                    companyIdLayout.setVisibility(View.VISIBLE);
                    promptText.setVisibility(View.GONE);
                    phoneNumberInput.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                    connectButton.setText(R.string.login_text_button_continue);
                    scanQrCodeButton.setVisibility(View.VISIBLE);
                    // The connect button is enabled again only for a non-empty trimmed company ID;
                    // otherwise it keeps its earlier state.
                    if (!StringUtils.isNullOrEmpty(companyIdInput.getText().toString().trim())) {
                        connectButton.setAlpha(1.0f);
                        connectButton.setEnabled(true);
                    }
                }
                break;
            case 0:
                LOGGER.i(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", "isNetworkNotAvailableViewDisplayed = " + networkUnavailable);
                if (networkUnavailable) {
                    removeNetworkNotAvailableView();
                    break;
                } else if (qrCodeLoadingContainer != null && qrCodeLoadingContainer.getVisibility() == View.VISIBLE) {
                    LOGGER.d(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", "mQrcodeLoadingContainer is Visible ");
                    break;
                } else if (configurationContainer != null && configurationContainer.getVisibility() == View.VISIBLE) {
                    LOGGER.d(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", "mConfigurationContainer is Visible ");
                    break;
                } else if (authInputContainer.getVisibility() != View.VISIBLE) {
                    LOGGER.d(create("BaseLoginActivity", "onBackPressed"), "AUTHENTICATION", "mInputContainer is not Visible ");
                    backButton.performClick();
                    break;
                } else {
                    finish();
                    break;
                }

            default:
                // Step 5 and any step without a case come back to the input form with the redirect
                // text set but its layout hidden.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.login_registration);
                }
                loadingContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                redirectTipText.setVisibility(View.VISIBLE);
                redirectTipText.setText(R.string.login_redirect);
                authInputContainer.setVisibility(View.VISIBLE);
                activationCodeContainer.setVisibility(View.GONE);
                smsActivationContainer.setVisibility(View.GONE);
                redirectLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.login_policy) {
            LOGGER.i(create("BaseLoginActivity", "onClick"), "AUTHENTICATION", "Privacy Policy button is pressed");
            ArrayList<String> listValues = new ArrayList<>();
            listValues.add(getString(R.string.privacy_policy_title));
            listValues.add(getString(R.string.terms_of_use_title));
            DialogHelper.showListDialog(BaseLoginActivity.this, getString(R.string.options_dialog_title), listValues, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent webUri = new Intent(getApplicationContext(), PrivacyPolicyAndTermsOfUseActivity.class);
                    // Index 0 opens the privacy policy and index 1 opens the terms of use; any
                    // other index keeps the plain PrivacyPolicyAndTermsOfUseActivity intent.
                    switch (which) {
                        case 0:
                            LOGGER.i(create("BaseLoginActivity", "onClick"), "AUTHENTICATION", "Privacy policy view will be displayed");
                            webUri = CellularCallHelper.createWebIntent(getApplicationContext(), "privacy_policy", R.string.gdpr_web_privacy_policy
                                    , R.string.web_privacy_policy);
                            break;
                        case 1:
                            LOGGER.i(create("BaseLoginActivity", "onClick"), "AUTHENTICATION", "Terms of use view will be displayed");
                            webUri = CellularCallHelper.createWebIntent(getApplicationContext(), "terms_of_use", R.string.gdpr_web_terms_of_use, R.string.web_terms_of_use);
                            break;
                    }
                    // If no activity can open the chosen intent, a toast is shown instead of
                    // letting the exception escape.
                    try {
                        BaseLoginActivity.this.startActivity(webUri);
                    } catch (ActivityNotFoundException e) {
                        String errorMsg = BaseLoginActivity.this.getResources().getString(R.string.no_application_found);
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        LOGGER.w(create("BaseLoginActivity", "onClick"), "AUTHENTICATION", "no activity found to open Privacy policy or Terms of use URL");
                    }

                }
            });
        } else if (v.getId() == R.id.login_btn_ok) {
            LOGGER.i(create("BaseLoginActivity", "clickConnect"), "AUTHENTICATION", " Connect button is pressed");
            DialogHelper.hideKeyboard(this);
            // Set to true only when the input passes and no reset or erase confirmation was
            // started; only then is register called in this handler.
            boolean isLoginValid = false;
            boolean isNetworkAvailable = STWMessagingManager.getInstance().isImSendingAvailable();
            LOGGER.d(create("BaseLoginActivity", "clickConnect"), "AUTHENTICATION", "isNetworkAvailable = " + isNetworkAvailable);
            if (!isNetworkAvailable) {
                displayNetworkNotAvailable();
            } else {
                String phoneNumber = phoneNumberInput.getInternationalPhoneNumber();
                String companyID = companyIdInput.getText().toString().trim();
                if (loginStep == 0) {
                    String companyID2 = companyIdInput.getText().toString().trim();
                    if (TextUtils.isEmpty(companyID2)) {
                        companyIdLayout.setError(getString(R.string.login_error_company_id_empty));
                        Toast.makeText(this, R.string.login_error_company_id_empty, Toast.LENGTH_SHORT).show();
                        LOGGER.i(create("BaseLoginActivity", "validateInput"), "AUTHENTICATION", "empty company ID");
                    } else {
                        String previousCompanyId = STWAccountSettings.getInstance().getCompanyId(this);
                        // A non-empty stored company ID that differs from the typed one triggers
                        // resetApplicationData2(false), which registers after the reset. For
                        // example, stored "acme1" and typed "acme2" reset first; the same or no
                        // stored ID registers at once behind the loader.
                        if (!TextUtils.isEmpty(companyID2) && !TextUtils.isEmpty(previousCompanyId) && !companyID2.equals(previousCompanyId)) {
                            resetApplicationData2(false);
                        } else {
                            isLoginValid = true;
                        }
                    }
                    if (isLoginValid) {
                        displayWaitingStep(true);
                        STWAccountManager.getInstance().register(this, companyID, registerCallback);
                    }
                } else {
                    String phoneNumber2 = phoneNumberInput.getInternationalPhoneNumber();
                    if (TextUtils.isEmpty(phoneNumber2)) {
                        phoneNumberInput.setErrorPhoneTextInput(true, R.string.login_error_number_empty);
                        Toast.makeText(this, R.string.login_error_number_empty, Toast.LENGTH_SHORT).show();
                        LOGGER.i(create("BaseLoginActivity", "validateInput"), "AUTHENTICATION", " empty phone number");
                    } else {
                        String previousPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(this);
                        // A different stored phone number opens the erase confirmation instead,
                        // and registration is left to EraseDataDialogListener. The same number, or
                        // no stored number, registers at once.
                        if (!TextUtils.isEmpty(phoneNumber2) && !TextUtils.isEmpty(previousPhoneNumber) && !phoneNumber2.equals(previousPhoneNumber)) {
                            DialogHelper.showTwoButtonDialog(BaseLoginActivity.this, R.string.erase_data_dialog_title, R.string.erase_data_dialog_content, R.string.global_continue,
                                    R.string.global_negative, true, new EraseDataDialogListener(this), DismissDialogListener.INSTANCE);
                        } else {
                            isLoginValid = true;
                        }
                    }
                    if (isLoginValid) {
                        // The dialog is kept in progressDialog so that the registerCallback
                        // handlers can dismiss it.
                        progressDialog = DialogHelper.showProgressDialog(this, "", getString(R.string.login_registration), false);
                        STWAccountManager.getInstance().register(this, phoneNumber, companyID, registerCallback);
                    }
                }
                // The image cache is cleared on every connect press made with the network
                // available, whether or not the input was valid.
                ImageLoader.getInstance().clearCache();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeColorHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Unless the screen_capture_enable resource is true, FLAG_SECURE keeps the window out of
        // screenshots and out of the recent-apps preview.
        if (!getResources().getBoolean(R.bool.screen_capture_enable)) {
            // Prevent app from loading sensitive data to recent applications and taking screenshot
            // by adding privacy filter
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_login);

        // Checking if Samsung Smart Manager is installed
        boolean isSupported;
        try {
            // If the package lookup succeeds, the package is installed; NameNotFoundException
            // means it is absent, and then no dialog is shown.
            getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_ACTIVITIES);
            isSupported = true;
        } catch (PackageManager.NameNotFoundException e) {
            isSupported = false;
        }

        LOGGER.d(create("BaseLoginActivity", "handlePowerSavingDialog"), "APPLICATION", "Smart Manager is supported " + isSupported);
        if (isSupported) {
            DialogInterface.OnClickListener configureSmartManagerListener = new SmartManagerDialogListener(BaseLoginActivity.this);
            DialogInterface.OnClickListener laterListener = CancelDialogListener.INSTANCE;

            String content = getString(R.string.samsung_smart_manager_desactivation_dialog_content, getString(R.string.app_name));
            String title = getString(R.string.samsung_smart_manager_desactivation_dialog_title);

            DialogHelper.showAlertDialog(BaseLoginActivity.this, title, content, R.string.configure, R.string.later, false, configureSmartManagerListener, laterListener);
        }

        LOGGER.i(create("BaseLoginActivity", "onCreate"), "AUTHENTICATION", "Authentication screen is displayed");
        // Copies the resource configuration, sets its locale to the default locale and applies it,
        // so resource strings load for the default locale.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = Locale.getDefault();
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        LOGGER.i(create("BaseLoginActivity", "onCreate"), "APPLICATION", "The default localisation used is :" + configuration.locale.toString());

        boolean isUserAuthenticated = STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(BaseLoginActivity.this);
        if (!isUserAuthenticated) {
            LOGGER.d(create("BaseLoginActivity", "isUserAuthenticatedAndAccountSynced"), "AUTHENTICATION", "Can't open app : CUG Not Received");
        }

        if (!isUserAuthenticated) {
            MainApplication.getInstance().initSDKConfigurations();
            LOGGER.i(create("BaseLoginActivity", "onCreate"), "AUTHENTICATION", "User must authenticate");
            Bundle extras = getIntent().getExtras();
            String errorTipText = null;
            if (extras != null) {
                errorTipText = extras.getString("error_tip_text");
            }
            initView(errorTipText);
            setupListeners();

            // Dialog type 1 comes from resetApplicationData2 and shows the account-wiped-out
            // dialog; type 2 comes from showActivationTokenError and shows the
            // secure-authentication-failed dialog. Any other value shows nothing.
            if (extras != null && extras.containsKey("extra_key_login_show_error_dialog")) {
                int showErrorDialogType = extras.getInt("extra_key_login_show_error_dialog");
                switch (showErrorDialogType) {
                    case 1:
                        LOGGER.i(create("BaseLoginActivity", "onCreate"), "AUTHENTICATION", "showErrorDialogType : EXTRA_LOGIN_SHOW_WIPE_OUT_DIALOG");
                        LOGGER.i(create("BaseLoginActivity", "showAccountWipedOutDialog"), "AUTHENTICATION", " show account wiped out dialog");
                        String appName = MainApplication.getContext().getResources().getString(R.string.app_name);
                        String wipeOutError = MainApplication.getContext().getResources().getString(R.string.account_wiped_out_dialog_content, appName);
                        DialogHelper.showAlertDialog(BaseLoginActivity.this, getString(R.string.account_wiped_out_dialog_title), wipeOutError, R.string.global_positive, 0, false, new WipeOutDialogListener(this), null);
                        break;
                    case 2:
                        LOGGER.i(create("BaseLoginActivity", "onCreate"), "AUTHENTICATION", "showErrorDialogType : EXTRA_LOGIN_SHOW_SECURE_AUTH_TOKEN_ERROR_DIALOG");
                        LOGGER.i(create("BaseLoginActivity", "showSecureAuthFailDialog"), "AUTHENTICATION", " show secure authentication fail dialog");
                        DialogHelper.showTwoButtonDialog(BaseLoginActivity.this, R.string.login_authentication_token_dialog_title,
                                R.string.login_secure_authentication_failed, R.string.global_positive, 0, false, null, null);
                        break;
                    default:
                        break;
                }
            }
        } else {
            LOGGER.i(create("BaseLoginActivity", "onCreate"), "AUTHENTICATION", " User was authenticated, the Main screen will be displayed ");
            // An authenticated, synced user goes to MainActivity without animation, and this
            // activity finishes.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);
            finish();
            overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);
        }

        // initializeContext is given the application context, not this activity.
        DialogHelper.initializeContext(getApplicationContext());
        // Restriction updates are requested only while the account is not authenticated and
        // synced; onDestroy always unregisters.
        if (!STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(this)) {
            RestrictionManager.getInstance().registerToRestrictions(restrictionsCallback, this);
        }
    }

    @Override
    public void onDestroy() {
        LOGGER.i(create("BaseLoginActivity", "onDestroy"), "AUTHENTICATION", " Activity is destroyed");
        if (diskEncryptionDialog != null) {
            diskEncryptionDialog.dismiss();
            diskEncryptionDialog = null;
        }

        if (deviceLockDialog != null) {
            deviceLockDialog.dismiss();
            deviceLockDialog = null;
        }
        DialogHelper.dismissDialogFragment(MainApplication.getInstance().getCurrentActivity(), "PROGRESS_STANDARD_DIALOG_FRAGMENT");
        clearErrorViews();
        EventBusHelper.getInstance().eventBus.unregister(this);
        RestrictionManager.getInstance().unRegisterFromRestrictions(BaseLoginActivity.this.restrictionsCallback, BaseLoginActivity.this);
        super.onDestroy();
    }

    /**
     * Called when a message event is received
     *
     * @param event the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventReceived(@Nullable MainEvent event) {
        // Runs on the main thread. Actions 2054 and 2077 close the activity and remove its task;
        // action 2055 restarts it with only the source extra, so onCreate shows no error dialog.
        if (event == null) {
            LOGGER.w(create("BaseLoginActivity", "onMessageEvent"), "MESSAGE", "event is null, abort event received");
            return;
        }

        int action = event.action;
        LOGGER.d(create("BaseLoginActivity", "onMessageEvent"), "MESSAGE", "event received with action = " + action);

        switch (action) {
            case 2054:
            case 2077:
                LOGGER.i(create("BaseLoginActivity", "onMessageEvent"), "APPLICATION", "Close current activity by Service notification");
                finishAndRemoveTask();
                break;
            case 2055:
                LOGGER.i(create("BaseLoginActivity", "onMessageEvent"), "APPLICATION", "Restart LoginActivity");
                Bundle extras = new Bundle();
                extras.putInt("extra_intent_source", 1);
                restartLoginActivity(extras);
                break;
            default:
                break;
        }

    }

    @Override
    public void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();

        LOGGER.d(create("BaseLoginActivity", "onNewIntent"), "APPLICATION", "New Intent is received");

        if (uri != null) {
            String host = getResources().getString(R.string.url_hostname);
            if (host.equals(uri.getHost())) {
                String token;
                // A literal plus sign is encoded as %2B before parsing, because getQueryParameter
                // decodes "+" to a space: "pw=ab+cd" then yields "ab+cd" instead of "ab cd".
                if (!StringUtils.isNullOrEmpty(uri.toString()) && uri.toString().contains("+")) {
                    token = Uri.parse(uri.toString().replace("+", "%2B")).getQueryParameter("pw");
                } else
                    token = uri.getQueryParameter("pw");
                LOGGER.d(create("BaseLoginActivity", "onNewIntent"), "APPLICATION", "tokenOrPassword = " + (StringUtils.isNullOrEmpty(token) ? "empty" : "***"));
                clearErrorViews();

                if (STWAccountManager.getInstance().getLoginType() == 2) {
                    LOGGER.d(create("BaseLoginActivity", "onNewIntent"), "APPLICATION", "need to tap code manually");
                    smsActivationInput.setText(token);
                    // The button is disabled while the delayed send is pending;
                    // startLoginWithSmsActivationCode sends the code, or shows the empty-code
                    // error if the token is empty.
                    smsActivationButton.setEnabled(false);
                    LOGGER.d(create("BaseLoginActivity", "onNewIntent"), "AUTHENTICATION", "start login with code d'activation");
                    String activationCode = token;
                    // The Handler posts to the main thread's looper, and the lambda captures a
                    // local copy of the token for the call two seconds (2000 ms) later.
                    new Handler().postDelayed(() -> startLoginWithSmsActivationCode(activationCode), TimeUnit.SECONDS.toMillis(2L));
                } else if (!StringUtils.isNullOrEmpty(token)) {
                    try {
                        STWAccountManager.getInstance().login(this, 1, uri.toString(), loginCallback);
                    } catch (MalformedURLException | IllegalArgumentException e) {
                        LOGGER.e(create("BaseLoginActivity", "onNewIntent"), e, "AUTHENTICATION", "");
                    }
                }
            }
        } else {
            LOGGER.d(create("BaseLoginActivity", "onNewIntent"), "AUTHENTICATION", "No URI intent received");
        }

    }

    /**
     * Called when activity is resumed
     */
    @Override
    public void onResume() {
        // Registering this activity as current lets the dialog helpers, which dismiss the progress
        // fragment through getCurrentActivity, reach it.
        MainApplication.getInstance().setCurrentActivity(this);

        // Runs the security check asynchronously. A rooted device shows a toast and finishes; an
        // unsecured keyguard or a disk encryption status replaces the matching dialog;
        // DEVICE_SECURED dismisses the lock dialog. A null or unknown status does nothing.
        STWSecurityManager.getInstance().checkSecurityStatusAsynchronously(this, new ISecurityStatusCallback() {
            @Override
            public void onResponse(@Nullable String status) {
                if (status != null) {
                    switch (status) {
                        case "DEVICE_ROOTED":
                            String rootedMessage = getString(R.string.rooted_device_message, getString(R.string.app_name));
                            Toast.makeText(BaseLoginActivity.this, rootedMessage, Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case "DEVICE_KEYGUARD_UNSECURED":
                            if (deviceLockDialog != null) {
                                deviceLockDialog.dismiss();
                                deviceLockDialog = null;
                            }
                            deviceLockDialog = DialogHelper.showAlertDialog(BaseLoginActivity.this, null, getString(R.string.security_feature_configure_device_lock),
                                    R.string.global_setting, 0, false, new DeviceLockDialogListener(BaseLoginActivity.this), null);
                            break;
                        case "DISK_ENCRYPTION_DISABLED":
                        case "DISK_ENCRYPTION_UNSUPPORTED":
                            if (diskEncryptionDialog != null) {
                                diskEncryptionDialog.dismiss();
                                diskEncryptionDialog = null;
                            }
                            diskEncryptionDialog = DialogHelper.showAlertDialog(BaseLoginActivity.this, null,
                                    getString(R.string.security_feature_disk_encryption_not_supported, getString(R.string.app_name)),
                                    R.string.global_setting, 0, false, new DiskEncryptionDialogListener(BaseLoginActivity.this), null);
                            break;
                        case "DEVICE_SECURED":
                            if (deviceLockDialog != null) {
                                deviceLockDialog.dismiss();
                                deviceLockDialog = null;
                            }
                            break;
                    }
                }
            }
        });
        super.onResume();
        LOGGER.d(create("BaseLoginActivity", "entranceCheck"), "AUTHENTICATION", "Call to entranceCheck method");
        // The bad-device-ID dialog that handleError deferred while the app was in the background
        // is shown on resume, and the flag is then cleared.
        if (badDeviceIdPending) {
            LOGGER.i(create("BaseLoginActivity", "entranceCheck"), "AUTHENTICATION", "Need to show bad device Id dialog on application resume");
            showConfirmBadDeviceId();
            badDeviceIdPending = false;
        }
    }

    /**
     * Called when activity is started
     */
    @Override
    public void onStart() {
        // Registers with the event bus so that onMainEventReceived receives events; onDestroy
        // unregisters.
        EventBusHelper.getInstance().register(this);
        super.onStart();
    }

    /**
     * This method is used to retrieve the UI elements.
     */
    public void initView(@Nullable String errorTip) {
        // Assigns the view fields, sets the step-0 layout with the phone input hidden and
        // disabled, shows any error tip, and attaches the phone watcher and a keyboard layout
        // listener. setupListeners depends on the fields assigned here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_registration);
        }
        progressBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        progressBar.setVisibility(View.GONE);
        int colorAccent = ThemeColorHelper.getThemeColor(this, R.attr.colorAccent, R.color.colorAccent);
        // The indeterminate progress drawable is tinted with the theme accent color, falling back
        // to the colorAccent resource.
        progressBar.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        authInputContainer = (LinearLayout) findViewById(R.id.login_ll_input);
        LinearLayout phoneNumberInputLayout = (LinearLayout) findViewById(R.id.activity_login_view_phone_number_input);
        phoneNumberInput = (InternationalNumberInputView) findViewById(R.id.input_view);
        loadingContainer = (LinearLayout) findViewById(R.id.login_loading_view);
        companyIdLayout = (TextInputLayout) findViewById(R.id.company_text_input_layout);
        companyIdInput = (EditText) findViewById(R.id.login_company_id);
        connectButton = (Button) findViewById(R.id.login_btn_ok);
        backButton = (Button) findViewById(R.id.login_back_btn);
        redirectTipText = (CustomFontTextView) findViewById(R.id.login_redirect_tip);
        policyText = (TextView) findViewById(R.id.login_policy);
        promptText = (TextView) findViewById(R.id.login_prompt);
        networkErrorText = (TextView) findViewById(R.id.login_error_prompt);
        redirectLayout = (RelativeLayout) findViewById(R.id.activity_login_login_ll_redirect);
        activationCodeContainer = (LinearLayout) findViewById(R.id.login_activation_code_container);
        activationCodeInput = (CustomFontEditText) findViewById(R.id.activity_login_activation_code);
        activationCodeButton = (CustomFontButton) findViewById(R.id.login_activation_code_validation);
        activationExplanationText = (TextView) findViewById(R.id.login_activation_explanation_text);
        activationErrorText = (TextView) findViewById(R.id.login_activation_error);
        scanQrCodeButton = (Button) findViewById(R.id.scan_qrcode_btn);
        qrCodeLoadingContainer = (LinearLayout) findViewById(R.id.activity_login_qrcode_loading);
        configurationContainer = (LinearLayout) findViewById(R.id.login_configuration_view);
        configurationContinueButton = (Button) findViewById(R.id.login_configuration_continue_btn);
        configurationDownloadedText = (TextView) findViewById(R.id.one_apk_configuration_downloaded_txt);
        // The error tip from the "error_tip_text" extra is shown in the network error text at
        // start.
        if (errorTip != null) {
            LOGGER.e(create("BaseLoginActivity", "initView"), "AUTHENTICATION", "Error Authentication is displayed with message :" + errorTip);
            networkErrorText.setText(errorTip);
            networkErrorText.setVisibility(View.VISIBLE);
        }
        Spanned messageText = Html.fromHtml(getResources().getString(R.string.login_policy));
        policyText.setText(messageText);
        backButton.setVisibility(View.GONE);
        backButton.setText(R.string.global_back);
        redirectTipText.setVisibility(View.VISIBLE);
        redirectTipText.setText(R.string.login_redirect);
        phoneNumberInput.setHintText(getString(R.string.login_edittext_phone_hint));
        loadingContainer.setVisibility(View.GONE);
        phoneNumberInput.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        // The phone input stays disabled until displayInputPhoneNumberStepView enables it at step
        // 1.
        phoneNumberInput.setEnabled(false);
        connectButton.setText(R.string.login_text_button_continue);
        phoneNumberInput.phoneNumberEditText.addTextChangedListener(phoneNumberWatcher);
        phoneNumberInput.requestFocus();
        scanQrCodeButton.setVisibility(View.VISIBLE);
        View parent = findViewById(R.id.parent);
        Context context = getApplicationContext();
        ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
        // The keyboard listener watches every global layout pass of the root view.
        viewTreeObserver.addOnGlobalLayoutListener(new KeyboardLayoutListener(parent, context));
        // The logo and SMS fields are looked up last; setupListeners, which runs afterwards, uses
        // them.
        logoImage = (ImageView) findViewById(R.id.login_logo);
        smsActivationContainer = (LinearLayout) findViewById(R.id.login_sms_activation_code_container);
        smsActivationInput = (CustomFontEditText) findViewById(R.id.activity_login_sms_activation_code);
        smsActivationButton = (CustomFontButton) findViewById(R.id.login_sms_activation_code_validation);
        smsActivationExplanationText = (TextView) findViewById(R.id.login_sms_activation_code_explanation);
        smsActivationErrorText = (TextView) findViewById(R.id.login_sms_activation_error);
    }

    /**
     * Display the view of context to resend activation code.
     *
     * @param isSmsDevice        indicates if the subscriber has Sms device
     * @param isSubscriberEmail  indicates if the subscriber has Email device.
     * @param emailSentTo        emailSentTo
     * @param isSmsActivationTry boolean indicates if the activation sms has been tried
     */
    private void displaySMSCodeActivationStepView(boolean isSmsDevice, boolean isSubscriberEmail, String emailSentTo, boolean isSmsActivationTry) {
        // Sets loginStep to 6 and shows the SMS code form with its listener attached. The message
        // depends on two flags: SMS only gives the SMS message, email only the email message,
        // neither a contact-your-administrator message with the app name, and both the combined
        // SMS-and-email text.
        LOGGER.i(create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION", "Activation Step is displayed, "
                + "isSmsDevice = " + isSmsDevice + ", isSubscriberEmail = " + isSubscriberEmail + ", emailSentTo = "
                + emailSentTo + " , isSmsEnabled = " + isSmsActivationTry);
        LOGGER.d(create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION",
                "emailSentTo = " + emailSentTo);
        loginStep = 6;
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION", "Activation Step is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_activation_title);
        }

        progressBar.setVisibility(View.GONE);
        redirectTipText.setVisibility(View.GONE);
        redirectLayout.setVisibility(View.GONE);
        activationCodeContainer.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.VISIBLE);
        smsActivationButton.setOnClickListener(smsActivationClickListener);
        String message = getResources().getString(R.string.login_sms_email_activation_message);
        // SMS counts only with both an SMS device and SMS enabled, and email only with a non-empty
        // address and isSubscriberEmail; for example, SMS enabled with an empty address selects
        // the SMS-only message.
        boolean smsEnabled = isSmsDevice && isSmsActivationTry;
        boolean emailEnabled = !StringUtils.isNullOrEmpty(emailSentTo) && isSubscriberEmail;
        LOGGER.i(create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION", "smsEnabled = " + smsEnabled + " ,isEmailEnabled = "
                + emailEnabled);
        if (smsEnabled && !emailEnabled) {
            message = getResources().getString(R.string.receive_sms_message);
        } else if (!smsEnabled && emailEnabled) {
            message = getResources().getString(R.string.login_email_activation_message);
        } else if (!smsEnabled && !emailEnabled) {
            String applicationName = getResources().getString(R.string.app_name);
            message = getResources().getString(R.string.login_sms_activation_code_explanation_with_contact_administrator, applicationName);
        }
        smsActivationExplanationText.setText(message);
        smsActivationErrorText.setVisibility(View.GONE);
        smsActivationExplanationText.setVisibility(View.VISIBLE);
        // Clears any code left from an earlier attempt.
        smsActivationInput.setText("");
    }

    /**
     * Called by login when activation code fragment must be displayed
     */
    private void displayActivationStep() {
        // Sets loginStep to 6, so back returns to the company ID step, and shows the empty
        // activation code form with its explanation.
        loginStep = 6;
        authInputContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        LOGGER.i(create("BaseLoginActivity", "displayActivationStepView"), "AUTHENTICATION", "Activation Step is displayed");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_activation_title);
        }
        progressBar.setVisibility(View.GONE);
        redirectTipText.setVisibility(View.GONE);
        redirectLayout.setVisibility(View.GONE);
        smsActivationContainer.setVisibility(View.GONE);
        activationCodeContainer.setVisibility(View.VISIBLE);
        activationErrorText.setVisibility(View.GONE);
        activationExplanationText.setVisibility(View.VISIBLE);
        activationCodeInput.setText("");
    }
}
