package com.veldevel.odc.service.iam.auth;

/**
 * Tells who the signed-in user of the current request is.
 */
public interface AuthenticationFacade {

    /**
     * A primitive long, so there is no null value for "no user".
     */
    long currentUserId();
}
