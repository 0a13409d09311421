package com.veldevel.odc.core.shared.constant;

/**
 * Error codes carried by the service's exceptions.
 */
public enum ErrorCodes {
    /**
     * The only code; BadArgumentException carries one of these.
     */
    BadArgument
}
