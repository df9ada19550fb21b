/* Stand-in for Firebase Instance ID (no Firebase service is reachable here): no token can be had. */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token the service would issue; null, as no service answers here. */
    public String getToken() {
        return null;
    }
}
