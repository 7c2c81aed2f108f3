/*
 * Runs a phone dialer screen that fills a number field from the launching intent, from a number
 * returned by another screen, or from keypad presses. Each edit passes through onTextChanged,
 * which stores a cleaned copy in the DialerViewModel and pushes a search query into its
 * numberFlow. The search results that come back are shown through DialerContactsRefresher. The
 * screen finishes through returnResult, which hands the normalized number back to the caller and
 * saves it as the last called number. That saved number later decides whether the call button
 * shows the redial icon.
 */
package com.dormeren.smartms.contact.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.dormeren.smartms.R
import app.contact.ui.DialerClickListener
import app.contact.ui.DialerContactsRefresher
import app.contact.ui.DialerNumberWatcher
import app.contacts5.DialerViewModel
import app.databinding.ToolbarBinding
import app.dialer.DialerKeyListener
import events.MainEvent
import app.util3.AppHelper
import app.category.RoomCoroutineHelper
import app.util.PermissionUtil
import app.util.PhoneNumberHelper
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.dialer.DialerKeyboardView
import kotlin.math.max
import kotlinx.coroutines.flow.update
import ui.text.widget.DialerLayoutBinding

class DialerActivityKt : BaseActivity(), DialerKeyListener {
    internal val viewModel: DialerViewModel by viewModels()
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity reaches STARTED. A grant coming back through this launcher starts observing the
     * number.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { if (it) viewModel.observeNumber() }

    /**
     * Read from the launching intent in onCreate and sent back unchanged in returnResult. The
     * value REQUEST_CODE_VCARD_DIALER swaps the call button for the secondary button.
     */
    internal var comeFrom = INITIAL_COME_FROM
    private lateinit var binding: ToolbarBinding
    internal lateinit var baseDialerLayout: DialerLayoutBinding

    // region BaseActivity Implementation
    override fun getActivityType(): Int = 20

    /**
     * Dereferences the lateinit binding, so this must only run after onCreate has inflated it.
     */
    override fun sidePaddingViews(): List<View> =
        listOf<View>(binding.toolbar, binding.includedBinding!!.scrollView)

    override fun onMainEventReceived(event: MainEvent) {
        // Nothing to do
    }
    // endregion

    // region Android Activity's Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The not-null assertion throws if the inflated toolbar layout has no included dialer
        // layout.
        baseDialerLayout = binding.includedBinding!!

