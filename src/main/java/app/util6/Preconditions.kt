@file:JvmName("Preconditions")

package app.util6

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import app.common.ProgressParamsHolder
import app.data.entity.PhoneWithContact
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.ForwardingOutputStream
import app.media.StringUtil
import app.mybusiness.helper.BitmapUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import builtins.BuiltIns
import callables.CallableImpls
import calls.CallStarter
import camera.CameraCharacteristicsWrapper
import capture.CapturedTypeApproximation
import capturing.CapturingSubstitution
import collections.BuildableSet
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import compat.SdkExtensionVersions
import config.SecuredPreferences
import core.SdkEnvironment
import descriptorimpl.SimpleFunctionDescriptor
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.PropertyAccessorDescriptor
import descriptors.PropertyDescriptor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Member
import java.security.GeneralSecurityException
import java.util.ArrayDeque
import java.util.LinkedHashSet
import java.util.Locale
import java.util.regex.Pattern
import javaclasses.JavaClassDescriptor
import jvmmapping.JvmMapping
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import naming.Name
import picker.ImageAndVideoType
import picker.ImageOnlyType
import picker.MediaType
import picker.VideoOnlyType
import app.di.PreferenceStore
import quirk.BackCameraLowercaseModelQuirk
import quirk.BackCameraModelListQuirk
import quirk.BackCameraModelPrefixQuirk
import quirk.BackCameraModelQuirk
import quirk.BrandModelQuirk
import quirk.DeviceNameQuirk
import quirk.FrontCameraLowercaseModelQuirk
import quirk.FrontCameraModelQuirk
import quirk.LegacyCameraCharacteristicsQuirk
import quirk.LegacyDeviceQuirk
import quirk.LegacyHardwareLevelQuirk
import quirk.LegacyModeQuirk
import quirk.LegacySupportQuirk
import quirk.SamsungFrontCameraQuirk
import reflection.ReflectCallable
import reflection.ReflectFunction
import reflection.ReflectMutableProperty
import reflection.ReflectProperty
import reflection.ReflectPropertyGetter
import reflection.ReflectPropertySetter
import resolution.DescriptorUtils
import specialmembers.OverridePredicates
import specialmembers.RenamedBuiltins
import specialmembers.SpecialFunctions
import specialmembers.SpecialProperties
import strings.StringBuilders
import supertypes.SuperClasses
import typechecker.SubtypePathNode
import types.KotlinType
import types.ResolvedType
import types.TypeConstructorSubstitution
import types.TypeNullability
import types.TypeSubstitutor

// Equal as is, or after stripping one pair of parentheses that encloses the whole string.
fun String.equalsUnwrapped(other: String?): Boolean {
    if (this == other) return true
    // An empty string has no parentheses to strip. Equality with another empty string was already
    // handled above.
    if (this.isEmpty()) return false
    var lfound = 0
    for ((i, char) in this.withIndex()) {
        // The whole string must open with '('. Otherwise only plain equality could have matched.
        if (i == 0 && char != '(') return false
        // Depth counting: reaching depth 0 before the last character means the first '(' closes
        // early. "(a)+(b)" is rejected.
        if (char == '(') lfound++
        else if (char == ')' && --lfound == 0 && i != this.lastIndex) return false
    }
    // An unbalanced string is never unwrapped. A balanced one reaches depth 0 only at its final
    // ')'.
    if (lfound != 0) return false
    // Only one outer pair is stripped, and the inside is trimmed. "( a+b )" equals "a+b", and
    // "((a))" is compared as "(a)".
    return this.substring(1, this.lastIndex).trim() == other
}

