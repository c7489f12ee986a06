// Stand-in for Play billing: the outcome of a billing call.
package com.cysavex.edukaan.util;

public class IabResult {
    public static final int OK = 0;
    public static final int UNAVAILABLE = 1;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Stored as given, unlike the real class, which appends the response's description.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
