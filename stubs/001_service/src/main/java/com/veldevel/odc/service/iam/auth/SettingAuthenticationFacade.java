/*
 * Stand-in for the sign-in service: there is no sign-in here, the current user is whoever the
 * setting odc.stand-in.current-user-id names (default 1).
 */
package com.veldevel.odc.service.iam.auth;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SettingAuthenticationFacade implements AuthenticationFacade {

    @Value("${odc.stand-in.current-user-id:1}")
    private long currentUserId;

    @Override
    public long currentUserId() {
        return currentUserId;
    }
}