fun buildCameraQuirks(cameraChars: CameraCharacteristicsWrapper): ProgressParamsHolder {
    val quirks = ArrayList<Any>()
    if (cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
        quirks.add(LegacyDeviceQuirk(cameraChars))
    }
    cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
    if (DeviceNameQuirk.DEVICES.contains(Build.DEVICE.lowercase(Locale.US))) {
        quirks.add(DeviceNameQuirk())
    }
    if (cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
        quirks.add(LegacyCameraCharacteristicsQuirk(cameraChars))
    }
    // LENS_FACING is read only after the model matches. For a listed model without that key, `!!`
    // throws.
    if ((BackCameraModelQuirk.MODELS.contains(Build.MODEL.uppercase(Locale.US))
                || BackCameraModelQuirk.MODELS.contains(Build.MODEL.uppercase(Locale.US)))
        && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_BACK
    ) {
        quirks.add(BackCameraModelQuirk())
    }
    if ((BackCameraModelListQuirk.MODELS.contains(Build.MODEL.uppercase(Locale.US))
                || BackCameraModelListQuirk.MODELS.contains(Build.MODEL.uppercase(Locale.US)))
        && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_BACK
    ) {
        quirks.add(BackCameraModelListQuirk())
    }
    if (("motorola".equals(Build.BRAND, ignoreCase = true) && "MotoG3".equals(Build.MODEL, ignoreCase = true))
        || ("samsung".equals(Build.BRAND, ignoreCase = true) && "SM-G532F".equals(Build.MODEL, ignoreCase = true))
        || ("samsung".equals(Build.BRAND, ignoreCase = true) && "SM-J700F".equals(Build.MODEL, ignoreCase = true))
    ) {
        quirks.add(BrandModelQuirk())
    }
    // At most one prefix is acted on. The first prefix that matches ends the loop even when the
    // lens is not back-facing.
    for (sz in BackCameraModelPrefixQuirk.MODEL_PREFIXES as List<String>) {
        if (Build.MODEL.uppercase(Locale.US).startsWith(sz)) {
            if (cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_BACK) {
                quirks.add(BackCameraModelPrefixQuirk())
            }
            break
        }
    }
    // Applies only below API 33 (TIRAMISU) and only to the front lens.
    if (Build.BRAND.equals("SAMSUNG", ignoreCase = true)
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_FRONT
    ) {
        quirks.add(SamsungFrontCameraQuirk())
    }
    if (cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
        quirks.add(LegacyHardwareLevelQuirk())
    }
    if (cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
        quirks.add(LegacySupportQuirk())
    }
    if (cameraChars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
        quirks.add(LegacyModeQuirk())
    }
    // Entries in FRONT_CAMERA_MODELS need a front lens. Entries in MODELS apply whatever the lens
    // facing.
    if ((FrontCameraModelQuirk.FRONT_CAMERA_MODELS.contains(Build.MODEL.lowercase(Locale.US))
                && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_FRONT)
        || FrontCameraModelQuirk.MODELS.contains(Build.MODEL.lowercase(Locale.US))
    ) {
        quirks.add(FrontCameraModelQuirk())
    }
    if (BackCameraLowercaseModelQuirk.MODELS.contains(Build.MODEL.lowercase(Locale.US))
        && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_BACK
    ) {
        quirks.add(BackCameraLowercaseModelQuirk())
    }
    if (FrontCameraLowercaseModelQuirk.MODELS.contains(Build.MODEL.lowercase(Locale.US))
        && cameraChars.get(CameraCharacteristics.LENS_FACING)!! == CameraMetadata.LENS_FACING_FRONT
    ) {
        quirks.add(FrontCameraLowercaseModelQuirk())
    }
    // Quirks appear in the order they were added above. Each check is independent, so one camera
    // can collect several quirks.
    return ProgressParamsHolder(quirks)
}

fun getLineMetrics(
    spanned: Spannable,
    layout: Layout,
    textPaint: TextPaint,
    context: Context
): WritableArray {
    val metrics: DisplayMetrics = context.getResources().getDisplayMetrics()
    val array = Arguments.createArray()
    val bigPaint = TextPaint(textPaint)
    // getTextBounds returns whole pixels. Measuring at 100 times the size and dividing by 100
    // keeps sub-pixel precision. For example, a cap height of 7.3 px measures 730 at this size and
    // comes back as 7.3.
    bigPaint.setTextSize(bigPaint.getTextSize() * 100)

    val capHeightRect = Rect()
    bigPaint.getTextBounds("T", 0, 1, capHeightRect)
    // Converted to dp. At density 2.0, a 14 px cap height becomes 7.0.
    val capHeight = ((capHeightRect.height() / 100f) / metrics.density).toDouble()

    val xHeightRect = Rect()
    bigPaint.getTextBounds("x", 0, 1, xHeightRect)
    val xHeight = ((xHeightRect.height() / 100f) / metrics.density).toDouble()

    for (i in 0 until layout.getLineCount()) {
        val map = Arguments.createMap()
        // A line that ends in a newline uses getLineMax, which leaves out trailing whitespace, so
        // the newline adds no width. Other lines use getLineWidth. The length check keeps an empty
        // text from reading index -1.
        val length = if (spanned.length > 0 && spanned[layout.getLineEnd(i) - 1] == '\n') layout.getLineMax(i) else layout.getLineWidth(i)
        val rect = Rect()
        layout.getLineBounds(i, rect)
        map.putDouble("x", (layout.getLineLeft(i) / metrics.density).toDouble())
        map.putDouble("y", (rect.top / metrics.density).toDouble())
        map.putDouble("width", (length / metrics.density).toDouble())
        map.putDouble("height", (rect.height() / metrics.density).toDouble())
        map.putDouble("descender", (layout.getLineDescent(i) / metrics.density).toDouble())
        // Line ascent is negative, measured upward from the baseline, so it is negated to report a
        // positive ascender.
        map.putDouble("ascender", (-layout.getLineAscent(i) / metrics.density).toDouble())
        map.putDouble("baseline", (layout.getLineBaseline(i) / metrics.density).toDouble())
        map.putDouble("capHeight", capHeight)
        map.putDouble("xHeight", xHeight)
        map.putString("text", spanned.substring(layout.getLineStart(i), layout.getLineEnd(i)))
        array.pushMap(map)
    }

    return array
}

