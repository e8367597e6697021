// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the local JSON tree
// that FirebaseDatabase names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /**
     * Reads the file afresh and answers once on the main thread: onDataChange with the node at
     * this path (a null value when there is none), or onCancelled when the file can't be read.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement nodo;
                try {
                    nodo = leeArbol();
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                for (String parte : path.split("/")) {
                    if (parte.isEmpty()) continue;
                    nodo = nodo != null && nodo.isJsonObject() ? nodo.getAsJsonObject().get(parte) : null;
                }
                listener.onDataChange(new DataSnapshot(nodo));
            }
        });
    }

    private static JsonElement leeArbol() throws IOException {
        String archivo = System.getProperty(FirebaseDatabase.PROPIEDAD_ARCHIVO);
        if (archivo == null) {
            throw new IOException("falta la propiedad " + FirebaseDatabase.PROPIEDAD_ARCHIVO);
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(archivo), "UTF-8")) {
            return JsonParser.parseReader(reader);
        }
    }
}
