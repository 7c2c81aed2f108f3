/*
 * Turns the features a call supports into the subset currently allowed. Most features pass when
 * they are supported and their matching flag is true. Hold and resume are offered only when both
 * are supported and holdResumeDisabled is false, and even then only one of them. The result
 * follows the fixed order of the checks, not the input order, and is logged before being returned.
 */
package app.eventqueue;

import android.util.Pair;

import app.features.CallFeature;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import java.util.List;

public final class AllowedFeatureHandler implements FeatureRuleChecker {
  /**
   * Stateless, so one shared instance serves every caller.
   */
  public static final AllowedFeatureHandler INSTANCE = new AllowedFeatureHandler();

  @Override
  public final List calculateAllowedFeatureList(List supportedFeatures, boolean broadcastVideoAllowed, boolean geolocationAllowed, boolean goToConversationAllowed, boolean callOnHold, boolean mergeCallAllowed, boolean contactDetailAllowed, boolean addContactAllowed, boolean renvaVelAllowed, boolean urgentRenvaVelAllowed, boolean holdResumeDisabled) {
    // An empty supported list logs a warning and returns an empty immutable list without reading
    // any flag.
    if (supportedFeatures.isEmpty()) {
      STWLoggerHelper.LOGGER.w(Pair.create("AllowedFeatureHandler", "calculateAllowedFeatureList"), "VOIP", "No supported option has been defined ");
      return java.util.Collections.emptyList();
    } 
    // Example: supported [MERGE_CALL, HOLD, RESUME] with mergeCallAllowed and callOnHold true and
    // holdResumeDisabled false yields [RESUME, MERGE_CALL].
    ArrayList<CallFeature> allowedFeatures = new ArrayList();
    if (supportedFeatures.contains(CallFeature.BROADCAST_VIDEO) && broadcastVideoAllowed)
      allowedFeatures.add(CallFeature.BROADCAST_VIDEO); 
    if (supportedFeatures.contains(CallFeature.GEOLOCATION) && geolocationAllowed)
      allowedFeatures.add(CallFeature.GEOLOCATION); 
    if (supportedFeatures.contains(CallFeature.GO_TO_CONVERSATION) && goToConversationAllowed)
      allowedFeatures.add(CallFeature.GO_TO_CONVERSATION); 
    // Hold and resume are mutually exclusive: a held call offers resume, an active one offers hold.
    if (supportedFeatures.contains(CallFeature.HOLD) && supportedFeatures.contains(CallFeature.RESUME) && !holdResumeDisabled)
      if (callOnHold) {
        allowedFeatures.add(CallFeature.RESUME);
      } else {
        allowedFeatures.add(CallFeature.HOLD);
      }  
    if (supportedFeatures.contains(CallFeature.MERGE_CALL) && mergeCallAllowed)
      allowedFeatures.add(CallFeature.MERGE_CALL); 
    if (supportedFeatures.contains(CallFeature.CONTACT_DETAIL) && contactDetailAllowed)
      allowedFeatures.add(CallFeature.CONTACT_DETAIL); 
    if (supportedFeatures.contains(CallFeature.ADD_CONTACT) && addContactAllowed)
      allowedFeatures.add(CallFeature.ADD_CONTACT); 
    if (supportedFeatures.contains(CallFeature.REACH_BACK_REQUEST) && renvaVelAllowed)
      allowedFeatures.add(CallFeature.REACH_BACK_REQUEST); 
    if (supportedFeatures.contains(CallFeature.URGENT_REACH_BACK_REQUEST) && urgentRenvaVelAllowed)
      allowedFeatures.add(CallFeature.URGENT_REACH_BACK_REQUEST); 
    STWLoggerHelper.LOGGER.d(Pair.create("AllowedFeatureHandler", "calculateAllowedFeatureList"), "VOIP", "allowed feature list: " + allowedFeatures + ' ');
    return allowedFeatures;
  }
}
