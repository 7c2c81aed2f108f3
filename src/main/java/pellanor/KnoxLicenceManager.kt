package pellanor

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import bounds.TypeBound
import classifiers.ClassifierDescriptor
import com.google.android.material.chip.ChipGroup
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.custom.CustomDeviceManager
import com.dormeren.smartms.lib.core.data.provider.CheckedStateListener
import com.dormeren.smartms.lib.core.data.provider.ChipGroupStateListener
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceCallback
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback
import com.dormeren.smartms.lib.hardware.internal.receiver.knoxlicence.KnoxAdminReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import app.common.ConcatUtils
import components.ResolverComponents
import app.descriptors.model.SortableItem
import descriptors.TypeParameterDescriptor
import descriptorutils.DescriptorUtils
import device.DrawableUtils
import app.runtime.LazyValue
import qualifiers.ApplicabilityType
import qualifiers.DefaultQualifiers
import resolve.ResolverContext
import signature.ChildrenFunction
import signature.TypeContainer
import sort.TypeParameterSort
import types.AnnotatedType
import types.KotlinType
import types.SimpleTypeSystem
import types.TypeConversions
import types.nullability.NullabilityQualifier
import types.nullability.NullabilityQualifierWithMigration
import types.nullability.QualifiedType

/**
 * Each untyped field is cast back by each method to the type that method expects, so a value set
 * for one use throws ClassCastException on another.
 */
class KnoxLicenceManager() {
    @JvmField
    var viewsById: Any? = null

    @JvmField
    var needToDeactivateAdmin = false

    @JvmField
    var callback: Any? = null

    @JvmField
    var licenceUpdateCallback: Any? = null

    @JvmField
    var restrictedNetwork = false

    /**
     * Stores the resolver inputs in the shared fields; computeAnnotations reads callback back as a
     * ResolverContext.
     */
    constructor(
        typeContainer: TypeContainer?,
        needToDeactivateAdmin: Boolean,
        containerContext: ResolverContext,
        applicabilityType: ApplicabilityType?,
        restrictedNetwork: Boolean
    ) : this() {
        viewsById = typeContainer
        this.needToDeactivateAdmin = needToDeactivateAdmin
        callback = containerContext
        licenceUpdateCallback = applicabilityType
        this.restrictedNetwork = restrictedNetwork
    }

