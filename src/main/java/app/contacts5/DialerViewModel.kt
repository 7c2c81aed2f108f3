/*
 * Backs a dialer screen. After observeNumber has been called, text put into numberFlow is
 * debounced for one second, deduplicated and passed to a contact lookup that runs one query at a
 * time. placeCall picks between startFreeCall with a known subscriber, startFreeCall with the raw
 * number under smart routing, and startCallout. The companion object holds the factory that
 * creates the view model, plus stateless helpers that clean and normalise numbers, read and store
 * the last called number, and check for the account's own number. formatForCall splits off an
 * allowed call-out prefix, validates the rest and converts it to E.164 when needed, restores the
 * prefix, strips plus signs and spaces, and passes the result to a callback.
 */
package app.contacts5

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.util.PhoneNumberHelper
import app.util.StringUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import preferences.PreferenceHelper
import androidx.lifecycle.ViewModelProvider

class DialerViewModel : BaseViewModel() {

    val numberFlow = MutableStateFlow("")
    val displayFlow = MutableStateFlow<kotlin.Pair<String, Int>?>(null)

    /** The contacts matching the typed number (contactMerge); emptied for an empty number. */
    val _searchResultList = MutableStateFlow<List<STWSingleContact>>(emptyList())
    /**
     * Guards observeNumber so that repeated calls never start a second collector on numberFlow.
     */
    private var started = false
    var lastNumber = ""
    /**
     * Holds the lookup still running, so that a newer query can cancel it.
     */
    private var pendingJob: Job? = null