        // Observe dialer number
        when {
            // If READ_CONTACTS is already granted, observing starts at once. If a rationale is
            // due, the system request is launched and observing starts from its callback.
            // Otherwise the app's own permission dialog is shown with request code 256.
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ->
                if (comeFrom != 5) viewModel.observeNumber()

            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) ->
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)

            else ->
                PermissionUtil.showRequestPermissionDialog(
                    this@DialerActivityKt,
                    arrayOf(getString(R.string.request_permission_read_contacts)),
                    256,
                    null
                )
        }

        setSupportActionBar(binding.toolbar)

        // The action bar is configured and hidden here. The title set later stays on the hidden
        // bar.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_left_arrow)
            hide()
            title = ""
        }

        // Set the title of activity according to @comeFrom parameter
        intent?.let {
            // Missing extras fall back to 0, the same value as INITIAL_COME_FROM.
            comeFrom = it.getIntExtra(EXTRA_NEED_ADD_ETERNAL_NUMBER_CALL, 0)

            // API 33 added the typed getParcelableExtra overload; older releases need the untyped,
            // now deprecated call.
            val contact: STWContact? = if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelableExtra(EXTRA_CONTACT_DIRECTORY, STWContact::class.java)
            } else {
                it.getParcelableExtra(EXTRA_CONTACT_DIRECTORY)
            }

            supportActionBar?.apply {
                if (contact != null) {
                    setTitle(R.string.invite_to_conference)
                } else {
                    setTitle(R.string.make_content_cd_call)
                }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create(DIALER_ACTIVITY, "initResolver"),
                "CALL_OUT",
                "mComeFrom = $comeFrom"
            )

            val dialedNumber = it.getStringExtra(EXTRA_DIALER_PHONE_NUMBER)

            // if no number is sent
            if (dialedNumber.isNullOrEmpty()) {
                // Uses the class name as the storage key, the same key saveLastCalledNumber writes
                // with in returnResult.
                val lastNumberCalled = DialerViewModel.getLastCalledNumber(
                    this@DialerActivityKt,
                    DialerActivityKt::class.java.name
                )

                // if there is a previous call, show the redial icon
                if (!lastNumberCalled.isNullOrEmpty() && viewModel.lastNumber.isEmpty()) {
                    baseDialerLayout.numberField.text.clear()
                    baseDialerLayout.callButton.setImageResource(R.drawable.ic_phone_green)
                }
            } else {
                // If the formatter returns null, the field stays empty but the call icon is still
                // set below.
                PhoneNumberHelper.toInternationalFormat(this@DialerActivityKt, dialedNumber)?.let { number ->
                    baseDialerLayout.numberField.append(number)
                    viewModel.lastNumber = number
                }
                baseDialerLayout.callButton.setImageResource(R.drawable.ic_call)
            }
        }

        // For example, a launch with extra 3 hides the call button and shows the secondary button
        // instead.
        val setVisible = comeFrom == REQUEST_CODE_VCARD_DIALER
        if (setVisible) {
            baseDialerLayout.callButton.visibility = View.GONE
            baseDialerLayout.secondaryButton.visibility = View.VISIBLE
        }

        // Add listeners to buttons
        binding.toolbar.setNavigationOnClickListener(DialerClickListener(0, this))
        baseDialerLayout.addContactLayout.setOnClickListener(DialerClickListener(1, this))
        baseDialerLayout.recentCallsLayout.setOnClickListener(DialerClickListener(2, this))
        baseDialerLayout.deleteButton.setOnClickListener(DialerClickListener(3, this))
        baseDialerLayout.callButton.setOnClickListener(DialerClickListener(4, this))
        baseDialerLayout.secondaryButton.setOnClickListener(DialerClickListener(5, this))

        // Set listener on num pad view
        baseDialerLayout.keyboardView.setDialerKeyListener(this)

        // The country code for the watcher is chosen in order: the SIM code first, then the
        // account's ISO code, then none. With neither available, the watcher is built without a
        // code.
        val simDisplayedCountryCode = PhoneNumberHelper.getSimCountryCode(this)

        if (!StringUtils.isEmpty(simDisplayedCountryCode)) {
            baseDialerLayout.numberField.addTextChangedListener(
                DialerNumberWatcher(kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = simDisplayedCountryCode }, this)
            )
        } else {
            val countryCode = STWAccountManager.getInstance().getCountryIsoCode(this)
            if (countryCode.isNullOrEmpty()) {
                baseDialerLayout.numberField.addTextChangedListener(DialerNumberWatcher(this))
            } else {
                baseDialerLayout.numberField.addTextChangedListener(
                    DialerNumberWatcher(kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = countryCode }, this)
                )
            }
        }

        // Observe loader
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel._searchResultList, DialerContactsRefresher(this)::refresh)

        AppHelper(viewModel, this)
    }

    /**
     * Re-runs the permission check on every resume, so a grant made while the screen was in the
     * background starts observing on return. This observe call can repeat one already made in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.d(
            Pair.create(DIALER_ACTIVITY, "onResume"),
            "CONTACT",
            "DialerActivityKt is resumed"
        )
        val onReadContactsGranted: () -> Unit = { viewModel.observeNumber() }

        val permissionName = Manifest.permission.READ_CONTACTS

        if (PermissionUtil.hasPermission(this, permissionName)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(DIALER_ACTIVITY, "checkPermissions"),
                "CONTACT",
                "Read contact permission is granted"
            )
            onReadContactsGranted()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when {
            // Only results with request code 1827 and a non-null phone extra change the field.
            // Every other result goes straight to the superclass.
            requestCode == CALL_INCOMING_REQUEST_CODE && null != data -> {
                val toAddPhoneNumber = data.getStringExtra(EXTRA_DIALER_PHONE_NUMBER)
                if (toAddPhoneNumber != null) {
                    setDialedNumber(toAddPhoneNumber)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
    // endregion

    // region Implementation of DialerKeyListener
    override fun onDialerKeyDown(key: String) {
        // The cursor position is captured before any edit, so a "+" can replace the character next
        // to it.
        val initialCursorPosition = baseDialerLayout.numberField.selectionStart
        STWLoggerHelper.LOGGER.d(
            Pair.create(DIALER_ACTIVITY, "onDialerKeyDown"),
            "CALL_OUT",
            "onDialerKeyDown()"
        )

        // For "+", one character before the cursor is removed first. For example, text "0" with
        // the cursor at 1 loses index 0, and "+" is then inserted at 0, giving "+".
        if (key == "+") {
            if (initialCursorPosition >= baseDialerLayout.numberField.selectionStart) {
                val index = baseDialerLayout.numberField.selectionStart - 1
                baseDialerLayout.numberField.text.replace(index, index + 1, "")
            } else {
                baseDialerLayout.numberField.text.replace(
                    initialCursorPosition,
                    initialCursorPosition + 1,
                    ""
                )
            }
        }
        // Insert the key at the cursor position
        baseDialerLayout.numberField.text.insert(
            max(baseDialerLayout.numberField.selectionStart, 0),
            key
        )
    }
    // endregion

    // region Result Handling
    fun returnResult(internationalNumber: String) {
        // The normalized form is both returned to the caller and saved as the last called number,
        // so redial reads back the same string.
        val normalizedNumber = DialerViewModel.normalizeNumber(internationalNumber)
        val sessionId = intent.extras?.getString("session_id")

        // setResult runs inside apply on the new intent; the result is only delivered once finish
        // is called below.
        Intent().apply {
            putExtra("extra_need_add_eternal_number_call", comeFrom)
            putExtra("invitedExternalNumber", normalizedNumber)
            putExtra("session_id", sessionId)
            setResult(Activity.RESULT_OK, this)
        }

        DialerViewModel.saveLastCalledNumber(this, normalizedNumber, DialerActivityKt::class.java.name)

        finish()
    }
    // endregion

    // region Instance Methods
    fun onTextChanged(number: String) {
        // The raw text is stored first so the delete button reacts to it. The stored value is then
        // replaced by its cleaned form.
        viewModel.lastNumber = number

        baseDialerLayout.deleteButton.isEnabled = number.isNotEmpty()

        viewModel.lastNumber = DialerViewModel.cleanNumber(viewModel.lastNumber)
        val query = viewModel.lastNumber
        // The query drops one leading "+". For example, a cleaned "+3312" is searched as "3312".
        viewModel.numberFlow.update { query.removePrefix("+") }

        STWLoggerHelper.LOGGER.d(
            Pair.create(DIALER_ACTIVITY, "textChangedWatcher"),
            "CALL_OUT",
            "text = " + number.length
        )

        // Icons are only recomputed at length 0 or 1. An empty field with a saved number shows
        // redial, and a single digit shows the normal call icon. Longer numbers keep whatever icon
        // is current.
        if (number.isEmpty() || number.length == 1) {
            val lastNumberCalled = DialerViewModel.getLastCalledNumber(
                this@DialerActivityKt,
                DialerActivityKt::class.java.name
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(DIALER_ACTIVITY, "textChangedWatcher"),
                "CALL_OUT",
                "lastNumberCalled = $lastNumberCalled"
            )
            if (!StringUtils.isEmpty(lastNumberCalled) && number.isEmpty()) {
                baseDialerLayout.callButton.setImageResource(R.drawable.ic_phone_green)
            } else {
                baseDialerLayout.callButton.setImageResource(R.drawable.ic_call)
            }
        }
    }

    /**
     * Replaces the field contents rather than appending, then sets the normal call icon. The
     * append below also fires the text watcher, which runs onTextChanged.
     */
    fun setDialedNumber(internationalNumber: String?) {
        baseDialerLayout.numberField.apply {
            text.clear()
            // If the formatter returns null, the stored and appended value is an empty string.
            viewModel.lastNumber = internationalNumber
                ?.let { PhoneNumberHelper.toInternationalFormat(this@DialerActivityKt, it) }
                .orEmpty()
            append(viewModel.lastNumber)
        }

        baseDialerLayout.callButton.setImageResource(R.drawable.ic_call)
    }
    // endregion

    companion object {
        /**
         * Matches the default used when reading the intent extra, so a missing extra and the
         * initial state look the same.
         */
        const val INITIAL_COME_FROM = 0

        private const val DIALER_ACTIVITY = "DialerActivityKt"
        /**
         * The same key string is written back into the result intent in returnResult.
         */
        private const val EXTRA_NEED_ADD_ETERNAL_NUMBER_CALL = "extra_need_add_eternal_number_call"
        private const val EXTRA_CONTACT_DIRECTORY = "extra_contact_directory"
        private const val EXTRA_DIALER_PHONE_NUMBER = "extra_dialer_phone_number"
        private const val CALL_INCOMING_REQUEST_CODE = 1827
        /**
         * Compared against comeFrom in onCreate to pick which action button is visible.
         */
        private const val REQUEST_CODE_VCARD_DIALER = 3
    }
}