    companion object {
        @JvmField
        var instance: KnoxLicenceManager? = null

        @JvmStatic
        fun getInstance(): KnoxLicenceManager? {
            // Created on first call only; later calls return the same instance whatever its fields
            // hold.
            if (instance == null) {
                val manager = KnoxLicenceManager()
                manager.callback = null
                manager.licenceUpdateCallback = null
                manager.needToDeactivateAdmin = false
                manager.restrictedNetwork = false
                instance = manager
            }
            return instance
        }

        @JvmStatic
        val isHardwareButtonsEnabled: Boolean
            get() = if (!DrawableUtils.isXCover()) {
                Logger.error(
                    "KnoxLicenceManager",
                    "enableHwButtons, device is not an XCover"
                )
                true
            } else try {
                val systemManager =
                    CustomDeviceManager.getInstance()
                        .systemManager
                // Each key counts as enabled only if, for both second arguments 1 and 2, the
                // intent state is 1 and the block state is 0.
                val isPttHwBtEnabled =
                    (systemManager.getHardKeyIntentState(1015, 1)
                            == 1)
                            && systemManager.getHardKeyBlockState(1015, 1) ==
                            0
                            && systemManager.getHardKeyIntentState(1015, 2) ==
                            1
                            && systemManager.getHardKeyBlockState(1015, 2) ==
                            0

                val isSosHwBtEnabled =
                    (systemManager.getHardKeyIntentState(1079, 1)
                            == 1)
                            && systemManager.getHardKeyBlockState(1079, 1) ==
                            0
                            && systemManager.getHardKeyIntentState(1079, 2) ==
                            1
                            && systemManager.getHardKeyBlockState(1079, 2) ==
                            0
                Logger.debug(
                    "KnoxLicenceManager",
                    "isHardwareButtonsEnabled, isPttHwButtonEnabled = $isPttHwBtEnabled - isSosHwButtonEnabled = $isSosHwBtEnabled"
                )
                isPttHwBtEnabled && isSosHwBtEnabled
            } catch (e: SecurityException) {
                Logger.error(
                    "KnoxLicenceManager",
                    "isHardwareButtonsEnabled, exception e =$e"
                )
                false
            }

        @JvmStatic
        fun collectDescendants(
            node: Any?, list: ArrayList<Any?>,
            childrenSelector: ChildrenFunction
        ) {
            // Depth-first pre-order: a node is added before its children, so root with children A
            // (child C) and B gives [root, A, C, B]. A null children result adds nothing more.
            list.add(node)
            (childrenSelector.invoke(node) as Iterable<*>?)?.forEach {
                collectDescendants(it, list, childrenSelector)
            }
        }

        @JvmStatic
        fun extractNullability(typeParameter: TypeParameterDescriptor): NullabilityQualifierWithMigration? {
            // Only TypeParameterSort parameters carry bounds here; other descriptors and empty
            // bound lists give null.
            if (typeParameter !is TypeParameterSort) return null

            val upperBounds: List<TypeBound> = typeParameter.upperBounds
            if (upperBounds.isEmpty()) return null

            if (upperBounds.all { ConcatUtils.isAnyType(it) }) {
                return null
            }

            val bounds: List<TypeBound>

            // Raw bounds are used when any of them has known nullability; otherwise only the
            // bounds that convert are kept.
            if (upperBounds.any { getTypeNullability(it) != null }) {
                bounds = upperBounds
            } else if (upperBounds.any { TypeConversions.convert(it as AnnotatedType) != null }) {
                bounds = upperBounds.mapNotNull { TypeConversions.convert(it as AnnotatedType) }
            } else return null

            // One non-nullable bound is enough to make the parameter NOT_NULL.
            val nullability = if ((bounds.any { !ConcatUtils.isNullableType(it) })) {
                NullabilityQualifier.NOT_NULL
            } else {
                NullabilityQualifier.NULLABLE
            }

            // Identity comparison: true exactly when the converted list replaced the raw bounds.
            val fromFlexibleTypeBoundsAndBacked = bounds !== upperBounds
            return NullabilityQualifierWithMigration(nullability, fromFlexibleTypeBoundsAndBacked)
        }

        @JvmStatic
        fun getClassDescriptor(type: KotlinType): ClassifierDescriptor? {
            val typeSystem = SimpleTypeSystem.DEFAULT
            // Null when the declaration is not a SortableItem.
            return (type.typeConstructor().declarationDescriptor() as? SortableItem)?.let { DescriptorUtils.getClassifier(it) }
        }

        @JvmStatic
        fun getTypeNullability(bound: TypeBound): NullabilityQualifier? {
            // A bound that is neither flexible nor simple throws on the `!!`.
            val fromSubtypes = ConcatUtils.asFlexibleType(bound)
                ?.let { ConcatUtils.lowerBound(it) }
                ?: ConcatUtils.asSimpleType(bound)!!

            // Nullable lower bound means every subtype admits null.
            if (ConcatUtils.isMarkedNullable(fromSubtypes)) return NullabilityQualifier.NULLABLE

            val fromSupertypes = ConcatUtils.asFlexibleType(bound)
                ?.let { ConcatUtils.upperBound(it) }
                ?: ConcatUtils.asSimpleType(bound)!!

            // A flexible bound with non-null lower and nullable upper reaches here and gives null,
            // meaning unknown.
            if (!ConcatUtils.isMarkedNullable(fromSupertypes)) return NullabilityQualifier.NOT_NULL

            return null
        }
    }

    fun computeAnnotations(bound: TypeBound): ArrayList<Any?> {
        val containerContext = callback as ResolverContext
        // Default qualifiers are merged with the bound's own annotations before the type tree is
        // walked.
        val defaultQualifiers = (containerContext.defaultQualifiers as LazyValue<*>).value as DefaultQualifiers
        val qualifierResolver = (containerContext.components as ResolverComponents).qualifierResolver
        val merged = qualifierResolver.mergeQualifiers(defaultQualifiers, (bound as AnnotatedType).annotations)
        val root = QualifiedType(bound, merged, null)
        val childrenSelector = ChildrenFunction(this, 15)
        val result = ArrayList<Any?>(1)
        collectDescendants(root, result, childrenSelector)
        return result
    }

