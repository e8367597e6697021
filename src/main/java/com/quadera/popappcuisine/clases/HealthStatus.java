/*
 * Holds one health-status record: a name, its source, a start time kept as text, an event flag, a
 * type code and a list of extra text lines. The full constructor sets the id and starts with an
 * empty list. The constructor without an id leaves the id at 0 until setId, and it substitutes an
 * empty list for a null one. The no-argument constructor leaves every field at its default.
 */
package com.quadera.popappcuisine.clases;

import java.util.ArrayList;

public class HealthStatus {

    private int id;

    private String nombre;
    private String fechaInicio;
    private String generadoPor;
    private boolean evento;

    /**
     * The second constructor, the getter and the setter all hand over this same list object, so
     * edits made on either side are shared.
     */
    private ArrayList<String> infoAdicional;

    private int tipo;

    /**
     * generadoPor comes before fechaInicio here, and both are Strings, so swapped arguments still
     * compile.
     */
    public HealthStatus(int id, String nombre, String generadoPor, String fechaInicio, boolean evento, int tipo) {
        this.id = id;
        this.nombre = nombre;
        this.generadoPor = generadoPor;
        this.fechaInicio = fechaInicio;
        this.evento = evento;
        this.infoAdicional = new ArrayList<>();
        this.tipo = tipo;
    }

    // CONSTRUCTOR SIN ID
    // CON INFO ADICIONAL LIST<STRING>
    public HealthStatus(String nombre, String generadoPor, String fechaInicio, boolean evento,
                        ArrayList<String> infoAdicional, int tipo) {
        this.nombre = nombre;
        this.generadoPor = generadoPor;
        this.fechaInicio = fechaInicio;
        this.evento = evento;
        if(infoAdicional == null){
            this.infoAdicional = new ArrayList<>();
        } else {
            this.infoAdicional = infoAdicional;
        }
        this.tipo = tipo;
    }

    /**
     * Leaves infoAdicional null, unlike the other two constructors. setInfoAdicional must run
     * before any code uses the list.
     */
    public HealthStatus() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEvento() {
        return evento;
    }

    public void setEvento(boolean evento) {
        this.evento = evento;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public ArrayList<String> getInfoAdicional() {
        return infoAdicional;
    }

    /**
     * Accepts null, unlike the second constructor, which replaces null with an empty list.
     */
    public void setInfoAdicional(ArrayList<String> infoAdicional) {
        this.infoAdicional = infoAdicional;
    }

    public String getGeneradoPor() {
        return generadoPor;
    }

    public void setGeneradoPor(String generadoPor) {
        this.generadoPor = generadoPor;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
