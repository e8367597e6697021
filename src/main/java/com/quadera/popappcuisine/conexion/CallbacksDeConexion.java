package com.quadera.popappcuisine.conexion;

import android.content.Context;

import com.quadera.popappcuisine.LogEnPantalla;

import java.util.ArrayList;

/**
 * Lo que LibreriaConexion le pide a quien la extiende (Conexion): el contexto, los avisos en
 * pantalla y el tratamiento de los mensajes y del archivo de la base que llegan del servidor.
 */
public interface CallbacksDeConexion {

    Context getContext();

    void showToast(String texto);

    void actualizaSinConexionBarra(boolean nuevoHayConexion, String motivo);

    void actualizaLog(LogEnPantalla logEnPantalla);

    /**
     * Respuesta del servidor a una solicitud de la app, ya en orden de contador.
     */
    void recibeMensajeRespuesta(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar);

    /**
     * Solicitud del servidor, ya en orden de contador.
     */
    void recibeMensajeSolicitud(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar);

    /**
     * El archivo de la base llego por TCP (error true si fallo la recepcion).
     */
    void recibeArchivoBD(boolean error);
}
