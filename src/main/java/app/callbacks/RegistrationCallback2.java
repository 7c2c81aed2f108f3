/*
 * Drives the login screen through the organisation registration flow by reacting to each callback
 * from the account library. An error dismisses the progress dialog and hands the error to the
 * activity, and service configuration success moves to the waiting step. Organisation success lays
 * out the phone-number input step. onSuccess records the login type and, by its value, shows an
 * authentication message step, the code activation step or the token activation step, or starts
 * OpenID Connect. Every step is drawn by toggling the same views on the activity, so branches hide
 * containers an earlier step may have left visible.
 */
package app.callbacks;

import android.view.View;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;


import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo;
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.LoginActivity;

import app.resources.ColorResolver;
import logging.LogHelper;
import app.util.PermissionUtil;
import app.util.StringUtils;
import text.StringFormatter;

public final class RegistrationCallback2 implements RegisterOrganisationCallback{
    /**
     * Activity whose fields every method changes; the LoginActivity casts below require it to be a
     * LoginActivity on those paths.
     */
    public final BaseLoginActivity activity;

    public RegistrationCallback2(BaseLoginActivity baseLoginActivity) {
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onError(STWAccountError error) {
        // The callback is typed STWCallback<STWAccountError>, so the cast always holds.
        STWAccountError sTWAccountError = (STWAccountError) error;
        BaseLoginActivity baseLoginActivity = this.activity;
        // Dismissing first means the progress dialog is gone whatever handleError does next.
        baseLoginActivity.dismissProgressDialog();
        STWLoggerHelper.LOGGER.w(Pair.create("BaseLoginActivity", "onError"), "AUTHENTICATION", "registration callback error received :" + sTWAccountError.getMessage());
        baseLoginActivity.handleError(sTWAccountError);
    }

    @Override
    public final void onServiceConfigurationSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseLoginActivity", "onServiceConfigurationSuccess"), "AUTHENTICATION", "on Service ConfigurationSuccess = ");
        BaseLoginActivity baseLoginActivity = this.activity;
        baseLoginActivity.dismissProgressDialog();
        baseLoginActivity.displayWaitingStep(false);
    }