    fun notifyLicenseStateUpdated(state: Boolean) {
        Logger.info(
            "KnoxLicenceManager",
            "notifyLicenseStateUpdated, state = $state"
        )
        // The admin request runs before either callback, and only when the licence became active.
        if (state) {
            (licenceUpdateCallback as IKnoxLicenceUpdateCallback?)?.let {
                requestAdminIfNeeded(it.currentActivity, restrictedNetwork)
            }
        }
        (callback as IKnoxLicenceCallback?)?.let { it.onLicenseStateChanged(state) }
        (licenceUpdateCallback as IKnoxLicenceUpdateCallback?)?.let {
            // The update callback is dropped after completion, so onCompletion fires once per
            // registration.
            it.onCompletion(state)
            licenceUpdateCallback = null
        }
    }

    fun requestAdminIfNeeded(
        activity: Activity?,
        restrictedNetwork: Boolean
    ) {
        if (activity == null) {
            Logger.error(
                "KnoxLicenceManager",
                "checkIfNeedToEnableHwButtons, activity is null "
            )
            return
        }
        val isHwButtonEnabled = isHardwareButtonsEnabled
        // Kept so enableHwButtons, possibly called later, knows whether to set restricted
        // networks.
        this.restrictedNetwork = restrictedNetwork
        Logger.info(
            "KnoxLicenceManager",
            "checkIfNeedToEnableHwButtons, isHwButtonEnabled = " + isHwButtonEnabled + " -- mIsForRestrictedNetwork =" + this.restrictedNetwork
        )
        // Nothing to do when buttons are already enabled and no restricted network is asked for.
        if (!this.restrictedNetwork && isHwButtonEnabled) return
        val devicePolicyManager = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        val mDeviceAdmin = ComponentName(activity, KnoxAdminReceiver::class.java)
        // A missing DevicePolicyManager counts as admin not active.
        val adminState = (devicePolicyManager != null
                && devicePolicyManager.isAdminActive(mDeviceAdmin))
        Logger.info(
            "KnoxLicenceManager",
            "checkIfNeedToEnableHwButtons, current adminState = $adminState"
        )
        if (!adminState) {
            // Marks the admin as granted only for this purpose, so enableHwButtons removes it
            // again after use. It stays set even if starting the request fails.
            needToDeactivateAdmin = true

            // send request for Knox admin
            try {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin)
                activity.startActivity(intent)

                Logger.info(
                    "KnoxLicenceManager",
                    "checkIfNeedToEnableHwButtons, request for Knox admin  "
                )
            } catch (e: Exception) {
                Logger.error(
                    "KnoxLicenceManager",
                    "activateAdmin = $e"
                )
            }
        } else {
            // With admin already active the buttons are enabled at once; otherwise this method
            // does not enable them.
            enableHwButtons(activity)
        }
    }

    fun enableHwButtons(context: Context) {
        // set restricted network
        if (restrictedNetwork) {
            val packageName = context.packageName
            try {
                val result =
                    EnterpriseDeviceManager.getInstance(context)
                        .getKPCCManager().setPackageOnRestrictedNetworks(1, packageName)
                val licenceCallback = callback as IKnoxLicenceCallback?
                if (licenceCallback != null) {
                    // A result of 0 is reported as success.
                    licenceCallback.onAppBecomeAllowedToRestrictedNetwork(result == 0)
                }
                Logger.debug("KnoxLicenceManager", "setPackageOnRestrictedNetworks = $result")
            } catch (e: SecurityException) {
                Logger.error(
                    "KnoxLicenceManager",
                    "setPackageOnRestrictedNetworks Exception,  $e"
                )
            } catch (error: NoSuchMethodError) {
                Logger.error(
                    "KnoxLicenceManager",
                    "setPackageOnRestrictedNetworks Exception,  $error"
                )
            }
        }
        // Restricted-network setup above still applies; only the button and admin steps are
        // skipped.
        if (!DrawableUtils.isXCover()) {
            // nothing to do
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, device is not an XCover"
            )
            return
        }
        Logger.info(
            "KnoxLicenceManager",
            "enableHwButtons, mNeedToDeactivateAdmin = $needToDeactivateAdmin"
        )

        // enable Hardware Buttons
        try {
            val manager =
                CustomDeviceManager.getInstance().systemManager
            // Sets the same second arguments, 1 and 2, that isHardwareButtonsEnabled checks.
            val emergencyUp =
                manager.setHardKeyIntentState(1, 1079, 2, 0)
            val emergencyDown =
                manager.setHardKeyIntentState(1, 1079, 1, 0)
            val pttUp = manager.setHardKeyIntentState(1, 1015, 2, 0)
            val pttDown = manager.setHardKeyIntentState(1, 1015, 1, 0)
            Logger.debug(
                "KnoxLicenceManager",
                "enableHwButtons,  emergencyUp = " + emergencyUp + " emergencyDown = " + emergencyDown + " pttUp = " + pttUp + " pttDown = " + pttDown
            )
        } catch (e: SecurityException) {
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, Error when trying to enable hardware buttons",
                e
            )
        } catch (error: NoSuchMethodError) {
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, Error when trying to enable hardware buttons",
                error
            )
        }
        // deactivate admin if needed
        if (needToDeactivateAdmin) {
            Logger.info(
                "KnoxLicenceManager",
                "deactivateAdmin"
            )
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
            val mDeviceAdmin = ComponentName(context, KnoxAdminReceiver::class.java)
            // Returning here leaves the admin active and needToDeactivateAdmin set.
            if (devicePolicyManager == null) {
                Logger.debug(
                    "KnoxLicenceManager",
                    "deactivateAdmin, devicePolicyManager is null"
                )
                return
            }
            // needToDeactivateAdmin is not reset, so a later call with admin active removes it
            // again.
            if (devicePolicyManager.isAdminActive(mDeviceAdmin)) {
                devicePolicyManager.removeActiveAdmin(ComponentName(context, KnoxAdminReceiver::class.java))
            }
        }
    }

    fun selectChip(chip: CheckableChip): Boolean {
        val id: Int = chip.id
        @Suppress("UNCHECKED_CAST")
        val checkedIds = callback as HashSet<Int>

        if (checkedIds.contains(id)) return false

        @Suppress("UNCHECKED_CAST")
        val previousCheckedChip = (viewsById as HashMap<Int, CheckableChip>)[getFirstCheckedId()]
        // Passing false lets the previous chip be removed even if it is the last one checked.
        previousCheckedChip?.let { unselectChip(it, false) }

        val result = checkedIds.add(id)
        // Only set when needed, so a chip already checked is not set again.
        if (!chip.isChecked) {
            chip.isChecked = true
        }

        return result
    }

    fun unselectChip(chip: CheckableChip, more: Boolean): Boolean {
        val id: Int = chip.id
        @Suppress("UNCHECKED_CAST")
        val checkedIds = callback as HashSet<Int>
        if (!checkedIds.contains(id)) return false
        // With more set, the last checked chip cannot be cleared; it is re-checked and false is
        // returned.
        if (more && checkedIds.size == 1 && checkedIds.contains(id)) {
            // keep the last chip checked
            chip.isChecked = true
            return false
        }
        val result = checkedIds.remove(id)
        if (chip.isChecked) {
            chip.isChecked = false
        }

        return result
    }

    fun clearChipSelection() {
        val stateListener = licenceUpdateCallback as ChipGroupStateListener?
        if (stateListener != null) {
            HashSet<Any?>(callback as HashSet<*>)
            val chipGroup = stateListener.chipGroup as ChipGroup
            val checkedStateListener = chipGroup.g
            if (checkedStateListener != null) {
                chipGroup.h.i(chipGroup)
                val listenerGroup = (checkedStateListener as CheckedStateListener).chipGroup as ChipGroup
                if (listenerGroup.h.a) {
                    listenerGroup.getCheckedChipId()
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Get the checked chip ids specific to the views passed in parameters.
     *
     * @param group The group from which chips we want to get the checked ones.
     * @return A list of checked chip ids specific to the given group.
     */
    fun getCheckedChipIds(group: ViewGroup): ArrayList<Int> {
        // Works on a copy of the checked ids. Only direct children of the group are scanned, and
        // the result follows child order.
        val copy = HashSet<Any?>(callback as HashSet<*>)
        val result = ArrayList<Int>()
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is CheckableChip && copy.contains(child.id)) {
                result.add(child.id)
            }
        }
        return result
    }

    fun getFirstCheckedId(): Int {
        // Gives View.NO_ID when needToDeactivateAdmin is false or the set is empty. With several
        // ids, which one comes first depends on HashSet iteration order.
        if (needToDeactivateAdmin) {
            @Suppress("UNCHECKED_CAST")
            val checkedIds = callback as HashSet<Int>
            if (!checkedIds.isEmpty()) {
                return checkedIds.iterator().next()
            }
        }
        return View.NO_ID
    }
}
