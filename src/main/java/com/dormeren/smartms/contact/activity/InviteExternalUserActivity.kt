/*
 * Collects an external person's first name, last name, number, optional email and details, and
 * passes them to InviteExternalUserViewModel to send an invitation by SMS, email, both or neither.
 * onCreate inflates the binding, loads any contacts named by id in the extras, wires watchers and
 * listeners, and seeds the view model's liveData with the account's SMS and email availability.
 * Field checks run when a field loses focus, and updateSendButtonState recomputes whether sending
 * is allowed from every field plus isSmsSendingEnabled and isEmailSendingEnabled, which
 * updateSendMethodViews pushes onto the check boxes. The address book path runs a permission
 * request, then a contact pick, whose result onActivityResult copies into the fields before
 * revalidating.
 */
package com.dormeren.smartms.contact.activity

import alarm.audio.ActionDispatcher
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import app.callbacks.BackPressedHandler
import app.callbacks.FunctionObserver
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.databinding.ContactEditorBinding
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import events.MainEvent
import app.category.RoomCoroutineHelper
import app.contact.ui.InviteExternalUserCallback
import app.contact.ui.InviteExternalUserClickListener
import app.contact.ui.InviteUserFlagObserver
import app.contact.ui.InviteInputTextWatcher
import java.util.ArrayList
import java.util.regex.Pattern
import app.settings.DialogButtonClickListener
import app.settings.CountryCodeInputCallback
import app.res.DrawableLoader
import app.util.ContactUtil
import app.util.IntentUtil2
import app.util.PermissionUtil
import app.util.PhoneNumberHelper
import app.media.CommonUtil
import com.dormeren.smartms.contact.viewModel.InviteExternalUserViewModel
import phoneinput.ErrorClearingTextWatcher
import app.dialog.DismissAwareDialog

