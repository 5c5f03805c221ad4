package com.dalsanix.voiceclientsdk.exceptions;

/**
 * Thrown when setup is done but the phone API returned no voice user for the signed-in user, so
 * there is no business line to call or text from.
 */
public class NotAValidUserException extends Exception {
    public NotAValidUserException() {
        super("The user has no voice account");
    }
}
