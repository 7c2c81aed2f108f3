package sms;

/**
 * The SMS sending helper singleton. Its send step (hand the text to the default SMS app's compose
 * screen) stands inlined in SmartMSSender.sendMessage, which only makes sure the helper exists.
 */
public final class SmsManagerHelper {
    private static SmsManagerHelper instance;

    private SmsManagerHelper() {
    }

    public static synchronized SmsManagerHelper getInstance() {
        if (instance == null) {
            instance = new SmsManagerHelper();
        }
        return instance;
    }
}
