/*
 * Callback with no arguments that signals a retry request.
 */
package com.tools.ringtones.tamilringfeee.listener;

public interface OnRetryListener {

    void onRetry();
}
