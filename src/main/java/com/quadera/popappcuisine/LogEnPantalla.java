package com.quadera.popappcuisine;

/**
 * Una linea del log que se ve en pantalla en modo desarrollador (DialogLogEnPantalla).
 */
public class LogEnPantalla {

    private String titulo;
    private String descripcion;
    private String hora;

    public LogEnPantalla(String titulo, String descripcion, String hora) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.hora = hora;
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
}