/**
 * MATCH_SYSTEM_ONLY limits the match to system apps. Returns null when no such activity handles
 * the action.
 */
fun Context.resolveGooglePhotoPicker(): ResolveInfo? =
    this.packageManager.resolveActivity(
        Intent("com.google.android.gms.provider.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

fun fqNameToJvmClassName(fqName: CallableMemberDescriptor): String? {
    // Returns null unless the member is built-in and overrides a special function or property.
    val overridden = (if (BuiltIns.isBuiltIn(fqName)) fqName.findMappedClass() else null) ?: return null

    val property = DescriptorUtils.getPropertyIfAccessor(overridden)
    if (property is PropertyDescriptor) {
        BuiltIns.isBuiltIn(property)
        val getter = DescriptorUtils.firstOverridden(
            DescriptorUtils.getPropertyIfAccessor(property),
            OverridePredicates.PROPERTY_WITH_JVM_GETTER
        ) ?: return null
        // The JVM name is looked up by the overridden getter's fully qualified name. No entry
        // gives null.
        val jvmName = SpecialProperties.JVM_GETTER_NAMES.get(DescriptorUtils.fqNameOrNull(getter)) as Name?
        return jvmName?.asString()
    } else if (property is SimpleFunctionDescriptor) {
        val signature = CallStarter.computeSignature(property)
        // A function without a computable signature gives null.
        val jvmName = if (signature == null) null else SpecialFunctions.JVM_NAMES_BY_SIGNATURE.get(signature) as Name?
        return jvmName?.asString()
    }
    return null
}

fun CallableMemberDescriptor.findMappedClass(): CallableMemberDescriptor? {
    // A cheap name test rejects most members before any override walk.
    if (!SpecialFunctions.NAMES.contains(this.name)
        && !SpecialProperties.SHORT_NAMES.contains(DescriptorUtils.getPropertyIfAccessor(this).name)
    ) {
        return null
    }
    // Accessors are walked as properties, matching the property-name test above.
    if (this is PropertyDescriptor || this is PropertyAccessorDescriptor) {
        return DescriptorUtils.firstOverridden(this, OverridePredicates.SPECIAL_PROPERTY)
    } else if (this is SimpleFunctionDescriptor) {
        return DescriptorUtils.firstOverridden(this, OverridePredicates.SPECIAL_FUNCTION)
    }
    return null
}

fun CallableMemberDescriptor.mapToPlatformClass(): CallableMemberDescriptor? {
    val mappedClass = findMappedClass()
    // A special mapping takes precedence. Renamed built-ins are tried only when there is none.
    if (mappedClass != null) return mappedClass

    val name = this.name
    if (!RenamedBuiltins.isRenamed(name)) return null

    return DescriptorUtils.firstOverridden(this, OverridePredicates.RENAMED_FUNCTION)
}

fun Context.resolveAndroidxPhotoPicker(): ResolveInfo? =
    this.packageManager.resolveActivity(
        Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

fun GoogleSignInAccount.accountToMap(): WritableMap {
    val photoUrl = photoUrl
    val userMap = Arguments.createMap()
    userMap.putString("id", id)
    userMap.putString("name", displayName)
    userMap.putString("givenName", givenName)
    userMap.putString("familyName", familyName)
    userMap.putString("email", email)
    // A missing photo URL is stored as null rather than omitted.
    userMap.putString("photo", photoUrl?.toString())
    val accountMap = Arguments.createMap()
    accountMap.putMap("user", userMap)
    accountMap.putString("idToken", idToken)
    accountMap.putString("serverAuthCode", serverAuthCode)
    val scopes = Arguments.createArray()
    for (scope in grantedScopes) {
        val scopeString = scope.scopeUri
        // Only scope strings starting with "http" are reported. For example, a scope "openid" is
        // dropped.
        if (scopeString.startsWith("http")) {
            scopes.pushString(scopeString)
        }
    }
    accountMap.putArray("scopes", scopes)
    return accountMap
}

/**
 * Null means no single MIME filter, because both images and videos are allowed.
 */
val MediaType.mimeType: String?
    get() = when (this) {
        is ImageOnlyType -> "image/*"
        is VideoOnlyType -> "video/*"
        is ImageAndVideoType -> null
        else -> throw NoWhenBranchMatchedException()
    }

// Walks the superclasses that are not Java classes and looks for one whose type reaches the
// declaring class of the special callable.
fun ClassDescriptor.isSubtypeOfCorrespondingSupertype(
    specialCallableDescriptor: CallableMemberDescriptor
): Boolean {
    val specialClassType: KotlinType =
        (specialCallableDescriptor.containingDeclaration() as ClassDescriptor).defaultType()

    var functionToCheck = SuperClasses.superClassOf(this)
    while (functionToCheck != null) {
        // Java superclasses are not inspected, but the walk continues past them to their own
        // superclasses.
        if (functionToCheck !is JavaClassDescriptor) {
            val subtype = functionToCheck.defaultType()
            val queue = ArrayDeque<SubtypePathNode>()
            var correspondingSuperType: ResolvedType? = null
            queue.add(SubtypePathNode(subtype, null))

            val constructor = specialClassType.typeConstructor()
            while (!queue.isEmpty()) {
                // Breadth-first search from this superclass's type toward the special class's type
                // constructor. Each node keeps its predecessor so the path can be replayed.
                val nextType = queue.poll()
                var superType: KotlinType = nextType.type
                val currentTypeConstructor = superType.typeConstructor()
                if (currentTypeConstructor != constructor) {
                    for (immediateSupertype in currentTypeConstructor.supertypes()) {
                        queue.add(SubtypePathNode(immediateSupertype, nextType))
                    }
                    continue
                }

                var isAnyNullable = superType.isMarkedNullable()
                var pathNode: SubtypePathNode? = nextType.previous
                // Replays the path from the match back to the start, substituting each step's type
                // arguments. The result is expressed in the subclass's own arguments.
                while (pathNode != null) {
                    val pathType = pathNode.type
                    val substitution = TypeConstructorSubstitution.FACTORY
                    // Any argument whose projection kind is not 1 is captured first, and the
                    // approximation's upper bound is used.
                    superType = if (pathType.typeArguments().any { it.projectionKind() != 1 }) {
                        CapturedTypeApproximation.approximate(
                            TypeSubstitutor.create(
                                CapturingSubstitution.wrap(
                                    substitution.create(pathType.typeConstructor(), pathType.typeArguments())
                                )
                            ).safeSubstitute(1, superType)
                        ).upper as KotlinType
                    } else {
                        TypeSubstitutor.create(
                            substitution.create(pathType.typeConstructor(), pathType.typeArguments())
                        ).safeSubstitute(1, superType)
                    }
                    // The result is nullable if any type on the path is marked nullable.
                    isAnyNullable = isAnyNullable || pathType.isMarkedNullable()
                    pathNode = pathNode.previous
                }

                val substitutedConstructor = superType.typeConstructor()
                // Substitution must not change the type constructor. If it does, this is an
                // internal inconsistency and an AssertionError is raised.
                if (substitutedConstructor != constructor) {
                    throw AssertionError(
                        "Type constructors should be equals!\nsubstitutedSuperType: " + PreferenceStore.describe(substitutedConstructor) +
                                ", \n\nsupertype: " + PreferenceStore.describe(constructor) + " \n" + (substitutedConstructor == constructor)
                    )
                }
                correspondingSuperType = TypeNullability.withNullability(superType, isAnyNullable)
                // The first match ends the search. In breadth-first order that is the shortest
                // supertype path.
                break
            }

            if (correspondingSuperType != null) {
                // Only the nearest non-Java superclass that reaches the special class decides the
                // result. It counts only if that superclass is not built-in.
                return !BuiltIns.isBuiltIn(functionToCheck)
            }
        }
        functionToCheck = SuperClasses.superClassOf(functionToCheck)
    }

    return false
}

fun ReflectCallable.isCallableAccessible(): Boolean {
    when (this) {
        is ReflectMutableProperty -> {
            val property = this as ReflectProperty
            // A null field or method counts as accessible. Only an explicit isAccessible of false
            // fails the check.
            if (JvmMapping.javaField(property)?.isAccessible == false) return false
            if (JvmMapping.javaMethod(property.getter())?.isAccessible == false) return false
            if (JvmMapping.javaMethod(this.setter())?.isAccessible == false) return false
        }
        is ReflectProperty -> {
            if (JvmMapping.javaField(this)?.isAccessible == false) return false
            if (JvmMapping.javaMethod(this.getter())?.isAccessible == false) return false
        }
        is ReflectPropertyGetter -> {
            if (JvmMapping.javaField(this.property)?.isAccessible == false) return false
            if (JvmMapping.javaMethod(this as ReflectFunction)?.isAccessible == false) return false
        }
        is ReflectPropertySetter -> {
            if (JvmMapping.javaField(this.property)?.isAccessible == false) return false
            if (JvmMapping.javaMethod(this as ReflectFunction)?.isAccessible == false) return false
        }
        is ReflectFunction -> {
            val function = this
            if (JvmMapping.javaMethod(function)?.isAccessible == false) return false

            val callerMember: Member? = CallableImpls.asCallableImpl(this)?.caller()?.member()
            if ((callerMember as? AccessibleObject)?.isAccessible == false) return false

            val defaultCallerMember: Member? = CallableImpls.asCallableImpl(function)?.defaultCaller()?.member()
            // The default caller is checked only when its member is a Constructor. Any other
            // member kind is ignored.
            if ((defaultCallerMember as? Constructor<*>)?.isAccessible == false) return false
        }
        else -> throw UnsupportedOperationException("Unknown callable: " + this + " (" + this.javaClass + ")")
    }
    return true
}

fun isPhotoPickerAvailable(): Boolean {
    // `&&` binds tighter than `||`. This means API 33 or later, or API 30 or later with SDK
    // extension version 2 or more.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensionVersions.current() >= 2
}

/**
 * Removes only the first element equal to the argument and keeps iteration order. The result is
 * always a new set, even if nothing was removed.
 */
fun Set<Any?>.minusElement(element: Any?): LinkedHashSet<Any?> {
    val result = LinkedHashSet<Any?>(Capacities.mapCapacity(size))
    var isRemoved = false
    for (item in this) {
        if (!isRemoved && item == element) {
            isRemoved = true
            continue
        }
        result.add(item)
    }
    return result
}

fun Set<Any?>.minusElements(elements: Iterable<Any?>): Set<Any?> {
    val other: Collection<Any?> = IterableHelpers.toCollection(elements)
    // With nothing to remove, only this set's contents are returned.
    if (other.isEmpty()) {
        return SetHelpers.toSet(this)
    }
    if (other is Set) {
        // With a Set argument, each element is tested against it with `in` rather than by
        // removeAll.
        return this.filterNotTo(LinkedHashSet(), { it in other })
    }
    val result = LinkedHashSet<Any?>(this)
    result.removeAll(other)
    return result
}

fun traverseViewParents(originalIc: InputConnection?, outAttrs: EditorInfo, view: View) {
    if (originalIc == null) return
    if (outAttrs.hintText != null) return
    var parent = view.getParent()

    while (parent is View) {
        val parentView = parent as View
        parent = parentView.getParent()
    }
}

fun Set<Any?>.plusElements(elements: Iterable<Any?>): LinkedHashSet<Any?> {
    val elementsSize: Int? = if (elements is Collection<*>) elements.size else null
    // Capacity is a sizing hint. A collection of 4 added to 3 elements asks for 7. For a plain
    // Iterable of unknown size, it asks for twice the current size.
    val capacity = if (elementsSize != null) size + elementsSize else size * 2
    val result = LinkedHashSet<Any?>(Capacities.mapCapacity(capacity))
    // Existing elements come first in iteration order. Incoming duplicates are dropped.
    result.addAll(this)
    IterableHelpers.addAll(result, elements)
    return result
}

fun maybePlus(elements: Set<Any?>, element: Any?): LinkedHashSet<Any?> {
    val result = LinkedHashSet<Any?>((Capacities.mapCapacity(elements.size + 1)))
    result.addAll(elements)
    // The new element goes last. If it is already present, it keeps its original position.
    result.add(element)
    return result
}

/**
 * The returned set cannot be modified.
 */
fun singleton(element: Any?): Set<Any?> = java.util.Collections.singleton(element)

fun getAttachmentFilePath(
    processUUID: String?,
    fileName: String?
): Pair<String, Boolean>? {
    var filePathExist: Boolean
    if (StringUtil.isBlank(processUUID) || StringUtil.isBlank(fileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePath"),
            "MY_BUSINESS",
            "processUUID and/or fileName are empty!"
        )
        return null
    }

    val attachmentFolderPath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "attachment"
    var filePath = attachmentFolderPath + File.separatorChar + fileName
    // The containment check uses the attachment folder. The same fileName is then reused for the
    // draft and draft-attachment lookups below.
    if (!isWithinFolder(attachmentFolderPath, filePath)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePath"),
            "MY_BUSINESS",
            "fileName does not resolve inside the attachment folder!"
        )
        return null
    }
    // Lookup order is attachment, then draft, then draft-attachment. If none exists, the
    // draft-attachment path is returned with false.
    filePathExist = FileUtilImpl.isExist(filePath)
    if (!filePathExist) {
        filePath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft" + File.separatorChar + fileName
        filePathExist = FileUtilImpl.isExist(filePath)
    }

    if (!filePathExist) {
        filePath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft-attachment" + File.separatorChar + fileName
        filePathExist = FileUtilImpl.isExist(filePath)
    }

    return Pair(filePath, filePathExist)
}

private fun isWithinFolder(folderPath: String, filePath: String): Boolean {
    return try {
        val folder = File(folderPath).canonicalPath
        // Canonical paths resolve ".." and symbolic links, so "../x" ends up outside the folder
        // and fails. The separator is appended so that "/p/attachment2/f" does not pass as inside
        // "/p/attachment". The folder itself does not count as inside.
        File(filePath).canonicalPath.startsWith(folder + File.separator)
    } catch (e: IOException) {
        // A path that cannot be resolved counts as outside.
        false
    }
}

fun PhoneWithContact.toSingleContact(context: Context): STWSingleContact {
    val phoneEntity = this.phonesEntity
    val contactEntity = this.contactEntity
    // Without a contact entity, the contact is built from the phone alone, and no sort key or type
    // is set.
    return contactEntity?.let {
        val contactType = when {
            // A phone type of 5 wins over the contact flags. Next comes the subscriber flag, then
            // the external flag, and otherwise 3.
            phoneEntity.phoneType == 5L -> 5
            contactEntity.subscriberFlag == 1L -> 1
            contactEntity.externalFlag == 1L -> 2
            else -> 3
        }
        val singleContact: STWSingleContact = when (contactType) {
            1 -> STWSubscriber(context, contactEntity, phoneEntity)
            // Types 2 and 3 share one class. setType below keeps them apart.
            2, 3 -> STWExternalContact(context, contactEntity, phoneEntity)
            5 -> STWRadioChannel(context, contactEntity, phoneEntity)
            else -> STWSubscriber(context, contactEntity, phoneEntity)
        }
        singleContact.setSortKey(contactEntity.sortKey)
        singleContact.setType(contactType)
        singleContact
    } ?: STWExternalContact(phoneEntity)
}

val preferences: SecuredPreferences
    get() = PreferenceStore.getInstance(SdkEnvironment.sdkState.context)

suspend fun getOperationalStatusByServerId(serverId: Long): Any? {
    Logger.d(
        Pair("OperationalStatusProvider", "getOperationalStatusByServerId"),
        "OPERATIONAL_STATUS",
        "get operational status by server id => $serverId"
    )
    // Only the repository call moves to the IO dispatcher. The log line runs on the caller's
    // dispatcher.
    return withContext(Dispatchers.IO) {
        OperationalStatusRepository.findByServerId(serverId)
    }
}

fun formatDeviceInfo(info: String?): String {
    var deviceInfo = info
    // Null and empty input are both replaced by a summary of the Build fields. Non-empty input is
    // framed as given.
    if (deviceInfo == null || deviceInfo.length == 0) {
        val osVersion = System.getProperty("os.version")
        val version: String = Build.VERSION.INCREMENTAL
        val api = Build.VERSION.SDK_INT
        val release: String = Build.VERSION.RELEASE
        val codename: String = Build.VERSION.CODENAME
        val device: String = Build.DEVICE
        val model: String = Build.MODEL
        val product: String = Build.PRODUCT
        val fingerprint: String = Build.FINGERPRINT
        deviceInfo = " -- DEVICE INFO --\n OS Version: " + osVersion + "(" + version +
                ")\n OS API Level: " + api +
                "\n (" + release + " | " + codename +
                ")\n Device: " + device +
                "\n Model (and Product): " + model + " (" + product +
                ")\n Device Fingerprint : " + fingerprint + "\n"
    }
    return "\n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n" +
            deviceInfo +
            "\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n"
}

fun String?.saveAttachmentBitmap(bitmap: Bitmap?, newFileName: String?): String? {
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName) || bitmap == null) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "saveAttachment"), "MY_BUSINESS",
            "processUUID, newFileName or bitmap are empty!"
        )
        return null
    }
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS",
            "processUUID, newFileName, attachmentFile or bitmap are null!"
        )
        return null
    }
    val draftAttachmentPath =
        AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft" + File.separatorChar + newFileName
    if (!isWithinFolder(AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft", draftAttachmentPath)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS",
            "newFileName does not resolve inside the draft folder!"
        )
        return null
    }
    val draftAttachmentFile = SecureFile.createSecureFile(draftAttachmentPath)
    val outFileFolder: File? = draftAttachmentFile.parentFile
    // Returns null if the draft folder is missing and cannot be created.
    if (!(outFileFolder!!.exists() || outFileFolder.mkdirs())) {
        return null
    }
    val byteArrayOutputStream = ByteArrayOutputStream()
    var fileCreated = false
    var fos: ForwardingOutputStream? = null
    try {
        fos = ForwardingOutputStream(byteArrayOutputStream)
        // The PNG is fully encoded into memory before anything is written to the draft file. PNG
        // is lossless, so the quality value has no effect.
        val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        SecureFileStorage().write(
            byteArrayOutputStream.toByteArray(),
            draftAttachmentFile.path,
            false
        )
        // The path is returned only when compress reports success. An IOException or
        // GeneralSecurityException is logged and gives null.
        if (compressed) {
            fileCreated = true
        }
    } catch (ex: IOException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
    } catch (ex: GeneralSecurityException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
    } finally {
        if (fos != null) {
            FileUtils.closeQuietly(fos)
        }
        FileUtils.closeQuietly(byteArrayOutputStream)
    }
    return if (fileCreated) draftAttachmentPath else null
}

