// Stand-in for the Firebase Realtime Database's Query: reads the JSON file anew on every request and
// answers synchronously.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Query {

    final String path;

    Query(String path) {
        this.path = path;
    }

    /** Children always come ordered by key, so this is the same query. */
    public Query orderByKey() {
        return this;
    }

    /**
     * Calls onDataChange with the data at this path, or onCancelled when the file is missing or
     * not JSON, or the path holds no data.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        try {
            snapshot = read();
        } catch (IOException | JSONException e) {
            listener.onCancelled(DatabaseError.fromException(e));
            return;
        }
        listener.onDataChange(snapshot);
    }

    private DataSnapshot read() throws IOException, JSONException {
        String file = System.getProperty("firebase.database.file", "stubs/data/database.json");
        Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        String key = null;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(part)) {
                // A path with no data cancels here, unlike Firebase, which delivers a snapshot
                // that does not exist.
                throw new IOException("No data at " + path + " in " + file);
            }
            node = ((JSONObject) node).get(part);
            key = part;
        }
        return new DataSnapshot(key, node);
    }
}
