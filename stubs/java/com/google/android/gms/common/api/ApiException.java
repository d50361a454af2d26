/*
 * Stand-in for Google Play services' ApiException: a failed call, such as a sign-in with no account.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Message only here; the library's carries a Status code.
     */
    public ApiException(String message) {
        super(message);
    }
}
