/*
 * Callback that receives a video url, stream url and body once a lookup succeeds.
 */
package com.zalnenor.app.loaders;

public interface GetVideoUrlListener {
    void onSuccess(String url, String streamUrl, String body);
}
