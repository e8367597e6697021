// Stand-in for Firebase Realtime Database: the tree is a local JSON file named by the system
// property "firebase.datos" instead of the remote database.
package com.google.firebase.database;

public class FirebaseDatabase {

    public static final String PROPIEDAD_ARCHIVO = "firebase.datos";

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
