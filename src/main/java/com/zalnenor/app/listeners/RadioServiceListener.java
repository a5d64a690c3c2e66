/*
 * Callbacks that report a radio service being prepared, failing or destroyed.
 */
package com.zalnenor.app.listeners;

public interface RadioServiceListener {
    void onPrepared();
    void onError();
    void onDestroy();
}
