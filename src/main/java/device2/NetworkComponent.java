/*
 * Identifies the components that subscribe to network monitoring in NetworkManager, each carrying
 * a numeric code that NetworkManager compares and a label that its logs print.
 */
package device2;

public enum NetworkComponent {
    SipConnection(1),
    RetryManager(2),
    All(3),
    MyBusinessManager(4),
    ProcessTemplate(5),
    PositiveSecurity(6),
    ExtraAttachmentUpload(7),
    GeolocationPinManager(8),
    ArcGis(9),
    CompanyLogo(11),
    RoleIconPicture(12),
    MyRulesPackage(13),
    HttpRetryManager(14),
    SubscriberPicture(15),
    RemoteSettings(16);

    /**
     * Codes run from 1 to 16 with 10 unused. unregisterNetworkReceiver treats All (3) as a request
     * to drop every component at once.
     */
    public final int code;

    NetworkComponent(int code) {
        this.code = code;
    }

    public final String getName() {
        // Maps the code, not the constant, to a label. For codes 7 and 13 the label differs from
        // the constant name, and a code with no match yields Unknown.
        return code == 1 ? "SipConnection"
                : code == 2 ? "RetryManager"
                : code == 3 ? "All"
                        : code == 4 ? "MyBusinessManager"
                                : code == 5 ? "ProcessTemplate"
                                        : code == 6 ? "PositiveSecurity"
                                                : code == 7 ? "ExtraAttachmentUploadManager"
                                                        : code == 8 ? "GeolocationPinManager"
                                                                : code == 9 ? "ArcGis"
                                                                        : code == 11 ? "CompanyLogo"
                                                                                : code == 12 ? "RoleIconPicture"
                                                                                        : code == 13 ? "MyRulesPackageIcon"
                                                                                                : code == 14 ? "HttpRetryManager"
                                                                                                        : code == 15 ? "SubscriberPicture"
                                                                                                                : code == 16 ? "RemoteSettings"
                                                                                                                        : "Unknown";
    }
}
