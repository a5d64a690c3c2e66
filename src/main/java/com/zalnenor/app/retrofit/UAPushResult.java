/*
 * Status of a push-tags response: a nullable Boolean success flag and an error message.
 */
package com.zalnenor.app.retrofit;

public class UAPushResult {

    private Boolean success;
    private String error;

    public Boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
