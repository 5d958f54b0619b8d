// Stand-in for Firebase Instance ID (not the real SDK): getToken() gives a random token made once and kept for the
// life of the process (there is no Context here to keep it in preferences).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "stand-in-" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
