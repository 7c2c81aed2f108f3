/*
 * Wraps a downstream FlowCollector and turns each value it receives into STW model objects before
 * passing it on. The integer emitPOJos, fixed when the collector is built, picks one branch of a
 * single when for every value this instance sees. Each branch casts the untyped value to the shape
 * that kind expects. It then maps it through ContactMapper, STWGroup, STWSubscriber or STWProcess
 * with the stored Context, and calls downstream.emit exactly once. Branches differ in whether a
 * null input becomes null or an empty list, and in whether null mapper results are dropped.
 */
package app.contact.mapping

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteContactSmallApiHolder
import app.data.entity.LiteGroup
import app.data.entity.LiteSingleContactApiHolder
import app.data.entity.LiteSingleContactSmallApiHolder
import app.data.entity.PhoneWithContact
import app.data.entity.ProcessApiHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.FlowCollector

/**
 *  Maps collected contact and process entities to their STW models before emitting them downstream
 */
class ContactMappingCollector(
    private val downstream: FlowCollector<Any?>,
    private val context: Context,
    private val emitPOJos: Int
) : FlowCollector<Any?> {

    /**
     * Casts are unchecked against generic element types, so a List of the wrong elements passes
     * the cast and fails with ClassCastException only when the map lambda touches an element. A
     * non-List value fails at the cast itself.
     */
    override suspend fun emit(value: Any?) {
        // emitPOJos selects which mapping is applied to the collected value
        when (emitPOJos) {

            // Mixed list: each element is dispatched by runtime type, and the first matching
            // is-branch wins.
            0 -> {
                // A null value is allowed here and ends as an empty list through the elvis below.
                val liteContacts = value as List<Any?>?
                Logger.d(
                    Pair.create("ContactDataProviderKt", "getCompanyContactsFilteredAsFlow"),
                    "MY_BUSINESS",
                    "contactList  = ${liteContacts?.size}"
                )
                // Any element matching none of the five types throws, including a null element;
                // for example [null] gives the message "Unsupported contact type: null". Null
                // mapper results are dropped, and a null input list emits emptyList, never null.
                downstream.emit(
                    liteContacts?.map { liteContact ->
                        when (liteContact) {
                            is LiteGroup -> STWGroup((liteContact))
                            is LiteSingleContactApiHolder -> ContactMapper.mapSingleContact(context, liteContact )
                            is LiteSingleContactSmallApiHolder -> ContactMapper.mapSingleContactSmall(liteContact, context)
                            is LiteContactApiHolder -> ContactMapper.mapContact(context, liteContact)
                            is LiteContactSmallApiHolder -> ContactMapper.mapContactSmall(liteContact, context)
                            else -> throw IllegalArgumentException("Unsupported contact type: ${liteContact?.javaClass}")
                        }
                    }?.filterNotNull() ?: emptyList<Any>()
                )
            }

            1 -> {
                // Unlike most branches the cast is non-null, so a null value throws
                // NullPointerException instead of emitting null.
                val listLitePhoneWithContact = value as List<PhoneWithContact>
                downstream.emit(listLitePhoneWithContact.map {
                    // Results are not filtered, so the emitted list keeps the input size, one
                    // entry per PhoneWithContact.
                    ContactMapper.toSingleContact(it, context)
                })
            }

            2 -> {
                // A single nullable item: null in gives null out, otherwise one mapped contact.
                val litePhoneWithContact = value as PhoneWithContact?
                downstream.emit(
                    litePhoneWithContact?.let { ContactMapper.toSingleContact(it, context) }
                )
            }

            3 -> {
                // Nullable list of full single-contact holders: null in gives null out, and null
                // mapper results are removed.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContact(context, it)
                    }?.filterNotNull()
                )
            }

            4 -> {
                // Same null rules as kind 3, but for the small single-contact holders.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactSmallApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContactSmall(it, context)
                    }?.filterNotNull()
                )
            }

            5 -> {
                // Same null rules as kind 3, using mapContact for full contact holders.
                val liteDisaSubscriberApiHolderList = value as List<LiteContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolderList?.map {
                        ContactMapper.mapContact(context, it)
                    }?.filterNotNull()
                )
            }

            6 -> {
                // Same null rules as kind 3, using mapContactSmall for small contact holders.
                val liteDisaListSubscriberApiHolderList = value as List<LiteContactSmallApiHolder>?
                downstream.emit(
                    liteDisaListSubscriberApiHolderList?.map {
                        ContactMapper.mapContactSmall(it, context)
                    }?.filterNotNull()
                )
            }

            7 -> {
                // Null is emitted when either the value or its contactEntity is null.
                val liteContactValue = value as PhoneWithContact?
                downstream.emit(liteContactValue?.contactEntity?.let {
                        // The subscriber is built straight from the entity and its phonesEntity
                        // rather than through ContactMapper.
                        STWSubscriber(context, it, liteContactValue.phonesEntity)
                    }
                )
            }

            8 -> {
                // Unlike kind 3, results are not filtered, so a mapper null stays in the list at
                // its position.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContact(context, it)
                    }
                )
            }

            9 -> {
                // Kinds 9, 12 and 13 repeat kind 3's mapping and null handling exactly.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContact(context, it)
                    }?.filterNotNull()
                )
            }

            10 -> {
                // Unlike kind 4, null mapper results are kept in the emitted list.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactSmallApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContactSmall(it, context)
                    }
                )
            }

            11 -> {
                // Same mapping and null handling as kind 2.
                val litePhoneWithContact = value as PhoneWithContact?
                downstream.emit(
                    litePhoneWithContact?.let { ContactMapper.toSingleContact(it, context) }
                )
            }

            12 -> {
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContact(context, it)
                    }?.filterNotNull()
                )
            }

            13 -> {
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContact(context, it)
                    }?.filterNotNull()
                )
            }

            14 -> {
                // Kinds 14 and 15 repeat kind 4's mapping and null handling exactly.
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactSmallApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContactSmall(it, context)
                    }?.filterNotNull()
                )
            }

            15 -> {
                val liteDisaSubscriberApiHolders = value as List<LiteSingleContactSmallApiHolder>?
                downstream.emit(
                    liteDisaSubscriberApiHolders?.map {
                        ContactMapper.mapSingleContactSmall(it, context)
                    }?.filterNotNull()
                )
            }

            16 -> {
                // Same mapping and null handling as kind 5.
                val liteContactApiHolders = value as List<LiteContactApiHolder>?
                downstream.emit(
                    liteContactApiHolders?.map {
                        ContactMapper.mapContact(context, it)
                    }?.filterNotNull()
                )
            }

            17 -> {
                // Same mapping and null handling as kind 6.
                val liteContactSmallApiHolder = value as List<LiteContactSmallApiHolder>?
                downstream.emit(
                    liteContactSmallApiHolder?.map {
                        ContactMapper.mapContactSmall(it, context)
                    }?.filterNotNull()
                )
            }

            // Kinds 18 and 19 (app.data.entity.LiteContactItem rows through
            // ContactMapper.mapContactItem, neither of which stands anywhere) had no live creator:
            // only IndexedContextFlow's kinds 17/18 build them, and the tree builds that flow with
            // kind 20 only (GetFilteredProcessListSuspend).

            20 -> {
                // Process holders become STWProcess. A null list is emitted as null.
                val litePOJo = value as List<ProcessApiHolder>?
                downstream.emit(
                    litePOJo?.map { STWProcess(context, it) }
                )
            }

            21 -> {
                // Unlike kinds 20 and 22, a null list becomes an empty list, so downstream never
                // sees null from this kind.
                val requestsList = value as List<ProcessApiHolder>?
                downstream.emit(
                    requestsList?.map { STWProcess(context, it) } ?: emptyList<STWProcess>()
                )
            }

            22 -> {
                // Same as kind 20: a null list is emitted as null.
                val litePOJos = value as List<ProcessApiHolder>?
                downstream.emit(
                    litePOJos?.map { STWProcess(context, it) }
                )
            }

            else -> {
                // Every other kind, including 18, 19 and negative values, expects a single
                // nullable ProcessApiHolder rather than a list. Null is emitted as null.
                val litePOJo = value as ProcessApiHolder?
                downstream.emit(
                    litePOJo?.let { STWProcess(context, it) }
                )
            }
        }
    }
}
