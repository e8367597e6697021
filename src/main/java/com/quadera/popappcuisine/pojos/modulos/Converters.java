/*
 * Converts a JSON object to a map from string keys to FxsPOJO values and back again, using Gson.
 */
package com.quadera.popappcuisine.pojos.modulos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Converters {

    public static HashMap<String, FxsPOJO> fromString(String value) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds FxsPOJO
        // values and not plain maps.
        Type mapType = new TypeToken<HashMap<String, FxsPOJO>>() {}.getType();
        return new Gson().fromJson(value, mapType);
    }

    public static String fromHashMap(HashMap<String, FxsPOJO> fxs) {
        return new Gson().toJson(fxs);
    }
}
