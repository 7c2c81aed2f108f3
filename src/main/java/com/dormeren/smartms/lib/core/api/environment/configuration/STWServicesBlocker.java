package com.dormeren.smartms.lib.core.api.environment.configuration;

/**
 * The services blocker allows to control the availability of some services
 */
public interface STWServicesBlocker {

    /**
     * Return whether the given service is blocked
     * @param service , the service to be checked
     * @return true if the service is blocked otherwise false
     */
    boolean isServicesBlocked(int service);


}
