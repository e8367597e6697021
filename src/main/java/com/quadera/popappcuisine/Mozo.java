/*
 * Holds one Mozo record (document number, names, number, password, user name) as a mutable bean,
 * and converts it to and from a positional ArrayList<Object> whose indices 0 to 5 follow the
 * constructor's argument order, so a list from convierte_objeto_a_lista can be fed back to
 * convierte_lista_a_objeto to rebuild an object with the same values.
 */
package com.quadera.popappcuisine;

import java.util.ArrayList;

public class Mozo {

    private int dnimozo;
    private String nommozo;
    private String apellidomozo;
    private int nummozo;
    private String contrasenia;
    private String nomusuario;

    public Mozo(int dnimozo, String nommozo, String apellidomozo, int nummozo, String contrasenia, String nomusuario) {
        this.dnimozo = dnimozo;
        this.nommozo = nommozo;
        this.apellidomozo = apellidomozo;
        this.nummozo = nummozo;
        this.contrasenia = contrasenia;
        this.nomusuario = nomusuario;
    }

    public int getDnimozo() {
        return dnimozo;
    }

    public void setDnimozo(int dnimozo) {
        this.dnimozo = dnimozo;
    }

    public String getNommozo() {
        return nommozo;
    }

    public void setNommozo(String nommozo) {
        this.nommozo = nommozo;
    }

    public String getApellidomozo() {
        return apellidomozo;
    }

    public void setApellidomozo(String apellidomozo) {
        this.apellidomozo = apellidomozo;
    }

    public int getNummozo() {
        return nummozo;
    }

    public void setNummozo(int nummozo) {
        this.nummozo = nummozo;
    }

    public String getContrasenia() {
        return contrasenia;
    }

    public void setContrasenia(String contrasenia) {
        this.contrasenia = contrasenia;
    }

    /**
     * The two int fields go through toString and Integer.parseInt, so an Integer or a digit String
     * both work; the String fields are cast and throw ClassCastException for other types, and a
     * list shorter than six throws IndexOutOfBoundsException.
     */
    public static Mozo convierte_lista_a_objeto(ArrayList<Object> mozo) {
        return new Mozo(
                Integer.parseInt(mozo.get(0).toString()),
                (String) mozo.get(1),
                (String) mozo.get(2),
                Integer.parseInt(mozo.get(3).toString()),
                (String) mozo.get(4),
                (String) mozo.get(5)
        );
    }

    public ArrayList<Object> convierte_objeto_a_lista() {
        ArrayList<Object> lista = new ArrayList<Object>();
        lista.add(this.dnimozo);
        lista.add(this.nommozo);
        lista.add(this.apellidomozo);
        lista.add(this.nummozo);
        lista.add(this.contrasenia);
        lista.add(this.nomusuario);
        return lista;
    }

    public String getNomusuario() {
        return nomusuario;
    }

    public void setNomusuario(String nomusuario) {
        this.nomusuario = nomusuario;
    }

    /**
     * The surname is appended only when it is longer than one character, so a surname of "X" or ""
     * yields just the name; a null surname throws NullPointerException.
     */
    public String getnomyap() {
        String devol="";
        if (this.apellidomozo.length()>1){
            devol= this.nommozo+" "+this.apellidomozo;
        } else
            devol= this.nommozo;
        return devol;
    }
}
