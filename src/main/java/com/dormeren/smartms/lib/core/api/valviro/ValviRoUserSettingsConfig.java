/*
 * A Builder collects one optional ValviRoSettingsCallback, and build passes the builder to the
 * public constructor, which copies that callback. Builder(config) lets an existing config be
 * rebuilt with changes.
 */
package com.dormeren.smartms.lib.core.api.valviro;

/**
 * Carries the settings callback that STWValviRoManager.initValviRoUserSettings installs.
 */
public class ValviRoUserSettingsConfig {

    /**
     * Null when no callback was set on the builder.
     */
    private ValviRoSettingsCallback mValviRoSettingsCallback;

    private ValviRoUserSettingsConfig() {

    }

    public ValviRoSettingsCallback getValviRoSettingsCallback() {
        return mValviRoSettingsCallback;
    }

    public ValviRoUserSettingsConfig(Builder builder) {
        this.mValviRoSettingsCallback = builder.getValviRoSettingsCallback();
    }

    public static class Builder {

        private ValviRoSettingsCallback mValviRoSettingsCallback;

        /**
         * Create a new instance of Builder
         */
        public Builder() {

        }

        /**
         * A null config leaves the builder empty, the same as Builder().
         */
        public Builder(ValviRoUserSettingsConfig valviRoUserSettingsConfig) {
            if (valviRoUserSettingsConfig == null) {
                return;
            }
            this.mValviRoSettingsCallback = valviRoUserSettingsConfig.getValviRoSettingsCallback();
        }

        /**
         * Returns this so calls chain; a later call replaces the earlier callback.
         */
        public Builder valviRoSettingsCallback(ValviRoSettingsCallback valviRoSettingsCallback) {
            mValviRoSettingsCallback = valviRoSettingsCallback;
            return this;
        }

        /**
         * Build a ValviRoUserSettingsConfig
         */
        public ValviRoUserSettingsConfig build() {
            // Each call makes a new config from the builder's current callback, so later setter
            // calls do not change configs already built.
            return new ValviRoUserSettingsConfig(this);
        }

        public ValviRoSettingsCallback getValviRoSettingsCallback() {
            return mValviRoSettingsCallback;
        }
    }
}
