package com.telmera.settingslibrary.search.indexing;

/**
 * Told when the settings index has been (re)built.
 */
public interface IndexingCallback {
    /**
     * Runs on the main thread, once updateIndexAsync has stored the new index.
     */
    void onIndexingFinished();
}
