package com.dormeren.smartms.lib.core.api.environment.configuration;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class Object for Configuration Error
 * The {@link STWConfigurationError} is returned through a {@link CompletionCallback}
 */
public class STWConfigurationError extends com.dormeren.smartms.lib.core.api.Error {

    /**
     * The list of Configuration Error codes
     */
    @IntDef({
            // Each code in this list has a message constant of the same name in
            // ConfigurationErrorMessage; add or remove entries in both lists together.
            ConfigurationErrorCode.NO_NETWORK_AVAILABLE,
            ConfigurationErrorCode.UNKNOWN_ERROR,
            ConfigurationErrorCode.EMPTY_CONTENT,
            ConfigurationErrorCode.INVALID_URL,
            ConfigurationErrorCode.INVALID_FQDN,
            ConfigurationErrorCode.INVALID_DATA,
            ConfigurationErrorCode.SERVER_ERROR,
            ConfigurationErrorCode.NO_PERMISSION_TO_REFRESH_LAST_SAVED_CONFIGURATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigurationErrorCode {
        // Codes 1 and 2 have no doc of their own: no network available and an unspecified failure,
        // as their names state.
        int NO_NETWORK_AVAILABLE = 1;
        int UNKNOWN_ERROR = 2;

        /**
         * Empty Content error code indicates an error due to a empty content error
         */
        int EMPTY_CONTENT = 3;

        /**
         * Invalid Configuration URL error code indicates an error due to an invalid Configuration URL
         */
        int INVALID_URL = 4;

        /**
         * An Invalid FQDN error code indicates an error due to an invalid FQDN during the Configuration process
         */
        int INVALID_FQDN = 5;

        /**
         * An Invalid Data error code indicates an error due to an invalid data received from the server
         */
        int INVALID_DATA = 6;

        /**
         * A server internal error code indicates an error due to a server internal error
         */
        int SERVER_ERROR = 7;

        /**
         * Indicates that the last saved configuration cannot be refreshed for lack of permission
         */
        int NO_PERMISSION_TO_REFRESH_LAST_SAVED_CONFIGURATION = 8;
    }

    /**
     * Message values equal their constant names, so the message text itself identifies the error,
     * for example "SERVER_ERROR" goes with code 7.
     */
    @StringDef({
            ConfigurationErrorMessage.NO_NETWORK_AVAILABLE,
            ConfigurationErrorMessage.UNKNOWN_ERROR,
            ConfigurationErrorMessage.EMPTY_CONTENT,
            ConfigurationErrorMessage.INVALID_URL,
            ConfigurationErrorMessage.INVALID_FQDN,
            ConfigurationErrorMessage.INVALID_DATA,
            ConfigurationErrorMessage.SERVER_ERROR,
            ConfigurationErrorMessage.NO_PERMISSION_TO_REFRESH_LAST_SAVED_CONFIGURATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigurationErrorMessage {
        // Changing a string here changes what clients receive as the error message.
        String NO_NETWORK_AVAILABLE = "NO_NETWORK_AVAILABLE";
        String UNKNOWN_ERROR = "UNKNOWN_ERROR";

        /**
         * Empty Content error message indicates an error due to a empty content error
         */
        String EMPTY_CONTENT = "EMPTY_CONTENT";

        /**
         * Invalid Configuration URL error message indicates an error due to an invalid Configuration URL
         */
        String INVALID_URL = "INVALID_URL";

        /**
         * An Invalid FQDN error message indicates an error due to an invalid FQDN during the Configuration process
         */
        String INVALID_FQDN = "INVALID_FQDN";

        /**
         * An Invalid Data error message indicates an error due to an invalid data received from the server
         */
        String INVALID_DATA = "INVALID_DATA";

        /**
         * A server internal error message indicates an error due to a server internal error
         */
        String SERVER_ERROR = "SERVER_ERROR";

        /**
         * Indicates that the last saved configuration cannot be refreshed for lack of permission
         */
        String NO_PERMISSION_TO_REFRESH_LAST_SAVED_CONFIGURATION = "NO_PERMISSION_TO_REFRESH_LAST_SAVED_CONFIGURATION";
    }

    /**
     * Create an Instance of {@link STWConfigurationError} object having as params the code
     * and message of the Configuration Error
     *
     * @param code    it's the error code of the Configuration Error
     * @param message it's the error message of the Configuration Error
     */
    public STWConfigurationError(@ConfigurationErrorCode int code, @ConfigurationErrorMessage String message) {
        // The IntDef and StringDef annotations are lint hints only; nothing at runtime checks that
        // code and message correspond.
        super(code, message);
    }
}
