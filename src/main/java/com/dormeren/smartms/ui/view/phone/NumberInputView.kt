/*
 * A phone number form field that switches between two inputs: a country spinner with a number
 * field when phone numbers are in use, and a second free-text field otherwise. The observable
 * usePhoneNumbers flag starts from the account manager's setting. It drives the binding's expanded
 * state and decides which field every getter and setter reads or writes. Country loading runs in
 * an IO coroutine scope, started on attach or by setUsePhoneNumbers and cancelled on detach.
 * Pasted or set numbers get a leading "+" and are parsed with libphonenumber to pick the country,
 * after which only the national digits are shown.
 */
package com.dormeren.smartms.ui.view.phone

import com.dormeren.smartms.R

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.databinding.FormBinding
import phoneinput.Country
import phoneinput.fetchCountries
import phoneinput.OnNumberChangedListener
import phoneinput.UsePhoneNumbersCallback
import kotlinx.coroutines.CoroutineScope
import app.util.FontUtil
import app.util.PhoneNumberHelper
import java.util.regex.Pattern
import kotlinx.coroutines.cancel

class NumberInputView : LinearLayout {
    /**
     * Scope of the latest country load; it is null before the first load and after detach.
     */
    var loadJob: CoroutineScope? = null
    /**
     * loadCountries and setCountryCodeIso treat null or an empty list as not yet loaded.
     */
    var countries: List<Country>? = null
    /**
     * Holds the ISO code that setCountryCodeIso received while the list or the spinner adapter was
     * not ready.
     */
    var pendingCountryCodeIso: String? = null
    /**
     * True selects the spinner and autoCompleteText, false selects secondAutoCompleteText.
     */
    val usePhoneNumbers = ObservableBoolean(true)
    lateinit var mBinding: FormBinding
    /**
     * External watcher that updateTextWatcher attaches to whichever field is active.
     */
    var textWatcher: TextWatcher? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        // The flag is set before the callback is registered, so this initial value notifies no
        // UsePhoneNumbersCallback.
        usePhoneNumbers.set(STWAccountManager.getInstance().usePhoneNumbers(context))
        usePhoneNumbers.addOnPropertyChangedCallback(UsePhoneNumbersCallback(this))


