/*
 * Plain stand-in for Firebase Instance ID, a push-token service that is not rebuilt here: the
 * result of FirebaseInstanceId.getInstanceId().
 */
package com.google.firebase.iid;

/** The current instance's push token. */
public interface InstanceIdResult {
    /** The push token of this instance. */
    String getToken();
}
