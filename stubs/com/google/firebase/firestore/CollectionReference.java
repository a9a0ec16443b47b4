// Stand-in for a Cloud Firestore collection (see FirebaseFirestore's stand-in).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.checkPath(path + "/" + documentPath, 0));
    }

    /** Lists the documents directly in this collection. */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String id = entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1);
            if (entry.getKey().equals(path + "/" + id)) {
                found.add(new DocumentSnapshot(id, entry.getValue()));
            }
        }
        // Answers from memory with a completed Task, unlike Firestore, which queries the server
        // asynchronously.
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
