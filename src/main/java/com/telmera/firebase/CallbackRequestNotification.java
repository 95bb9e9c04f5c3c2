package com.telmera.firebase;

/**
 * The answer of a push server request: whether it succeeded, and the body or the error.
 */
public interface CallbackRequestNotification {
    /**
     * content holds the body when result is true, and the error otherwise.
     */
    void requestCallback(boolean result, String content);
}
