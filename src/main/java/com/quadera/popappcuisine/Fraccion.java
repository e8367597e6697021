/*
 * Data holder for one Fraccion of a Comida, with two int ids, a name, a price and two flags. The
 * constructor sets every field, and getters and setters expose each one. getNombreComidaComp
 * combines the Comida's name with the fraction name to make a display name.
 */
package com.quadera.popappcuisine;

public class Fraccion {

    int idfraccion, codfraccion;
    Comida comida;
    String nombrefraccion;
    float precio;
    boolean escombo, activo;

    public Fraccion(int idfraccion, int codfraccion, Comida comida, String nombrefraccion, float precio, boolean escombo, boolean activo) {
        this.idfraccion = idfraccion;
        this.codfraccion = codfraccion;
        this.comida = comida;
        this.nombrefraccion = nombrefraccion;
        this.precio = precio;
        this.escombo = escombo;
        this.activo = activo;
    }

    public int getCodfraccion() {
        return codfraccion;
    }

    public void setCodfraccion(int codfraccion) {
        this.codfraccion = codfraccion;
    }

    public String getNombrefraccion() {
        return nombrefraccion;
    }

    public void setNombrefraccion(String nombrefraccion) {
        this.nombrefraccion = nombrefraccion;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public int getIdfraccion() {
        return idfraccion;
    }

    public void setIdfraccion(int idfraccion) {
        this.idfraccion = idfraccion;
    }

    public Comida getComida() {
        return comida;
    }

    public void setComida(Comida comida) {
        this.comida = comida;
    }

    public boolean isEscombo() {
        return escombo;
    }

    public void setEscombo(boolean escombo) {
        this.escombo = escombo;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    /**
     * The name "-" means no fraction label. For example, food name "Pizza" with fraction "Grande"
     * gives "Pizza [Grande]", while "-" gives just "Pizza". Both nombrefraccion and comida must be
     * non-null.
     */
    public String getNombreComidaComp(){
        if(!nombrefraccion.equals("-")) {
            return comida.getNombrecomida() + " [" + nombrefraccion + "]";
        } else {
            return comida.getNombrecomida();
        }
    }
}
