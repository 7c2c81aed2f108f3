/*
 * Finds or builds conversation threads, records service messages when users or regular admins
 * change in a conversation, and builds outgoing messages, WMTS layer data, window insets and
 * service requests. For sending, constructThread returns a thread and whether it already existed;
 * updateThreadRecipients fills in recipients, group ids and the business flag;
 * prepareMessageForSending sets the thread uuid, group name and group id and builds the message
 * through constructMessage. retrieveGroupAddedUsers merges new recipients with those already
 * recorded on the thread and joins them through constructAddedUsers. Every request builder takes
 * its header map from serviceRequestHeaders and wraps it with its own parameter map in a
 * MyBusinessRequest, and applySystemBarSidePadding reads its values from getSystemBarInsets. The
 * helpers keep no state between calls apart from the restrictionsReceiver field; persistent data
 * goes through the data provider singletons.
 */
package com.facebook.imagepipeline.nativecode

import account.AccountManager
import core.SdkEnvironment
import app.voip3.BeaconIdFormatter
import app.messaging3.MessagingManager
import app.sip.request.MyBusinessRequest
import com.dormeren.smartms.mdm.receiver.RestrictionsBroadcastReceiver
import app.di.PreferenceStore
import app.task.BaseTask
import app.media.CommonUtil
import app.media.FileUtils
import app.media.RecipientUtil
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.WMTSLayer
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import android.content.Context
import android.graphics.Insets
import android.net.Uri
import android.os.Build
import android.util.Pair
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import org.json.JSONArray
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.SAXException
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

/**
 * Abstract holder whose companion helpers are callable without an instance; concrete subclasses
 * only have to supply the two buildTask overloads declared at the end.
 */
abstract class b_2 {

    companion object {
        /**
         * Mutable, nullable static slot exposed to Java as a plain field; no method in this class
         * reads or writes it.
         */
        @JvmField
        var restrictionsReceiver: RestrictionsBroadcastReceiver? = null

        /** Returns the system bar and display cutout insets of the window, or none before API 35. */
        @JvmStatic
        fun getSystemBarInsets(context: Context): androidx.core.graphics.Insets {
            // VANILLA_ICE_CREAM is API level 35, the only level at which the insets are read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // currentWindowMetrics reads the metrics of the window the context belongs to, so
                // the result depends on the context passed in.
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val windowInsets = windowManager.currentWindowMetrics.windowInsets
                // OR-ing the two type masks returns, for each side, the largest inset of either
                // type, so a cutout deeper than the status bar still counts.
                val systemBarInsets: Insets = windowInsets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
                // Converted to the androidx Insets type so callers handle one type on every API
                // level.
                return androidx.core.graphics.Insets.toCompatInsets(systemBarInsets)
            } else {
                // NONE is zero on every side, so padding built from it leaves no gap.
                return androidx.core.graphics.Insets.NONE
            }
        }

        /** Header parameters of a service message of the given type: messagetype SERVICE and that type. */
        @JvmStatic
        fun serviceRequestHeaders(servicmessageType: String): HashMap<String?, Any?> {
            // A fresh map is built on every call, so callers can add entries without affecting
            // other requests; it starts with exactly these two keys.
            val params: HashMap<String?, Any?> = HashMap()
            params["messagetype"] = "SERVICE"
            params["servicemessagetype"] = servicmessageType
            return params
        }

        /** Finds the existing thread for the recipients or creates a new one; the flag tells whether it existed. */
        @JvmStatic
        fun constructThread(
            context: Context,
            recipientPhoneItems: MutableList<PhoneItem?>?,
            recipientContactItems: MutableList<ContactItem?>?,
            date: String?,
            onlyAvailableRecipient: Boolean,
            threadType: Int
        ): Pair<ThreadItem, Boolean> {
            // Log calls in this class tag themselves with the pair (helper name, method name) and
            // a category string.
            Logger.d(Pair.create("MessageCreatorHelper", "constructThread"), "MESSAGE", "Construct new thread")
            var thread: ThreadItem?
            if (threadType == 0) {
                // A one-to-one lookup needs exactly one phone and no contact groups; for example,
                // two phones, or one phone plus a group, log a warning and lead to a new thread.
                if (recipientPhoneItems != null && recipientPhoneItems.size == 1 &&
                    (recipientContactItems == null || recipientContactItems.isEmpty())
                ) {
                    // The !! throws NullPointerException when the single list element is null.
                    val internationalNumber = recipientPhoneItems[0]!!.internationalNumber
                    // A blank international number skips the lookup, so a new thread is created
                    // below.
                    if (!StringUtil.isBlank(internationalNumber)) {
                        thread = ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(0, internationalNumber)
                    } else {
                        thread = null
                    }
                } else {
                    Logger.w(
                        Pair.create("MessageCreatorHelper", "constructThread"), "MESSAGE",
                        "One To One conversation with invalid recipients!"
                    )
                    thread = null
                }
            } else if (threadType == 1) {
                // The group lookup receives both recipient lists and the onlyAvailableRecipient
                // flag; the remaining arguments are fixed.
                thread = ThreadDataProvider.getInstance().getThreadByRecipients(
                    recipientContactItems, recipientPhoneItems, 1, true, onlyAvailableRecipient, 0, false
                )
            } else {
                // Any other thread type, 2 included, never searches the store, so it always ends
                // with a new thread and existingConversation false.
                thread = null
            }
            // The flag has to be computed before the null check below, because after it thread is
            // never null.
            val existingConversation: Boolean
            if (thread != null) {
                Logger.d(Pair.create("MessageCreatorHelper", "constructThread"), "MESSAGE", "existingConversation")
                existingConversation = true
            } else {
                existingConversation = false
            }
            if (thread == null) {
                Logger.d(
                    Pair.create("MessageCreatorHelper", "constructThread"), "MESSAGE",
                    "No conversation found, create new thread"
                )
                // The new thread is only built here and not saved by this method; callers get it
                // back with existingConversation false.
                thread = ThreadItem()
                thread._setDate(date)
                thread._setFailedType(0)
                thread._setHasDraft(false)
                // Every new thread is given owner 1 and no draft or failure state.
                thread._setOwner(1)
                thread._setOnlyAvailableRecipient(onlyAvailableRecipient)
                // Only for type 2 is the current account user stored as the admin initiator.
                if (threadType == 2) {
                    thread._setAdminInitiator(AccountManager.instance.getUserName(context))
                }
            }
            // android.util.Pair holds the thread first and the existed flag second.
            return Pair(thread, existingConversation)
        }

