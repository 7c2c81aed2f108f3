/*
 * Declares the type-system queries and conversions a refiner implementation must supply; it has no
 * fields, constants or default bodies, so every member is abstract and answered by the
 * implementation. Most methods take one of a handful of marker types, such as
 * AttachmentQueryRunner, TypeConstructorMarker, AcceptAllFilter and AddressWidget, and return a
 * boolean, an int, a collection, nothing, or another marker. Several results match other methods'
 * parameters, so calls chain: getArguments yields the BeaconEntry that calcSVCD and getSLSHNo
 * consume. Nothing in the declarations fixes a call order.
 */
package types.refiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import descriptors.NumberWidget;

import markers.AcceptAllFilter;
import markers.AddressWidget;
import markers.AttachmentQueryRunner;
import markers.BeaconEntry;
import markers.TypeConstructorMarker;

import naming.ClassIdentifier;

import typesystem.AttachmentTransferOperation;
import typesystem.BaseVoipActivity;
import typesystem.CallManager;
import typesystem.DoodleWidget;
import typesystem.LogNameMapper;
import typesystem.OneToOneRepositoryImpl;
import typesystem.ServiceOrderCallback;

public interface TypeRefinerServices {

    boolean isInlineClass(AddressWidget address);

    /**
     * Returns a raw Collection, so callers get no element type and must cast each element.
     */
    Collection getSupertypes(TypeConstructorMarker marker);

    AttachmentQueryRunner unwrapType(AttachmentQueryRunner attachmentQueryRunner);

    boolean areEqual(AttachmentQueryRunner attachmentQueryRunner, AttachmentQueryRunner other);

    int getParameterCount(TypeConstructorMarker marker);

    boolean isSubtypeOf(NumberWidget number, TypeConstructorMarker marker);

    BeaconEntry getArguments(AttachmentQueryRunner attachmentQueryRunner);

    boolean isClassConstructor(TypeConstructorMarker marker);

    boolean areEqualConstructors(TypeConstructorMarker marker, TypeConstructorMarker other);

    boolean isNullableType(AcceptAllFilter acceptAllFilter);

    int getVarianceCode(NumberWidget number);

    boolean isErrorType(AttachmentQueryRunner attachmentQueryRunner);

    boolean isDenotable(TypeConstructorMarker marker);

    boolean isStubType(AttachmentQueryRunner attachmentQueryRunner);

    /**
     * The DoodleWidget returned here is the type getExpandedScope and refineMemberScope accept, so
     * this result can feed either scope query.
     */
    DoodleWidget getProjection(AcceptAllFilter acceptAllFilter);

    boolean canInitializeDefault(TypeConstructorMarker marker);

    FeatureLambda getCapture(AddressWidget address);

    boolean isDefinitelyNotNull(AttachmentQueryRunner attachmentQueryRunner);

    boolean isIntersection(TypeConstructorMarker marker);

    /**
     * Takes a raw ArrayList, so element types are not checked at compile time.
     */
    BaseVoipActivity isNotNullableNull(ArrayList arrayList);

    boolean isNothing(AttachmentQueryRunner attachmentQueryRunner);

    boolean isAnyConstructor(TypeConstructorMarker marker);

    ServiceOrderCallback getWordWrapCheckbox(AcceptAllFilter acceptAllFilter);

    int getArgumentCount(AddressWidget address);

    BaseVoipActivity combine(AttachmentQueryRunner attachmentQueryRunner, AttachmentQueryRunner other);

    AbiMatcher asFlexibleType(AttachmentQueryRunner attachmentQueryRunner);

    /**
     * Its CallManager result is the only input type getMemberScope accepts, linking the two calls.
     */
    CallManager asSimpleType(AttachmentQueryRunner attachmentQueryRunner);

    boolean isStarProjection(BaseVoipActivity baseVoipActivity);

    /**
     * Unlike getArgumentOrNull, this takes a constructor marker rather than an
     * AttachmentQueryRunner, plus an int index whose valid range the signature leaves to the
     * implementation.
     */
    NumberWidget getArgument(TypeConstructorMarker marker, int i);

    /**
     * Consumes the BeaconEntry that getArguments returns, as getSLSHNo does with an extra index.
     */
    int calcSVCD(BeaconEntry entry);

    boolean isSimpleType(AttachmentQueryRunner attachmentQueryRunner);

    ServiceOrderCallback getMemberScope(CallManager callManager);

    boolean isMarkedNullable(AddressWidget address);

    LogNameMapper getSubstitutor(AcceptAllFilter acceptAllFilter);

    LogNameMapper getReplacement(AttachmentQueryRunner attachmentQueryRunner);

    boolean isMarked(AcceptAllFilter acceptAllFilter);

    /**
     * Its AttachmentTransferOperation result is what getRootIntersectionType, isCapturedType and
     * getTop take, so a lookup can feed them directly.
     */
    AttachmentTransferOperation lookup(ClassIdentifier identifier);

    OneToOneRepositoryImpl getInnerMaker(AcceptAllFilter acceptAllFilter);

    AttachmentTransferOperation getSLSHNo(BeaconEntry entry, int i);

    AddressWidget getKAppCompatButton(AttachmentQueryRunner attachmentQueryRunner);

    BaseVoipActivity getColorErrorIntersect(AddressWidget address);

    AcceptAllFilter replaceArgumentsOfUpperBoundIfNeed(AcceptAllFilter acceptAllFilter);

    /**
     * One of several void members here; with no result, any effect stays inside the implementation
     * or surfaces as an exception.
     */
    void makeDefinitelyNotNullOrNull(AttachmentQueryRunner attachmentQueryRunner);

    AttachmentTransferOperation getArgumentOrNull(AttachmentQueryRunner attachmentQueryRunner, int i);

    /**
     * Takes a boolean flag alongside the type and returns a ServiceOrderCallback, not the input
     * type, so the result cannot be passed back in here.
     */
    ServiceOrderCallback withNullability(AttachmentQueryRunner attachmentQueryRunner, boolean z);

    boolean isLocal(TypeConstructorMarker marker);

    void checkType(AttachmentQueryRunner attachmentQueryRunner);

    void registerStub(AcceptAllFilter acceptAllFilter);

    BaseVoipActivity getRootIntersectionType(AttachmentTransferOperation attachmentTransferOperation);

    int getIndex(AcceptAllFilter acceptAllFilter);

    ServiceOrderCallback getExpandedScope(DoodleWidget doodleWidget);

    ServiceOrderCallback getNullabilityWrapping(AcceptAllFilter acceptAllFilter);

    boolean isCapturedType(AttachmentTransferOperation attachmentTransferOperation);

    Set getConstructors(AttachmentQueryRunner attachmentQueryRunner);

    ServiceOrderCallback getOriginalIfDefinitelyNotNullable(AttachmentQueryRunner attachmentQueryRunner);

    boolean isSingleClassifier(AcceptAllFilter acceptAllFilter);

    boolean isFinal(TypeConstructorMarker marker);

    int getTop(AttachmentTransferOperation attachmentTransferOperation);

    void addSubtypeConstraint(AttachmentQueryRunner attachmentQueryRunner, TypeConstructorMarker marker);

    ServiceOrderCallback getRefinedMemberScopeIfPossible(AcceptAllFilter acceptAllFilter);

    ServiceOrderCallback refineMemberScope(DoodleWidget doodleWidget);

    BaseVoipActivity getConvertedLowerBound(AcceptAllFilter acceptAllFilter);

    AttachmentTransferOperation getElementIntersect(AcceptAllFilter acceptAllFilter, int i);
}
