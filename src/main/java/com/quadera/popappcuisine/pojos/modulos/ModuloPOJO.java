/*
 * Describes one module: its id, a map of features keyed by string, its description, benefit and
 * news texts, its title and its per-currency prices. Modulo bases equality, hashing and lookup on
 * this id. Calling setId on a POJO whose Modulo is already in a hash-based collection leaves that
 * entry under the old hash.
 */
package com.quadera.popappcuisine.pojos.modulos;

import java.util.HashMap;

public class ModuloPOJO {

    private String id;
    /**
     * The getter and setter hand over this same map instance, so a change made through either one
     * is seen by the other. Converters serializes maps of this type.
     */
    private HashMap<String, FxsPOJO> fxs;
    private String descripcion;
    private String beneficios;
    private String novedades;
    /**
     * This is null after the empty constructor until setPrecios runs. Modulo's price methods read
     * it without a null check.
     */
    private Precio precios;
    private String titulo;

    public ModuloPOJO() {
    }

    public ModuloPOJO(String id, HashMap<String,FxsPOJO> fxs, String descripcion, String beneficios, String novedades, Precio precios, String titulo) {
        this.id = id;
        this.fxs = fxs;
        this.descripcion = descripcion;
        this.beneficios = beneficios;
        this.novedades = novedades;
        this.precios = precios;
        this.titulo = titulo;
    }


    public HashMap<String,FxsPOJO> getFxs() {
        return fxs;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getId() {
        return id;
    }

    public String getBeneficios() {
        return beneficios;
    }

    public String getNovedades() {
        return novedades;
    }

    public Precio getPrecios() {
        return precios;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFxs(HashMap<String,FxsPOJO> fxs) {
        this.fxs = fxs;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setBeneficios(String beneficios) {
        this.beneficios = beneficios;
    }

    public void setNovedades(String novedades) {
        this.novedades = novedades;
    }

    public void setPrecios(Precio precios) {
        this.precios = precios;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
