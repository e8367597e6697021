/*
 * A plain holder for one notification: icon, title, description, time and a seen flag, all set
 * through the constructor. Only id and visto can change afterwards, through setId and setVisto;
 * every other field keeps the value it was built with.
 */
package com.quadera.popappcuisine;

/**
 * Una fila de la tabla NOTIFICACION. El id lo da la base al insertarla (insertNotificacion).
 */
public class Notificacion {

    private int id;
    private int icono;
    private String titulo;
    private String descripcion;
    private String hora;
    private boolean visto;

    public Notificacion(int id, int icono, String titulo, String descripcion, String hora, boolean visto) {
        this.id = id;
        this.icono = icono;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.hora = hora;
        this.visto = visto;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcono() {
        return icono;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getHora() {
        return hora;
    }

    public boolean isVisto() {
        return visto;
    }

    /**
     * Flipping visto changes only this object; nothing here writes it back to the table.
     */
    public void setVisto(boolean visto) {
        this.visto = visto;
    }
}
