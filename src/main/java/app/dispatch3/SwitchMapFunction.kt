/*
 * Maps one input to one output using a kind number fixed at construction, so each caller picks its
 * mapping by that number. Most kinds cast the input to the type they expect, and a wrong input
 * type throws ClassCastException. The side-effect kinds remove cached attachments or threads, or
 * set a message's boxType to 5, and then return Unit. The string kinds build keys: a group becomes
 * group:<id>, and a phone becomes number@server. Kind 7 has no branch of its own and, like any
 * kind above 28, falls to the else case, which reads a template category UUID.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import app.data.entity.MessageEntity
import app.data.entity.PhonesEntity
import app.sip.FallbackServerManager
import app.emit.CallSettings

class SwitchMapFunction(
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (kind) {
            // Ignores the input and builds a new MainScreenViewModel with default CallSettings on
            // each call.
            0 -> MainScreenViewModel(CallSettings())
            1 -> (input as VoIPFeatureChanges.CallForwardingSettingsModificationFeatureChanges).isEnable
            2 -> Unit
            3 -> {
                // The instance is fetched first, but the removal itself goes through the static
                // attachmentCache, keyed by the input string.
                AttachmentDataProvider.getInstance()
                AttachmentDataProvider.attachmentCache.remove((input as String))
                Unit
            }
            4 -> {
                ThreadDataProvider.getInstance().removeThreadById((input as String))
                Unit
            }
            5 -> {
                ThreadDataProvider.getInstance().removeThreadById((input as String))
                Unit
            }
            6 -> {
                ThreadDataProvider.getInstance().removeThreadById((input as String))
                Unit
            }
            8 -> {
                // Removes every thread id in the list; an empty list removes nothing.
                for (itThreadToRemove in (input as List<String>)) ThreadDataProvider.getInstance().removeThreadById(
                    itThreadToRemove
                )
                Unit
            }
            9 -> {
                ThreadDataProvider.getInstance().removeThreadById((input as String))
                Unit
            }
            // Changes the passed entity in place, so the caller's object now has boxType 5.
            10 -> {
                (input as MessageEntity).boxType = 5L
                Unit
            }
            11 -> {
                (input as MessageEntity).boxType = 5L
                Unit
            }
            // Example: a group with id 42 becomes group:42.
            12 -> "group:${(input as STWGroup).groupId}"
            13 -> "group:${(input as STWGroup).groupId}"
            14 -> {
                val phoneEntity = input as PhonesEntity
                val serverName = if (phoneEntity.fqdn.isNullOrEmpty()) FallbackServerManager.getCurrentFQDN() else phoneEntity.fqdn
                "${phoneEntity.internationalNumber}@$serverName"
            }
            // Returns a new success result carrying true, whatever the input.
            15 -> ApiResult.Success(true)
            16 -> (input as STWPhone).internationalNumber
            17 -> (input as STWGroup).groupId.toString()
            18 -> "group:${(input as STWGroup).groupId}"
            // Uses the phone's own fqdn with no fallback, unlike kinds 14 and 22.
            19 -> "${(input as STWPhone).internationalNumber}@${(input as STWPhone).fqdn}"
            20 -> {
                (input as MessageEntity).boxType = 5L
                Unit
            }
            // Because of the nullable cast, a null group yields group:null instead of throwing.
            21 -> "group:${(input as STWGroup?)?.groupId}"
            22 -> {
                val phoneEntity = input as PhonesEntity
                val serverName = if (phoneEntity.fqdn.isNullOrEmpty()) FallbackServerManager.getCurrentFQDN() else phoneEntity.fqdn
                "${phoneEntity.internationalNumber}@$serverName"
            }
            23 -> "group:${(input as STWGroup).groupId}"
            24 -> {
                val phoneEntity = input as PhonesEntity
                // Always uses the current FQDN and ignores the entity's own fqdn, unlike kinds 14
                // and 22.
                val serverName: String = FallbackServerManager.getCurrentFQDN()
                "${phoneEntity.internationalNumber}@$serverName"
            }
            25 -> {
                val phoneEntity = input as PhonesEntity
                val serverName: String = FallbackServerManager.getCurrentFQDN()
                "${phoneEntity.internationalNumber}@$serverName"
            }
            26 -> "group:${(input as STWGroup).groupId}"
            27 -> "group:${(input as STWGroup).groupId}"
            28 -> {
                val phoneEntity = input as PhonesEntity
                val serverName: String = FallbackServerManager.getCurrentFQDN()
                "${phoneEntity.internationalNumber}@$serverName"
            }
            else -> (input as STWTemplateCategory).categoryUUID
        }
    }
}
