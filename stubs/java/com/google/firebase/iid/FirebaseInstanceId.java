/*
 * Plain stand-in for Firebase Instance ID, a push-token service that is not rebuilt here: it
 * keeps a random instance id and token in memory, made on first use and dropped on delete.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;

/** Gives out this app instance's id and push token. */
public final class FirebaseInstanceId {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final int ID_BYTES = 11;
    private static final int TOKEN_BYTES = 64;
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final SecureRandom random = new SecureRandom();
    private String id;
    private String token;

    private FirebaseInstanceId() {
    }

    /** The shared instance. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A completed task holding the current token. A new id and token are made when there is
     * none yet or after {@link #deleteInstanceId()}.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            id = randomHex(ID_BYTES);
            token = id + ":" + randomHex(TOKEN_BYTES);
        }
        return Tasks.<InstanceIdResult>forResult(new Result(token));
    }

    /** Drops the id and its token so the next {@link #getInstanceId()} makes new ones. */
    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }

    private String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        char[] chars = new char[byteCount * 2];
        for (int i = 0; i < byteCount; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    private static final class Result implements InstanceIdResult {
        private final String token;

        Result(String token) {
            this.token = token;
        }

        @Override
        public String getToken() {
            return token;
        }
    }
}