fun String?.saveAttachmentFile(newFileName: String?, attachmentFile: File?): String? {
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "saveAttachment"), "MY_BUSINESS",
            "processUUID and/or newFileName are empty!"
        )
        return null
    }
    if (StringUtil.isBlank(this) || attachmentFile == null || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS|FILE_STORAGE",
            "processUUID, newFileName and/or attachmentFile are null!"
        )
        return null
    }
    val draftAttachmentPath =
        AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft" + File.separatorChar + newFileName
    if (!isWithinFolder(AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft", draftAttachmentPath)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS|FILE_STORAGE",
            "newFileName does not resolve inside the draft folder!"
        )
        return null
    }
    val draftAttachmentFile = SecureFile.createSecureFile(draftAttachmentPath)

    val outFileFolder: File? = draftAttachmentFile.parentFile
    if (!(outFileFolder!!.exists() || outFileFolder.mkdirs())) {
        return null
    }
    try {
        // A source that AppStorage cannot read, returned as null, gives null without logging.
        val inputStream = SecureFileStorage().read(attachmentFile.path) ?: return null
        SecureFileStorage().write(inputStream, draftAttachmentPath, false)
    } catch (ex: IOException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
        return null
    } catch (ex: GeneralSecurityException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
        return null
    }
    return draftAttachmentPath
}


