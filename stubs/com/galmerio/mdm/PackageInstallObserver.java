package com.galmerio.mdm;

/**
 * Stand-in for the Galmerio MDM SDK's PackageInstallObserver (device vendor SDK, served by no registry): the
 * completion observer MdmPolicyManager hands to the "mdm_policy" service.
 */
public class PackageInstallObserver {
}
