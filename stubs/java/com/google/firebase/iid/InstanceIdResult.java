/* Stand-in for Firebase (Google's cloud services cannot be reached here): keeps what it is told, sends nothing. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
