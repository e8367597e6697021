// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the local JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final JsonElement nodo;

    DataSnapshot(JsonElement nodo) {
        this.nodo = nodo;
    }

    /**
     * As Firebase gives it: null, String, Boolean, Long (whole numbers), Double,
     * Map<String, Object> or List<Object>.
     */
    public Object getValue() {
        return aObjeto(nodo);
    }

    /**
     * Maps the node onto valueType by its field names; null when the node is missing.
     */
    public <T> T getValue(Class<T> valueType) {
        if (nodo == null || nodo.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(nodo, valueType);
    }

    private static Object aObjeto(JsonElement elemento) {
        if (elemento == null || elemento.isJsonNull()) {
            return null;
        }
        if (elemento.isJsonObject()) {
            Map<String, Object> mapa = new HashMap<>();
            for (Map.Entry<String, JsonElement> entrada : elemento.getAsJsonObject().entrySet()) {
                mapa.put(entrada.getKey(), aObjeto(entrada.getValue()));
            }
            return mapa;
        }
        if (elemento.isJsonArray()) {
            List<Object> lista = new ArrayList<>();
            for (JsonElement item : elemento.getAsJsonArray()) {
                lista.add(aObjeto(item));
            }
            return lista;
        }
        JsonPrimitive primitivo = elemento.getAsJsonPrimitive();
        if (primitivo.isBoolean()) {
            return primitivo.getAsBoolean();
        }
        if (primitivo.isNumber()) {
            BigDecimal numero = primitivo.getAsBigDecimal();
            try {
                return numero.longValueExact();
            } catch (ArithmeticException e) {
                return numero.doubleValue();
            }
        }
        return primitivo.getAsString();
    }
}