    @OptIn(FlowPreview::class)
    fun observeNumber() {
        if (!started) {
            started = true
            // debounce waits until the number has been unchanged for 1000 ms, so quickly typing 1,
            // 2, 3 triggers one lookup, for "123". distinctUntilChanged then skips a value equal
            // to the last one emitted, for example "12" → "123" → "12" within the window.
            // Collection stops when viewModelScope is cleared.
            numberFlow.asStateFlow()
                .debounce(1000L)
                .distinctUntilChanged()
                .onEach { fetchContacts(it) }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Looks up the contacts matching the typed number (contactMerge) on the IO dispatcher, only
     * for the newest query: a pending lookup is cancelled first. An empty query clears the list.
     */
    private fun fetchContacts(query: String) {
        if (query.isNotEmpty()) {
            pendingJob?.cancel()
            pendingJob = viewModelScope.launch(Dispatchers.IO) { contactMerge(query, ArrayList(), this@DialerViewModel) }
        } else {
            _searchResultList.value = emptyList()
        }
    }

    fun placeCall(context: Context, number: String) {
        val contact: STWSingleContact? = STWContactApi.getContactByInternationalPhoneNumber(context, number)
        val smartRouting = STWCallApi.isSmartRoutingEnabled(context)

        // The branches are checked in order. A subscriber's number always gets a free call with
        // that contact, even with smart routing off; smart routing only matters for other numbers.
        when {
            contact is STWSubscriber -> {
                startFreeCall(context, contact)
                STWLoggerHelper.LOGGER.d(Pair.create("DialerViewModel", "onProcessCall"), "CONTACT", "startFreeCall: $number")
            }
            smartRouting -> {
                STWLoggerHelper.LOGGER.d(Pair.create("DialerViewModel", "onProcessCall"), "CONTACT", "startFree with SmartRooting: $number")
                startFreeCall(context, externalNumber = number)
            }
            else -> {
                STWLoggerHelper.LOGGER.d(Pair.create("DialerViewModel", "startCallOut"), "CONTACT", "startCallOut: $number")
                startCallout(context, simpleNumber = number)
            }
        }
    }

    companion object {
        @JvmField
        val factory: ViewModelProvider.Factory

        /**
         * The factory is built once, when the companion is initialised, and creates a fresh
         * DialerViewModel for each request.
         */
        init {
            val builder = InitializerViewModelFactoryBuilder()
            builder.addInitializer(DialerViewModel::class) { DialerViewModel() }
            factory = builder.build()
        }

        /**
         * Removes all whitespace, parentheses and hyphens and keeps '+': "+33 (1) 23-45" becomes
         * "+3312345". An empty input comes back empty.
         */
        fun cleanNumber(input: String): String {
            var result = input.replace("\\s+".toRegex(), "")
            if (result.length > 0) {
                result = result.replace(" ", "")
                if (result.length > 0) {
                    result = result.replace("(", "").replace(")", "")
                }
                if (result.length > 0) {
                    result = result.replace("-", "")
                }
            }
            return result
        }

        /**
         * Only '+' and the space character are removed; tabs, hyphens and brackets stay: "+33 1
         * 23" → "33123".
         */
        fun stripPlusAndSpaces(input: String): String {
            return input.replace("+", "").replace(" ", "")
        }

        fun normalizeNumber(input: String): String {
            var result = input
            // The plus and spaces are stripped only from a number that starts with '+' and passes
            // the international check. Any other input is returned as given.
            if (PhoneNumberHelper.isValidInternationalNumber(input) && input.startsWith("+")) {
                result = stripPlusAndSpaces(input)
            }
            return result
        }

        fun getFirstPhone(contact: STWSingleContact): STWPhone? {
            // A subscriber has a single phone, while directory and external contacts use the first
            // entry of their list. A null list, an empty list or any other contact type gives
            // null.
            return when (contact) {
                is STWSubscriber -> contact.phone
                is STWContactDirectory -> contact.phones?.firstOrNull()
                is STWExternalContact -> contact.phones?.firstOrNull()
                else -> null
            }
        }

        fun checkOwnNumber(context: Context, number: String, callback: (Boolean) -> Any?) {
            val accountNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
            // Plain string equality means formatting must match: "33123" does not equal "+33123".
            // The callback runs synchronously, before this method returns.
            callback(accountNumber == number)
        }

        fun getLastCalledNumber(context: Context, callId: String): String {
            // Reads the single dialer_last_called_number preference; a missing or null value gives
            // an empty string.
            return PreferenceHelper.getPreferences(context).getString("dialer_last_called_number", "") ?: ""
        }

        fun saveLastCalledNumber(context: Context, number: String, callId: String) {
            // Overwrites the value that getLastCalledNumber reads.
            PreferenceHelper.getPreferences(context).putString("dialer_last_called_number", number)
        }

        fun formatForCall(context: Context, phoneNumber: String, callback: (String) -> Any?) {
            var number = phoneNumber
            var prefixPair: Pair<String, String>? = null

            if (!StringUtils.isEmpty(phoneNumber)) {
                val prefixes = STWCallManager.getInstance().getAnonymousCallOutAllowedPrefixes(context)
                if (prefixes != null && prefixes.size > 0) {
                    // Prefixes are tried in the order the call manager returns them and the first
                    // match wins. With "0" listed before "00", the number "0012003" loses only
                    // "0".
                    for (prefix in prefixes) {
                        if (prefix != null && phoneNumber.startsWith(prefix)) {
                            // Only the leading prefix is removed; with prefix "00", "0012003"
                            // becomes "12003".
                            prefixPair = Pair(phoneNumber.substring(prefix.length), prefix)
                            break
                        }
                    }
                }
                if (prefixPair == null) {
                    // With no match, the pair carries an empty prefix, which the checks below
                    // treat as no prefix at all.
                    prefixPair = Pair(phoneNumber, "")
                }
            }

            if (prefixPair != null && prefixPair.second.length > 0) {
                // From here on, number holds only the part after the prefix, so validation and
                // formatting see "12003" rather than "0012003".
                number = prefixPair.first
            }

            val usePhoneNumbers = STWAccountManager.getInstance().usePhoneNumbers(context)
            // When phone numbers are in use, libphonenumber parses with no default region, which
            // only succeeds for numbers written with a leading '+'. Otherwise the helper's
            // international check decides.
            val isValid = if (usePhoneNumbers) {
                val candidate = number
                STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE", "number")
                var valid = false
                if (!StringUtils.isEmpty(candidate)) {
                    try {
                        val phoneUtil = PhoneNumberUtil.getInstance()
                        val parsed = try {
                            PhoneNumberUtil.getInstance().parse(candidate, null)
                        } catch (_: NumberParseException) {
                            null
                        }
                        if (parsed != null) {
                            valid = phoneUtil.isValidNumber(parsed)
                        }
                    } catch (e: Exception) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE",
                            "Invalid phone number format: " + e.message
                        )
                    }
                }
                valid
            } else {
                PhoneNumberHelper.isValidInternationalNumber(number)
            }

            if (!isValid) {
                // Only invalid numbers are reformatted. The number is parsed against the account's
                // country ISO code, falling back to the SIM country when that is empty, and
                // written in E.164 if the result is valid. A number that still fails stays
                // unchanged.
                number = if (usePhoneNumbers) {
                    // Stays null (and becomes "null") when the number is empty or blank
                    var formatted: String? = null
                    if (!StringUtils.isEmpty(number) && number.trim().length != 0) {
                        val phoneUtil = PhoneNumberUtil.getInstance()
                        val parsedNumber = try {
                            PhoneNumberUtil.getInstance().parse(
                                number,
                                STWAccountManager.getInstance().getCountryIsoCode(context).let {
                                    if (StringUtils.isEmpty(it)) PhoneNumberHelper.getSimCountryCode(context) else it
                                }
                            )
                        } catch (_: NumberParseException) {
                            null
                        }

                        formatted = if (parsedNumber != null && phoneUtil.isValidNumber(parsedNumber)) {
                            phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                        } else {
                            number
                        }
                    }
                    formatted.toString()
                } else {
                    PhoneNumberHelper.toE164Format(context, number).toString()
                }
            }

            if (prefixPair != null && !StringUtils.isEmpty(prefixPair.second)) {
                // The split-off prefix goes back in front of the processed rest: prefix "00" and
                // "12003" give "0012003" again.
                number = prefixPair.second + number
            }

            // Plus signs and spaces are removed last, so an E.164 result such as "+3312345"
            // reaches the callback as "3312345".
            val cleanedNumber = stripPlusAndSpaces(number)
            // Calling one's own number goes no further.
            checkOwnNumber(context, cleanedNumber) { isOwnNumber -> if (!isOwnNumber) callback(cleanedNumber) }
        }
    }
}
