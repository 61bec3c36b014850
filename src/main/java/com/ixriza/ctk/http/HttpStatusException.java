/*
 * A checked exception, so every caller of such an HTTP call must catch or declare it.
 */
package com.ixriza.ctk.http;

/**
 * An HTTP call that ended in an error status; the cause is the transport's own exception.
 */
public class HttpStatusException extends Exception {
    public HttpStatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
