/*
 * Holds a push-tags response: a result status and a list of tag entries, read through getters.
 */
package com.zalnenor.app.retrofit;

import java.util.List;

public class UAPush {

    private UAPushResult result;
    private List<UAPushData> data;

    public UAPushResult getResult() {
        return result;
    }

    public List<UAPushData> getData() {
        return data;
    }
}
