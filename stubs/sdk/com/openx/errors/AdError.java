// Stand-in for the OpenX mobile ads SDK: the reason an ad failed to load.
package com.openx.errors;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