fun Throwable?.getStackTraceString(): String {
    if (this == null) {
        return ""
    }
    val result: String
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    this.printStackTrace(pw)
    // The writer is flushed before the buffer is read so the whole trace is included. A null
    // throwable gives an empty string.
    pw.flush()
    result = sw.toString()
    return result
}

fun joinPaths(first: String?, second: String?, third: String?): StringBuilder =
    StringBuilders.concat(first, second, third)

fun copyVersionToDraft(versionNumber: Int, processUUID: String?, versionOnly: Boolean) {
    if (StringUtil.isBlank(processUUID)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "copyLastProcessVersionDataToDraft"), "MY_BUSINESS",
            "processUUID is null!"
        )
        return
    }

    Logger.d(
        Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"),
        "MY_BUSINESS", "MyBusinessFileStorage::copyLastProcessVersionDataToDraft $processUUID $versionOnly $versionNumber"
    )

    // Version 0 copies nothing and creates no folders.
    if (versionNumber == 0) {
        return
    }

    val draftFile = SecureFile.createSecureFile(BitmapUtils.getProcessDataPath(processUUID))
    val draftFolder: File? = draftFile.parentFile
    if (!(draftFolder!!.exists() || draftFolder.mkdirs())) {
        return
    }

    // The source folder is "d" or "v" plus the version number. Version 3 gives "d3" when
    // versionOnly is set and "v3" otherwise.
    val versionFolder: File = if (versionOnly) {
        SecureFile.createSecureFile(
            AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "d" + versionNumber
        )
    } else {
        SecureFile.createSecureFile(
            AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "v" + versionNumber
        )
    }
    // A missing version folder or a failed copy is logged, not thrown, so callers cannot tell from
    // a return value.
    if (versionFolder.exists()) {
        try {
            FileUtils.copyDirectory(versionFolder, draftFile, null)
        } catch (ex: IOException) {
            Logger.e(
                Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"), ex,
                "MY_BUSINESS", "Error occurred when trying to copy directory"
            )
        }
    } else {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"),
            "MY_BUSINESS", "versionFolder does not exist: ${versionFolder.path}"
        )
    }
}