    @Override
    public final void onServiceOrganizationSuccess() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("BaseLoginActivity", "onServiceOrganizationSuccess"), "AUTHENTICATION", "onServiceOrganizationSuccess");
        BaseLoginActivity baseLoginActivity = this.activity;
        // Step 1 is the step this method draws, logged as the InputPhoneNumber step, and back
        // handling is turned on for it.
        baseLoginActivity.setLoginStep(1);
        baseLoginActivity.setBackCallbackEnabled(true);
        baseLoginActivity.stepsContainer.setVisibility(0);
        logger.i(Pair.create("BaseLoginActivity", "displayInputPhoneNumberStepView"), "AUTHENTICATION", "InputPhoneNumber Step is displayed");
        if (baseLoginActivity.getSupportActionBar() != null) {
            baseLoginActivity.getSupportActionBar().setTitle(2132017944);
        }
        // the next button stays disabled while nothing has been typed
        if (baseLoginActivity.phoneInput.isInputEmpty()) {
            baseLoginActivity.submitButton.setAlpha(0.3F);
            baseLoginActivity.submitButton.setEnabled(false);
        } else {
            baseLoginActivity.submitButton.setAlpha(1.0F);
            baseLoginActivity.submitButton.setEnabled(true);
        }
        // The progress, message, error and activation views are hidden here, so arriving from
        // another step leaves only the phone input area visible.
        baseLoginActivity.progressContainer.setVisibility(View.GONE);
        baseLoginActivity.messageView.setVisibility(View.GONE);
        baseLoginActivity.errorContainer.setVisibility(View.GONE);
        baseLoginActivity.smsActivationContainer.setVisibility(8);
        baseLoginActivity.activationContainer.setVisibility(8);
        baseLoginActivity.tokenErrorText.setVisibility(View.GONE);
        baseLoginActivity.tokenHintText.setVisibility(View.GONE);
        // The token field is emptied and its background reset, which drops text and any styling
        // left from an earlier token attempt.
        baseLoginActivity.tokenInput.setText("");
        baseLoginActivity.tokenInput.setBackground(baseLoginActivity.getDefaultBackground());
        baseLoginActivity.inputContainer.setVisibility(0);
        baseLoginActivity.companyIdLayout.setVisibility(View.GONE);
        baseLoginActivity.phoneHintText.setVisibility(0);
        baseLoginActivity.phoneHintText.setText(baseLoginActivity.getString(2132017942));
        baseLoginActivity.phoneHintText.setTextColor(ColorResolver.getColor(baseLoginActivity, 2131099697));
        baseLoginActivity.phoneInput.setVisibility(0);
        baseLoginActivity.phoneInput.setEnabled(true);
        baseLoginActivity.submitButton.setText(2132017940);
        // The QR-code views and the LoginActivity hint view are hidden too; the cast assumes the
        // activity is a LoginActivity.
        baseLoginActivity.qrCodeContainer.setVisibility(8);
        baseLoginActivity.qrCodeView.setVisibility(8);
        ((LoginActivity) baseLoginActivity).hintView.setVisibility(View.GONE);
        // The phone-number mode is pushed into the phone input and picks the hint texts; in the
        // other mode the phone hint made visible a few lines above is hidden again, so the order
        // of these calls matters.
        boolean usePhoneNumbers = STWAccountManager.getInstance().usePhoneNumbers(baseLoginActivity);
        baseLoginActivity.phoneInput.setUsePhoneNumbers(usePhoneNumbers);
        if (usePhoneNumbers) {
            baseLoginActivity.tokenHintText.setText(2132017925);
            baseLoginActivity.phoneInput.setHintText(baseLoginActivity.getString(2132017932));
        } else {
            baseLoginActivity.tokenHintText.setText(2132018766);
            baseLoginActivity.phoneInput.setHintText(baseLoginActivity.getString(2132018770));
            baseLoginActivity.phoneHintText.setVisibility(8);
        }
    }

    /**
     * Stores loginType on the activity as loginMode and closes the progress dialog before
     * branching: 1 shows an authentication step, 2 the code activation step, 3 the token
     * activation step, and 4 starts OpenID Connect; any other value changes nothing more.
     * registerInfo is read only for types 1 and 2, so only 3, 4 or other values get by without it.
     */
    @Override
    public final void onSuccess(int loginType, RegisterInfo registerInfo) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        LogHelper.logValue("loginType = ", loginType, logger, Pair.create("BaseLoginActivity", "onSuccess"), "AUTHENTICATION");
        BaseLoginActivity baseLoginActivity = this.activity;
        baseLoginActivity.loginMode = loginType;
        baseLoginActivity.dismissProgressDialog();
        // Type 1 checks the app-link permission and then picks one of three layouts, all at login
        // step 5: SMS device, email sent to a subscriber address, or a plain message. For example,
        // isWithSMSDevice false with a non-empty emailSentTo and isSubscriberEmail true takes the
        // email layout, while an empty emailSentTo falls to the plain message.
        if (loginType == 1) {
            PermissionUtil.INSTANCE.checkAppLinkPermission(baseLoginActivity);
            // With an SMS device the listeners are set up before either layout; the email check
            // inside then decides between the email and the SMS layout.
            if (registerInfo.isWithSMSDevice()) {
                baseLoginActivity.setupListeners();
                if (!StringUtils.isEmpty(registerInfo.getEmailSentTo()) && registerInfo.isSubscriberEmail()) {
                    // This layout goes through a LoginActivity cast, so the activity must be one
                    // here; its message depends only on the phone-number mode, not on the address.
                    LoginActivity loginActivity = (LoginActivity) baseLoginActivity;
                    loginActivity.setLoginStep(5);
                    loginActivity.inputContainer.setVisibility(8);
                    loginActivity.stepsContainer.setVisibility(0);
                    logger.i(Pair.create("LoginActivity", "displayMailOrSMSAuthStepView"), "AUTHENTICATION", "Authentication Email Step 1 is displayed");
                    if (loginActivity.getSupportActionBar() != null) {
                        loginActivity.getSupportActionBar().setTitle(2132017929);
                    }
                    loginActivity.progressContainer.setVisibility(View.GONE);
                    Spanned spanned = STWAccountManager.getInstance().usePhoneNumbers(loginActivity)
                            ? Html.fromHtml(loginActivity.getResources().getString(2132017953))
                            : Html.fromHtml(loginActivity.getResources().getString(2132018772));
                    loginActivity.messageView.setVisibility(View.VISIBLE);
                    loginActivity.messageView.setText(spanned);
                    loginActivity.errorContainer.setVisibility(View.VISIBLE);
                    loginActivity.activationContainer.setVisibility(8);
                } else {
                    baseLoginActivity.setLoginStep(5);
                    // Back handling is turned off for the SMS layout, while the email-only and
                    // plain layouts below turn it on.
                    baseLoginActivity.setBackCallbackEnabled(false);
                    baseLoginActivity.inputContainer.setVisibility(8);
                    baseLoginActivity.stepsContainer.setVisibility(0);
                    logger.i(Pair.create("BaseLoginActivity", "displaySmsAuthStepView"), "AUTHENTICATION", "Authentication sms Step 1 is displayed");
                    if (baseLoginActivity.getSupportActionBar() != null) {
                        baseLoginActivity.getSupportActionBar().setTitle(2132017929);
                    }
                    baseLoginActivity.progressContainer.setVisibility(View.GONE);
                    baseLoginActivity.messageView.setVisibility(View.VISIBLE);
                    // A message is set only in phone-number mode; otherwise the now visible
                    // messageView keeps whatever text it already had.
                    if (STWAccountManager.getInstance().usePhoneNumbers(baseLoginActivity)) {
                        baseLoginActivity.messageView.setText(baseLoginActivity.getResources().getString(2132018746));
                    }
                    baseLoginActivity.errorContainer.setVisibility(View.VISIBLE);
                    baseLoginActivity.activationContainer.setVisibility(8);
                    baseLoginActivity.smsActivationContainer.setVisibility(8);
                }
            } else if (!StringUtils.isEmpty(registerInfo.getEmailSentTo()) && registerInfo.isSubscriberEmail()) {
                // The address is formatted into the message resource, so the text names where the
                // email went.
                String emailSentTo = registerInfo.getEmailSentTo();
                baseLoginActivity.setLoginStep(5);
                baseLoginActivity.setBackCallbackEnabled(true);
                baseLoginActivity.inputContainer.setVisibility(8);
                baseLoginActivity.stepsContainer.setVisibility(0);
                logger.i(Pair.create("BaseLoginActivity", "displayMailAuthStepView"), "AUTHENTICATION", "Authentication Email Step 1 is displayed");
                if (baseLoginActivity.getSupportActionBar() != null) {
                    baseLoginActivity.getSupportActionBar().setTitle(2132017929);
                }
                baseLoginActivity.progressContainer.setVisibility(View.GONE);
                Spanned spanned = Html.fromHtml(baseLoginActivity.getResources().getString(2132017952, emailSentTo));
                baseLoginActivity.messageView.setVisibility(View.VISIBLE);
                baseLoginActivity.messageView.setText(spanned);
                baseLoginActivity.errorContainer.setVisibility(View.VISIBLE);
                baseLoginActivity.activationContainer.setVisibility(8);
                baseLoginActivity.smsActivationContainer.setVisibility(8);
            } else {
                baseLoginActivity.setLoginStep(5);
                baseLoginActivity.setBackCallbackEnabled(true);
                baseLoginActivity.inputContainer.setVisibility(8);
                baseLoginActivity.stepsContainer.setVisibility(0);
                logger.i(Pair.create("BaseLoginActivity", "displayFirstAuthenticationStep"), "AUTHENTICATION", "Authentication Step 1 is displayed");
                if (baseLoginActivity.getSupportActionBar() != null) {
                    baseLoginActivity.getSupportActionBar().setTitle(2132017929);
                }
                baseLoginActivity.progressContainer.setVisibility(View.GONE);
                baseLoginActivity.messageView.setVisibility(View.VISIBLE);
                baseLoginActivity.messageView.setText(2132017936);
                baseLoginActivity.errorContainer.setVisibility(View.VISIBLE);
                baseLoginActivity.activationContainer.setVisibility(8);
                baseLoginActivity.smsActivationContainer.setVisibility(8);
            }
        } else if (loginType == 2) {
            PermissionUtil.INSTANCE.checkAppLinkPermission(baseLoginActivity);
            if (registerInfo.isWithSMSDevice() && registerInfo.isSMSEnabled()) {
                baseLoginActivity.setupListeners();
            }
            // The four flags are read once into locals, logged together, and reused below to
            // choose the hint message.
            boolean withSMSDevice = registerInfo.isWithSMSDevice();
            boolean subscriberEmail = registerInfo.isSubscriberEmail();
            String emailSentTo = registerInfo.getEmailSentTo();
            boolean smsEnabled = registerInfo.isSMSEnabled();
            logger.i(Pair.create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION",
                    new StringBuilder("Activation Step is displayed, isSmsDevice = ").append(withSMSDevice)
                    .append(", isSubscriberEmail = ").append(subscriberEmail).append(", emailSentTo = ").append(emailSentTo)
                    .append(" , isSmsEnabled = ").append(smsEnabled).toString());
            LogHelper.logValue("emailSentTo = ", emailSentTo, logger,
                    Pair.create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION");
            baseLoginActivity.setLoginStep(6);
            baseLoginActivity.setBackCallbackEnabled(true);
            baseLoginActivity.inputContainer.setVisibility(8);
            baseLoginActivity.stepsContainer.setVisibility(0);
            logger.i(Pair.create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION", "Activation Step is displayed");
            if (baseLoginActivity.getSupportActionBar() != null) {
                baseLoginActivity.getSupportActionBar().setTitle(2132017926);
            }
            baseLoginActivity.progressContainer.setVisibility(View.GONE);
            baseLoginActivity.messageView.setVisibility(View.GONE);
            baseLoginActivity.errorContainer.setVisibility(View.GONE);
            baseLoginActivity.activationContainer.setVisibility(8);
            baseLoginActivity.smsActivationContainer.setVisibility(0);
            // The resend button gets the activity's shared listener each time this step is drawn.
            baseLoginActivity.resendCodeButton.setOnClickListener(baseLoginActivity.resendCodeClickListener);
            // This default stays when both channels are available; SMS alone or email alone
            // replaces it, and neither channel gives a message with the typed number formatted in.
            // For example, withSMSDevice, smsEnabled and usePhoneNumbers all true with an empty
            // emailSentTo give smsAvailable true and emailAvailable false, so the first branch
            // picks the SMS message.
            String message = baseLoginActivity.getResources().getString(2132017947);
            boolean usePhoneNumbers = STWAccountManager.getInstance().usePhoneNumbers(baseLoginActivity);
            // smsAvailable also needs phone-number mode, so an SMS device with SMS enabled still
            // counts as unavailable when the account does not use phone numbers.
            boolean smsAvailable = withSMSDevice && smsEnabled && usePhoneNumbers;
            boolean emailAvailable = !StringUtils.isEmpty(emailSentTo) && subscriberEmail;
            logger.i(Pair.create("BaseLoginActivity", "displaySMSCodeActivationStepView"), "AUTHENTICATION",
                    StringFormatter.concat("smsEnabled = ", smsAvailable, " ,isEmailEnabled = ", emailAvailable));
            // the message depends on which channels delivered the code
            if (smsAvailable && !emailAvailable) {
                message = baseLoginActivity.getResources().getString(2132018746);
            } else if (!smsAvailable && emailAvailable) {
                message = usePhoneNumbers ? baseLoginActivity.getResources().getString(2132017933)
                        : baseLoginActivity.getResources().getString(2132018767);
            } else if (!smsAvailable && !emailAvailable) {
                message = baseLoginActivity.getResources().getString(2132017946, baseLoginActivity.phoneInput.getInputNumber());
            }
            baseLoginActivity.codeHintText.setText(message);
            // The code error is hidden and the field cleared, so a previous attempt does not carry
            // over into this step.
            baseLoginActivity.codeErrorText.setVisibility(View.GONE);
            baseLoginActivity.codeHintText.setVisibility(View.VISIBLE);
            baseLoginActivity.codeInput.setText("");
        } else if (loginType == 3) {
            baseLoginActivity.setLoginStep(6);
            baseLoginActivity.setBackCallbackEnabled(true);
            baseLoginActivity.inputContainer.setVisibility(8);
            baseLoginActivity.stepsContainer.setVisibility(0);
            logger.i(Pair.create("BaseLoginActivity", "displayActivationStepView"), "AUTHENTICATION", "Activation Step is displayed");
            if (baseLoginActivity.getSupportActionBar() != null) {
                baseLoginActivity.getSupportActionBar().setTitle(2132017926);
            }
            baseLoginActivity.progressContainer.setVisibility(View.GONE);
            baseLoginActivity.messageView.setVisibility(View.GONE);
            baseLoginActivity.errorContainer.setVisibility(View.GONE);
            baseLoginActivity.smsActivationContainer.setVisibility(8);
            baseLoginActivity.activationContainer.setVisibility(0);
            baseLoginActivity.tokenErrorText.setVisibility(View.GONE);
            baseLoginActivity.tokenHintText.setVisibility(View.VISIBLE);
            baseLoginActivity.tokenInput.setText("");
            baseLoginActivity.tokenInput.setBackground(baseLoginActivity.getDefaultBackground());
        } else if (loginType == 4) {
            baseLoginActivity.startOpenIdConnect();
        }
    }
}
