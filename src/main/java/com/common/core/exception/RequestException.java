package com.common.core.exception;

/**
 * A request, download or storage step failed. Unchecked, so a method may declare it or not; the
 * catch blocks around such steps compile either way.
 */
public class RequestException extends RuntimeException {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
