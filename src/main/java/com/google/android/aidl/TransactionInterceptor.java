package com.google.android.aidl;

/**
 * The type of the static field in BaseStub; nothing in the client sets it.
 */
public interface TransactionInterceptor {
}
