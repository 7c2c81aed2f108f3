/*
 * Builds intents for showing documents and help, legal or licenses pages, and for opening or
 * adding phone-book contacts. getLegalPageIntent gets a page URI from STWAccountManager, possibly
 * seeded with a configured fallback URL, and hands it to createOpenUriIntent. That method chooses
 * between an external viewer and the app's own page activities by URI scheme and MIME type.
 * createContactInAddressBook is a suspend function that looks up the contact's numbers in the
 * phone book off the caller's thread. It opens the first match or falls through to
 * openAddContactScreen, and all methods are stateless companion functions.
 */
package com.dormeren.smartms.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.PhoneLookup
import android.util.Pair
import android.widget.Toast
import androidx.annotation.StringRes
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.activity.InformationAndHelpActivity
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity
import com.teamontherun.R
import androidx.core.content.contentValuesOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import helpers.CountryIsoCodes
import app.util.PermissionUtil

class IntentUtilKt {

    companion object {
        fun createOpenUriIntent(context: Context, fileUri: Uri, page: String?): Intent {
            val intent: Intent
            // A URI with no scheme fails this test and takes the remote-URL branch below.
            val scheme = fileUri.getScheme()
            if (scheme != null && (scheme == ContentResolver.SCHEME_FILE || scheme == ContentResolver.SCHEME_CONTENT)) {
                // File based URI
                val mime = context.getContentResolver().getType(fileUri)
                if ("application/pdf" == mime) {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(fileUri, "application/pdf")
                    // setFlags replaces all existing flags, so it must come before addFlags; the
                    // read grant lets the external PDF viewer open a content URI it could not
                    // otherwise read.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else if ((mime != null && mime.startsWith("text/")) || "application/xhtml+xml" == mime) {
                    // Web content is shown by the app's own activities.
                    val activityClass: Class<*>
                    // Only "help_page" selects the help activity; any other page, including null,
                    // opens the privacy and terms activity, e.g. "text/html" with
                    // "terms_of_use_page" goes to PrivacyPolicyAndTermsOfUseActivity.
                    activityClass = if ("help_page" == page) {
                        InformationAndHelpActivity::class.java
                    } else {
                        PrivacyPolicyAndTermsOfUseActivity::class.java
                    }
                    intent = Intent(context, activityClass)
                    // The page key travels under "extra_settings_key", the same extra
                    // getLegalPageIntent sets when it opens an in-app page directly.
                    intent.putExtra(
                        "extra_settings_key", page
                    )
                    intent.data = fileUri
                } else {
                    // Unknown or null MIME types get a plain view intent without a read grant.
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(fileUri)
                }
            } else {
                // Web page (remote URL)
                intent = Intent(Intent.ACTION_VIEW)
                intent.setData(fileUri)
            }
            return intent
        }

        /**
         * Returns at once for a null contact without invoking the callback; every other path ends
         * by invoking it with true, including the permission-request path, so true marks
         * completion rather than a found or added contact.
         */
        suspend fun createContactInAddressBook(
            context: Context,
            externalContact: STWContact?,
            onResult: ((Boolean) -> Unit)?
        ) {
            if (externalContact == null) return
            val externalContactPhones: List<STWPhone>?
            when (externalContact) {
                is STWSubscriber -> {
                    // A subscriber has at most one phone, wrapped in a list so both contact kinds
                    // share the lookup loop below.
                    externalContactPhones = mutableListOf<STWPhone>().apply {
                        externalContact.phone?.let { add(it) }
                    }
                }
                is STWExternalContact -> {
                    // phones may be null; orEmpty below then skips every lookup and the method
                    // goes straight to the add screen.
                    externalContactPhones = externalContact.phones
                }
                else -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid")
                    // An unrecognised contact kind gets no numbers, so it also ends at the add
                    // screen, which then holds only the photo row.
                    externalContactPhones = null
                }
            }
            val hasReadContactPermission =
                PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)
            // Without read permission no lookup can run, so the method asks for read and write
            // contacts and returns early; context must be an Activity here, or the cast throws
            // ClassCastException.
            if (!hasReadContactPermission) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("IntentUtilKt", "createContactInAddressBook"),
                    "CONTACT",
                    "Request read contact permission for marshmallow device"
                )
                PermissionUtil.requestPermissions(
                    context as Activity, arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    ), 256
                )
                onResult?.invoke(true)
                return
            }
            var contactExist = false
            // Numbers are tried in list order and the loop stops at the first one already stored.
            // Example: for phones [A, B] where only B is stored, A's lookup yields null, B's
            // yields an id, B's contact is opened and no add screen follows.
            for (phone in externalContactPhones.orEmpty()) {
                val number = phone.internationalNumber
                // The content-resolver query runs on the IO dispatcher; the block evaluates to the
                // _ID of the first matching row, or null when nothing matches.
                val contactId = withContext(Dispatchers.IO) {
                    val uri = Uri.withAppendedPath(
                        PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number)
                    )
                    val projection = arrayOf(PhoneLookup._ID, PhoneLookup.NUMBER)
                    var id: String? = null
                    val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
                    // A null cursor, an empty result or a missing _ID column (index -1) all leave
                    // id null, which the loop treats as an unknown number.
                    if (cursor != null && cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(PhoneLookup._ID)
                        if (columnIndex >= 0) {
                            id = cursor.getString(columnIndex)
                        }
                    }
                    cursor?.close()
                    id
                }
                if (contactId != null) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("IntentUtilKt", "createContactInAddressBook"),
                        "APPLICATION",
                        "contact already Exists in phone book : $number => open Contact in Phone Book"
                    )
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        // The lookup _ID is appended to Contacts.CONTENT_URI to address that
                        // contact's own entry for the view intent.
                        val contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId)
                        i.data = contactUri
                        context.startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        // When no app can show the contact, the user sees a toast; contactExist is
                        // still set afterwards, so the add screen is not opened either.
                        val msg = context.resources.getString(R.string.no_application_found)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("IntentUtilKt", "openIntentPhoneBook"),
                            "APPLICATION",
                            "no activity found to open contact!!"
                        )
                    }
                    contactExist = true
                    break
                }
            }
            if (!contactExist) {
                openAddContactScreen(context, externalContact)
            }
            onResult?.invoke(true)
        }

        /**
         * Returns an intent for the page named by contentKey. Only "help_page" can yield null,
         * when no online help URI exists; every other key ends in some intent. A resource id of 0
         * means that case has no URL configured.
         */
        fun getLegalPageIntent(
            context: Context, contentKey: String,
            @StringRes countrySpecificUrlRes: Int,
            @StringRes defaultCountryUrlRes: Int
        ): Intent? {
            // the licenses page only needs the activity that shows it.
            if ("licenses_page" == contentKey) {
                val intent = Intent(context, PrivacyPolicyAndTermsOfUseActivity::class.java)
                intent.putExtra(
                    "extra_settings_key",
                    "licenses_page"
                )
                return intent
            }
            // get URI
            var pageUri: Uri? = null
            var pageIntent: Intent? = null
            if ("help_page" == contentKey) {
                // This resource flag is passed to STWAccountManager.getOnlineHelpUri along with
                // the context.
                val shouldDisplayOnlineHelpOption: Boolean = context.resources.getBoolean(
                    R.bool.should_display_online_help_option
                )
                pageUri = STWAccountManager.getInstance()
                    .getOnlineHelpUri(context, shouldDisplayOnlineHelpOption)
                if (pageUri != null) {
                    pageIntent = createOpenUriIntent(context, pageUri, contentKey)
                }
                return pageIntent
            } else {
                val forceLegacyMode: Boolean = context.resources.getBoolean(
                    R.bool.must_redirect_to_remote_legal_information
                )
                val isoCode: String? = STWAccountManager.getInstance().getCountryIsoCode(context)
                var fallbackUrl: String? = null
                // The country-specific URL needs both a country code found in
                // CountryIsoCodes.codes and a nonzero resource; otherwise the default URL is used
                // if its resource is nonzero. Example: an unlisted code with defaultCountryUrlRes
                // 0 leaves fallbackUrl null.
                if (isoCode != null && CountryIsoCodes.codes
                        .contains(isoCode) && countrySpecificUrlRes != 0
                ) {
                    fallbackUrl = context.getString(countrySpecificUrlRes)
                } else if (defaultCountryUrlRes != 0) {
                    fallbackUrl = context.getString(defaultCountryUrlRes)
                }
                val activateNewLegalInformation: Boolean = context.resources.getBoolean(
                    R.bool.display_legal_information_section
                )
                var fallbackUri: Uri? = null
                // The fallback URI is handed to the account manager only in legacy mode and only
                // when the URL is non-empty; otherwise the lookup gets null.
                if (forceLegacyMode && !fallbackUrl.isNullOrEmpty()) {
                    fallbackUri = Uri.parse(fallbackUrl)
                }

                // Only "terms_of_use_page" asks for the terms URI; any other key here, such as a
                // privacy key, asks for the privacy-policy URI.
                pageUri = if (contentKey == "terms_of_use_page") {
                    STWAccountManager
                        .getInstance().getTermOfUseUri(
                            context,
                            activateNewLegalInformation,
                            fallbackUri
                        )
                } else {
                    STWAccountManager
                        .getInstance().getPrivacyPolicyUri(
                            context,
                            activateNewLegalInformation,
                            fallbackUri
                        )
                }

                // Resolution order is the account-manager URI via createOpenUriIntent, then the
                // raw fallback URL in legacy mode, then the in-app page for the key. Example: with
                // legacy mode off and no URI, the in-app activity opens even when fallbackUrl was
                // set.
                if (pageUri != null) {
                    pageIntent = createOpenUriIntent(context, pageUri, contentKey)
                } else if (forceLegacyMode && !fallbackUrl.isNullOrEmpty()) {
                    // No page found, format given, navigate to external URL
                    pageIntent = Intent(Intent.ACTION_VIEW)
                    pageIntent.setData(Uri.parse(fallbackUrl))
                } else {
                    // No page found, no external URL format given, open the in-app page
                    pageIntent = Intent(context, PrivacyPolicyAndTermsOfUseActivity::class.java)
                    pageIntent.putExtra(
                        "extra_settings_key", contentKey
                    )
                }
                return pageIntent
            }
        }

        /**
         * Opens the system insert-contact screen prefilled with the contact's numbers. A null or
         * unrecognised contact is only logged and the screen still opens with just the photo row;
         * a null context starts nothing.
         */
        fun openAddContactScreen(context: Context?, externalContact: STWContact?) {
            var externalContactPhones: List<STWPhone?>? = null
            if (externalContact == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is null")
            } else if (externalContact is STWSubscriber) {
                externalContactPhones = mutableListOf<STWPhone?>().also {
                    externalContact.phone?.let { phone -> it.add(phone) }
                }
            } else if (externalContact is STWExternalContact) {
                externalContactPhones = externalContact.phones
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid")
            }
            val intent = Intent(Intent.ACTION_INSERT)
            intent.type = ContactsContract.Contacts.CONTENT_TYPE
            val list =
                arrayListOf<ContentValues>()
            // Each phone becomes one data row typed as a work number holding its international
            // number; a null entry in the list yields a row whose number is null.
            externalContactPhones?.forEach { phone ->
                val values = contentValuesOf(Data.MIMETYPE to Phone.CONTENT_ITEM_TYPE)
                values.put(
                    Phone.NUMBER,
                    phone?.internationalNumber
                )
                values.put(Phone.TYPE, Phone.TYPE_WORK)
                list.add(values)
            }
            // A photo row that carries only its MIME type is always added after the phone rows,
            // even when there are none.
            val values = ContentValues()
            values.put(
                Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
            )
            list.add(values)
            // The rows are sent under Insert.DATA, which the contacts app reads as data rows for
            // the new contact.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, list)
            context?.startActivity(intent)
        }
    }
}
