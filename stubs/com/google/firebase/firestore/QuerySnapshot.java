package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for firebase-firestore's QuerySnapshot: the documents of a collection, by id. */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    /**
     * The real QuerySnapshot also has size(), isEmpty() and toObjects(); this stub has none.
     */
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(Map<String, Map<String, Object>> documents) {
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            this.documents.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
        }
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
