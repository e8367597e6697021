/*
 * Holds a queued message with an id and a counter; instances sort by counter in ascending order.
 */
package com.quadera.popappcuisine;

public class ColaEnvios implements Comparable <Object>{

    int idcola;
    String mensaje;
    int contador;

    public ColaEnvios(int idcola, String mensaje, int contador ) {
        this. idcola=idcola;
        this.mensaje=mensaje;
        this.contador=contador;

    }

    public int getContador(){return contador;}
    public void setContador(int contador){this.contador=contador;}

    public int getIdcola(){return idcola;}
    public void setIdcola(int idcola){this.idcola=idcola;}

    /**
     * Puts the counter before the message, so counter 3 with message "abc" gives "3abc".
     */
    public String getMensajeCompleto(){
        return contador+mensaje;
    }
    public void setMensaje (String mensaje){
        this.mensaje=mensaje;
    }

    //usa para ordenar de acuerdo a los campos
    @Override
    public int compareTo(Object o) {
        // Negative when this counter is lower, so sorting puts smaller counters first.
        return this.contador - ((ColaEnvios)o).getContador();
    }
}