        /** Parses a WMTS GetCapabilities document and returns the layer whose title matches the given id. */
        @JvmStatic
        @Throws(ParserConfigurationException::class, SAXException::class, IOException::class)
        fun parseWmtsLayer(getCapabilities: String, layerID: String?): WMTSLayer? {
            val separator = FileUtils.separator

            // parse the getCapabilities to find the tileMatrix and so on
            val inputStream = ByteArrayInputStream(getCapabilities.toByteArray(StandardCharsets.UTF_8))
            // use the factory to take an instance of the document builder
            val dbFactory = DocumentBuilderFactory.newInstance()
            // With this feature the parser rejects any DOCTYPE declaration, so a document
            // containing one makes parse throw SAXException; a parser that lacks the feature
            // throws here, which is logged, and parsing continues without it.
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (e: Exception) {
                Logger.e(
                    Pair.create("WMTSParser", "createDocumentBuilderFactory"),
                    e,
                    "NETWORK",
                    "an error occured when use FEATURE_SECURE_PROCESSING feature"
                )
            }

            // get the document
            val docGetCapabilities = dbFactory.newDocumentBuilder().parse(inputStream).documentElement
            // normalize merges adjacent text nodes, so the textContent reads below see whole
            // titles and identifiers.
            docGetCapabilities.normalize()

            // check Capabilities node name
            if (!docGetCapabilities.nodeName.contains("Capabilities")) {
                // The name check uses contains, so a prefixed root such as wmts:Capabilities also
                // passes; any other root returns null.
                return null
            }

            // Layer contents is a child of the Capabilities node
            val listContents = docGetCapabilities.childNodes
            // Only direct children of the root are searched, and the first Contents element that
            // yields a layer is returned.
            for (j in 0 until listContents.length) {
                val node: Node = listContents.item(j)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val eElementNode = node as Element
                    // Name checks here and below are substring tests, so prefixed element names
                    // match as well.
                    if (eElementNode.nodeName.contains("Contents")) {
                        // found node contents
                        val nodesList = eElementNode.childNodes
                        // The result is reset for each Contents element, so nothing leaks from one
                        // Contents block to the next.
                        var wmtsLayer: WMTSLayer? = null
                        for (i in 0 until nodesList.length) {
                            val node1 = nodesList.item(i)
                            // Each element child whose name contains Layer is examined as a
                            // candidate layer, in document order.
                            if (node1.nodeType == Node.ELEMENT_NODE && node1.nodeName.contains("Layer")) {
                                // found node layer
                                val docLayerNodesList: NodeList? = node1.childNodes
                                // layerFound turns true only once a title matched layerID; it
                                // decides below whether the result is kept.
                                var layerFound = false
                                // With a blank layerID no title is compared, so every layer is
                                // discarded and the method ends with null.
                                if (!StringUtil.isBlank(layerID) && docLayerNodesList != null) {
                                    // The first pass over the layer's children looks only for the
                                    // title; once it matches, the labelled break stops the search.
                                    titleLoop@ for (i1 in 0 until docLayerNodesList.length) {
                                        val docLayerNode = docLayerNodesList.item(i1)
                                        if (docLayerNode.nodeType == Node.ELEMENT_NODE) {
                                            // get element containing the title of the Layer
                                            val titleElement = docLayerNode as Element
                                            // Only elements whose name contains ows:Title with
                                            // that exact prefix count as the layer title.
                                            if (titleElement.nodeName.contains("ows:Title")) {
                                                val layerTitle = titleElement.textContent
                                                // The comparison ignores case, so a title "Topo"
                                                // matches the id "topo"; a blank title never
                                                // matches.
                                                if (!StringUtil.isBlank(layerTitle) &&
                                                    layerTitle.equals(layerID, ignoreCase = true)
                                                ) {
                                                    // Layer found, find template, format, style and TileMatrixSet id
                                                    var tileMatrixSet: String? = null
                                                    // Cleared so the fields collected for this layer
                                                    // start from nothing.
                                                    wmtsLayer = null
                                                    // A second pass over the same children of the
                                                    // matched layer collects the template URL, default
                                                    // style and tile matrix set, in any order they
                                                    // appear.
                                                    elementLoop@ for (j1 in 0 until docLayerNodesList.length) {
                                                        val layerChild = docLayerNodesList.item(j1)
                                                        if (layerChild.nodeType == Node.ELEMENT_NODE) {
                                                            val docLayerElement = layerChild as Element

                                                            // tile resource url with an image format
                                                            if ((wmtsLayer == null || StringUtil.isBlank(wmtsLayer.templateUrl)) &&
                                                                docLayerElement.nodeName.contains("ResourceURL") &&
                                                                docLayerElement.hasAttribute("template") &&
                                                                docLayerElement.getAttribute("resourceType") == "tile" &&
                                                                docLayerElement.getAttribute("format").startsWith("image")
                                                            ) {
                                                                // The template keeps its placeholders as written,
                                                                // and Uri.parse below reads only its query part.
                                                                val imageUrl = docLayerElement.getAttribute("template")

                                                                // update return value
                                                                if (wmtsLayer == null) {
                                                                    wmtsLayer = WMTSLayer()
                                                                }
                                                                wmtsLayer.setTemplateUrl(imageUrl)

                                                                // a "format" query parameter in the url means no file ending is needed
                                                                if (Uri.parse(imageUrl).queryParameterNames.contains("format")) {
                                                                    wmtsLayer.setImageFileNameEnding("")
                                                                } else {
                                                                    // it is like ***/getTile/**.png
                                                                    var imageFileNameEnding: String? =
                                                                        FileUtils.getFileExtension(imageUrl)
                                                                    // When the extension comes back as "png" it is
                                                                    // stored as ".png"; a blank extension is stored
                                                                    // unchanged.
                                                                    if (!StringUtil.isBlank(imageFileNameEnding)) {
                                                                        // add dot
                                                                        imageFileNameEnding = ".$imageFileNameEnding"
                                                                    }
                                                                    wmtsLayer.setImageFileNameEnding(imageFileNameEnding)
                                                                }
                                                            }
                                                            // This test compares the whole tag name ignoring
                                                            // case, unlike the contains tests, and needs
                                                            // isDefault to be "true" in any case.
                                                            if (docLayerElement.tagName.equals("Style", ignoreCase = true) &&
                                                                "true".equals(docLayerElement.getAttribute("isDefault"), ignoreCase = true)
                                                            ) {
                                                                // found default style
                                                                val listTemp = docLayerElement.childNodes
                                                                var styleIdentifier: String? = null
                                                                // The first ows:Identifier child gives the style id;
                                                                // if there is none, a null identifier is stored.
                                                                for (k in 0 until listTemp.length) {
                                                                    val nodeTemp = listTemp.item(k)
                                                                    if (nodeTemp.nodeType == Node.ELEMENT_NODE) {
                                                                        val elementTemp = nodeTemp as Element
                                                                        if (elementTemp.nodeName.contains("ows:Identifier")) {
                                                                            styleIdentifier = elementTemp.textContent
                                                                            break
                                                                        }
                                                                    }
                                                                }

                                                                // update return value
                                                                if (wmtsLayer == null) {
                                                                    // The layer object is created by whichever of the
                                                                    // three kinds of data is found first.
                                                                    wmtsLayer = WMTSLayer()
                                                                }
                                                                wmtsLayer.setStyleIdentifier(styleIdentifier)
                                                            }

                                                            // find the tileMatrixSet name
                                                            if (StringUtil.isBlank(tileMatrixSet) &&
                                                                docLayerElement.nodeName.contains("TileMatrixSetLink")
                                                            ) {
                                                                val listTemp = docLayerElement.childNodes
                                                                for (k in 0 until listTemp.length) {
                                                                    val nodeTemp = listTemp.item(k)
                                                                    if (nodeTemp.nodeType == Node.ELEMENT_NODE) {
                                                                        val elementTemp = nodeTemp as Element
                                                                        if (elementTemp.nodeName.contains("TileMatrixSet")) {
                                                                            tileMatrixSet = elementTemp.textContent
                                                                            // Jumping to the next layer child skips the reset
                                                                            // below, so the name just found is kept.
                                                                            continue@elementLoop
                                                                        }
                                                                    }
                                                                }
                                                                // Reached only when this link had no matching child,
                                                                // leaving the name empty so a later link can still
                                                                // provide it.
                                                                tileMatrixSet = null
                                                            }
                                                        }
                                                    }
                                                    // A blank matrix set name is never stored, so the
                                                    // max zoom lookup below is skipped for such a layer.
                                                    if (!StringUtil.isBlank(tileMatrixSet)) {
                                                        // update return value
                                                        if (wmtsLayer == null) {
                                                            wmtsLayer = WMTSLayer()
                                                        }
                                                        wmtsLayer.setTileMatrixSet(tileMatrixSet)
                                                    }
                                                    // Set even when nothing was collected, which only
                                                    // stops further title checks for this layer.
                                                    layerFound = true
                                                    break@titleLoop
                                                }
                                            }
                                        }
                                    }
                                }
                                // A layer whose title never matched leaves nothing behind, so the
                                // scan goes on with the next Layer element.
                                if (!layerFound) {
                                    wmtsLayer = null
                                }
                                // The first matching layer that produced data ends the scan; a
                                // matching layer with no data lets later Layer elements be tried.
                                if (wmtsLayer != null) {
                                    break
                                }
                            }
                        }
                        // quick check
                        if (wmtsLayer != null) {
                            // get the max zoom from the TileMatrixSet entry of the found Layer
                            val tileMatrixSet2 = wmtsLayer.tileMatrixSet
                            if (!StringUtil.isBlank(tileMatrixSet2)) {
                                // TileMatrixSet definitions are siblings of the Layer elements, so
                                // the same Contents children are scanned again.
                                matrixLoop@ for (i1 in 0 until nodesList.length) {
                                    val node2 = nodesList.item(i1)
                                    if (node2.nodeType == Node.ELEMENT_NODE && !StringUtil.isBlank(tileMatrixSet2) &&
                                        node2.nodeName.contains("TileMatrixSet")
                                    ) {
                                        val matrixSetNodes = node2.childNodes
                                        if (node2.nodeType == Node.ELEMENT_NODE) {
                                            for (k in 0 until matrixSetNodes.length) {
                                                val identifierNode = matrixSetNodes.item(k)
                                                // Find identifier
                                                if (identifierNode.nodeName.contains("ows:Identifier")) {
                                                    val identifier = identifierNode.textContent
                                                    // The set whose identifier equals the layer's link,
                                                    // ignoring case, is the one measured.
                                                    if (!StringUtil.isBlank(identifier) &&
                                                        identifier.equals(tileMatrixSet2, ignoreCase = true)
                                                    ) {
                                                        // we found the tileMatrixSet node
                                                        var maxZoom = 0
                                                        val listTileMatrix = node2.childNodes
                                                        // Each element child of the set is visited and the
                                                        // text of its first ows:Identifier child is read as
                                                        // a zoom level.
                                                        for (m in 0 until listTileMatrix.length) {
                                                            val nodeTileMatrix = listTileMatrix.item(m)
                                                            if (nodeTileMatrix.nodeType == Node.ELEMENT_NODE &&
                                                                node2.nodeName.contains("TileMatrix")
                                                            ) {
                                                                // get id --> zoom
                                                                val listTileMatrixId = nodeTileMatrix.childNodes
                                                                var zoomId: String? = null
                                                                for (n in 0 until listTileMatrixId.length) {
                                                                    val nodeTileMatrixId = listTileMatrixId.item(n)
                                                                    if (nodeTileMatrixId.nodeName.contains("ows:Identifier")) {
                                                                        zoomId = nodeTileMatrixId.textContent
                                                                        break
                                                                    }
                                                                }

                                                                // Parse tile matrix id->zoom
                                                                if (!StringUtil.isBlank(zoomId)) {
                                                                    try {
                                                                        // Identifiers that are not plain integers, such as
                                                                        // "EPSG:3857:5", throw NumberFormatException and are
                                                                        // ignored; with ids 0 to 18 the result is 18.
                                                                        val zoom = zoomId!!.toInt()
                                                                        if (zoom > maxZoom) {
                                                                            maxZoom = zoom
                                                                        }
                                                                    } catch (ignore: Exception) {
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Stored as a decimal string; only the first
                                                        // matching set is measured because the labelled
                                                        // break follows.
                                                        wmtsLayer.setMaxZoomLevel(maxZoom.toString())
                                                        break@matrixLoop
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The first Contents element that produced a layer is the result.
                        if (wmtsLayer != null) {
                            return wmtsLayer
                        }
                    }
                }
            }
            // Reached when no Contents element yielded a matching layer.
            return null
        }

        /**
         * Retrieves the changes of added users if any contact is added to
         * the conversation
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun retrieveGroupAddedUsers(
            context: Context, thread: ThreadItem?,
            recipientPhoneItems: MutableList<PhoneItem?>?,
            recipientContactItems: MutableList<ContactItem?>?, shouldCheckContactItems: Boolean
        ): String? {
            // Without a thread there is no stored state to compare against, so null is returned.
            if (thread == null) {
                return null
            }
            Logger.w(
                Pair.create("MessageCreatorHelper", "retrieveGroupAddedUsers"), "MESSAGE", "retrieveGroupAddedUsers"
            )

            // Local copies let null lists be replaced by empty ones without touching the caller's
            // references.
            var recipientPhoneItems = recipientPhoneItems
            var recipientContactItems = recipientContactItems
            if (recipientContactItems == null) {
                recipientContactItems = ArrayList()
            }
            if (recipientPhoneItems == null) {
                recipientPhoneItems = ArrayList()
            }

            // The added users already recorded on the thread, used as a base for the new value.
            val newAddedUsersString = thread.addedUsers

            // With no new recipients at all, the stored string is returned unchanged.
            if (recipientContactItems.isEmpty() && recipientPhoneItems.isEmpty()) {
                return newAddedUsersString
            }

            var newAddedUsersFromString: MutableList<ContactItem?>? = null
            var notFqdnPhoneItemsFromString: MutableList<PhoneItem?>? = null

            // The stored string is parsed into ids and then resolved to contact groups (first) and
            // phones (second).
            val addedPhoneDataFromString = app.util.RecipientUtil.parseGroupIdAndRecipient(newAddedUsersString)
            if (addedPhoneDataFromString != null) {
                val addedUsersFromString = app.util.RecipientUtil.retrieveGroupContactAndRecipient(
                    context, addedPhoneDataFromString
                )
                if (addedUsersFromString != null) {
                    // The pair is untyped, hence the unchecked casts to the expected list types.
                    newAddedUsersFromString = addedUsersFromString.first as MutableList<ContactItem?>?
                    notFqdnPhoneItemsFromString = addedUsersFromString.second as MutableList<PhoneItem?>?
                }
            }
            // Missing parts of the parsed result become empty lists so the set operations below
            // need no null checks.
            if (newAddedUsersFromString == null) {
                newAddedUsersFromString = ArrayList<ContactItem?>()
            }
            if (notFqdnPhoneItemsFromString == null) {
                notFqdnPhoneItemsFromString = ArrayList<PhoneItem?>()
            }

            // Phones already stored as recipients of the thread.
            var phoneItemsFromDB: MutableList<PhoneItem?>? =
                ThreadDataProvider.getInstance()
                    .getRecipientPhoneItems(thread.id) as MutableList<PhoneItem?>?

            if (phoneItemsFromDB == null) {
                phoneItemsFromDB = ArrayList<PhoneItem?>()
            }

            // Contact groups already stored for the thread.
            var contactsFromDBGroup: MutableList<ContactItem?>? =
                ThreadDataProvider.getInstance()
                    .getGroupContactItems(context, thread.id) as MutableList<ContactItem?>?

            if (contactsFromDBGroup == null) {
                contactsFromDBGroup = ArrayList<ContactItem?>()
            }

            val phonesList: MutableList<PhoneItem?> = ArrayList<PhoneItem?>()
            // The HashSet removes duplicate phone items using their equals and hashCode.
            val contactIdList: MutableSet<PhoneItem?> = HashSet<PhoneItem?>()

            contactIdList.addAll(recipientPhoneItems)
            if (shouldCheckContactItems) {
                // Removal happens before the previously recorded phones are added, so a phone
                // already on the thread is dropped from the new recipients but kept when it was in
                // the stored string; for example, new {A, B} with A stored and stored string {C}
                // gives {B, C}.
                contactIdList.removeAll(phoneItemsFromDB)
            }
            contactIdList.addAll(notFqdnPhoneItemsFromString)
            // HashSet iteration order is not defined, so the order in the joined string may differ
            // between calls.
            phonesList.addAll(contactIdList)

            val contactList: MutableList<ContactItem?> = ArrayList<ContactItem?>()
            val contactGroupId: MutableSet<ContactItem?> = HashSet<ContactItem?>()

            // Contacts
            contactGroupId.addAll(recipientContactItems)
            if (shouldCheckContactItems) {
                // Contact groups follow the same rule: drop the ones already on the thread, then
                // keep everything from the stored string.
                contactGroupId.removeAll(contactsFromDBGroup)
            }

            contactGroupId.addAll(newAddedUsersFromString)
            contactList.addAll(contactGroupId)

            // Nulls are filtered out before the contact groups are turned into their business id
            // string.
            val addedUsersString: String? = CommonUtil.getGroupBusinessIds(contactList.filterNotNull())

            // Phones are formatted through RecipientUtil.formatPhoneItemsWithFqdn into one string.
            val systemContactIds = RecipientUtil.formatPhoneItemsWithFqdn(ArrayList(phonesList.filterNotNull()))

            // The group part and the phone part are joined into the final added-users value.
            return constructAddedUsers(addedUsersString, systemContactIds)
        }

        /** Joins the added contact groups and the added single recipients into one string. */
        @JvmStatic
        fun constructAddedUsers(addedUsersString: String?, systemContactIds: String?): String? {
            // Local copies allow a blank group string to be replaced by null.
            var addedUsersString = addedUsersString
            var systemContactIds = systemContactIds

            // This starting value is overwritten on every path below.
            var newAddedUsers: String? = ""

            if (!StringUtil.isBlank(addedUsersString)) {
                Logger.d(
                    Pair.create("MessageCreatorHelper", "constructAddedUsers"),
                    "MESSAGE",
                    "New added contacts group in the conversation"
                )
            } else {
                // A blank group string becomes null, so when no single recipients exist either,
                // the result is null rather than a blank string.
                addedUsersString = null
            }

            if (!StringUtil.isBlank(systemContactIds)) {
                Logger.d(
                    Pair.create("MessageCreatorHelper", "constructAddedUsers"),
                    "MESSAGE",
                    "New added single recipient in the conversation"
                )
                // When both parts exist they are joined by BeaconIdFormatter.concat with a comma
                // between, groups first; for groups "g1" and phones "p1" the parts given are "g1",
                // "," and "p1".
                if (!StringUtil.isBlank(addedUsersString)) {
                    systemContactIds =
                        BeaconIdFormatter.concat(addedUsersString, ",", systemContactIds)
                }
                newAddedUsers = systemContactIds
            } else {
                // With no single recipients the result is just the group string, or null.
                newAddedUsers = addedUsersString
            }
            return newAddedUsers
        }

        /** Adds service messages for the regular admins removed from the conversation and updates its admins. */
        @JvmStatic
        fun handleServiceRemoveAdminConversation(
            context: Context, conversationId: String?,
            msisdnlist: List<String?>?, senderMsisdn: String?, newLeaderDate: Date?
        ) {
            // Both the sender and the conversation id are required; otherwise nothing is changed.
            if (StringUtil.isBlank(senderMsisdn) || StringUtil.isBlank(conversationId)) {
                Logger.w(
                    Pair.create("MessageCreatorHelper", "handleServiceRemoveAdminConversation"),
                    "MESSAGE",
                    " adminMsisdn or conversationId is empty "
                )
                return
            }
            // A null list ends the call; an empty list passes, does the lookups and stores
            // nothing.
            if (msisdnlist == null) {
                Logger.w(
                    Pair.create("MessageCreatorHelper", "handleServiceRemoveAdminConversation"),
                    "MESSAGE",
                    " msisdn list is empty "
                )
                return
            }
            Logger.d(
                Pair.create("MessageCreatorHelper", "handleServiceRemoveAdminConversation"),
                "MESSAGE",
                " conversationId : $conversationId"
            )
            // The local date starts one millisecond before now, so the service messages sort
            // before anything stamped with the current time.
            var currentServerDate = System.currentTimeMillis().toString()
            var currentLocaldate = currentServerDate.toLong() - 1
            var updateRegularAdmins = false
            // newLeaderDate replaces only the server date; the local dates still count down from
            // the current time.
            if (newLeaderDate != null) {
                currentServerDate = newLeaderDate.time.toString()
            }
            val regularAdmins: MutableList<PhoneItem?>? =
                MessagingManager.getRegularAdmins(context, conversationId)
            val groupMembersExcludingAdmin: MutableList<PhoneItem?>? =
                MessagingManager.getGroupMembersExcludingAdmin(context, conversationId)
            // An unknown conversation ends the call before any message is stored.
            val thread: ThreadItem = ThreadDataProvider.getInstance().getThreadById(conversationId) ?: return

            var regAdmin: String? = null
            var id: Long = 0
            // A number counts only if it is a regular admin and not also in the plain member list.
            for (msisdn in msisdnlist) {
                if (RecipientUtil.isPhoneInList(msisdn, regularAdmins as ArrayList<PhoneItem?>?) &&
                    !RecipientUtil.isPhoneInList(msisdn, groupMembersExcludingAdmin as ArrayList<PhoneItem?>?)
                ) {
                    // Each removed admin gets its own read service message of type 29 with box
                    // type 1, naming the removed number and the sender.
                    val message: ServiceMessage = ServiceMessage()

                    message._setThreadId(conversationId)
                    message._setLocalDate(currentLocaldate.toString())
                    message._setServerDate(currentServerDate)
                    message._setBoxType(1)
                    message._setRead(true)
                    message._setMessageType(29)
                    message._setImpactedUserNumber(msisdn)
                    message._setSenderNumber(senderMsisdn)
                    id = MessageDataProvider.getInstance().addMessage(context, message)
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "handleServiceRemoveAdminConversation"),
                        "MESSAGE",
                        " messageId = $id : LocalDate = $currentLocaldate - ServerDate = $currentServerDate"
                    )
                    // The local date is decremented only after a successful insert, so stored
                    // messages get distinct, falling dates: with now 1000 they get 999, 998 and so
                    // on.
                    if (id > 0) {
                        currentLocaldate -= 1
                        // The thread's admins are written only if at least one service message was
                        // stored.
                        updateRegularAdmins = true
                    }

                    // Each match narrows regAdmin, so the value written below excludes every
                    // matching number.
                    val remainingAdmins: String? =
                        RecipientUtil.getRegularAdminsExcluding(thread.id, msisdn)
                    // The first match takes the thread's admin list without that number; each
                    // later match keeps only entries present in both; for admins "a b c" and
                    // removals a then b this gives "b c" and then "c".
                    regAdmin = if (regAdmin == null) remainingAdmins else regAdmin.split(" ")
                        .filter { remainingAdmins?.split(" ")?.contains(it) == true }.joinToString(" ")
                }
            }

            if (updateRegularAdmins) {
                // Now we have updated regularAdmins list - should update in the conversation
                val updateValues = PreferenceStore.contentValuesOf("regular_admins", regAdmin?.ifEmpty { null })

                // The update goes through the thread provider with only the regular_admins value.
                ThreadDataProvider.getInstance().updateThread(context, thread, updateValues)
            }
        }

        /** Adds service messages for the regular admins assigned in the conversation and updates its admins. */
        @JvmStatic
        fun handleAddServiceAssignAdminConversation(
            context: Context, conversationId: String?,
            adminMsisdns: MutableList<String>?, senderMsisdn: String?, newLeaderDate: Date?
        ) {
            // Both the sender and the conversation id are required; otherwise nothing is changed.
            if (StringUtil.isBlank(senderMsisdn) || StringUtil.isBlank(conversationId)) {
                Logger.w(
                    Pair.create("MessageCreatorHelper", "handleAddServiceAssignAdminConversation"),
                    "MESSAGE",
                    " adminMsisdn or conversationId is empty "
                )
                return
            }
            // A null list ends the call; an empty list passes and stores nothing.
            if (adminMsisdns == null) {
                Logger.w(
                    Pair.create("MessageCreatorHelper", "handleAddServiceAssignAdminConversation"),
                    "MESSAGE",
                    " msisdn list is empty "
                )
                return
            }
            Logger.d(
                Pair.create("MessageCreatorHelper", "handleAddServiceAssignAdminConversation"),
                "MESSAGE",
                " conversationId : $conversationId"
            )

            // A missing thread does not stop the service messages; it only skips the admin update
            // at the end.
            val thread: ThreadItem? =
                ThreadDataProvider.getInstance().getThreadById(conversationId)
            // The local date starts one millisecond before now; newLeaderDate, when given,
            // replaces only the server date.
            var currentServerDate = System.currentTimeMillis().toString()
            var currentLocaldate: Long = currentServerDate.toLong() - 1
            if (newLeaderDate != null) {
                currentServerDate = newLeaderDate.time.toString()
            }

            var groupMembersExcludingAdmin: MutableList<PhoneItem?>? =
                MessagingManager.getGroupMembersExcludingAdmin(context, conversationId)
            var regAdmins: MutableList<PhoneItem?>? =
                MessagingManager.getRegularAdmins(context, conversationId)
            // The current user's phone is fetched, or created, so it can be checked against the
            // admin list.
            val userPhone: PhoneItem? =
                PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
            // The current user is added to the member list when not already a regular admin, so
            // the user can be assigned as well.
            if ((regAdmins == null || !regAdmins.contains(userPhone)) && userPhone != null) {
                // the current user's phone counts as a member when it is not yet a regular admin
                if (groupMembersExcludingAdmin == null) {
                    groupMembersExcludingAdmin = ArrayList<PhoneItem?>()
                }
                groupMembersExcludingAdmin.add(userPhone)
            }

            var newAssignedRegularAdmins: MutableList<PhoneItem?>? = null
            for (adminMsisdn in adminMsisdns) {
                // Numbers with no stored phone item are skipped without a message.
                val phoneItem: PhoneItem? =
                    PhoneDataProvider.getInstance().getPhoneByNumber(adminMsisdn)
                if (phoneItem != null) {
                    // Only current members who are not yet regular admins are assigned, so
                    // repeating an assignment for an existing admin adds nothing.
                    if (RecipientUtil.isPhoneInList(adminMsisdn, groupMembersExcludingAdmin as ArrayList<PhoneItem?>?) &&
                        !RecipientUtil.isPhoneInList(adminMsisdn, regAdmins as ArrayList<PhoneItem?>?)
                    ) {
                        if (newAssignedRegularAdmins == null) {
                            newAssignedRegularAdmins = ArrayList<PhoneItem?>()
                        }
                        // The phone is collected for the admin update even when the message insert
                        // below fails.
                        newAssignedRegularAdmins.add(phoneItem)
                        val message: ServiceMessage = ServiceMessage()
                        message._setThreadId(conversationId)
                        message._setLocalDate(currentLocaldate.toString())
                        message._setServerDate(currentServerDate)
                        message._setBoxType(1)
                        message._setRead(true)
                        // Type 28 marks an assignment; the impacted number is the stored
                        // international number rather than the raw input.
                        message._setMessageType(28)
                        message._setImpactedUserNumber(phoneItem.internationalNumber)
                        message._setSenderNumber(senderMsisdn)
                        val id: Long =
                            MessageDataProvider.getInstance().addMessage(context, message)
                        Logger.d(
                            Pair.create("MessageCreatorHelper", "handleAddServiceAssignAdminConversation"),
                            "MESSAGE",
                            " messageId = $id : LocalDate = $currentLocaldate - ServerDate = $currentServerDate"
                        )
                        // The local date falls only after a successful insert, keeping each stored
                        // message's date distinct.
                        if (id > 0) {
                            currentLocaldate -= 1
                        }
                    }
                }
            }

            // The admin list is rewritten only when the thread exists and at least one admin was
            // newly assigned.
            if (thread != null && CommonUtil.isNotEmpty(newAssignedRegularAdmins)) {
                if (regAdmins != null) {
                    // New admins are appended to the list returned by MessagingManager, so that
                    // list object is changed.
                    regAdmins.addAll(newAssignedRegularAdmins!!)
                } else {
                    regAdmins = newAssignedRegularAdmins
                }
                // Now we have updated regularAdmins list - should do update in the conversation
                val regAdmin: String? = RecipientUtil.joinInternationalNumbers(" ", regAdmins)
                val updateValues = PreferenceStore.contentValuesOf("regular_admins", regAdmin)
                ThreadDataProvider.getInstance().updateThread(context, thread, updateValues)
            }
        }

        /** Adds hidden service messages for the phones and contact groups newly added to the thread. */
        @JvmStatic
        fun handleAddServiceMessageAddedUsers(
            context: Context,
            recipientPhoneItems: MutableList<PhoneItem?>?,
            recipientContactItems: MutableList<ContactItem?>?,
            thread: ThreadItem?,
            messageLocalDate: String
        ) {
            // Without a thread there is nothing to compare against, so no message is created.
            if (thread == null) {
                return
            }
            Logger.w(
                Pair.create("MessageCreatorHelper", "handleAddServiceMessageAddedUsers"),
                "MESSAGE", " messageLocalDate : $messageLocalDate"
            )

            // Phones already stored on the thread; they are removed from the new recipients below.
            val phoneItemsFromDB = ThreadDataProvider.getInstance()
                .getRecipientPhoneItems(thread.id)
            // Contact groups already stored on the thread.
            val contactsFromDBGroup = ThreadDataProvider.getInstance()
                .getGroupContactItems(context, thread.id)
            val phonesList = HashSet<PhoneItem?>()
            // A null phone list contributes nothing; duplicates disappear in the HashSet.
            if (recipientPhoneItems != null) {
                phonesList.addAll(recipientPhoneItems)
                if (phoneItemsFromDB != null) {
                    // Exclude already added contacts
                    phonesList.removeAll(phoneItemsFromDB)
                }
            }
            val contactItemList = HashSet<ContactItem?>()
            // Contact groups follow the same rule: keep only those not yet stored on the thread.
            if (recipientContactItems != null) {
                // Contacts
                contactItemList.addAll(recipientContactItems)
                if (contactsFromDBGroup != null) {
                    // exclude already added contacts
                    contactItemList.removeAll(contactsFromDBGroup)
                }
            }

            val phonesArray: MutableList<PhoneItem?> = ArrayList<PhoneItem?>(phonesList)
            val contactArray: MutableList<ContactItem?> = ArrayList<ContactItem?>(contactItemList)

            // messageLocalDate must be a decimal number, or NumberFormatException is thrown; for
            // "5000" the messages get local dates 4999, 4998 and so on, and every one keeps "5000"
            // as its server date.
            var currentLocaldate =
                java.lang.Long.valueOf(messageLocalDate)
                    .toLong() - 1

            // When every recipient is already on the thread, the call ends without storing
            // anything.
            if (phonesArray.isEmpty() && contactArray.isEmpty()) {
                Logger.d(
                    Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                    "MESSAGE", "no new contact added to conversation : no service message to create!"
                )
                return
            }
            // The current account user is recorded as the sender of every service message.
            val senderNumber = AccountManager.instance.getUserName(context)

            if (CommonUtil.isNotEmpty(phonesArray)) {
                for (item in phonesArray) {
                    // Null entries are skipped and use no local date.
                    if (item == null) {
                        continue
                    }
                    val message: ServiceMessage = ServiceMessage()
                    message._setThreadId(thread.id)
                    message._setGroupId(thread.groupId)
                    message._setLocalDate(currentLocaldate.toString())
                    message._setServerDate(messageLocalDate)
                    message._setBoxType(1)
                    message._setRead(true)
                    // These messages are stored hidden, unlike the admin service messages, which
                    // are not marked hidden.
                    message._setHidden(true)
                    // The phone's system contact is looked up to tell guests apart.
                    val contact: ContactItem? = ContactDataProvider.getInstance()
                        .getContactBySystemContactId(
                            context, item.systemContactId
                        )
                    // guests and regular contacts get different service message types
                    val messageType = (if (contact != null && contact.isGuest)
                        31
                    else
                        32)
                    message._setMessageType(messageType)
                    message._setImpactedUserNumber(item.internationalNumber)
                    message._setSenderNumber(senderNumber)

                    val id: Long =
                        MessageDataProvider.getInstance().addMessage(context, message)
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                        "MESSAGE", " messageId = $id : LocalDate = $currentLocaldate - ServerDate = $messageLocalDate"
                    )
                    // The local date falls only after a successful insert.
                    if (id > 0) {
                        currentLocaldate -= 1
                    }
                }
            }

            // Contact group messages come after the phone messages and continue the same falling
            // local dates.
            if (CommonUtil.isNotEmpty(contactArray)) {
                for (item in contactArray) {
                    if (item == null) {
                        continue
                    }
                    val message: ServiceMessage = ServiceMessage()
                    message._setThreadId(thread.id)
                    message._setGroupId(thread.groupId)
                    message._setLocalDate(currentLocaldate.toString())
                    message._setServerDate(messageLocalDate)
                    message._setBoxType(1)
                    message._setRead(true)
                    message._setHidden(true)
                    // Type 3 marks an added contact group, identified by its group id rather than
                    // a phone number.
                    message._setMessageType(3)

                    message._setSenderNumber(senderNumber)
                    message._setImpactedGroupId(item.groupId)

                    val id: Long =
                        MessageDataProvider.getInstance().addMessage(context, message)
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                        "MESSAGE", " messageId = $id : LocalDate = $currentLocaldate - ServerDate = $messageLocalDate"
                    )
                    if (id > 0) {
                        currentLocaldate -= 1
                    }
                }
            }
        }

        /** Pads the view horizontally by the system bar insets on API 35 and later. */
        @JvmStatic
        fun applySystemBarSidePadding(view: View) {
            // Below API 35 the view's padding is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                val context = view.getContext()
                val systemBarInsets: androidx.core.graphics.Insets = getSystemBarInsets(context)
                // Top and bottom padding are set to 0, replacing any vertical padding the view
                // had.
                view.setPadding(systemBarInsets.left, 0, systemBarInsets.right, 0)
            }
        }

        /** Stores the recipients, the contact groups, the business flag and the type on the thread. */
        @JvmStatic
        fun updateThreadRecipients(
            thread: ThreadItem, recipientPhoneItems: MutableList<PhoneItem?>?,
            recipientContactItems: MutableList<ContactItem?>?, threadType: Int
        ) {
            Logger.d(
                Pair.create("MessageCreatorHelper", "updateThreadRecipients"),
                "MESSAGE",
                "Update thread recipient"
            )
            // An empty list is treated like null, so the recipient ids are left unchanged.
            var recipient: MutableList<PhoneItem?>? = recipientPhoneItems
            if (recipient != null && recipient.isEmpty()) {
                recipient = null
            }
            // Recipient ids are joined with a space; a blank join also leaves the previous ids on
            // the thread.
            if (recipient != null && CommonUtil.isNotEmpty(recipient)) {
                val phoneIds =
                    RecipientUtil.joinInternationalNumbers(" ", recipient)
                if (!StringUtil.isBlank(phoneIds)) {
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "updateThreadRecipients"),
                        "MESSAGE",
                        "Update thread recipient ids"
                    )
                    thread._setRecipientIds(phoneIds)
                }
            }

            // check if the conversation is business conversation
            var isBusinessThread = true
            // Without contact groups the flag depends only on the phones.
            if (recipientContactItems == null || recipientContactItems.isEmpty()) {
                // no contact group in the conversation
                if (recipient == null || recipient.isEmpty()) {
                    // empty conversation
                    isBusinessThread = false
                } else {
                    // we have some msisdn
                    var hasLocalMgmType1Phone = false
                    for (item in recipient) {
                        // The !! throws NullPointerException on a null element; phones pushed from
                        // the server are ignored in both loops.
                        if (!item!!.isPushedFromServer && item.mgmType == 1) {
                            hasLocalMgmType1Phone = true
                            break
                        }
                    }
                    var hasLocalMgmType0Phone = false
                    for (item in recipient) {
                        // The second loop looks for a locally added phone with mgmType 0.
                        if (!item!!.isPushedFromServer && item.mgmType == 0) {
                            hasLocalMgmType0Phone = true
                            break
                        }
                    }

                    // business only when no locally added phone has MGM type 0 or 1
                    isBusinessThread = !(hasLocalMgmType1Phone || hasLocalMgmType0Phone)
                }
            }

            Logger.d(
                Pair.create("MessageCreatorHelper", "updateThreadRecipients"),
                "MESSAGE",
                "Update IsBusiness flag conversation with : " + (if (isBusinessThread) "BUSINESS" else "NOT_BUSINESS")
            )

            // An empty group list is treated like null, so the group ids are left unchanged.
            var contactGroup: MutableList<ContactItem?>? = recipientContactItems
            if (contactGroup != null && contactGroup.isEmpty()) {
                contactGroup = null
            }
            if (contactGroup != null && CommonUtil.isNotEmpty(contactGroup)) {
                // Nulls are dropped before the group ids string is built; a blank result also
                // leaves the previous value.
                val contactGroupIds: String? = CommonUtil.getGroupIdsString(contactGroup.filterNotNull())
                if (!StringUtil.isBlank(contactGroupIds)) {
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "updateThreadRecipients"),
                        "MESSAGE",
                        "Update thread contact group ids"
                    )
                    thread._setGroupContactIds(contactGroupIds)
                }
            }
            // The flag is stored as 1 or 0 and the thread type as given, on every call.
            thread._setIsBusiness((if (isBusinessThread) 1 else 0))
            thread._setThreadType(threadType)
        }

        /** Builds the message to send and sets the thread uuid, group name and group id of the thread. */
        @JvmStatic
        fun prepareMessageForSending(
            threadId: String?, existingThread: Boolean, conversation: ThreadItem,
            threadType: Int, baseAttachment: BaseAttachment?, currentMessage: BaseMessage?,
            messageBody: String?, messageBoxType: Int, messageGroupName: String?,
            messageBearer: Int
        ): Pair<ThreadItem?, BaseMessage?> {
            var currentMessage: BaseMessage? = currentMessage
            Logger.d(
                Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                "MESSAGE", "Prepare message before sending"
            )

            // retrieve or generate threadUUID
            var threadUUID: String? = conversation.getThreadUuid()
            if (StringUtil.isBlank(threadUUID)) {
                // Generate new thread uuid
                threadUUID = UUID.randomUUID().toString()
                Logger.d(
                    Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                    "MESSAGE", "Generate ThreadUUID for WebChat synchronization purpose : threadUUID = " + threadUUID
                )
                conversation._setThreadUuid(threadUUID)
            }

            // construct message
            when (threadType) {
                0 -> {
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Thread type : THREAD_TYPE_ONE_TO_ONE"
                    )
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Proceed to construct MGM Message"
                    )
                    currentMessage = constructMessage(
                        baseAttachment,
                        messageBody,
                        messageBoxType,
                        messageBearer
                    )
                    // One-to-one threads end with a null group id, although the thread uuid stays
                    // stored.
                    threadUUID = null
                }

                1 -> {
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Thread type : THREAD_TYPE_ONE_TO_MANY"
                    )
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Conversation contains contacts group"
                    )
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Proceed to construct MGM Message"
                    )
                    currentMessage = constructMessage(
                        baseAttachment,
                        messageBody,
                        messageBoxType,
                        messageBearer
                    )
                    // One-to-many threads also end with a null group id.
                    threadUUID = null
                }

                2 -> {
                    Logger.d(
                        Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                        "MESSAGE", "Proceed to construct MGM Message"
                    )
                    currentMessage = constructMessage(
                        baseAttachment,
                        messageBody,
                        messageBoxType,
                        messageBearer
                    )
                    // An existing type 2 thread keeps the group id already stored, so threadId
                    // must name a stored thread because the lookup result is used directly.
                    if (existingThread) {
                        Logger.d(
                            Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                            "MESSAGE", "Existing conversation"
                        )
                        // Conversation already created: reuse its group id
                        threadUUID = ThreadDataProvider.getInstance().getThreadById(threadId).groupId
                    } else {
                        // A new type 2 thread uses its thread uuid as the group id.
                        Logger.d(
                            Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                            "MESSAGE", "New conversation, generate new GroupId : " + threadUUID
                        )
                    }
                }

                else -> {
                    // Other types also end with a null group id.
                    threadUUID = null
                }
            }

            // Update thread messageGroupName
            conversation._setGroupName(messageGroupName)
            Logger.d(
                Pair.create("MessageCreatorHelper", "prepareMessageForSending"),
                "MESSAGE", "Update group name"
            )

            // Update thread groupId
            conversation._setGroupId(threadUUID)

            // The same conversation object, changed in place, is returned with the message.
            return Pair.create<ThreadItem?, BaseMessage?>(conversation, currentMessage)
        }

        /** Builds a read MGM message with a new uuid and the current time as local and server date. */
        @JvmStatic
        fun constructMessage(
            baseAttachment: BaseAttachment?, messageBody: String?, messageBoxType: Int,
            messageBearer: Int
        ): MgmMessage {
            // Each message gets a new random UUID.
            val messageUUID: String? = UUID.randomUUID().toString()
            // One timestamp is used for both dates, so local and server dates are equal when the
            // message is built.
            val currentDate: String? = System.currentTimeMillis().toString()

            Logger.d(
                Pair.create("MessageCreatorHelper", "constructMessage"),
                "MESSAGE", "Construct MGM message for sending"
            )

            val message: MgmMessage = MgmMessage()

            // The attachment id is copied only when there is an attachment.
            if (baseAttachment != null) {
                Logger.d(
                    Pair.create("MessageCreatorHelper", "constructMessage"),
                    "MESSAGE", "MGM message with attachment"
                )
                message._setAttachmentId(baseAttachment.attachmentId)
            }
            // The attachment is set even when null, clearing any previous one.
            message._setAttachment(baseAttachment)
            message._setBody(messageBody)
            message._setUuid(messageUUID)
            message._setBoxType(messageBoxType)
            message._setLocalDate(currentDate)
            message._setServerDate(currentDate)
            message._setRead(true)
            // Type 2 marks an MGM message; it is built as read and not forwarded.
            message._setMessageType(2)
            message._setBearer(messageBearer)
            message._setForwarded(false)
            return message
        }

        /**
         * Throws AssertionError when the condition is false; unlike Kotlin's assert, it runs
         * whether or not JVM assertions are enabled.
         */
        @JvmStatic
        fun m(z: Boolean) {
            if (!z) {
                throw AssertionError()
            }
        }

        /**
         * Same as m, but the AssertionError carries the given message.
         */
        @JvmStatic
        fun n(z: Boolean, message: String?) {
            if (!z) {
                throw AssertionError(message)
            }
        }

        /**
         * Throws AssertionError when the value is null and returns normally otherwise.
         */
        @JvmStatic
        fun o(value: Any?) {
            if (value == null) {
                throw AssertionError()
            }
        }

        /**
         * Same as o, but the AssertionError carries the given message.
         */
        @JvmStatic
        fun p(value: Any?, message: String?) {
            if (value == null) {
                throw AssertionError(message)
            }
        }

        /**
         * Builds a ProcessSyncDeleted request listing the process ids.
         */
        @JvmStatic
        fun processSyncDeletedRequest(
            context: Context, processIds: MutableList<String?>
        ): MyBusinessRequest {
            // Each request's header marks the message as SERVICE with its own service message type.
            // The request parameters go in a separate map.
            val requestBodyParams: HashMap<String?, Any?> = serviceRequestHeaders("ProcessSyncDeleted")
            val serviceMessageParams: HashMap<String?, Any?> = HashMap<String?, Any?>()

            // The ids are copied into a JSONArray so that they are sent as a JSON array.
            val processIdsArray = JSONArray(processIds)

            serviceMessageParams.put("ProcessIds", processIdsArray)

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /**
         * Builds a ProcessSyncDueDateRead request for one process.
         */
        @JvmStatic
        fun dueDateReadRequest(
            context: Context,
            processId: String,
            dueDateRead: Boolean,
            dueDateSoonRead: Boolean
        ): MyBusinessRequest {
            val requestBodyParams: HashMap<String?, Any?> =
                serviceRequestHeaders("ProcessSyncDueDateRead")
            val serviceMessageParams: HashMap<String?, Any?> =
                HashMap<String?, Any?>()

            serviceMessageParams.put("ProcessId", processId)
            // Exactly one flag is sent: with dueDateRead true it sends DueDateNotificationRead
            // true and ignores dueDateSoonRead; otherwise it sends DueDateSoonNotificationRead
            // with its value, which may be false.
            if (dueDateRead) {
                serviceMessageParams.put("DueDateNotificationRead", dueDateRead)
            } else {
                serviceMessageParams.put("DueDateSoonNotificationRead", dueDateSoonRead)
            }

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /**
         * Builds a ProcessSyncRead request with the last seen version as an integer.
         */
        @JvmStatic
        fun processReadRequest(
            context: Context,
            lastSeenVersion: Int,
            processId: String
        ): MyBusinessRequest {
            val requestBodyParams: HashMap<String?, Any?> =
                serviceRequestHeaders("ProcessSyncRead")
            val serviceMessageParams: HashMap<String?, Any?> =
                HashMap<String?, Any?>()

            serviceMessageParams.put("ProcessId", processId)
            serviceMessageParams.put("LastSeenVersion", lastSeenVersion)

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /** The parent creation time is shifted to UTC before it is formatted. */
        @JvmStatic
        fun extendRepeatRequest(
            context: Context, parentProcessId: String,
            lastRepeatProcessId: String, parentCreationTime: String
        ): MyBusinessRequest {
            // Builds a ProcessExtendRepeat request naming the parent and the last repeat process.
            val requestBodyParams: HashMap<String?, Any?> =
                serviceRequestHeaders("ProcessExtendRepeat")
            val serviceMessageParams: HashMap<String?, Any?> =
                HashMap<String?, Any?>()
            // parentCreationTime must be epoch milliseconds as a decimal string, or
            // NumberFormatException is thrown; the default zone's offset at that instant is
            // subtracted.
            val utcFormatDate: Date =
                Date(parentCreationTime.toLong() - TimeZone.getDefault().getOffset(parentCreationTime.toLong()))

            // The formatter uses the default zone, which adds the offset back, so the printed wall
            // time is UTC; at +1h an instant of 12:00 UTC prints as "...T12:00:00Z". Locale.US
            // keeps the digits ASCII.
            val formattedParentCreationTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(utcFormatDate)

            serviceMessageParams.put("ParentProcessId", parentProcessId)
            serviceMessageParams.put("LastRepeatProcessId", lastRepeatProcessId)
            serviceMessageParams.put("ParentCreationDate", formattedParentCreationTime)

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /**
         * Builds a ProcessOwnerRequest with the action string; templateId is sent under the
         * Version key.
         */
        @JvmStatic
        fun processOwnerRequest(
            context: Context, processId: String,
            action: String, templateId: Int
        ): MyBusinessRequest {
            val requestBodyParams: HashMap<String?, Any?> = serviceRequestHeaders("ProcessOwnerRequest")
            val serviceMessageParams: HashMap<String?, Any?> = HashMap<String?, Any?>()

            serviceMessageParams.put("ProcessId", processId)
            serviceMessageParams.put("Action", action)
            serviceMessageParams.put("Version", templateId)

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /**
         * Builds a ProcessTemplateFavorites request with the given date string.
         */
        @JvmStatic
        fun templateFavoritesRequest(
            context: Context, date: String,
            templateIdsFavorites: MutableList<Any?>?
        ): MyBusinessRequest {
            val requestBodyParams: HashMap<String?, Any?> =
                serviceRequestHeaders("ProcessTemplateFavorites")
            val serviceMessageParams: HashMap<String?, Any?> =
                HashMap<String?, Any?>()
            var tmpProcessIds: MutableList<Any?>? = templateIdsFavorites
            // A null list becomes empty, so ProcessTemplates is always sent as an array.
            if (tmpProcessIds == null) {
                tmpProcessIds = ArrayList<Any?>()
            }

            val processIdsArray = JSONArray(tmpProcessIds)

            serviceMessageParams.put("Date", date)
            serviceMessageParams.put("ProcessTemplates", processIdsArray)

            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }

        /**
         * Builds a ProcessDownloaded request for one attachment.
         */
        @JvmStatic
        fun processDownloadedRequest(
            context: Context,
            attachmentId: String
        ): MyBusinessRequest {
            val requestBodyParams: HashMap<String?, Any?> =
                serviceRequestHeaders("ProcessDownloaded")
            val serviceMessageParams: HashMap<String?, Any?> =
                HashMap<String?, Any?>()

            // The id is sent as a number; a non-numeric id throws NumberFormatException before any
            // request is built.
            serviceMessageParams.put("AttachmentId", attachmentId.toLong())
            return MyBusinessRequest(context, requestBodyParams, serviceMessageParams)
        }
    }

    /**
     * Concrete subclasses must implement both overloads; this one takes only the request type, and
     * the other also receives a map of service message parameters.
     */
    abstract fun buildTask(context: Context?, requestType: String?):
            BaseTask?

    abstract fun buildTask(
        context: Context?, requestType: String?,
        serviceMessageParams: MutableMap<String?, Any?>?
    ): BaseTask?
}
