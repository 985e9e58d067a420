/*
 * Callback interface with one no-argument onCallback method.
 */
package com.player.save;

public interface mCallback {
    void onCallback();
}
