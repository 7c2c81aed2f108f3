package com.dormeren.smartms.lib.core.api.environment.push;

import com.dormeren.smartms.lib.template.push.IPushConnector;

/**
 * Class that contains all configurable attributes for SDK to handle push notifications.
 */
public class PushConfig {

    protected final IPushConnector pushConnector;

    public PushConfig(Builder builder) {
        this.pushConnector = builder.getPushConnector();
    }

    public IPushConnector getPushConnector() {
        return pushConnector;
    }

    public static class Builder {
        private IPushConnector pushConnector;

        public Builder() {
        }

        public Builder pushConnector(IPushConnector pushConnector) {
            this.pushConnector = pushConnector;
            return this;
        }

        public IPushConnector getPushConnector() {
            return this.pushConnector;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
