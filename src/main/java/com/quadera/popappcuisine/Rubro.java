/*
 * Holds one category record as plain fields, plus a list of child categories that starts empty.
 * Sorting uses the name while equality uses the id, so a category can be found in a list by its id
 * even when its other fields differ.
 */
package com.quadera.popappcuisine;

import java.util.ArrayList;

public class Rubro implements Comparable{
    private int idrubro;
    private String nomrubro;
    private String fotorubro;
    private int ordenlista;
    private int idrubropadre;
    private int dianoche;
    /**
     * Child categories; created empty in the constructor, and setSubcategorias keeps the caller's
     * list itself rather than a copy.
     */
    private ArrayList<Rubro> subcategorias;

    public Rubro(int idrubro, String nomrubro, String fotorubro, int ordenlista, int idrubropadre, int dianoche) {
        this.idrubro = idrubro;
        this.nomrubro = nomrubro;
        this.fotorubro = fotorubro;
        this.ordenlista = ordenlista;
        this.idrubropadre = idrubropadre;
        this.dianoche = dianoche;
        this.subcategorias = new ArrayList<>();
    }

    /**
     * getters and setters
     */
    public ArrayList<Rubro> getSubcategorias() {
        return subcategorias;
    }

    public void setSubcategorias(ArrayList<Rubro> subcategorias) {
        this.subcategorias = subcategorias;
    }

    public int getDianoche() {
        return dianoche;
    }

    public void setDianoche(int dianoche) {
        this.dianoche = dianoche;
    }

    public int getIdrubro() {
        return idrubro;
    }

    public void setIdrubro(int idrubro) {
        this.idrubro = idrubro;
    }

    public String getNomrubro() {
        return nomrubro;
    }

    public void setNomrubro(String nomrubro) {
        this.nomrubro = nomrubro;
    }

    public String getFotorubro() {
        return fotorubro;
    }

    public void setFotorubro(String fotorubro) {
        this.fotorubro = fotorubro;
    }

    public int getOrdenlista() {
        return ordenlista;
    }

    public void setOrdenlista(int ordenlista) {
        this.ordenlista = ordenlista;
    }

    @Override
    public String toString() {
        return nomrubro;
    }

    public int getIdrubropadre() {
        return idrubropadre;
    }

    public void setIdrubropadre(int idrubropadre) {
        this.idrubropadre = idrubropadre;
    }

    @Override
    public int compareTo(Object o) {
        Rubro r = (Rubro) o;
        // Alphabetical by nomrubro using String.compareTo, which is case-sensitive, so "Zumo"
        // sorts before "agua".
        return this.nomrubro.compareTo(r.nomrubro);
    }

    /**
     * Method para un Contains la verificacion se hace por id de rubro
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {

        // Only idrubro is compared, so contains and indexOf on a list match a category with the
        // same id whatever its name, photo or order.
        return this.idrubro == ((Rubro) o).idrubro;
    }
}
