/*
 * Application exception that hides its message from the user by default, because each constructor
 * clears showError.
 */
package com.android.ignite.framework.base;

public class AuthorizationException extends APPException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException() {
        super();
        setShowError(false);
    }

    public AuthorizationException(String detailMessage) {
        super(detailMessage);
        setShowError(false);
    }


}
