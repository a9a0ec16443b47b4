// Stand-in for the Cloud Firestore server and client, which are not on this machine: a small
// in-memory store with slash paths (collections at odd depths, documents at even ones) whose
// answers come as real Tasks, so that their listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Stored documents by their full path. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {}

    /**
     * This is ignored here, even after first use, where Firestore throws IllegalStateException.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {}

    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, 1));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, 0));
    }

    /** Normalizes a path and checks that it has an odd (collection) or even (document) depth. */
    static String checkPath(String path, int parity) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        String[] segments = trimmed.split("/");
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        if (segments.length % 2 != parity) {
            throw new IllegalArgumentException("Invalid " + (parity == 1 ? "collection" : "document")
                    + " reference, it has " + segments.length + " segments: " + path);
        }
        return trimmed;
    }
}
