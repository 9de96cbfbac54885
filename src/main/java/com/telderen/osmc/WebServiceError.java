package com.telderen.osmc;

/**
 * The error reply of a SOAP call: WebService hands it on as the call's result instead of throwing.
 */
public class WebServiceError {

    private final String message;

    public WebServiceError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
