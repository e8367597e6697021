package com.quadera.popappcuisine.pojos.modulos;

import java.util.ArrayList;

/**
 * Una funcionalidad (fx) de un modulo, con los textos de sus slides del tutorial. Va dentro de
 * ModuloPOJO.fxs y se lee con Gson (Converters). Las listas de fxs se ordenan por nombre.
 */
public class FxsPOJO implements Comparable<FxsPOJO> {

    private String nom;
    private String idModulo;
    private ArrayList<String> slides;

    public FxsPOJO() {
    }

    public String getNom() {
        return nom;
    }

    public String getIdModulo() {
        return idModulo;
    }

    /**
     * Null cuando el fx no trae slides.
     */
    public ArrayList<String> getSlides() {
        return slides;
    }

    @Override
    public int compareTo(FxsPOJO otro) {
        return nom.compareTo(otro.getNom());
    }
}
