/*
 * Inflates a layout, checks that every required child view exists and keeps some of them in a
 * ProbeStarterBinding. Once the view exists, it starts seven lifecycle-bound flow collectors on
 * the ProbeStarterViewModel, and each one calls back into this fragment. Clicks and radio changes
 * go to ClickHandler and RadioCheckListener instances that receive the fragment. showConfirmDialog
 * either shows a non-cancelable dialog or goes straight to submitSelection. submitSelection starts
 * StartOrScheduleCoroutine in the view model's scope, choosing the arguments from the checked
 * radio button. binding is usable only after onCreateView has returned normally.
 */
package app.probe4

import app.callback.SwitchCallbackAdapter
import app.contacts.picker.FragmentLambda
import app.contacts.picker.LazyStoreLambda
import app.contacts.picker.OwnerCastLambda
import app.contacts.picker.ViewModelFactoryProvider
import app.dispatch2.CallbackDispatcher
import app.dispatch3.DialogClickListener
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.util.StringUtils
import androidx.viewbinding.ViewBindings
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Toast
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Calendar
import kotlinx.coroutines.launch

class ScheduleFragment : Fragment() {

    /**
     * Set only by a successful onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ProbeStarterBinding
    /**
     * Null means no date is chosen; submitSelection lets null through its future-date check and
     * passes it on unchanged.
     */
    var selectedDate: Calendar? = null
    /**
     * Resolved on first access through getViewModel. The one ownerLazy is shared by the store,
     * factory and extras producers. NONE mode adds no locking, so concurrent first reads are not
     * guarded.
     */
    val viewModelLazy = lazy(
        LazyThreadSafetyMode.NONE,
        OwnerCastLambda(1, FragmentLambda(this, 1))
    ).let { ownerLazy ->
        ViewModelLazy(
            ProbeStarterViewModel::class,
            { LazyStoreLambda(ownerLazy, 2).invoke() as ViewModelStore },
            { ViewModelFactoryProvider(this, ownerLazy).invoke() },
            { LazyStoreLambda(ownerLazy, 3).invoke() as CreationExtras }
        )
    }

    /**
     * Registered as a field initializer, before the fragment is created, as the activity result
     * API requires; each permission result is handed to a SwitchCallbackAdapter built with this
     * fragment and 27.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        SwitchCallbackAdapter(this, 27)::onActivityResult
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558709, container, false)

        // Id of the required child that was not found, for the error message
        var missingId = 2131361807
        // Each step sets missingId before its lookup, so any return@run leaves it naming the view
        // that failed; lookups whose result is discarded still count as required. For example, if
        // the third lookup fails, missingId holds 2131362819 when control reaches the throw.
        run {
            if (ViewBindings.findChildViewById(view, 2131361807) as CustomFontTextView? == null) return@run
            missingId = 2131361808
            val firstValue = ViewBindings.findChildViewById(view, 2131361808) as CustomFontTextView? ?: return@run
            // The root cast runs only after the first two lookups succeed; a root of another type
            // throws ClassCastException instead of the missing-view error.
            val root = view as ScrollView
            missingId = 2131362819
            if (ViewBindings.findChildViewById(view, 2131362819) as CustomFontTextView? == null) return@run
            missingId = 2131362820
            val secondValue = ViewBindings.findChildViewById(view, 2131362820) as CustomFontTextView? ?: return@run
            missingId = 2131362892
            if (ViewBindings.findChildViewById(view, 2131362892) as CustomFontTextView? == null) return@run
            missingId = 2131362893
            val thirdValue = ViewBindings.findChildViewById(view, 2131362893) as CustomFontTextView? ?: return@run
            missingId = 2131363413
            if (ViewBindings.findChildViewById(view, 2131363413) as RadioButton? == null) return@run
            missingId = 2131363949
            val modeGroup = ViewBindings.findChildViewById(view, 2131363949) as RadioGroup? ?: return@run
            missingId = 2131364078
            if (ViewBindings.findChildViewById(view, 2131364078) as RadioButton? == null) return@run
            missingId = 2131364444
            val submitButton = ViewBindings.findChildViewById(view, 2131364444) as Button? ?: return@run
            missingId = 2131364445
            val dateInput = ViewBindings.findChildViewById(view, 2131364445) as AppCompatEditText? ?: return@run
            missingId = 2131364446
            if (ViewBindings.findChildViewById(view, 2131364446) as CustomFontTextView? == null) return@run
            missingId = 2131364447
            val fourthValue = ViewBindings.findChildViewById(view, 2131364447) as CustomFontTextView? ?: return@run
            missingId = 2131364452
            if (ViewBindings.findChildViewById(view, 2131364452) as CustomFontTextView? == null) return@run
            missingId = 2131364453
            val fifthValue = ViewBindings.findChildViewById(view, 2131364453) as CustomFontTextView? ?: return@run
            missingId = 2131364463
            if (ViewBindings.findChildViewById(view, 2131364463) as CustomFontTextView? == null) return@run
            missingId = 2131364464
            val sixthValue = ViewBindings.findChildViewById(view, 2131364464) as CustomFontTextView? ?: return@run

            // Only the six value views, the group, the button and the input go into the binding;
            // the radio buttons and the other checked views are verified but not kept.
            binding = ProbeStarterBinding(
                root,
                firstValue,
                secondValue,
                thirdValue,
                modeGroup,
                submitButton,
                dateInput,
                fourthValue,
                fifthValue,
                sixthValue,
            )

            // Non-local return from the inline run block, so reaching the lines below means some
            // lookup failed.
            return root
        }
        // getResourceName turns the failed id into its resource name for the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resolving the view model here creates it on first use, before any collector reads its
        // flows.
        val vm = getViewModel()
        val lifecycleOwner = viewLifecycleOwner

        // Each collector gets its own coroutine in the view lifecycle's scope, so all seven end
        // when the view is destroyed and start again with the next view; the fragment itself is
        // passed as the callback.
        lifecycleOwner.lifecycleScope.launch {
            SuccessfulCallsLifecycleCollector(lifecycleOwner, vm.timerFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            FailedCallsLifecycleCollector(lifecycleOwner, vm.durationFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            AbortedCallsLifecycleCollector(lifecycleOwner, vm.pendingFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            StateLifecycleLambda(lifecycleOwner, vm.stateFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            EventLifecycleLambda(lifecycleOwner, vm.remainingFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            ErrorLifecycleLambda(lifecycleOwner, vm.scenarioStateFlow, this@ScheduleFragment)
        }
        lifecycleOwner.lifecycleScope.launch {
            ResultLifecycleLambda(lifecycleOwner, vm.eventFlowView, this@ScheduleFragment)
        }

        // Each binding field is cast to a widget type before its listener is attached; the two
        // ClickHandler instances differ only in the index 0 or 1.
        val views = binding
        (views.shareButton as AppCompatEditText).setOnClickListener(ClickHandler(this, 0))
        (views.mapPlaceLayout as RadioGroup).setOnCheckedChangeListener(RadioCheckListener(this, 0))
        (views.textNearby as Button).setOnClickListener(ClickHandler(this, 1))
    }

    /**
     * Every caller goes through here, so the view model is created on the first call and reused
     * afterwards.
     */
    fun getViewModel(): ProbeStarterViewModel = viewModelLazy.value