fun String?.toPlainString(): String? {
    if (this != null) {
        return SpannableString(this).toString()
    }
    return null
}

val usedMemoryMb: Long
    get() = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)

fun getPreviewAttachmentPath(
    processUUID: String?,
    fileName: String?
): Pair<String, Boolean>? {

    if (StringUtil.isBlank(processUUID) || StringUtil.isBlank(fileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePathPreviewProcess"),
            "MY_BUSINESS",
            "processUUID and/or fileName are empty!"
        )

        return null
    }

    // The preview folder is process-temp/process-qrcode-<processUUID>/attachment. Unlike
    // getAttachmentFilePath, there are no fallback folders.
    val attachmentFolderPath = (SecureFileStorage.getBasePath()
            + File.separatorChar + "process-temp"
            + File.separatorChar + "process-qrcode-" + processUUID
            + File.separatorChar + "attachment")
    val filePathItem = (attachmentFolderPath
            + File.separatorChar + fileName)
    if (!isWithinFolder(attachmentFolderPath, filePathItem)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePathPreviewProcess"),
            "MY_BUSINESS",
            "fileName does not resolve inside the attachment folder!"
        )

        return null
    }
    val exist = FileUtilImpl.isExist(filePathItem)
    return Pair(filePathItem, exist)
}

