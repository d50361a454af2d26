/*
 * Throws a Throwable subclass that carries an ErrorCode value, and uses UNKNOWN_ERROR when no code
 * is given.
 */
package com.t97.app;

public class ExceptionHelper {
    public static void raiseException(String message) throws Exception {
        throw new Exception(message);
    }

    public static void raiseException(int errorCode, String message) throws Exception {
        throw new Exception(errorCode, message);
    }

    /**
     * Extends Throwable, not java.lang.Exception, so catch (Exception) blocks don't intercept it
     * and methods must declare it.
     */
    public static class Exception extends Throwable {
        private int errorCode;

        public Exception(String message) {
            super(message);
            errorCode = ErrorCode.UNKNOWN_ERROR;
        }

        public Exception(int code, String message) {
            super(message);
            errorCode = code;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
