// Stand-in for a Cloud Firestore document (see FirebaseFirestore's stand-in).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Reads memory at once, unlike Firestore, whose Task completes later from the server or cache.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                firestore.documents.get(path)));
    }

    /** Merges the fields into the stored document, nested maps included. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> stored = firestore.documents.getOrDefault(path, new LinkedHashMap<>());
        // Only a Map is taken as data here, while Firestore also accepts plain objects.
        merge(stored, (Map<?, ?>) data);
        firestore.documents.put(path, stored);
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<?, ?> fields) {
        for (Map.Entry<?, ?> field : fields.entrySet()) {
            Object old = into.get(field.getKey());
            if (field.getValue() instanceof Map && old instanceof Map) {
                merge((Map<String, Object>) old, (Map<?, ?>) field.getValue());
            } else {
                into.put((String) field.getKey(), field.getValue() instanceof Map
                        ? copy((Map<?, ?>) field.getValue()) : field.getValue());
            }
        }
    }

    static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        merge(copy, map);
        return copy;
    }
}
