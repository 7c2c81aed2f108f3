package com.galmerio.mdm;

/**
 * Stand-in for the Galmerio MDM SDK's VpnProfile parcelable (device vendor SDK, served by no registry):
 * only passed between MdmPolicyManager and the "mdm_policy" service.
 */
public class VpnProfile {
}
