// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the JSON file.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    /** The path may hold several keys joined by '/'. */
    public DatabaseReference child(String pathString) {
        // Unlike Firebase, takes any key without a check.
        return new DatabaseReference(path + "/" + pathString);
    }
}
