// Stand-in for a Cloud Firestore document snapshot (see FirebaseFirestore's stand-in).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : DocumentReference.copy(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields as they were read, or null for a missing document. */
    public Map<String, Object> getData() {
        return data;
    }
}