val isOperationalStatusAllowed: Boolean
    get() {
        Logger.d(
            Pair("OperationalStatusProvider", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS", "is operational status allowed or not from prefs"
        )
        Logger.d(
            Pair.create("OperationalStatusPrefHelper", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS", "is operational status allowed or not from prefs"
        )
        // Reads false when the key has never been stored.
        return preferences.getBoolean("AllowOperationalStatus", false)
    }

fun String?.isNullOrBlank(): Boolean {
    // Whitespace-only strings count as blank. Callers in this package resolve to this function
    // rather than the standard library's.
    return this == null || TextUtils.isEmpty(this.trim())
}

fun normalizeIfEmpty(set: BuildableSet): BuildableSet {
    val backing = set.backing
    // build() runs before size is read, so the emptiness test sees the built contents. An empty
    // set is replaced by the shared EMPTY instance.
    backing.build()
    return if (backing.size <= 0) {
        BuildableSet.EMPTY
    } else set
}

fun getImageSizeDirectory(imageSizeMode: Int, iconUUID: String?): String {
    val value: String
    // Mode 1 gives "small" and mode 2 gives "small-disabled". Any other value, such as 0, gives
    // "big". A null iconUUID is concatenated as the text "null".
    if (1 == imageSizeMode) {
        value =
            (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                    + "small" + File.separatorChar + iconUUID)
    } else if (2 == imageSizeMode) {
        value =
            (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                    + "small-disabled" + File.separatorChar + iconUUID)
    } else value =
        (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                + "big" + File.separatorChar + iconUUID)
    return value
}

fun String?.readTemplateData(): String? {
    if (StringUtil.isBlank(this)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getTemplateData"), "MY_BUSINESS",
            "templateUUID is null!"
        )
        return null
    }
    Logger.d(
        Pair.create("MyBusinessFileStorage", "getTemplateData"), "MY_BUSINESS",
        "MyBusinessFileStorage::getTemplateData $this"
    )
    val templateDataPath =
        (BitmapUtils.getTemplatesFolderPath(this)
                + File.separatorChar + "template"
                + File.separatorChar + "template.json")
    // Null covers three cases: a blank UUID, a missing template.json, and a read that throws
    // IOException.
    val jsonString: String?
    if (FileUtilImpl.isExist(templateDataPath)) {
        jsonString = try {
            SecureFileStorage().readContent(
                BitmapUtils.getTemplatesFolderPath(
                    this
                ) + File.separatorChar + "template"
                        + File.separatorChar + "template.json"
            )
        } catch (e: IOException) {
            Logger.e(
                Pair.create("MyBusinessFileStorage", "getTemplateData"), e, "MY_BUSINESS",
                "Error when read the template file!"
            )
            null
        }
    } else {
        jsonString = null
    }
    return jsonString
}

val isOperationalStatusAvailable: Boolean
    get() {
        Logger.d(
            Pair("OperationalStatusProvider", "isOperationalStatusAvailable"),
            "OPERATIONAL_STATUS", "init checking if operational status available"
        )
        return CallStarter.isOperationalStatusEnabled()
    }

fun checkArgumentWithMessage(errorMessage: String?, expression: Boolean) {
    if (!expression) {
        // A null message becomes the text "null".
        throw IllegalArgumentException(errorMessage.toString())
    }
}

fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

/**
 * Both bounds are inclusive. With [0, 10], 10 passes and 11 fails as too high.
 */
fun checkInRange(value: Int, lower: Int, upper: Int, valueName: String?) {
    if (value < lower) {
        throw IllegalArgumentException(
            String.format(
                Locale.US, "%s is out of range of [%s, %s] (too low)", valueName, lower, upper
            )
        )
    } else if (value > upper) {
        throw IllegalArgumentException(
            String.format(
                Locale.US, "%s is out of range of [%s, %s] (too high)", valueName, lower, upper
            )
        )
    }
}

fun checkNonNegative(value: Int) {
    if (value < 0) {
        throw IllegalArgumentException()
    }
}

fun checkNotNull(reference: Any?, errorMessage: String?) {
    if (reference == null) {
        // Throws NullPointerException rather than IllegalArgumentException, and a null message
        // becomes the text "null".
        throw NullPointerException(errorMessage.toString())
    }
}


fun checkStateWithMessage(errorMessage: String?, expression: Boolean) {
    if (!expression) {
        // The message is passed through unchanged and may be null.
        throw IllegalStateException(errorMessage)
    }
}

fun String?.removeDraftContent() {
    if (StringUtil.isBlank(this)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "removeDraftContent"), "MY_BUSINESS",
            "processUUID is null!"
        )

        return
    }
    Logger.d(
        Pair.create("MyBusinessFileStorage", "removeDraftContent"), "MY_BUSINESS",
        "MyBusinessFileStorage::removeDraftContent $this"
    )

    // Matches version folders named "d" plus a positive number without a leading zero. "d1" and
    // "d12" match; "d0", "d01" and "v1" do not.
    val versionPattern = Pattern.compile("^d[1-9][0-9]*$")

    // If the process folder is missing, listFiles gives null and nothing is deleted.
    val processFolder: Array<File>? = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(this)).listFiles()
    if (processFolder != null) {
        for (file in processFolder) {
            val fileName = file.name

            if (versionPattern.matcher(fileName)
                    .find() || "draft" == fileName
                || "draft-attachment" == fileName
            ) {
                FileUtils.deleteFiles(file, mutableListOf())
            }
        }
    }
}

/** The same check as checkStateWithMessage, under the names its callers use. */
fun checkState(message: String?, condition: Boolean) = checkStateWithMessage(message, condition)

fun check(message: String?, condition: Boolean) = checkStateWithMessage(message, condition)
