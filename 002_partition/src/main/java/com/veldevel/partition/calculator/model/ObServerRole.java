/*
 * Maps the numeric role column to a role. Unknown numbers fall back to INVALID_ROLE rather than
 * failing.
 */
package com.veldevel.partition.calculator.model;

/**
 * The role column of the location views.
 */
public enum ObServerRole {

    INVALID_ROLE(0),

    LEADER(1),

    FOLLOWER(2);

    private final int index;

    ObServerRole(int index) {
        this.index = index;
    }

    /**
     * Scans the three constants. For example, 2 gives FOLLOWER and 7 gives INVALID_ROLE.
     */
    public static ObServerRole getRole(int index) {
        for (ObServerRole role : values()) {
            if (role.index == index) {
                return role;
            }
        }
        return INVALID_ROLE;
    }
}
