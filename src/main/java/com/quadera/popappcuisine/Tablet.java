/*
 * Holds the tablet's network settings (server and tablet addresses, subnet, gateway, network
 * name), its message counters and its outgoing message queue. The queue methods change both the
 * in-memory list and its database rows through DatabaseHelper so that the two stay in step.
 */
package com.quadera.popappcuisine;

import java.util.ArrayList;

public class Tablet {

    private int idtablet = 0;
    private String ipservidor = "";
    private String nombre_red = "";
    private int cont_respuesta;
    private int cont_envio;
    private int cont_receptor;
    private String ultima_respuesta;
    private String iptablet;
    private int subred;
    private String puertaEnlace;
    private boolean actualizada;

    private ArrayList<ColaEnvios> cola_de_envios;

    public Tablet(int idtablet, String ipservidor, int cont_respuesta, int cont_envio, int cont_receptor, String ultima_respuesta, String iptablet, int subred, String puertaEnlace, boolean actualizada, String nombre_red) {
        this.idtablet = idtablet;
        this.ipservidor = ipservidor;
        this.cont_respuesta = cont_respuesta;
        this.cont_envio = cont_envio;
        this.cont_receptor = cont_receptor;
        this.ultima_respuesta = ultima_respuesta;
        this.iptablet = iptablet;
        this.subred = subred;
        this.puertaEnlace = puertaEnlace;
        this.actualizada = actualizada;
        this.nombre_red = nombre_red;
    }

    /**
     * Leaves the counters at 0, ultima_respuesta null and the queue null until setCola_de_envios
     * is called.
     */
    public Tablet(int idtablet, String ipservidor, String iptablet, int subred, String puerta_enlace, boolean actualizada, String nombre_red) {
        this.idtablet = idtablet;
        this.ipservidor = ipservidor;
        this.iptablet = iptablet;
        this.subred = subred;
        this.puertaEnlace = puerta_enlace;
        this.actualizada = actualizada;
        this.nombre_red = nombre_red;
    }

    public boolean isActualizada() {
        return actualizada;
    }

    public void setActualizada(boolean actualizada) {
        this.actualizada = actualizada;
    }

    public String getPuerta_enlace() {
        return puertaEnlace;
    }

    public void setPuerta_enlace(String puerta_enlace) {
        this.puertaEnlace = puerta_enlace;
    }

    public int getSubred() {
        return subred;
    }

    public void setSubred(int subred) {
        this.subred = subred;
    }

    public int getIdtablet() {
        return idtablet;
    }

    public void setIdtablet(int idtablet) {
        this.idtablet = idtablet;
    }

    public String getIptablet() {
        return iptablet;
    }

    public void setIptablet(String iptablet) {
        this.iptablet = iptablet;
    }

    public int getCont_respuesta() {
        return cont_respuesta;
    }

    public void setCont_respuesta(int cont_respuesta) {
        this.cont_respuesta = cont_respuesta;
    }

    public int getCont_envio() {
        return cont_envio;
    }

    public void setCont_envio(int cont_envio) {
        this.cont_envio = cont_envio;
    }

    public int getCont_receptor() {
        return cont_receptor;
    }

    public void setCont_receptor(int cont_receptor) {
        this.cont_receptor = cont_receptor;
    }

    public String getUltima_respuesta() {
        return ultima_respuesta;
    }

    public void setUltima_respuesta(String ultima_respuesta) {
        this.ultima_respuesta = ultima_respuesta;
    }

    public ArrayList<ColaEnvios> getCola_de_envios() {
        return cola_de_envios;
    }

    public void setCola_de_envios(ArrayList<ColaEnvios> cola_de_envios) {
        this.cola_de_envios = cola_de_envios;
    }

    /**
     * Renumbers the queue from 2 upward: with three entries they get 2, 3 and 4 and cont_envio
     * ends at 4, one more than the queue size. Each entry and the final counter are saved to the
     * database, and the queue must be set.
     */
    public void reiniciaContadoresCola() {

        this.cont_envio=1;
        for(ColaEnvios colaEnvio:this.cola_de_envios){
            colaEnvio.setContador(++this.cont_envio);

            DatabaseHelper.updateContadorCola(colaEnvio.getIdcola(),this.cont_envio);
        }

        DatabaseHelper.updateContEnvio(this.cont_envio);
    }

    /**
     * elimina de la cabeza de la cola los mensajes con contador negativo
     */
    public void eliminaMensajeCambioIpEnCola(){
        // Removes only from the front and stops at the first non-negative counter, so negative
        // entries further back stay; each database row is deleted before its list entry.
        while(this.cola_de_envios.size()>0 && this.cola_de_envios.get(0).getContador()<0){
            DatabaseHelper.deleteCabezaColaEnvios(this.cola_de_envios.get(0).getIdcola());
            this.cola_de_envios.remove(0);
        }
    }

    public String getIpServidor() {
        return ipservidor;
    }

    public String getNombreRed(){
        return nombre_red;
    }

}
