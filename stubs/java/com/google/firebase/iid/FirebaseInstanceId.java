// Stand-in for Firebase's FirebaseInstanceId (the versions with getToken() are not served by
// Maven Central). A plain push host: it hands out one made-up registration token per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * A new random token each process; Firebase's persists and may be null.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
