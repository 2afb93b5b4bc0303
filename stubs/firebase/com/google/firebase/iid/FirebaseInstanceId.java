// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid is not served here): the
// push token is an id made once and kept in the file "firebase-instance-id" of the folder that the
// system property java.io.tmpdir names (under Robolectric, the host's temporary folder).
package com.google.firebase.iid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase's getToken may return null until a token has been generated in the background; this
     * stub has one at the first call.
     */
    public synchronized String getToken() {
        File file = new File(System.getProperty("java.io.tmpdir"), "firebase-instance-id");
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
