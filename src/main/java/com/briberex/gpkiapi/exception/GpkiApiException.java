package com.briberex.gpkiapi.exception;

/** A failed GPKI API call; the message is the toolkit's detail. */
public class GpkiApiException extends Exception {

    public GpkiApiException(String message) {
        super(message);
    }
}
