/*
 * A fragment that shows a phone dialer: a number field, an on-screen keypad, add-contact,
 * pick-contact, delete and call buttons, and a preview of the matching contact. onCreateView
 * builds the binding by hand from the inflated layout. onViewCreated then gets an activity-scoped
 * DialerViewModel, asks for contact permission or starts observeNumber, wires the listeners and
 * collects displayFlow into the preview. Key presses arrive through onDialerKeyDown and edit the
 * field directly. onNumberChanged writes the cleaned number to viewModel.lastNumber and
 * numberFlow. Both binding and viewModel are lateinit, so onNumberChanged and setNumberText only
 * work after onViewCreated has run.
 */
package contact

import androidx.core.content.ContextCompat
import app.dialer.DialerKeyListener
import app.contacts5.DialerViewModel
import kotlinx.coroutines.flow.asStateFlow
import app.settings.BaseFragment2
import app.util.PermissionUtil
import app.util.PhoneNumberHelper
import app.util.StringUtils
import app.util3.AppHelper
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.OperationalStatusButton
import kotlin.math.max
import kotlinx.coroutines.flow.update
import lifecycle.collectLifecycleFlow
import ui.text.widget.DialerLayoutBinding
import kotlinx.coroutines.flow.StateFlow

/**
 * Registered as the keypad's DialerKeyListener in onViewCreated, so each key press arrives in
 * onDialerKeyDown.
 */
class DialerFragment : BaseFragment2(), DialerKeyListener {
    override fun getFragmentType(): Int {
        return 9
    }

    /**
     * A constant false, so onPause never removes the back-press callback. It is removed only when
     * unregisterToBackPressedCallback is called from outside.
     */
    private val canRegisterBackPressLocally = false
    private val backPressCallback = DialerBackPressedCallback(canRegisterBackPressLocally)
    lateinit var viewModel: DialerViewModel

    lateinit var binding: DialerFragmentBinding

