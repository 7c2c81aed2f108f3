/*
 * Runs a setup screen that shows terms text, a logo and the user's name, and then moves on to
 * either the BLE scan screen or the main screen. onCreate inflates the views, ties the continue
 * button to the terms checkbox and starts loadInitialData, which reads isGuest off the main thread
 * and then fixes the guest layout, button state and name label. The button handler reads the same
 * isGuest field, so what it does depends on whether that load has finished. onCreate also triggers
 * permission prompts, a hardware callback registration, a company-information listener, an
 * optional ValviRo dialog and a USB device load, and onDestroy releases the listener, logo request
 * and dialog.
 */
package com.dormeren.smartms.ui.activity

import androidx.appcompat.content.res.AppCompatResources
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import android.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import databinding.ActivityWizardBinding
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import app.callbacks.CompanyLogoListener
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import app.callbacks.TermsOfUseClickListener
import coil.request.Disposable
import events.MainEvent
import app.hardware.HardwareMainManager
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import alarm.audio.ValviRoHelper
import de.UsbDeviceListLoader
import app.util.FontUtil
import app.util.PermissionChecker
import app.util.PermissionUtil
import viewmodel.WizardViewModel

class WizardActivity : BaseActivity() {

    val viewModel: WizardViewModel by viewModels()