        // With attachToRoot true the layout becomes a child of this view, and mBinding must exist
        // before the following lines use it.
        mBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.view_number_input,
            this,
            true
        )
        // The layout is bound to the same observable, so later flag changes reach it without extra
        // calls.
        mBinding.setExpanded(usePhoneNumbers)
        // A newly chosen country changes the number, so the listener is told as for a typed one.
        mBinding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                numberChangedListener?.onNumberChanged(countryCode, nationalPhoneNumber)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // A paste re-runs setNumericText on the field's whole text, so a pasted international
        // number selects its country and is reduced to national digits.
        mBinding.autoCompleteText.setOnPastListener { setNumericText(mBinding.autoCompleteText.text.toString()) }
        mBinding.autoCompleteText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(text: Editable?) {}
        })

        // Margins grow with the system font scale, but from 1.5 upward the scale is lowered by
        // 0.2. At scale 1.0 this gives 20 and 25 dp; at 2.0 it gives 36 and 45 dp instead of 40
        // and 50.
        var linearLayoutSpinVerticalMargin = 20f * FontUtil.getSystemFontScale()
        var linearTextInputLayoutBottomMargin = 25f * FontUtil.getSystemFontScale()
        if (FontUtil.getSystemFontScale() >= 1.5f) {
            linearLayoutSpinVerticalMargin = 20f * (FontUtil.getSystemFontScale() - 0.2f)
            linearTextInputLayoutBottomMargin = 25f * (FontUtil.getSystemFontScale() - 0.2f)
        }

        val param =
            mBinding.spinner.layoutParams as ConstraintLayout.LayoutParams
        param.setMargins(
            0,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, linearLayoutSpinVerticalMargin,
                resources.displayMetrics
            ).toInt(),
            0,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, linearTextInputLayoutBottomMargin,
                resources.displayMetrics
            ).toInt()
        )
    }

    /**
     * Clears both fields whatever the current mode.
     */
    fun clearInputs() {
        mBinding.autoCompleteText.text.clear()
        mBinding.secondAutoCompleteText.text.clear()
    }

    /**
     * Starts a load only when no countries are held, so repeated attaches or mode switches don't
     * refetch.
     */
    internal fun loadCountries() {
        // Don't load country again if already loaded
        if (countries == null || countries!!.isEmpty()) {
            // A fresh IO scope replaces loadJob on each load, and the previous one is cancelled
            // first; onDetachedFromWindow cancels the one stored last.
            loadJob?.cancel()
            // Dispatchers.IO keeps fetchCountries off the main thread.
            loadJob = CoroutineScope(Dispatchers.IO)
            loadJob!!.launch { fetchCountries() }
        }
    }

    /**
     * Only the field of the current mode is checked.
     */
    val isInputEmpty: Boolean
        get() {
            if (usePhoneNumbers.get()) {
                return mBinding.autoCompleteText.text.toString().isEmpty()
            } else {
                return mBinding.secondAutoCompleteText.text.toString().isEmpty()
            }
        }

    /** Told of each change of the country or the number (WidgetTextWatcher calls it). */
    var numberChangedListener: OnNumberChangedListener? = null

    fun setOnNumberChangedListener(numberChangedListener: OnNumberChangedListener?) {
        this.numberChangedListener = numberChangedListener
    }

    /** The number field (the form widgets watch and style it directly). */
    val innerEditText: CustomFontAutoCompleteTextView
        get() = mBinding.autoCompleteText

    var imeOptions: Int
        get() = mBinding.autoCompleteText.imeOptions
        set(value) {
            mBinding.autoCompleteText.imeOptions = value
        }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) =
        mBinding.autoCompleteText.setOnEditorActionListener(listener)

    fun setDeleteIconVisibility(visible: Boolean) = mBinding.autoCompleteText.setDeleteIconVisibility(visible)

    fun setInputType(inputType: Int) {
        mBinding.autoCompleteText.inputType = inputType
    }

    /** The weight of this view in its LinearLayout row, as the other form fields set it. */
    fun setWeight(weight: Float) {
        // With no layout params yet, MATCH_PARENT by WRAP_CONTENT params are created. The weight
        // is set in both cases and the params are reassigned so the view applies them.
        val params = layoutParams as LinearLayout.LayoutParams?
            ?: LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, weight)
        params.weight = weight
        layoutParams = params
    }
    /**
     * The watcher is removed from both fields first, so it is never attached twice or left on the
     * inactive field; a null watcher just ends up detached.
     */
    fun updateTextWatcher() {
        mBinding.autoCompleteText.removeTextChangedListener(textWatcher)
        mBinding.secondAutoCompleteText.removeTextChangedListener(textWatcher)

        if (textWatcher != null) {
            if (usePhoneNumbers.get()) {
                mBinding.autoCompleteText.addTextChangedListener(textWatcher)
            } else {
                mBinding.secondAutoCompleteText.addTextChangedListener(textWatcher)
            }
        }
    }

    /**
     * Countries are loaded before the mode check. An unchanged flag only re-attaches the watcher,
     * while a changed one is set and notifies its callbacks, UsePhoneNumbersCallback among them.
     */
    fun setUsePhoneNumbers(usePhoneNumbers: Boolean) {

        loadCountries()

        if (usePhoneNumbers == this.usePhoneNumbers.get()) {
            updateTextWatcher()
        } else {
            this.usePhoneNumbers.set(usePhoneNumbers)
        }
    }

    /**
     * Null outside phone mode, otherwise "+" plus the selected dial code, for example "+44".
     */
    val countryCode: String?
        get() {
            if (!usePhoneNumbers.get()) {
                return null
            }
            val selectedItem = mBinding.spinner.selectedItem as Country
            return "+" + selectedItem.dialCode
        }

    /**
     * The field that should take focus in the current mode.
     */
    val focusableView: View
        get() = if (!usePhoneNumbers.get()) {
            mBinding.secondAutoCompleteText
        } else {
            mBinding.autoCompleteText
        }

    // Input prefixed with the selected country's dial code, without validation
    val inputNumber: String
        get() {
            // Example: dial code "33" and text "612345678" give "+33612345678". The raw text is
            // returned with no selection or an empty dial code.
            if (!usePhoneNumbers.get()) {
                return mBinding.secondAutoCompleteText.text.toString()
            } else {
                val selectedCountry = mBinding.spinner.selectedItem as Country?
                if (selectedCountry != null) {
                    val countryCode = selectedCountry.dialCode
                    return if (countryCode == null || countryCode.isEmpty()) {
                        mBinding.autoCompleteText.text.toString()
                    } else "+" + countryCode + mBinding.autoCompleteText.text
                }

                return mBinding.autoCompleteText.text.toString()
            }
        }

    // Input fixed to an international number, falling back to E.164 when invalid
    val inputNumberWithValidation: String?
        get() {
            // In free-text mode the second field's text is returned unchanged.
            if (!usePhoneNumbers.get()) {
                return mBinding.secondAutoCompleteText.text.toString()
            } else {
                var number: String? = mBinding.autoCompleteText.text.toString()
                val selectedCountry = mBinding.spinner.selectedItem as Country?
                if (selectedCountry != null) {
                    val countryCode = selectedCountry.dialCode

                    if (countryCode != null && !countryCode.isEmpty()) {
                        // Example: "+33 612345678", which the helper then fixes using the
                        // country's ISO and dial codes.
                        number = "+" + countryCode + " " + mBinding.autoCompleteText.text
                        number = PhoneNumberHelper.getFixedInternationalNumber(number, selectedCountry.isoCode, countryCode)
                    }

                    // A result that still isn't a valid international number is rebuilt from the
                    // dial code and raw text and converted to E.164. With no country selected, the
                    // raw text is returned.
                    if (number != null && !PhoneNumberHelper.isValidInternationalNumber(number)) {
                        number = PhoneNumberHelper.toE164Format(context, "+" + countryCode + " " + mBinding.autoCompleteText.text)
                    }
                }
                return number
            }
        }

    /**
     * Trims leading and trailing characters at or below ' ' while keeping inner ones, so "  612
     * 345 " gives "612 345"; empty text gives "".
     */
    internal val nationalPhoneNumber: String
        get() {
            val text = mBinding.autoCompleteText.text
            if (text == null || text.isEmpty()) return ""
            var number = mBinding.autoCompleteText.text.toString()
            var i = 0
            var length = number.length - 1
            var leadingWhiteSpace = true
            // i moves forward past leading whitespace, then length moves back past trailing
            // whitespace. Text that is all whitespace ends with i past length, giving an empty
            // substring.
            while (i <= length) {
                val index = if (leadingWhiteSpace) i else length
                val whitespace = number[index] <= ' '
                if (leadingWhiteSpace) {
                    if (!whitespace) {
                        leadingWhiteSpace = false
                    } else {
                        i++
                    }
                } else {
                    if (!whitespace) break
                    length--
                }
            }
            number = number.subSequence(i, length + 1).toString()
            return number
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadCountries()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the scope stops a running fetch. Clearing the field lets the next attach
        // start a fresh scope.
        loadJob?.let { it.cancel() }
        loadJob = null
    }

    fun setCountryCodeIso(isoCode: String?) {
        // Until both the countries and the adapter exist, the code is only stored as pending.
        if (countries == null || countries!!.isEmpty() || mBinding.spinner.adapter == null) {
            pendingCountryCodeIso = isoCode
            return
        }

        val length = mBinding.spinner.adapter.count
        // Adapter positions are assumed to match the countries list order. Every matching entry is
        // selected, so the last match wins.
        for (i in 0 until length) {
            val country = countries?.get(i)
            if (country?.isoCode == isoCode) {
                mBinding.spinner.setSelection(i)
            }
        }
    }

    /**
     * Enabled state is passed to all three inputs, the inactive one included.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mBinding.autoCompleteText.isEnabled = enabled
        mBinding.spinner.isEnabled = enabled
        mBinding.secondAutoCompleteText.isEnabled = enabled
    }

    // Set the error of the selected phone text (either of the first or of the second autocomplete)
    fun setErrorPhoneTextInput(error: Boolean, messageRes: Int) {
        // Only the active field's layout gets the error; passing false clears the message and
        // disables error display.
        if (!usePhoneNumbers.get()) {
            mBinding.secondTextInputLayout.isErrorEnabled = error
            mBinding.secondTextInputLayout.error =
                if (error) context.getString(messageRes) else null
        } else {
            mBinding.textInputLayout.isErrorEnabled = error
            mBinding.textInputLayout.error =
                if (error) context.getString(messageRes) else null
        }
    }

    fun setHintText(hintText: String?) {
        if (!usePhoneNumbers.get()) {
            mBinding.secondAutoCompleteText.hint = hintText
        } else {
            mBinding.autoCompleteText.hint = hintText
        }
    }

    /**
     * Null is ignored, and empty input shows the unknown string in whichever field is active.
     */
    fun setNumericText(number: String?) {

        if (number == null) return

        if (!usePhoneNumbers.get()) {
            if (number.isEmpty()) {
                mBinding.secondAutoCompleteText.setText(context.getString(R.string.unknown))
            } else {
                mBinding.secondAutoCompleteText.setText(number)
            }
        } else {
            if (number.isEmpty()) {
                mBinding.autoCompleteText.setText(context.getString(R.string.unknown))
                return
            }

            // Valid international number pattern(+xxxxxxxxxxxxx)
            var fixedNumber = number

            // Both "0033612345678" and "33612345678" become "+33612345678".
            if (fixedNumber.startsWith("00")) {
                fixedNumber = fixedNumber.replaceFirst("00", "+")
            } else if (!fixedNumber.startsWith("+")) {
                fixedNumber = "+$fixedNumber"
            }

            // After fixing country code(+xxx) check if number has any bad character
            if (!PhoneNumberHelper.isValidInternationalNumber(fixedNumber)) {
                // Update with the allowed characters only
                val pattern = Pattern.compile("[^\\.[0-9](\\s?:#;\\-.*N\\/)]")
                // Every character matched by the pattern is removed. The result is shown without
                // parsing it or changing the country.
                val matcher = pattern.matcher(fixedNumber)
                val extractedNumber = matcher.replaceAll("")
                mBinding.autoCompleteText.setText(extractedNumber)
                return
            }

            try {
                // Parse number to extract country iso code
                val phoneUtil = PhoneNumberUtil.getInstance()
                // An empty default region means the number must carry its own country code, which
                // the "+" fix above supplies.
                val phoneNumber = phoneUtil.parse(fixedNumber, "")

                // The region, such as "FR" for a +33 number, goes to setCountryCodeIso, which
                // defers it while countries are not loaded.
                val numberRegionCode = phoneUtil.getRegionCodeForNumber(phoneNumber)

                // Set country code from input number
                setCountryCodeIso(numberRegionCode)

                // Set phone number into inputView, drop any spaces
                mBinding.autoCompleteText.setText(phoneNumber.nationalNumber.toString())
            } catch (e: NumberParseException) {
                // A parse failure is only logged, and the field keeps its previous text.
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "NumberInputView",
                        "setNumericText"
                    ), "CONTACTS", "NumberParseException : Invalid phone number!"
                )
            }
        }
    }

    companion object {
        const val defaultSelection = 0
    }
}
