/*
 * Single callback that receives a non-null JSONObject result.
 */
package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface IURLConnectionEvents {
    void onResult(@NonNull JSONObject result);
}
