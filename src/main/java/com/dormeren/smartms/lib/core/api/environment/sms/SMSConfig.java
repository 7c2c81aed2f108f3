package com.dormeren.smartms.lib.core.api.environment.sms;

import com.dormeren.smartms.lib.std.service.sms.ISMSConnector;

/**
 * Class that contains the configurable attributes for the SDK to receive SMS (the activation
 * code sent at login).
 */
public class SMSConfig {

    protected final ISMSConnector connector;

    public SMSConfig(Builder builder) {
        this.connector = builder.getSmsConnector();
    }

    public ISMSConnector getConnector() {
        return connector;
    }

    public static class Builder {
        private ISMSConnector smsConnector;

        public Builder() {
        }

        public Builder smsConnector(ISMSConnector smsConnector) {
            this.smsConnector = smsConnector;
            return this;
        }

        public ISMSConnector getSmsConnector() {
            return this.smsConnector;
        }

        public SMSConfig build() {
            return new SMSConfig(this);
        }
    }
}