class InviteExternalUserActivity : BaseActivity(),
    View.OnClickListener,
    View.OnFocusChangeListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate before setContentView; every lateinit view field below is read from it,
     * so touching any of them before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ContactEditorBinding
    /**
     * Obtained through ViewModelProvider with the activity's viewModelStore, so the same instance
     * is returned across configuration changes such as rotation.
     */
    lateinit var viewModel: InviteExternalUserViewModel

    /**
     * View references cached from binding in onCreate so the listeners and validation methods can
     * compare and read them directly.
     */
    lateinit var firstNameInput: EditText
    lateinit var lastNameInput: EditText
    lateinit var emailInput: EditText
    lateinit var detailsInput: EditText
    lateinit var firstNameInputLayout: TextInputLayout
    lateinit var lastNameInputLayout: TextInputLayout
    lateinit var emailInputLayout: TextInputLayout
    lateinit var numberInputView: NumberInputView
    lateinit var addressBookButton: LinearLayout
    lateinit var sendButton: CustomFontTextView
    lateinit var inactiveSmsEmailView: CustomFontTextView
    lateinit var checkSms: AppCompatCheckBox
    lateinit var checkEmail: AppCompatCheckBox
    lateinit var selectedLayout: LinearLayout

    /**
     * Both flags gate the send button in updateSendButtonState and the check-box guard in
     * onCheckedChanged; while both stay false the button cannot be enabled and the check boxes are
     * not forced to stay checked.
     */
    var isSmsSendingEnabled = false
    var isEmailSendingEnabled = false

    /**
     * Epoch millis of the last accepted click; starting at 0 lets the first click through, since
     * the current time is far more than one interval past zero.
     */
    var lastClickTime: Long = 0
    val clickIntervalMillis: Long = 1000 // 1 second in milliseconds
    /**
     * Within this class it is only handed, as it stands, to inviteExternalUser when the send
     * button is pressed.
     */
    var selectedContacts: MutableList<Any> = ArrayList()
    /**
     * Read from the extras in onCreate; a value of 0 or below hides selectedLayout.
     */
    var selectedContactCount = 0

    /**
     * One watcher per text field, each built around this activity with its own integer, and
     * attached to its field in onCreate.
     */
    val lastNameWatcher = InviteInputTextWatcher(this, 2)
    val firstNameWatcher = InviteInputTextWatcher(this, 1)
    val emailWatcher = InviteInputTextWatcher(this, 0)
    /**
     * Held so that a new send can dismiss the previous progress dialog before showing another one.
     */
    var loadingDialog: DismissAwareDialog? = null

    /**
     * Registered with onBackPressedDispatcher in onCreate, bound to this activity's lifecycle.
     */
    val backPressedCallback = BackPressedHandler(this, 9)
    /**
     * The order matters: the binding must be inflated and set as content before any view field is
     * read, and the view model must exist before the extras are processed because loadContactsById
     * is called on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply stores the freshly inflated binding in the field so that setContentView and the
        // view lookups below can use it.
        ContactEditorBinding.inflate(layoutInflater)
            .apply { this@InviteExternalUserActivity.binding = this }
        setContentView(binding.root)
        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[InviteExternalUserViewModel::class.java]

        //Get the extra bundle
        val bundle = intent.extras
        if (bundle != null) {
            // DEFAULT_FLAG is returned when the key is absent, so a caller that sends no count
            // leaves the selected-contacts area hidden.
            selectedContactCount = bundle.getInt("extra_invite_guest_activity_selected_contact_count", DEFAULT_FLAG)
            val extraContactList = bundle.getIntArray("data_contact_ids")
            extraContactList?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("InviteExternalUserActivity", "initResolver"),
                    "EXTERNAL_USER",
                    "extraContactList is not null"
                )
                // The id array is passed to the view model together with a callback bound to this
                // activity, which receives whatever the loading reports back.
                viewModel.loadContactsById(this, it, InviteExternalUserCallback(this@InviteExternalUserActivity, 2))

            } ?: STWLoggerHelper.LOGGER.w(
                Pair.create("InviteExternalUserActivity", "initResolver"),
                "EXTERNAL_USER",
                "bundle is null"
            )
        } else {
            // Without extras, no contacts are loaded and selectedContactCount keeps its initial 0.
            STWLoggerHelper.LOGGER.w(
                Pair.create("InviteExternalUserActivity", "initResolver"),
                "EXTERNAL_USER",
                "bundle is null"
            )
        }

        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        val drawable = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        supportActionBar?.let {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.show()
        }
        // Routing the toolbar arrow through onBackPressedDispatcher means the arrow and the system
        // back gesture both reach the same registered backPressedCallback.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        firstNameInput = binding.firstNameInput
        lastNameInput = binding.lastNameInput
        firstNameInputLayout = binding.firstNameLayout
        lastNameInputLayout = binding.lastNameLayout
        numberInputView = binding.phoneNumberInput
        // This account setting decides the mode of the number input and its label here, and is
        // read again in onActivityResult and updateSendButtonState to pick the validation rule and
        // the error texts.
        val isPhoneUsed = STWAccountManager.getInstance().usePhoneNumbers(this)
        numberInputView.setUsePhoneNumbers(isPhoneUsed)
        if (isPhoneUsed) {
            binding.noFlags.setText(R.string.phone_number)
        } else {
            binding.noFlags.setText(R.string.contact_email)
        }
        emailInput = binding.emailInput
        emailInputLayout = binding.emailLayout
        addressBookButton = binding.phoneContainer
        detailsInput = binding.noteInput
        // The binding ids do not follow the roles used here: titleText acts as the send button,
        // headerText as the inactive-method notice, favoriteCheckBox and blockCheckBox as the SMS
        // and email switches, and groupContainer as the selected-contacts area.
        sendButton = binding.titleText
        inactiveSmsEmailView = binding.headerText
        checkSms = binding.favoriteCheckBox
        checkEmail = binding.blockCheckBox
        selectedLayout = binding.groupContainer
        // With a count of 3 the area is shown; with 0 or any negative count it is removed from the
        // layout.
        selectedLayout.visibility = if (selectedContactCount <= 0) View.GONE else View.VISIBLE
        // observe whether inviting external users is allowed
        RoomCoroutineHelper.collectFlowOnLifecycle(
            this, viewModel.isExternalUserInvitationAllowed,
            InviteUserFlagObserver(this, null) as suspend (Any?) -> Unit
        )

        //observe the sendMethod LiveData in the viewModel
        viewModel.liveData.observe(this, FunctionObserver(14, InviteExternalUserCallback(this, 3)))

        //handle back pressed
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        //add some ExternalUserInput action listeners
        firstNameInput.addTextChangedListener(firstNameWatcher)
        // The text watchers react while the user types, and the focus listeners send each field
        // through onFocusChange when it loses focus.
        lastNameInput.addTextChangedListener(lastNameWatcher)
        emailInput.addTextChangedListener(emailWatcher)
        firstNameInput.onFocusChangeListener = this
        lastNameInput.onFocusChangeListener = this
        // The listener goes on the input's focusableView, which is the same view onFocusChange
        // compares against to recognise the number field.
        numberInputView.focusableView.onFocusChangeListener = this
        emailInput.onFocusChangeListener = this
        // Both check boxes route through onCheckedChanged, which keeps at least one method checked
        // while sending is available.
        checkSms.setOnCheckedChangeListener(this)
        checkEmail.setOnCheckedChangeListener(this)
        addressBookButton.setOnClickListener(this)
        sendButton.setOnClickListener(this)

        //attach text input layout error handler
        val phoneNumberInputView = binding.phoneNumberInput
        // The watcher goes on the autocomplete text inside the number input, not on the
        // NumberInputView itself, and is given a function built from this activity.
        phoneNumberInputView.mBinding.autoCompleteText.addTextChangedListener(
            ErrorClearingTextWatcher(phoneNumberInputView, FormItem(this, 8) as () -> Unit)
        )

        //Get the external user sending method from STWAccountManager
        viewModel.liveData.setValue(
            kotlin.Pair(
                STWAccountManager.getInstance().isInvitationBySMSEnabled(this),
                STWAccountManager.getInstance().isInvitationByEmailEnabled(this)
            )
        )

        // The pair seeded into liveData above only reflects the account values at creation; this
        // subscription routes the send-method-changed event to a dispatcher built around the view
        // model.
        STWContactApi.subscribeFor(
            this,
            arrayOf<String>("contact.feature.external-user.send-method.changed"),
            ActionDispatcher(viewModel, 4)
        )
    }

    /**
     * Clicks are throttled: an accepted click at 5000 ms blocks one at 5600 ms, and because a
     * blocked click does not update lastClickTime, a click at 6000 ms is accepted again.
     */
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()

        // Check if enough time has passed since the last click
        if (currentTime - lastClickTime >= clickIntervalMillis) {
            if (v === addressBookButton) {
                // Either way the picker is opened through IntentUtil2.pickContact, now if
                // READ_CONTACTS is already held, or from onRequestPermissionsResult after the user
                // grants it.
                val permissionReadContact: Boolean = PermissionUtil.hasPermission(
                    this,
                    Manifest.permission.READ_CONTACTS
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create("InviteExternalUserActivity", "requestContactFromAddressBook"),
                    "EXTERNAL_USER",
                    "Request contact permission for marshmallow device => " + permissionReadContact
                )
                if (!permissionReadContact) {
                    /* The contact permission wasn't granted yet so we request it */
                    PermissionUtil.requestPermissions(
                        this,
                        arrayOf<String>(Manifest.permission.READ_CONTACTS),
                        880
                    )
                } else {
                    //the permission was granted so start choose contact Activity
                    IntentUtil2.pickContact(this)
                }
            } else if (v === sendButton) {
                // A null result from the validated getter ends the click with no dialog and no
                // request, though lastClickTime is still updated below.
                val phoneNumber: String? = numberInputView.inputNumberWithValidation
                phoneNumber?.let {
                    // The previous dialog, if any, is dismissed before its reference is replaced
                    // so it does not remain on screen.
                    loadingDialog?.dismiss()
                    loadingDialog = ProgressDialogs.show(
                        this,
                        null,
                        null,
                        false
                    )
                    val firstName = firstNameInput.text.toString()
                    val lastName = lastNameInput.text.toString()
                    // An empty email field is sent as null rather than as an empty string.
                    val email = emailInput.text.toString().let { it.ifEmpty { null } }
                    val details = detailsInput.text.toString()
                    val sendingEmailMethod = checkEmail.isChecked
                    val sendingSmsMethod = checkSms.isChecked
                    // The combined case is tested first; otherwise a user with both boxes checked
                    // would match the email branch and get 2 instead of 3.
                    val sendMethod = when {
                        sendingEmailMethod && sendingSmsMethod -> 3 // email and SMS
                        sendingEmailMethod -> 2 // email
                        sendingSmsMethod -> 1 // SMS
                        else -> 4 // inactive sending
                    }
                    // prepare the number you want to send the invitation
                    val cleanedPhoneNumber = it.replace("+", "").replace(" ", "")
                    // Every plus sign and space is stripped first, so "+12 345 678" reaches the
                    // view model as "12345678", along with the current selectedContacts and a
                    // callback bound to this activity.
                    viewModel.inviteExternalUser(
                        this,
                        cleanedPhoneNumber,
                        firstName,
                        lastName,
                        email,
                        details,
                        selectedContacts,
                        sendMethod,
                        InviteExternalUserCallback(this, 0)
                    )
                }
            }
            // Update the last click time
            lastClickTime = currentTime
        }
    }

    /**
     * Only focus loss is acted on; gaining focus just logs. The name fields only have an error set
     * in this method, never cleared.
     */
    override fun onFocusChange(
        currentFocusedView: View?,
        hasFocus: Boolean
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "InviteExternalUserActivity", "onFocusChange"
            ), "EXTERNAL_USER", "hasFocus = $hasFocus"
        )
        if (currentFocusedView === firstNameInput) {
            if (!hasFocus) {
                if (firstNameInput.text.toString().isEmpty()) {
                    firstNameInputLayout.error = getString(R.string.first_name_mandatory)
                }
            }
        } else if (currentFocusedView === lastNameInput) {
            if (!hasFocus) {
                if (lastNameInput.text.toString().isEmpty()) {
                    lastNameInputLayout.error = getString(R.string.last_name_mandatory)
                }
            }
        } else if (currentFocusedView === numberInputView.focusableView) {
            if (!hasFocus) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "InviteExternalUserActivity", "onFocusChange"
                    ), "EXTERNAL_USER", "Phone_input loose the focus"
                )
                // Phone validation is delegated to the view model, which receives the possibly
                // null number and reports through a callback bound to this activity.
                val phoneNumber: String? = numberInputView.inputNumberWithValidation
                viewModel.validatePhoneNumber(this, phoneNumber, InviteExternalUserCallback(this@InviteExternalUserActivity, 1))
            }
        } else if (currentFocusedView === emailInput) {
            if (!hasFocus) {
                val email = emailInput.text.toString()
                // An empty email counts as an error only when the email box is checked; otherwise
                // any error already shown is cleared by assigning null.
                if (email.isEmpty()) {
                    //Just mark it as mandatory field if user checked the email check box
                    emailInputLayout.error =
                        if (checkEmail.isChecked) getString(R.string.email_mandatory) else null
                } else {
                    if (!Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9]+(?:\\.[A-Za-z0-9]+){0,3}\\.[A-Za-z]{2,6}$")
                            .matcher(email.trim()).matches()
                    ) {
                        //the provided email is invalid -> display error
                        emailInputLayout.error = getString(R.string.email_invalid)
                    }
                }
            }
        }
    }

    //On check changed
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // handle validation button state
        // at least one of the send method should be enabled
        if (isSmsSendingEnabled || isEmailSendingEnabled) {
            // Trace: with both boxes checked, unchecking SMS leaves email checked, so the button
            // state is refreshed. Unchecking email next leaves neither, so the box is checked
            // again, which calls this method once more with isChecked true and refreshes the
            // button then.
            val atLeastOneChecked = checkSms.isChecked || checkEmail.isChecked
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "InviteExternalUserActivity",
                    "onCheckedChanged"
                ), "EXTERNAL_USER",
                "isChecked = $isChecked, atLeastOneChecked = $atLeastOneChecked"
            )
            if (atLeastOneChecked || isChecked) {
                // enable the button if the invitation args are valid
                updateSendButtonState()
            } else {
                // Prevent unchecking both checkboxes
               buttonView?.isChecked = true
            }
        }else{
            // With both methods unavailable nothing is enforced; updateSendMethodViews has already
            // unchecked and disabled both boxes in that case.
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "InviteExternalUserActivity",
                    "onCheckedChanged"
                ), "EXTERNAL_USER",
                "sms and email sending are disabled "
            )
        }
    }

    /**
     * Main events are ignored on this screen.
     */
    override fun onMainEventReceived(event: MainEvent) {}

    /**
     * Only the address-book request code is handled, and only when the result is RESULT_OK and
     * carries a data URI; any other outcome leaves the fields unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        STWLoggerHelper.LOGGER.d(
            Pair.create("InviteExternalUserActivity", "onActivityResult"), "EXTERNAL_USER",
            "requestCode = $requestCode resultCode $resultCode data = $data"
        )
        // 1818: contact picked from the address book
        if (requestCode == 1818) {
            data?.takeIf { resultCode == Activity.RESULT_OK }?.data?.let {
                // The returned map is read by fixed keys below; a key the contact lacks yields
                // null and is treated like an empty value.
                val mobileContactInfo = ContactUtil.retrieveMobileContactInfo(this, it) as HashMap<String, String?>
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "InviteExternalUserActivity", "onActivityResult"
                    ), "EXTERNAL_USER", "mobileContactInfo = $mobileContactInfo"
                )
                val firstName = mobileContactInfo["CONTACT_FIRST_NAME"]
                val lastName = mobileContactInfo["CONTACT_LAST_NAME"]
                val fullName = mobileContactInfo["CONTACT_DISPLAY_NAME"]
                val email = mobileContactInfo["CONTACT_EMAIL"]
                // Spaces are removed before any prefix checks, so "+12 345" becomes "+12345".
                val phoneNumber = mobileContactInfo["CONTACT_PHONE_NUMBER"]
                    ?.replace(" ", "")

                //handle firstName field
                when {
                    // The first name falls back to the whole display name when the contact has no
                    // first name, and the field is cleared when both are missing.
                    !firstName.isNullOrEmpty() -> firstNameInput.setText(firstName)
                    !fullName.isNullOrEmpty() -> {
                            firstNameInput.setText(fullName)
                    }
                    else -> {
                      firstNameInput.text.clear()
                    }
                }

                //handle lastName field
                when {
                    // Missing values clear their field so that data from a previously picked
                    // contact does not linger next to the new one.
                    !lastName.isNullOrEmpty() -> lastNameInput.setText(lastName)
                    else -> lastNameInput.text.clear()
                }

                //handle email field
                when {
                    !email.isNullOrEmpty() -> emailInput.setText(email)
                    else -> emailInput.text.clear()
                }

                //handle phoneNumber field
                if (!phoneNumber.isNullOrEmpty()) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "InviteExternalUserActivity", "onActivityResult"
                        ), "EXTERNAL_USER", "Fill the phone number"
                    )
                    // In phone mode, a number starting with "+" or "00" is taken as already
                    // carrying its country code and is set directly; any other number first needs
                    // a country.
                    val isPhoneUsed = STWAccountManager.getInstance().usePhoneNumbers(this)
                    if (isPhoneUsed) {
                        if (phoneNumber.startsWith("+") || phoneNumber.startsWith("00")) {
                            numberInputView.setNumericText(phoneNumber)
                        } else {
                            // no country ISocode is provided, so we try to find it in the SIM card provider
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "InviteExternalUserActivity", "onActivityResult"
                                ), "EXTERNAL_USER", "get iso code from sim"
                            )

                            // enable the send button if at least one contact field was provided
                            if ((!fullName.isNullOrEmpty())||(!firstName.isNullOrEmpty())||
                                (!lastName.isNullOrEmpty())||(!email.isNullOrEmpty())||
                                (!email.isNullOrEmpty())) {
                                // The send button state is refreshed here as soon as any name or
                                // email was found, and again after validation below.
                                updateSendButtonState()
                            }

                            // The SIM country ISO is set on the input before the digits; when the
                            // SIM gives an empty code, the lookup from the user's position is
                            // started instead and given the number together with the callback.
                            val simCountryIso = PhoneNumberHelper.getSimCountryCode(this)
                            if (simCountryIso.isNotEmpty()) {
                                numberInputView.setCountryCodeIso(simCountryIso)
                                numberInputView.setNumericText(phoneNumber)
                            } else {
                                STWGeolocationManager.getInstance()
                                    .getCountryCodeFromUserPosition(
                                        this, CountryCodeInputCallback(this,
                                            phoneNumber)
                                    )
                            }
                        }
                    } else {
                        // When phone numbers are not used, a number that PhoneNumberHelper accepts
                        // is formatted with CommonUtil first; either way every plus sign is
                        // removed before the text is set, so "+12345" is entered as "12345".
                        val formattedExternalPhoneNumber = if (PhoneNumberHelper.isValidPhoneNumber(
                                this,
                                phoneNumber
                            )
                        ) CommonUtil.formatPhoneNumber(
                            this,
                            phoneNumber
                        ) else phoneNumber
                        numberInputView.setNumericText(
                            formattedExternalPhoneNumber?.replace(
                                "+",
                                ""
                            )
                        )
                    }
                } else {
                    // A contact without a number empties the number input, so a number from a
                    // previously picked contact does not remain.
                    numberInputView.setNumericText("")
                }

                //handle error views
                if (firstNameInput.text.toString().isEmpty()) {
                    firstNameInputLayout.error = getString(R.string.first_name_mandatory)
                }
                if (lastNameInput.text.toString().isEmpty()) {
                    lastNameInputLayout.error = getString(R.string.last_name_mandatory)
                }
                // The number is revalidated after filling: empty gives a mandatory error, and a
                // non-empty value is checked by PhoneNumberHelper in phone mode, otherwise by a
                // pattern of an optional "+" and 1 to 30 digits with single spaces between them,
                // so "+1 2 3" passes while "12  3" and a 31-digit number fail.
                val inputPhoneNumber: String? = numberInputView.inputNumberWithValidation
                val isPhoneUsed = STWAccountManager.getInstance().usePhoneNumbers(this)
                if (inputPhoneNumber.isNullOrEmpty()) {
                    numberInputView.setErrorPhoneTextInput(
                        true,
                        if (isPhoneUsed) R.string.phone_number_mandatory else R.string
                            .contact_email_mandatory
                    )
                } else {
                    val isNumberValid =
                        if (isPhoneUsed) PhoneNumberHelper.isValidPhoneNumber(
                            this, inputPhoneNumber
                        ) else Pattern.compile("^(\\+)?\\d(?: ?\\d){0,29}$").matcher(inputPhoneNumber).matches()
                    if (!isNumberValid) {
                        numberInputView.setErrorPhoneTextInput(
                            true,
                            if (isPhoneUsed) R.string.phone_number_invalid else R.string
                                .contact_email_invalid
                        )
                    }
                }
                // The email gets the same two rules as on focus loss: required only while the
                // email box is checked, and otherwise matched against the address pattern after
                // trimming.
                val currentEmail = emailInput.text.toString()
                if (currentEmail.isEmpty()) {
                    emailInputLayout.error =
                        if (checkEmail.isChecked) getString(R.string.email_mandatory) else null
                } else {
                    val isEmailValid =
                        Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9]+(?:\\.[A-Za-z0-9]+){0,3}\\.[A-Za-z]{2,6}$")
                            .matcher(currentEmail.trim()).matches()
                    if (!isEmailValid) {
                        emailInputLayout.error = getString(R.string.email_invalid)
                    }
                }
                // Called after every field is filled and flagged, so the enabled state reflects
                // the picked contact.
                updateSendButtonState()
                sendButton.requestFocus()
            }
        }
    }

    /**
     * Ask the user to confirm leaving the screen
     */
    fun showDiscardDialog() {
        // Logged under the onBackPressed tag; confirmation is handled by a listener bound to this
        // activity, and the negative button by a separate listener object.
        STWLoggerHelper.LOGGER.d(
            Pair.create("InviteExternalUserActivity", "onBackPressed"),
            "EXTERNAL_USER", "onBackPressed"
        )
        DialogHelper.showConfirmationDialog(
            this,
            R.string.exit,
            R.string.invitation_cancel_confirmation,
            R.string.yes,
            R.string.no,
            true,
            InviteExternalUserClickListener(this, 0),
            DialogButtonClickListener(11)
        )
    }

    /**
     * Applies the SMS and email sending availability to the send method check boxes and
     * shows the inactive send method view when both are disabled.
     */
    fun updateSendMethodViews() {
        // A method that is unavailable is both unchecked and disabled so the user cannot pick it;
        // with SMS available and email not, SMS ends checked and enabled, email unchecked and
        // disabled, and the inactive notice hidden.
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "InviteExternalUserActivity",
                "configSendMethod"
            ), "EXTERNAL_USER",
            "isSmsSendingEnabled = $isSmsSendingEnabled, isEmailSendingEnabled = " +
                    isEmailSendingEnabled
        )
        // Assigning isChecked here also runs onCheckedChanged for any box whose state actually
        // changes, because the listener was registered in onCreate.
        checkSms.isChecked = isSmsSendingEnabled
        checkSms.isEnabled = isSmsSendingEnabled
        checkEmail.isChecked = isEmailSendingEnabled
        checkEmail.isEnabled = isEmailSendingEnabled
        updateSendButtonState()

        // display inactive send method view if both sending sms and sending email are disabled
        inactiveSmsEmailView.visibility =
            if (isSmsSendingEnabled || isEmailSendingEnabled) View.GONE else View.VISIBLE
    }

    /**
     * Validates input fields and updates the send button state
     *
     * Validation rules:
     * - First name and last name must not be empty
     * - Phone number must match valid format (see [numberInputView])
     * - Email is required if [checkEmail] is checked
     * - Email must match standard email pattern when provided
     *
     * Button is enabled if:
     * - All validations pass AND
     * - At least one send method ([isSmsSendingEnabled] or [isEmailSendingEnabled]) is enabled
     */
    fun updateSendButtonState() {
        // Only the email box's state affects the result; the SMS box is never read, and
        // availability comes from the two flags, not from which boxes are checked.
        val firstName = firstNameInput.text.toString()
        val lastName = lastNameInput.text.toString()
        val phone: String? = numberInputView.inputNumberWithValidation
        val email = emailInput.text.toString()

        // without phone numbers: up to 30 digits, optional leading "+", single spaces allowed between digits
        val isPhoneNumberValid = !phone.isNullOrEmpty() &&
                (if (STWAccountManager.getInstance().usePhoneNumbers(this)) PhoneNumberHelper.isValidPhoneNumber(this, phone)
                else Pattern.compile("^(\\+)?\\d(?: ?\\d){0,29}$").matcher(phone).matches())

        // A field holding only spaces is not empty, but trims to an empty string that fails the
        // pattern, so it counts as invalid.
        val isEmailValid = if (email.isNotEmpty()) {
            Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9]+(?:\\.[A-Za-z0-9]+){0,3}\\.[A-Za-z]{2,6}$")
                .matcher(email.trim()).matches()
        } else true
        val isFirstNameValid = firstName.isNotEmpty()
        val isLastNameValid = lastName.isNotEmpty()
        // Example: names filled, a valid number, an empty email and the SMS flag on gives true
        // with the email box unchecked, and false once the email box is checked, because
        // isEmailRequired turns false.
        val isEmailRequired = if (checkEmail.isChecked) email.isNotEmpty() else true

        val isValid = isFirstNameValid && isLastNameValid &&
                isPhoneNumberValid && isEmailValid && isEmailRequired &&
                (isSmsSendingEnabled || isEmailSendingEnabled)

        STWLoggerHelper.LOGGER.d(
            Pair.create("InviteExternalUserActivity", "handleValidationButtonState"),
            "EXTERNAL_USER", "isValid : " + isValid +
                    ", isSmsSendingEnabled = $isSmsSendingEnabled, isEmailSendingEnabled = " +
                    isEmailSendingEnabled
        )

        setSendButtonEnabled(isValid)
    }

    /**
     * enabled property of sendButton and adjust button opacity to show disabled state
     */
    fun setSendButtonEnabled(enabled: Boolean) {
        // A disabled view does not deliver click events, so onClick cannot run for the send button
        // until validation enables it; the half opacity shows the state.
        sendButton.isEnabled = enabled
        sendButton.alpha = if (enabled) 1f else 0.5f
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the read-contacts request code is handled; other codes are left to the superclass
        // call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 880: read contacts permission requested for the address book
        if (requestCode == 880) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "InviteExternalUserActivity",
                    "onRequestPermissionsResult"
                ), "EXTERNAL_USER",
                "Request permission: REQUESTCODE_READ_CONTACTS_EXTERNAL_USER"
            )
            // An empty grantResults array, as when the request is interrupted, falls into the
            // denial branch.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //the permission was granted so start choose contact Activity
                IntentUtil2.pickContact(this)
            } else {
                // An empty permissions array makes showRationale true, so the settings dialog is
                // not shown; otherwise a denial for which the platform offers no rationale leads
                // to PermissionUtil's permission dialog.
                val showRationale = permissions.isEmpty() || shouldShowRequestPermissionRationale(permissions[0])
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "InviteExternalUserActivity",
                        "onRequestPermissionsResult"
                    ), "EXTERNAL_USER",
                    "show Rationale value $showRationale"
                )
                if (!showRationale) {
                    // the permission was denied and no rationale can be shown any more
                    PermissionUtil.showRequestPermissionDialog(
                        this,
                        arrayOf<String>(getString(R.string.contact_read_permission)),
                        0,
                        null
                    )
                }
            }
        }
    }

    override fun sidePaddingViews(): MutableList<View> {
        // The three views returned to BaseActivity include the send button under its binding id
        // titleText.
        return mutableListOf(binding.toolbar, binding.editorScroll, binding.titleText)
    }

    override fun getActivityType(): Int {
        return 74
    }

    companion object {
        /**
         * Used as the fallback for the selected-contact count extra, so a missing extra hides the
         * selected-contacts area.
         */
        const val DEFAULT_FLAG: Int = 0
    }
}
