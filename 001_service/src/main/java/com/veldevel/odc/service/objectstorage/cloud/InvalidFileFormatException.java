package com.veldevel.odc.service.objectstorage.cloud;

/**
 * Thrown when a file is empty, too large or not of a readable format.
 */
public class InvalidFileFormatException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public InvalidFileFormatException(String message) {
        super(message);
    }
}
