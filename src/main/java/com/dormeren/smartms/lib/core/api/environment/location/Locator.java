/*
 * Bundle of settings for one location scan, built through the nested Builder: a locator config, an
 * ILocationScan listener, a data string and the retry parameters that LocationRetryTask reads. No
 * setters exist, so values stay as built.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import com.dormeren.smartms.lib.template.location.BaseLocatorConfig;

public class Locator<T extends BaseLocatorConfig, U extends ILocationScan> {

    private static final int DEFAULT_MAX_ATTEMPTS_LOCATION = 7;
    private static final long DEFAULT_LOCATION_UPDATES_DELAY = 3000L;

    /**
     * Passed unchanged to the listener's needContinued, onLocationChanged and onLocationNotFound.
     */
    private String data;
    private boolean useAdditionalAttempts;
    /**
     * Caps the extra waits in LocationRetryTask; a value of -1 lets the listener's needContinued
     * decide instead.
     */
    private int maxAttemptsLocation;
    /**
     * Milliseconds between retry attempts, used as a java.util.Timer delay.
     */
    private long locationUpdatesDelay;
    private T locatorConfig;
    private U locationListener;

    public Locator(String data, boolean useAdditionalAttempts, int maxAttemptsLocation, long locationUpdatesDelay, T locatorConfig, U locationListener) {
        this.data = data;
        this.useAdditionalAttempts = useAdditionalAttempts;
        this.maxAttemptsLocation = maxAttemptsLocation;
        this.locationUpdatesDelay = locationUpdatesDelay;
        this.locatorConfig = locatorConfig;
        this.locationListener = locationListener;
    }

    public String getData() {
        return data;
    }

    public U getLocationListener() {
        return locationListener;
    }

    public long getLocationUpdatesDelay() {
        return locationUpdatesDelay;
    }

    public T getLocatorConfig() {
        return locatorConfig;
    }

    public int getMaxAttemptsLocation() {
        return maxAttemptsLocation;
    }

    public boolean isUseAdditionalAttempts() {
        return useAdditionalAttempts;
    }

    /**
     * Fields left unset keep Java defaults: false, 0, 0L and null. If useAdditionalAttempts is set
     * but maxAttemptsLocation stays 0, LocationRetryTask ends the scan on its first run, because a
     * counter of 0 already reaches the cap.
     */
    public static class Builder<T extends BaseLocatorConfig, U extends ILocationScan> {
        private String data;
        private boolean useAdditionalAttempts;
        private int maxAttemptsLocation;
        private long locationUpdatesDelay;
        private T locatorConfig;
        private U locationListener;

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setUseAdditionalAttempts(boolean useAdditionalAttempts) {
            this.useAdditionalAttempts = useAdditionalAttempts;
            return this;
        }

        public Builder setMaxAttemptsLocation(int maxAttemptsLocation) {
            this.maxAttemptsLocation = maxAttemptsLocation;
            return this;
        }

        public Builder setLocationUpdatesDelay(long locationUpdatesDelay) {
            this.locationUpdatesDelay = locationUpdatesDelay;
            return this;
        }

        public Builder setLocatorConfig(T locatorConfig) {
            this.locatorConfig = locatorConfig;
            return this;
        }

        public Builder setLocationListener(U locationListener) {
            this.locationListener = locationListener;
            return this;
        }

        /**
         * Each call creates a new Locator from the current builder values, so one builder can
         * produce several.
         */
        public Locator<T, U> build() {
            return new Locator<T, U>(data, useAdditionalAttempts, maxAttemptsLocation, locationUpdatesDelay, locatorConfig, locationListener);
        }
    }

}
