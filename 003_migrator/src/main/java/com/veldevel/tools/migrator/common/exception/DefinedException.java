/*
 * Unchecked exception that tags each failure with an ErrorCode, so handlers can branch on
 * getErrorCode rather than on message text.
 */
package com.veldevel.tools.migrator.common.exception;

import com.veldevel.tools.migrator.common.enums.ErrorCode;

public class DefinedException extends RuntimeException {

    /**
     * 错误类型
     */
    private ErrorCode errorCode = ErrorCode.UNKNOWN;

    /**
     * @param errorType 错误类型
     */
    public DefinedException(ErrorCode errorType) {
        // No message is passed to the superclass, so getMessage returns null for exceptions built
        // this way.
        this.errorCode = errorType;
    }

    /**
     * @param errorType 错误类型
     * @param message   详细信息
     */
    public DefinedException(ErrorCode errorType, String message) {
        super(message);
        this.errorCode = errorType;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
