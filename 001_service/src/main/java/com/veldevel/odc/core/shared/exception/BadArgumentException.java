package com.veldevel.odc.core.shared.exception;

import com.veldevel.odc.core.shared.constant.ErrorCodes;

import lombok.Getter;

/**
 * Thrown when a request's argument cannot be used.
 */
@Getter
public class BadArgumentException extends RuntimeException {

    /**
     * Readable through its getter, apart from the message text.
     */
    private final ErrorCodes errorCode;

    public BadArgumentException(ErrorCodes errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