    lateinit var binding: ActivityWizardBinding
    var loadingDialog: AlertDialog? = null
    /**
     * Starts false and is replaced only when loadInitialData's coroutine finishes, so onCreate
     * first treats every user as a non-guest.
     */
    var isGuest: Boolean = false
    /**
     * Holds the logo image load so onDestroy can dispose it; stays null when the bundled drawable
     * is used instead.
     */
    private var logoRequest: Disposable? = null
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so the unregister
     * call matches the registration.
     */
    private val companyInfoListener = CompanyLogoListener(this, 0)

    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires; the result callback is empty, so the grant outcome is not acted on here.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }

    override fun getActivityType(): Int {
        return 37
    }

    /**
     * Reads the lateinit binding, so it is only valid after onCreate has inflated the layout.
     */
    override fun sidePaddingViews(): List<ViewGroup> =
        mutableListOf<ViewGroup>().apply {
            val a = arrayOf<ViewGroup>(binding.paddingLayout, binding.toolbar)
            for (element in a) add(element)
        }

    /**
     * Disabled buttons are drawn at half alpha; called from onCreate, the checkbox listener and
     * loadInitialData.
     */
    fun setButtonEnabled(enabled: Boolean) {
        binding.button.isEnabled = enabled
        binding.button.alpha = if (enabled) 1f else 0.5f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.setup_text)
        FontUtil.applyCustomFonts(this, binding.contentLayout)
        val termsText = HtmlCompat.fromHtml(
            resources.getString(R.string.terms_text),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.termsText.text = termsText
        // isGuest is still false at this point, so this hides the guest layout and enables the
        // button until loadInitialData applies the real value.
        binding.guestLayout.visibility = if (isGuest) View.VISIBLE else View.GONE
        setButtonEnabled(!isGuest)
        // With no "big_logo" resource the bundled drawable is shown; otherwise the URI is loaded
        // into loginLogo with FIT scaling.
        val logoUri: Uri? = STWAccountManager.getInstance().defaultResources("big_logo")
        if (logoUri == null) {
            binding.loginLogo.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.wizard_stwms_logo
                )
            )
        } else {
            logoRequest = ImageRequestConverter.INSTANCE.toRequest(
                ImageLoadRequest(
                    this,
                    binding.loginLogo, logoUri,
                    null, null, null, null, null,
                    emptyList(), false, null, null,
                    ScaleMode.FIT, null, true, null, null
                )
            )
        }

        // A guest's terms acceptance is sent first; every user then goes to BLE scan or main
        // depending on canAccessBLEScanActivity, and finish() takes the wizard off the back stack.
        binding.button.setOnClickListener {
            if (isGuest) finishWizardSetup()
            if (viewModel.canAccessBLEScanActivity) {
                startActivity(Intent(this, BLEScanActivity::class.java))
            } else startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // Ticking enables the button and unticking disables it, for guests and non-guests alike.
        binding.checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            setButtonEnabled(isChecked)
        }
        binding.termsText.setOnClickListener(TermsOfUseClickListener(this))
        loadInitialData()

        viewModel.handleBackgroundLocationPromptAndActivatedFeaturePermissions(this)

        PermissionUtil.checkNotificationPermission(this, permissionLauncher)

        HardwareMainManager.registerForHardwareCallback(this, packageName)
        STWAccountSettings.getInstance()
            .registerCompanyInformationChanged(companyInfoListener)

        // The start dialog is shown only when the feature is enabled, the device is not calibrated
        // and the status is on, all three at once.
        if (STWValviRoManager.getInstance().isDradaVoEnabled(this)
            && !STWValviRoManager.getInstance().isDeviceCalibrated()
            && STWValviRoManager.getInstance().isValviRoStatusON()
        ) {
            ValviRoHelper.showStartValviRoDialog(
                this,
                getString(R.string.lnw_dial_title_automaticON),
                null
            )
        }

        // When the resource flag forbids USB the screen only logs; otherwise the device list is
        // loaded on the application's coroutine scope rather than this activity's.
        if (!resources.getBoolean(R.bool.usb_operations_allowed)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("WizardActivity", "connectUsbDevice"),
                "APPLICATION",
                " usb is not allowed "
            )
        } else {
            MainApplication.mMainApplicationCoroutineScope.launch {
                UsbDeviceListLoader(this@WizardActivity) { }.load()
            }
        }
    }

    /**
     * Undoes the listener registration and releases the logo load and dialog before the base class
     * is destroyed.
     */
    override fun onDestroy() {
        STWAccountSettings.getInstance()
            .unregisterCompanyInformationChanged(companyInfoListener)
        logoRequest?.dispose()
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any nonzero status counts as location being in use; with status 0, the LWP/DradaVo pair
        // not both set and the emergency pair not both set, no prompt follows.
        val locationStatus = STWGeolocationManager.getInstance().getGeolocationStatus(this)

        // True only when both flags are set; Kotlin's `and` evaluates both sides.
        val notifyOnUnusedAppsAllowed = viewModel.isLwpEnabled and viewModel.isDradaVoEnabled
        val emergencyPermissionsRequired =
            viewModel.isEmergencyMsgAllowed && viewModel.isEmergencyCallAllowed

        if (locationStatus != 0 || notifyOnUnusedAppsAllowed || emergencyPermissionsRequired) {
            val fineLocationGranted = PermissionChecker.checkPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocationGranted = PermissionChecker.checkPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            // The background prompt needs fine or coarse location already granted, and it runs
            // only on API 29 (Q) and above, where background location is a separate permission.
            if (fineLocationGranted || coarseLocationGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val backgroundLocationGranted =
                        PermissionChecker.checkPermission(
                            this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                    if (!backgroundLocationGranted) {
                        // shouldShowRequestPermissionRationale returns false after a "don't ask
                        // again" denial, which this code treats as permanently denied.
                        val permanentlyDenied = !shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                        PermissionUtil.showBackgroundPermissionDialog(
                            272,
                            this,
                            permanentlyDenied
                        )
                    }
                }
            }
        }

    }

    /**
     * Main events are ignored by this screen.
     */
    override fun onMainEventReceived(mainEvent: MainEvent) {}

    /** A guest's terms acceptance is sent when the wizard's continue is pressed (loadInitialData skips guests). */
    fun finishWizardSetup() {
        viewModel.sentIsTermsOfUserAccepted(this)
    }

    fun loadInitialData() {
        // isGuest is read on the IO dispatcher; the guest layout, the log line, the terms call and
        // the name branch below then run on the main thread with the loaded value.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            isGuest = withContext(Dispatchers.IO) {
                STWAccountManager.getInstance().isGuest(this@WizardActivity)
            }
            binding.guestLayout.visibility = if (isGuest) View.VISIBLE else View.GONE
            // Guests get an enabled button only if the checkbox is already ticked, so a tick made
            // before the load finished is kept; non-guests always get it enabled.
            setButtonEnabled(!isGuest || binding.checkBox.isChecked)
            STWLoggerHelper.LOGGER.d(
                Pair.create("WizardActivity", "onCreate"),
                "MESSAGE", "Is guest $isGuest"
            )

            // Non-guests send acceptance as soon as the load completes.
            if (!isGuest) viewModel.sentIsTermsOfUserAccepted(this@WizardActivity)

            if (isGuest) {
                // A null contact name falls back to the login_name_title string, and the same
                // fallback applies in the non-guest branch.
                viewModel.getUserContact(this@WizardActivity) { name: String? ->
                    if (name == null) binding.name.text =
                        resources.getString(R.string.login_name_title)
                    else binding.name.text = name
                }
            } else {
                viewModel.getDisplayName(this@WizardActivity) { name: String? ->
                    binding.name.text =
                        if (name == null) resources.getString(R.string.login_name_title) else name
                }
            }
        }

        // Runs right away on the calling thread, without waiting for the guest check coroutine.
        STWAccountSettings.getInstance()
            .loadCompanyLogo(binding.logo, null)
    }

}