    /**
     * Needs an attached fragment: with no context it returns without doing anything.
     */
    fun showConfirmDialog() {
        val ctx = context ?: return
        val vm = getViewModel()

        // When the view model is not enabled, the dialog is skipped and the selection is submitted
        // at once.
        if (!vm.isEnabled) {
            submitSelection()
            return
        }

        val message = getString(2132018676)
        val btnCallback = CallbackDispatcher(this, 14)
        val builder = androidx.appcompat.app.AlertDialog.Builder(ctx, 2132083422)
        // An empty string leaves the dialog without a message rather than showing a blank one.
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        // Not cancelable, so back presses and outside taps do not close the dialog.
        builder.setCancelable(false)

        val dialogView = View.inflate(ctx, 2131558650, null)
        // This checkbox from the inflated dialog layout goes to the positive-button listener
        // together with the dispatcher.
        val fixTimeCheckbox = dialogView.findViewById<CheckBox>(2131362751)
        fixTimeCheckbox.setText(2132017545)

        builder.setView(dialogView)
        builder.setPositiveButton(2132017756, DialogClickListener(3, btnCallback, fixTimeCheckbox))
        builder.create().show()
    }

    /**
     * Acts on the checked radio button; when neither of the two known ids is checked, including -1
     * for no selection, nothing happens.
     */
    fun submitSelection() {
        val views = binding
        val checkedId = (views.mapPlaceLayout as RadioGroup).checkedRadioButtonId

        if (checkedId == 2131363413) {
            val vm = getViewModel()
            // viewModelScope keeps the coroutine running past this fragment's view, until the view
            // model is cleared.
            vm.viewModelScope.launch {
                StartOrScheduleCoroutine(false, vm, null).run()
            }
        } else if (checkedId == 2131364078) {
            // A chosen date that is not in the future is rejected
            val picked = selectedDate
            // Example: a date one minute in the past, or exactly now, fails this check, shows the
            // toast and launches nothing; a null date passes.
            if (picked != null && picked.timeInMillis <= Calendar.getInstance().timeInMillis) {
                Toast.makeText(requireContext(), 2132018672, Toast.LENGTH_LONG).show()
                return
            }
            val vm = getViewModel()
            // Read after the check, so the coroutine gets the value the check saw, or null.
            val captured = selectedDate
            vm.viewModelScope.launch {
                StartOrScheduleCoroutine(true, vm, captured).run()
            }
        }
    }
}
