/*
 * Unchecked exception thrown by Request.asJsonObject, either wrapping an IOException or reporting
 * a body that was not a JSON object.
 */
package com.android.ignite.goebl.david;

/**
 * Unchecked failure of a Webb request: the connection or the transfer failed, or the response
 * body could not be read as the requested type.
 */
public class WebbException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WebbException(String message) {
        super(message);
    }

    public WebbException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebbException(Throwable cause) {
        super(cause);
    }
}
