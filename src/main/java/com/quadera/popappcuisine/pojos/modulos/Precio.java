/*
 * Holds one integer price per currency code (Argentine peso, Chilean peso and US dollar).
 * Modulo.getPrecio picks one of them using the codes ARS, CLP and USD.
 */
package com.quadera.popappcuisine.pojos.modulos;

public class Precio {

    private int ARS, CLP, USD;

    public Precio() {
    }

    public Precio(int ARS, int CLP, int USD) {
        this.ARS = ARS;
        this.CLP = CLP;
        this.USD = USD;
    }

    public int getARS() {
        return ARS;
    }

    public void setARS(int ARS) {
        this.ARS = ARS;
    }

    public int getCLP() {
        return CLP;
    }

    public void setCLP(int CLP) {
        this.CLP = CLP;
    }

    public int getUSD() {
        return USD;
    }

    public void setUSD(int USD) {
        this.USD = USD;
    }
}