    /**
     * Result launchers have to be registered while the fragment is being constructed, so both are
     * field initializers. The second argument to DialerResultListener tells the handler which
     * launcher delivered the result.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        DialerResultListener(this, 0)::onActivityResult
    )
    val contactPickLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            DialerResultListener(this, 1)::onActivityResult
        )


    override fun initView() {
        mOperationStatusButton = binding.statusButton
    }

    override fun initEvent() {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        STWLoggerHelper.LOGGER.d(
            Pair.create("DialerFragment", "onConfigurationChanged"),
            "APPLICATION",
            "onConfigurationChanged orientation = " + newConfig.orientation
        )
        // Instead of adapting in place, the current views are dropped and a new DialerFragment
        // replaces this one in the container, so the layout is inflated again for the new
        // orientation. The typed number survives because the new instance reads lastNumber from
        // the activity-scoped view model.
        binding.root.removeAllViews()
        val fm: FragmentManager = requireActivity().getSupportFragmentManager()
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
            .replace(R.id.mainActivityDialerFCV, DialerFragment(), null)
        fragmentTransaction.commit()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_dialer, container, false)

        // Tracks which required view was not found, so the exception names it. It starts as
        // dialerLayout and moves on to statusButton once the layout is found.
        var missingId = R.id.dialerLayout
        val dialerLayout = view.findViewById<View>(R.id.dialerLayout)
        if (dialerLayout != null) {
            val dialerBinding = DialerLayoutBinding.bind(dialerLayout)
            // The inflated root must be a ConstraintLayout, or this cast throws.
            val root = view as ConstraintLayout
            val statusButton = view.findViewById<OperationalStatusButton>(R.id.statusButton)
            if (statusButton != null) {
                binding = DialerFragmentBinding().apply {
                    this.root = root
                    this.dialerBinding = dialerBinding
                    this.statusButton = statusButton
                }

                return binding.root
            }
            missingId = R.id.statusButton
        }
        val resourceName = view.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onPause() {
        super.onPause()
        STWLoggerHelper.LOGGER.d(
            Pair.create("DialerFragment", "onPause"),
            "DIALER",
            "canRegisterBackPressCallBackLocally: " + canRegisterBackPressLocally
        )
        // Never true while the flag stays false.
        if (canRegisterBackPressLocally)
            unregisterToBackPressedCallback()
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.d(
            Pair.create("DialerFragment", "onResume"),
            "DIALER",
            "DialerFragment is resumed"
        )

        // This runs on every resume, including the first one, which directly follows the call in
        // onViewCreated.
        val dialerPermissionsHandlers = { viewModel.observeNumber() }
        val context = requireContext()

        // Check and handle permission for reading contacts
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("DialerFragment", "checkPermissions"),
                "DIALER",
                "Read contact permission is granted"
            )
            dialerPermissionsHandlers()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("DialerFragment", "onViewCreated"),
            "DIALER",
            "View Created"
        )

        // Initialize ViewModel using ViewModelProvider
        viewModel = ViewModelProvider(
            requireActivity(),
            DialerViewModel.Companion.factory
        )[DialerViewModel::class.java]

        // Check if READ_CONTACTS permission is granted
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.observeNumber()
        } else {
            // If a rationale is due, the system request is launched and its result goes to
            // DialerResultListener with index 0. Otherwise the app's own dialog is shown with
            // request code 256.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            } else {
                PermissionUtil.showRequestPermissionDialog(
                    requireActivity(),
                    arrayOf(getString(R.string.need_contact_permission)),
                    256,
                    null
                )
            }
        }

        // Restores the number kept in the activity-scoped view model, for example after the
        // fragment is recreated on rotation.
        binding.dialerBinding.numberField.setText(viewModel.lastNumber)
        // Each button shares DialerClickListener, and the index picks the action: 0 add contact, 1
        // pick contact, 2 delete, 3 call.
        binding.dialerBinding.addContactLayout.setOnClickListener(DialerClickListener(this, 0))
        binding.dialerBinding.pickContactLayout.setOnClickListener(DialerClickListener(this, 1))
        binding.dialerBinding.deleteButton.setOnClickListener(DialerClickListener(this, 2))
        binding.dialerBinding.callButton.setOnClickListener(DialerClickListener(this, 3))
        binding.dialerBinding.keyboardView.setDialerKeyListener(this)
        // Retrieve user's country code
        var countryCode = PhoneNumberHelper.getSimCountryCode(requireContext())
        // The SIM country comes first, and the account's ISO code is used only when the SIM gives
        // none.
        if (StringUtils.isEmpty(countryCode))
            countryCode = STWAccountManager.getInstance().getCountryIsoCode(requireContext())


        // With no country at all, the watcher is built without one.
        if (countryCode == null || countryCode.isEmpty()) {
            binding.dialerBinding.numberField.addTextChangedListener(
                PhoneNumberWatcher(this)
            )
        } else {
            binding.dialerBinding.numberField.addTextChangedListener(
                PhoneNumberWatcher(countryCode, this)
            )
        }

        // Each emitted pair gives the contact name shown in the preview and the drawable resource
        // id for its colour image.
        collectLifecycleFlow(viewModel.displayFlow.asStateFlow()) { data ->
            binding.dialerBinding.preview.contactName.text = data?.first
            binding.dialerBinding.preview.contactColor.setImageResource(data?.second!!)
        }
        AppHelper(viewModel, requireActivity())
    }

    override fun onDialerKeyDown(key: String) {
        // getSelectionStart returns -1 when the field has no cursor, which is why the insert below
        // clamps with max(..., 0).
        var start = binding.dialerBinding.numberField.getSelectionStart()
        STWLoggerHelper.LOGGER.d(
            Pair.create("DialerActivityKt", "onDialerKeyDown"),
            "CALL_OUT", "onDialerKeyDown()"
        )
        // The condition is always met because the selection has not moved since it was read. A "+"
        // therefore removes one character before the cursor: with "0612" and the cursor at 4,
        // start becomes 3, the "2" is dropped and "+" is inserted at 3, giving "061+".
        if (key == "+") {
            if (start >= binding.dialerBinding.numberField.getSelectionStart()) {
                start = binding.dialerBinding.numberField.getSelectionStart() - 1
            }

            // Drop the character before the cursor so the plus sign takes its place
            binding.dialerBinding.numberField.getText().replace(start, start + 1, "", 0, 0)
        }

        binding.dialerBinding.numberField.getText().insert(
            max(binding.dialerBinding.numberField.getSelectionStart(), 0),
            key
        )
    }

    override fun requestBackPressCallBack() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ThreadFragmentKt", "requestBackPressCallBack"),
            "THREAD",
            "start handle callback "
        )

        // The callback is added without a lifecycle owner, so it stays registered until remove()
        // is called on it.
        requireActivity().onBackPressedDispatcher.addCallback(backPressCallback)
    }

    override fun unregisterToBackPressedCallback() {
        backPressCallback.remove()
    }

    /**
     * The raw text is stored first, then replaced by the cleaned form, so lastNumber always ends
     * up holding the cleaned number. numberFlow gets that number with one leading "+" removed, so
     * "+336" becomes "336".
     */
    fun onNumberChanged(text: String) {
        viewModel.lastNumber = text
        binding.dialerBinding.deleteButton.setEnabled(text.length > 0)
        var m = viewModel.lastNumber
        m = DialerViewModel.Companion.cleanNumber(m)
        viewModel.lastNumber = m
        m = viewModel.lastNumber
        val number = m.removePrefix("+")
        viewModel.numberFlow.update {
            number
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("DialerFragment", "textChangedWatcher"),
            "DIALER",
            "text = " + text.length
        )
        // if the number field is empty or has only one digit entered we need to check the last
        // number called and change the call button icon
        if (text.length == 0 || text.length == 1) {
            val context: Context = requireContext()
            val lastNumberCalled: String? = DialerViewModel.getLastCalledNumber(
                context,
                DialerFragment::class.java.getName()
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create("DialerFragment", "textChangedWatcher"),
                "DIALER",
                "lastNumberCalled = $lastNumberCalled"
            )
            // When the field is empty and a last-called number exists, the call button shows the
            // last-call icon. One digit, or no stored number, gives the normal icon. Lengths of
            // two or more leave the icon as it is.
            if (!StringUtils.isEmpty(lastNumberCalled) && text.length == 0) {
                binding.dialerBinding.callButton.setImageResource(R.drawable.ic_lastcall)
            } else {
                binding.dialerBinding.callButton.setImageResource(R.drawable.ic_callicon)
            }
        }
    }

    /**
     * Clearing and appending both change the field's Editable, so any attached text watchers are
     * notified of the empty text and then of the new text. A null argument leaves the field empty,
     * yet the call icon is still reset.
     */
    fun setNumberText(text: String?) {
        binding.dialerBinding.numberField.getText().clear()
        viewModel.lastNumber = text?.let { PhoneNumberHelper.toInternationalFormat(requireContext(), it) }
            .orEmpty()
        binding.dialerBinding.numberField.append(viewModel.lastNumber)
        binding.dialerBinding.callButton.setImageResource(R.drawable.ic_callicon)
    }

}
