/*
 * Turns a process template JSON into a form made of blocks of widget fields. It also decides, per
 * block, whether fields are editable (1) or read-only (2), based on the requested display mode,
 * the process version, the initiator edit restriction and the auto-routing settings. Construction
 * reads the form settings, builds the auto-routing model, then creates each BlockModel and its
 * fields in array order. It then wires the fields together: conditional-display watchers and
 * calculation subscriptions, followed by a first publish of values. Afterwards fillData,
 * changeDisplayMode, resetData, haveChanges and destroy fan out to every block, and
 * getWidgetItemByUUID is the shared lookup used for wiring and external data.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import com.google.gson.JsonObject
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.WidgetTypeEnum
import org.json.JSONArray
import org.json.JSONObject

/**
 * process may be null; in that case the version counts as 0 and none of the non-initiator
 * restrictions apply. displayMode defaults to 2, the read-only value.
 */
class ProcessForm (private val process: STWProcess? = null, json:JSONObject, displayMode:Int = 2,
                   private var templateUUid:String? = null) {

    companion object {
        private const val TAG ="MBWidget"
        private const val CLASS_NAME = "ProcessForm"

        private const val PROTOCOL_VERSION = "protocolVersion"
        private const val LABEL = "label"
        private const val DESCRIPTION = "description"
        private const val ICON = "icon"
        private const val REPEAT = "repeat"
        private const val INITIATOR_CAN_OWN = "initiatorCanOwn"
        private const val GRID_COLUMNS = "gridColumns"
        private const val INITIATOR_RESTRICT_EDIT_RIGHT = "initiatorRestrictEditRight"
        private const val AUTO_ROUTING = "autoRouting"
        private const val ENABLED = "enabled"
        private const val BLOCKS = "blocks"
        private const val PRESELECTION_OF_RECIPIENTS = "preselectionOfRecipients"
        private const val ENFORCED_PRIORITY = "enforcedPriority"
        private const val CUSTOM_ACTIONS = "customActions"
        private const val ACTION = "action"
        private const val SYSTEM_INTEGRATION_ENABLED = "systemIntegrationEnabled"
        private const val SYSTEM_INTEGRATION_URL = "systemIntegrationUrl"
        private const val MANDATORY_DUE_DATE = "mandatoryDueDate"
        private const val DUE_DATE_TIME_FRAME = "dueDateTimeFrame"



        /**
         * Values compared against autoRoutingModel.editableBlocks in computeBlockDisplayMode; any
         * value other than all or previous is handled like current.
         */
        private const val EDITABLE_BLOCKS_MODE_ALL = "all"
        private const val EDITABLE_BLOCKS_MODE_CURRENT = "current"
        private const val EDITABLE_BLOCKS_MODE_PREVIOUS = "previous"
    }


    private var displayMode = displayMode
    var isInitiatorRestrictEditRight:Boolean =false
        private set
    val blocks = ArrayList<BlockModel>()
    var isAutoRoutingEnabled = false
        private set
    var autoRoutingModel: AutoRoutingModel? = null
        private set
    /**
     * Only built when auto-routing is enabled, with one entry per block that has submit recipients
     * or manual routing, in block order; currentStep indexes it by process version.
     */
    var steps: ArrayList<ProcessStepModel>? = null
        private set
    val label:String
    val icon:String
    val description:String
    val gridColumns:Int
    val protocolVersion:Int
    val repeat:Boolean
    val isInitiatorCanOwn:Boolean
    val isDueDateMandatory:Boolean
    /**
     * Stays -1 when the key is absent from the template.
     */
    val dueDateTimeFrame: Int

    /**
     * Defaults to true when the template omits the key.
     */
    var isRecipientPreselectionEnabled: Boolean =true
        private set
     var enforcedPriority: Int = 0
        private set

    /**
     * Keyed by each action's action value, so a later entry with the same key replaces an earlier
     * one; null when the array is absent, empty when it is empty.
     */
    var customActions: HashMap<String?, TemplateCustomAction>? = null
        private set

    val systemIntegrationEnabled:Boolean
    val systemIntegrationUrl:String

    /**
     * Set by buildDependencies when any top-level field reports isUsedInProcessLabel.
     */
    var haveFieldUsedInProcessLabel = false
        private set

    /**
     * Given to every block's createFields; each uuid is resolved at call time through
     * getWidgetItemByUUID, so an unknown uuid yields null on read and nothing happens on write.
     */
    private val mExternalDbInterface = object : ExternalItem.IExternalDb {
        override fun getData(uuid: String): Any? {
            return getWidgetItemByUUID(uuid)?.extractDataForExternalDB()
        }

        override fun putData(uuid: String, data: String?) {
            val widget:WidgetItem? = getWidgetItemByUUID(uuid)
            widget?.putDataFromExternalDB(data)
        }

    }

    init {
        protocolVersion = json.optInt(PROTOCOL_VERSION)
        label = json.optString(LABEL)
        description = json.optString(DESCRIPTION)
        icon = json.optString(ICON)
        repeat = json.optBoolean(REPEAT)
        isInitiatorCanOwn = json.optBoolean(INITIATOR_CAN_OWN, false)
        isDueDateMandatory = json.optBoolean(MANDATORY_DUE_DATE, false)
        dueDateTimeFrame = json.optInt(DUE_DATE_TIME_FRAME, -1)
        gridColumns = json.optInt(GRID_COLUMNS)
        systemIntegrationEnabled = json.optBoolean(SYSTEM_INTEGRATION_ENABLED, false)
        systemIntegrationUrl = json.optString(SYSTEM_INTEGRATION_URL)
        this.isInitiatorRestrictEditRight = json.optBoolean(INITIATOR_RESTRICT_EDIT_RIGHT, false)
        // A missing process is treated as version 0, the same as a process not yet submitted.
        val processVersion:Int = process?.currentVersion ?: 0
        // mode 3 is applied to every block as is
        val formDisplayMode = if (3 == this.displayMode)
            3
        else
            checkReadOnlyModeRestriction(this.displayMode, processVersion, this.isInitiatorRestrictEditRight)

        // autoRoutingModel is only created when enabled is true, so a non-null model implies
        // isAutoRoutingEnabled.
        val jsonAutoRouting = json.optJSONObject(AUTO_ROUTING)
        if(null != jsonAutoRouting) {
            isAutoRoutingEnabled = jsonAutoRouting.optBoolean(ENABLED, false)
            if(isAutoRoutingEnabled) {
                autoRoutingModel = AutoRoutingModel(jsonAutoRouting)
            }
        }
        // editableBlocksMode is only consulted when auto-routing is enabled, which is exactly when
        // the model exists.
        val editableBlocksMode =
            if(null == autoRoutingModel) EDITABLE_BLOCKS_MODE_ALL else autoRoutingModel?.editableBlocks
        val jsonBlocks = json.optJSONArray(BLOCKS)

        if(null != jsonBlocks) {
            for (indexJsonBlock in 0 until jsonBlocks.length()) {
                val jsonBlock: JSONObject = jsonBlocks.getJSONObject(indexJsonBlock)
                val block = BlockModel(jsonBlock)
                // The block is added before its fields are created, and computeBlockDisplayMode is
                // called per block in order, because it appends to steps and relies on the count
                // of steps seen so far.
                blocks.add(block)
                val blockDisplayMode = if (3 == formDisplayMode) 3 else computeBlockDisplayMode(formDisplayMode, processVersion, block, indexJsonBlock, editableBlocksMode)
                // Locks updates outside mode 3 when a restricted form is viewed by a
                // non-initiator, or when the form is editable but routing made this block
                // read-only.
                val lockUpdateField = (3 != formDisplayMode) && (((isInitiatorRestrictEditRight && (null != process) && !process.iAmInitiator) || ((1 == formDisplayMode) && (2 == blockDisplayMode))))
                block.createFields(jsonBlock, mExternalDbInterface, blockDisplayMode, process?.processUUID, processVersion, lockUpdateField, this.templateUUid)
            }
        }

        // Runs only after every block has its fields, since it resolves uuids across all blocks.
        buildDependencies()

        isRecipientPreselectionEnabled = json.optBoolean(PRESELECTION_OF_RECIPIENTS, true)

        this.enforcedPriority = json.optInt(ENFORCED_PRIORITY, 0)


        val jsonCustomActionArray: JSONArray? = json.optJSONArray(CUSTOM_ACTIONS)
        if (jsonCustomActionArray != null){
            customActions = HashMap()
            val customActionLength = jsonCustomActionArray.length()
            for (indexCustomAction in 0 until customActionLength) {
                // Non-object entries in the array are skipped.
                val jsonCustomAction = jsonCustomActionArray.optJSONObject(indexCustomAction)
                if(null != jsonCustomAction) {
                    val templateCustomAction: TemplateCustomAction = TemplateCustomAction(jsonCustomAction, process?.processUUID)
                    customActions!!.put(templateCustomAction.action, templateCustomAction)
                }
            }
        }
    }

    /**
     * Only downgrades 1 to 2, and only for a non-initiator on a restricted form once the process
     * exists; e.g. restricted, version 2, mode 1 gives 2, while version 0 keeps 1.
     */
    private fun checkReadOnlyModeRestriction(displayMode:Int, processVersion:Int, isInitiatorRestrictEditRight:Boolean):Int {
        if (isInitiatorRestrictEditRight && process != null && !process.iAmInitiator) {
            if (processVersion > 0 && displayMode == 1)
                return 2
        }
        return displayMode
    }

    /**
     * With auto-routing off, or an input mode of 2, the mode passes through unchanged. Otherwise,
     * "previous" keeps a block editable while the number of steps counted so far (this block
     * included) is at most processVersion. Any other value keeps it editable only when that count
     * equals processVersion, or when no step has been seen at version 0. Example with version 1
     * and current: the block that creates the first step and the step-less blocks after it are
     * editable; the block creating the second step is read-only.
     */
    private fun computeBlockDisplayMode(displayMode:Int, processVersion:Int, block: BlockModel, indexBlock: Int, editableBlocksMode: String?): Int {
        var blockDisplayMode = displayMode
        if(isAutoRoutingEnabled) {
            //compute ProcessStepModels
            if((null != block.submitRecipients) || (null != block.manualRouting)) {
                // Created lazily; changeDisplayMode clears it first so the steps are rebuilt
                // rather than appended twice.
                if(null == steps) {
                    steps = ArrayList()
                }
                val step = ProcessStepModel(indexBlock, block.submitRecipients, block.manualRouting)
                steps?.add(step)
            }
            // blocks that cannot be edited become read-only (2), the others editable (1)
            if (2 != displayMode) {
                when (editableBlocksMode) {
                    EDITABLE_BLOCKS_MODE_ALL -> {
                        blockDisplayMode = 1
                    }
                    EDITABLE_BLOCKS_MODE_PREVIOUS -> {
                        blockDisplayMode =
                            if (((steps != null) && (steps!!.size > processVersion))) 2
                            else 1
                    }
                    // current mode and any other value
                    else -> {
                        blockDisplayMode =
                            if (!(((steps == null) && (processVersion == 0)) || ((steps != null) && (steps!!.size == processVersion)))) 2
                            else 1
                    }
                }
            }
        }
        return blockDisplayMode
    }

    private fun buildDependencies() {
        for(block in blocks) {
            for(field in block.fields) {
                // For each widget this field returns, subscribeForConditionalDisplay hooks it to
                // its source widgets.
                val listOfWidgetsWithCondition = field.getSubWidgetsForConditionalDisplay()
                for(uuid in listOfWidgetsWithCondition) {
                    subscribeForConditionalDisplay(uuid)
                }

                if(field is CalculateObserver) {
                    val obsCalculate = field as CalculateObserver
                    val operandList = obsCalculate.getOperandList()
                    operandList?.forEach {
                        var nameAndColumnUuid = it.first
                        var columnUuid : String? = null

                        // An operand name may embed a column reference after the literal
                        // separator, e.g. abccolumnUuidxyz splits into widget uuid abc and column
                        // uuid xyz.
                        if(nameAndColumnUuid.contains("columnUuid")) {
                            val operandData = nameAndColumnUuid.split("columnUuid")
                            nameAndColumnUuid = operandData[0]
                            columnUuid = operandData[1]


                        }

                        // Operands whose widget cannot be found are skipped; a found operand is
                        // cast to CalculateObservable before subscribing the observer.
                        val widgetOperand = getWidgetItemByUUID(nameAndColumnUuid)
                        if(null != widgetOperand) {
                            (widgetOperand as CalculateObservable).registerSubscriber(it.second, columnUuid, obsCalculate)
                        }
                    }
                }
                if(field is TableItem) {
                    // Table footer cells are not top-level fields, so their calculations are
                    // subscribed here with the same operand parsing.
                    val footerWidgetList = field.footerItemList
                    footerWidgetList?.forEach { footerField ->
                        if (footerField is CalculateObserver) {
                            val obsCalculate = footerField as CalculateObserver
                            val operandList = obsCalculate.getOperandList()
                            operandList?.forEach {
                                var nameAndColumnUuid = it.first
                                var columnUuid : String? = null
                                if(nameAndColumnUuid.contains("columnUuid")) {
                                    val operandData = nameAndColumnUuid.split("columnUuid")
                                    nameAndColumnUuid = operandData[0]
                                    columnUuid = operandData[1]
                                }

                                val widgetOperand = getWidgetItemByUUID(nameAndColumnUuid)
                                if(null != widgetOperand) {
                                    (widgetOperand as CalculateObservable).registerSubscriber(it.second, columnUuid, obsCalculate)
                                }
                            }
                        }
                    }
                }
                if(field.isUsedInProcessLabel) {
                    haveFieldUsedInProcessLabel = true
                }
            }
        }

        //call publish on all conditionalDisplayItem
        blocks.forEach {
            // Every field is cast to ConditionalDisplayItem and publishes its current values, so
            // the watchers registered above get their initial state; calculations are then
            // refreshed. This must come after all subscriptions.
            it.fields.forEach {
                (it as ConditionalDisplayItem).publishValues()
                if (it is CalculateObservable) {
                    it.refreshCalculateWidget()
                }
            }
        }
    }



    /**
     * Adds the target as a watcher of each source it lists, and records the source's type per
     * source uuid so the target can interpret the source's values.
     */
    private fun subscribeForConditionalDisplay(targetWidget: WidgetItem) {
        val conditionalItem: ConditionalDisplayItem = targetWidget as ConditionalDisplayItem
        val listOfWidgetUuidWithConditionalDisplay: List<String>? = (conditionalItem.conditionalDisplayUUIDs)
        listOfWidgetUuidWithConditionalDisplay?.forEach {
            val sourceWidget = getWidgetItemByUUID(it)
            if (sourceWidget != null) {
                (sourceWidget as ConditionalDisplayItem).addWatcher((targetWidget as ConditionalDisplayListener))
                var conditionalType: String = sourceWidget.typeAndSubType
                // Start and stop subtypes of a startstop widget are reported with the date type
                // name instead of their own type.
                if ("startstop" == sourceWidget.type) {
                    if ("start" == (sourceWidget as StartStopItem).subType
                        || "stop" == sourceWidget.subType
                    ) {
                        conditionalType = WidgetTypeEnum.DATE.getName()
                    }
                }
                conditionalItem.setConditionalDisplayType(sourceWidget.uuid, conditionalType)
            } else {
                // An unresolved source uuid is only logged at debug level and skipped.
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "subscribeForConditionalDisplay"), TAG, "uuid : $it is not found")
            }
        }

    }

    /**
     * Each block is given the whole values object.
     */
    internal fun fillData(values: JSONObject) {
        blocks.forEach {
            it.fillData(values)
        }
    }

    /**
     * Unlike the constructor, mode 3 gets no special case here and the fields' update lock is not
     * recomputed; steps is reset because computeBlockDisplayMode appends to it.
     */
    internal fun changeDisplayMode(displayMode:Int, processVersion: Int) {
        this.displayMode = checkReadOnlyModeRestriction(displayMode, processVersion, this.isInitiatorRestrictEditRight)
        steps = null
        blocks.forEachIndexed { index, block ->
            block.changeDisplayMode(computeBlockDisplayMode(this.displayMode, processVersion, block, index, autoRoutingModel?.editableBlocks ?: ""))
        }
    }

    internal fun destroy() {
        blocks.forEach {
            it.destroy()
        }
    }

    /**
     * The same exception list is passed to every block.
     */
    internal fun resetData(exceptionUuids: List<String> = emptyList()) {
        blocks.forEach {
            it.resetData(exceptionUuids)
        }
    }

    /**
     * Returns at the first block reporting changes; a form with no blocks has none.
     */
    fun haveChanges():Boolean {
        blocks.forEach {
            if (it.haveChanges())
                return true
        }
        return false
    }

    /**
     * Returns the step indexed by the process's current version, or null when there is no process,
     * no steps, or the version is past the last step.
     */
    val currentStep: ProcessStepModel?
        get() {
            if ((null != steps) && (null != process) && (0 <= process.currentVersion)) {
                if (steps!!.size > process.currentVersion) {
                    return steps!![process.currentVersion]
                }
            }
            return null
        }


    /**
     * The payload is serialised back to a JSON string for the widget; an unknown uuid does
     * nothing.
     */
    fun handleExternalInformationData(widgetUUID: String, dataJson: JsonObject) {
        val widget = getWidgetItemByUUID(widgetUUID)
        (widget as ExternalItem?)?.putDataFromExternalDB(dataJson.toString())
    }

    /**
     * Linear search in block order: each top-level field is checked, then its sub-widgets, before
     * moving to the next field; the first match wins.
     */
    fun getWidgetItemByUUID(uuid: String) : WidgetItem? {
        blocks.forEach {
            it.fields.forEach {
                if(it.uuid.equals(uuid)) {
                    return it
                }
                //search in list
                val subWidgetItem: WidgetItem? = it.getSubWidgetItem(uuid)
                if(null != subWidgetItem) {
                    return subWidgetItem
                }
            }
        }
        return null
    }
}
