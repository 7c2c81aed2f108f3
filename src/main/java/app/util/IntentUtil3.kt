/*
 * Builds and launches Intents for the settings pages (help, licenses, terms of use, privacy
 * policy), for activity results and for address-book contacts. createTermsIntent gets a page URI
 * from STWAccountManager and passes it to createViewIntent. createViewIntent chooses an external
 * viewer, an in-app page activity or a plain view, based on the URI scheme and MIME type.
 * createContactInAddressBook collects a contact's phones, checks READ_CONTACTS, and looks the
 * numbers up on the IO dispatcher. It then opens the matching entry or falls back to
 * startInsertContact. The object holds no state, so the methods can be called in any order.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Pair
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import app.contact2.ContactUseCase
import com.dormeren.smartms.contact.activity.ContactGroupDetailsActivityKt
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.activity.InformationAndHelpActivity
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.activity.result.contract.ActivityResultContracts

object IntentUtil {
    /**
     * Only file: and content: URIs are inspected by MIME type. Any other scheme, such as https,
     * gets a bare ACTION_VIEW. A null type from getType also falls through to that bare view.
     */
    fun createViewIntent(context: Context, uri: Uri, key: String): Intent {
        var intent: Intent
        val scheme = uri.scheme
        if (scheme != null && (scheme == ContentResolver.SCHEME_FILE || scheme == ContentResolver.SCHEME_CONTENT)) {
            val mimeType = context.contentResolver.getType(uri)
            if ("application/pdf" == mimeType) {
                //create a intent to open file with installed reader applications
                intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                // Assigning flags replaces any earlier ones. The read grant is added afterwards so
                // the external PDF reader can open a content URI it does not own.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else if (mimeType != null && mimeType.startsWith("text/") || "application/xhtml+xml" == mimeType) {
                val cls =
                    if ("help_page" == key) InformationAndHelpActivity::class.java else PrivacyPolicyAndTermsOfUseActivity::class.java
                intent = Intent(context, cls)
                intent.putExtra("extra_settings_key", key)
                intent.data = uri
            } else {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
            }
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
        }
        return intent
    }

    @JvmStatic
    fun createTermsIntent(
        context: Context,
        key: String,
        termsRes: Int,
        urlRes: Int
    ): Intent? {

        // Licenses skip every URI lookup and always open the in-app page.
        if ("licenses_page" == key) {
            val intent = Intent(context, PrivacyPolicyAndTermsOfUseActivity::class.java)
            intent.putExtra("extra_settings_key", key)
            return intent
        }

        // This branch is the only place the method returns null: when no online help URI is
        // available. Callers must handle that case.
        if ("help_page" == key) {
            val tablet = context.resources.getBoolean(2131034204)
            val uri = STWAccountManager.getInstance()
                .getOnlineHelpUri(context, tablet)
            if (uri != null) {
                return createViewIntent(context, uri, key)
            }
            return null
        }

        val tablet = context.resources.getBoolean(2131034188)
        val defaultBrandLanguage =
            LanguageUtil.getDefaultSystemLanguage(context.resources)
        var url: String? = null
        // The termsRes string is used only when the language helper returns 1 and termsRes is set.
        // Otherwise urlRes is used if non-zero. When both are 0, url stays null.
        if (defaultBrandLanguage == 1 && termsRes != 0) {
            url = context.getString(termsRes)
        } else if (urlRes != 0) {
            // fall back to the default one
            url = context.getString(urlRes)
        }

        val tabletSettingsWindow =
            context.resources.getBoolean(2131034156)

        var uri: Uri? = null
        // The parsed url is offered to the account manager as a fallback only on tablets and when
        // it is non-empty; otherwise null is passed.
        if (tablet && url != null && !url.isEmpty()) {
            uri = Uri.parse(url)
        }

        val policy: Uri?
        policy = if ("terms_of_use_page" == key) {
            STWAccountManager.getInstance()
                .getTermOfUseUri(context, tabletSettingsWindow, uri)
        } else {
            STWAccountManager.getInstance()
                .getPrivacyPolicyUri(context, tabletSettingsWindow, uri)
        }
        val intent: Intent
        // The order of preference is: the account-manager URI through createViewIntent, then the
        // raw url on tablets, then the in-app page carrying the key.
        if (policy != null) {
            intent = createViewIntent(context, policy, key)
        } else if (tablet && url != null && !url.isEmpty()) {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
        } else {
            intent = Intent(context, PrivacyPolicyAndTermsOfUseActivity::class.java)
            intent.putExtra("extra_settings_key", key)
        }
        return intent
    }

    /**
     * Returns null, after a warning, when the activity is null or is not a ComponentActivity. The
     * registration uses an explicit key and no lifecycle owner, so it stays active until
     * unregister() is called on the returned launcher. The callback runs only for RESULT_OK and
     * receives the result Intent, which may be null.
     */
    fun registerActivityResultLauncher(
        activity: Activity?,
        key: String,
        callback: ((Any?) -> Any?)?
    ): ActivityResultLauncher<Intent>? {
        var activityResultLauncher: ActivityResultLauncher<Intent>? = null
        if (activity != null) {
            if (activity is ComponentActivity) {
                activityResultLauncher = activity.activityResultRegistry
                    .register(key,
                        ActivityResultContracts.StartActivityForResult()) { result -> if (result.resultCode == Activity.RESULT_OK) callback?.invoke(result.data) }
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                    "APPLICATION",
                    "Your activity does not support the ActivityResultLauncher!")
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                "APPLICATION",
                "activity is null")
        }
        return activityResultLauncher
    }

    fun startInsertContact(context: Context?, contact: STWContact?) {

        // A subscriber contributes its single phone when non-null, and an external contact
        // contributes its phone list. Any other type, or a null contact, leaves the list null, and
        // an insert screen is still launched.
        var list: List<STWPhone>? = null

        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"),
                "VIDEO_STREAMING", "contact is null")
        } else list = if (contact is STWSubscriber) {
            val temp: MutableList<STWPhone> =
                ArrayList()
            val phone = contact.phone
            if (phone != null) {
                temp.add(phone)
            }
            temp
        } else if (contact is STWExternalContact) {
            contact.phones
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"),
                "VIDEO_STREAMING",
                "contact is not valid")
            null
        }


        // ACTION_INSERT with this directory type opens the contacts app's new-contact screen,
        // prefilled from the Insert.DATA rows.
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.dir/contact"

        val data = ArrayList<ContentValues>()
        if (list != null) {
            // Each phone becomes one data row with its international number, typed as work. For
            // example, two phones give two rows plus the photo row, three in all.
            for (phone in list) {
                val phoneNumbers = ContentValues()
                phoneNumbers.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                phoneNumbers.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                    phone.internationalNumber)
                phoneNumbers.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                data.add(phoneNumbers)
            }
        }


        // The photo row carries only its MIME type and is added even when there are no phones.
        val photo = ContentValues()
        photo.put(ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
        data.add(photo)

        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)
        // With a null context the intent is built but never started.
        if (context != null) {
            context.startActivity(intent)
        }
    }

    fun openGroupDetails(context: Context, stwContact: STWContact) {

        // The cast requires an STWGroup; any other contact type throws here.
        val group = stwContact as STWGroup
        if (group.groupId != null) {
            val intent = Intent(context, ContactGroupDetailsActivityKt::class.java)
            val bundle = Bundle()
            bundle.putString("GroupName",
                group.displayName)
            // The non-null assertion holds because of the check above. The extras "GroupName" and
            // "GroupId" are what the details activity receives.
            bundle.putLong("GroupId",
                group.groupId!!)
            intent.putExtras(bundle)

            context.startActivity(intent)
            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtilKt", "openGroupDetailsActivity"),
                "CONTACT",
                "Start ContactGroupDetailsActivity ,")
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "openGroupDetailsActivity"),
                "CONTACT",
                "Group id is null")

        }

    }

    /**
     * A null contact returns immediately and the callback is not invoked. Phones are collected the
     * same way as in startInsertContact.
     */
    suspend fun createContactInAddressBook(
        context: Context,
        contact: STWContact?,
        callback: ((Boolean) -> Unit)?
    ) {
        if (contact == null) {
            return
        }
        var list: List<STWPhone>? = null
        if (contact is STWSubscriber) {
            val phones = ArrayList<STWPhone>()
            val phone = contact.phone
            if (phone != null) {
                phones.add(phone)
            }
            list = phones
        } else if (contact is STWExternalContact) {
            list = contact.phones
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"),
                "VIDEO_STREAMING",
                "contact is not valid")
        }
        // Without READ_CONTACTS, read and write are both requested, which requires context to be
        // an Activity. The method then returns before any lookup, still reporting true.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtilKt", "createContactInAddressBook"),
                "CONTACT",
                "Request read contact permission for marshmallow device")
            // 256 is the permission request code
            PermissionUtil.requestPermissions(context as Activity,
                arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                256)
            callback?.invoke(true)
            return
        }
        var contactLookupUri: String? = null
        if (list != null) {
            // Lookups run one after another on the IO dispatcher, and the first non-null result
            // stops the loop. An empty or null list means no lookup is made, so an insert follows.
            for (phone in list) {
                contactLookupUri = withContext(Dispatchers.IO) {
                    phoneContactIdLookup(context, phone)
                }
                if (contactLookupUri != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("IntentUtilKt", "createContactInAddressBook"),
                        "APPLICATION",
                        "contact already Exists in phone book : " + phone.internationalNumber + " => open Contact in Phone Book")
                    break
                }
            }
        }
        // A match opens the existing entry through ContactUseCase. With no match,
        // startInsertContact rebuilds the phone rows from the contact. Both paths report true.
        if (contactLookupUri != null) {
            ContactUseCase.viewContact(context, contactLookupUri, false)
            callback?.invoke(true)
            return
        } else {
            startInsertContact(context, contact)
            callback?.invoke(true)
        }

    }

}
