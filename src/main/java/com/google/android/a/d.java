package com.google.android.a;

/**
 * The type of the static field in b; nothing in the client sets it.
 */
public interface d {
}
