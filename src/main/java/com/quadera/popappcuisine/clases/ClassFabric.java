/*
 * Starts the Crashlytics kit through Fabric and holds the text labels that other classes pass when
 * they record analytics, connection and error events. inicioFabric is the only public method that
 * reaches the SDK. Every registraEvento-style method has an empty body, so calls such as
 * ClassFireVersion's error reports return at once. logUser is private and sets the Crashlytics
 * user fields, which the kit attaches to crash reports.
 */
package com.quadera.popappcuisine.clases;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ClassFabric {

    /**
     * Registers a new Crashlytics kit with Fabric against the given context. The Crashlytics
     * static setters in logUser act on the kit started here, so this call has to come first.
     */
    public static void inicioFabric(Context applicationContext){
        Fabric.with(applicationContext, new Crashlytics());
    }

    private void logUser() {
        //      TRACKEAR USUARIOS :
        // You can call any combination of these three methods
        Crashlytics.setUserIdentifier("12345");
        Crashlytics.setUserEmail("user@fabric.io");
        Crashlytics.setUserName("Test User");
    }


    /**
     * Compile-time switches, all four fixed at false. The empty methods below do not read them.
     */
    private static final boolean ANSWERS_ANALYTICS_ACTIVADO = false;
    private static final boolean ANSWERS_ANALYTICS2_ACTIVADO = false;
    private static final boolean ANSWERS_CONEXION_ACTIVADO = false;
    private static final boolean ANSWERS_ACTIVADO_3 = false;

    /**
     * Group labels for the kinds of records: analytics, older and newer connection records, device
     * disconnection and delays.
     */
    public static final String REGISTROS_ANALYTICS = "Analytics F";
    public static final String REGISTROS_CONEXION = "Viejos Reg Conexión F";
    public static final String REGISTROS_CONEXION_NUEVOS = "Reg Conexión F";
    public static final String REGISTROS_DESCONEXION_DISPOSITIVO = "Reg Desconectar Dispositivo";
    public static final String REGISTROS_DEMORAS = "Reg Demoras F";

    /**
     * Public labels for individual events and keys. Within these files only ANSWER_ERROR is
     * referenced, and ClassFireVersion passes it as both the accion and the key.
     */
    public static final String CLICK_EN_BARRA_SIN_CONEXION = "Click en barra sin conexión";
    public static final String PERDIDA_DE_CONEXION_CON_WIFI = "Perdida de conexión con wifi";
    public static final String CONEXION_RECHAZADA = "Conexion rechazada";
    public static final String LISTA_O_GRID_EN_NAV = "Lista o grid en nav";
    public static final String INGRESO_NULL = "Ingreso NULL";
    public static final String CLICK_DEL_FAB = "Click del FAB";
    public static final String RELATIVE_NOTIFICACIONES_NULL = "Relative notificaciones null";
    public static final String CANT_NOTIFICACIONES = "Cantidad Notificaciones";
    public static final String CANT_NOTIFICACIONES_NO_VISTAS  = "Cant Notif No Vistas";
    public static final String UNKNOWN_HOST_EXCEPTION = "UNKnown Host";
    public static final String SOPORTE = "Soporte";
    public static final String OPCIONES_AVANZADAS = "Opciones Avanzadas";
    public static final String AVANZADAS_DESDE_SNACKBAR = "Abrir de SnackBar";
    public static final String NOTIFICACIONES = "Notificaciones";
    public static final String RECONECTAR =  "Reconectar";
    public static final String DESCONECTAR = "Desconectar";
    public static final String DESCONECTAR_DISPOSITIVO = "Desconectar Dispositivo";
    public static final String DISP_DESCONECTADO_EN_SERVIDOR = "Disp desconectado en servidor";
    public static final String NAV_DRAWER = "Nav-Drawer";
    public static final String SNACKBAR_CONEXION = "SnackBar Conexión Cocina";
    public static final String LISTO_EL_PLATO = "Listo el plato";
    public static final String ACTIVADO = "Activado";
    public static final String DESACTIVADO = "Desactivado";
    public static final String COCINANDO = "Cocinando";
    public static final String BARRA_SIN_CONEXION = "Barra sin conexion";
    public static final String REENVIO_MENSAJE = "Reenvio de mensaje";
    public static final String HEARTBEAT_NO_SE_ENVIA = "HeartBeat ya en cola";
    public static final String COLA_ENVIOS_SIZE_0 = "Cola envios sin cabeza";
    public static final String CIERRE_CON_MENSAJES = "Cierre Sesión Con Mensajes Pendientes";
    public static final String FORZAR_CIERRE = "Cierre Sesión Forzado";
    public static final String CERRAR_SESION = "Cerrar Sesion";
    public static final String CANCELAR_ACTUALIZACION = "Actualización cancelada";
    public static final String CANCELAR_INICIO_DE_SESION = "Inicio sesión cancelado";
    public static final String REINICIO_WIFI = "Reinicio Wifi";
    public static final String ANSWER_SERVIDOR = "servidor in use";
    public static final String ANSWER_CONTEO = "conteo";
    public static final String VERSIONES_INCOMPATIBLES = "Versiones incompatibles";
    public static final String CRASH_ENCONTRADO = "Crashes3";
    // Fallo en el protocolo comunicacion por error
    public static final String FALLO_EN_EL_PROTOCOLO = "Fallo en el protocolo";
    public static final String FALLO_DE_ARCHIVO = "Fallo de archivo";
    public static final String FALLO_POR_MESA_OCUPADA = "Fallo pedido por mesa ocupada";
    public static final String DEMORA_EN_ENVIO = "Demora en envio";
    public static final String DEMORA_EN_ENVIO_ARCHIVO = "Demora en envio de archivo";
    public static final String SOCKET_TIMEOUT_ARCHIVO = "Socket archivo Timed Out";
    public static final String FILTRO_ORDENES_VERDE = "Filtro Ordenes Verdes";
    public static final String FILTRO_ITEMS_VERDE = "Filtro Items Verdes";
    public static final String FILTRO_CATEGORIAS = "Filtro Categorias";
    public static final String ANSWER_CONT_RESPUESTA_MAS_1 = "Contador Respuesta + 1";
    public static final String ANSWER_CONT_RECEPTOR_MAS_1 = "Contador Receptor + 1";
    public static final String ANSWER_ERROR = "Error";
    public static final String ANSWER_MENSAJE_CORRUPTO = "Mensaje Corrupto";
    public static final String ANSWER_OPERACION_INVALIDA = "Operacion a Ejecutar Invalida";
    public static final String ANSWER_ERROR_DESFASAJECONTADOR = "Error: Desfasaje Contador";
    public static final String MENSAJE_REDUNDANTE = "Mensaje redundante";
    public static final String ALREADY_IN_USE = "Aready in use mensajes";
    public static final String ALREADY_IN_USE_ARCHIVOS = "Aready in use archivos";
    /**
     * Keys for counts and for the three database operations. They pair with the int or String
     * cantidad parameters of the registraEvento overloads.
     */
    public static final String CANTIDAD = "Cantidad";
    public static final String CANTIDAD_FILAS = "Cantidad Filas";
    public static final String CANT_FILAS_BORRADAS = "cantidad Filas Borradas";
    public static final String CANT_FILAS_ESPERADAS = "Cantidad Filas Esperadas";
    public static final String DB_INSERT = "DB_INSERT";
    public static final String DB_DELETE = "DB_DELETE";
    public static final String DB_UPDATE = "DB_UPDATE";
    public static final String MENSAJE_CORRUPTO = "Mensaje corrupto";


    /**
     * Declared as final static, which means the same as static final.
     */
    public final static String BOOL_TABLET_DESCONECTADA = "Tablet Desconectada true, Mozo null";

    // El registro de eventos esta desactivado: estos metodos no hacen nada
    public static void registraEventoAnalytics(String accion, String key, String value) {
    }

    public static void registraEventoAnalyticsNuevo(String accion, String key, String value) {
    }

    /**
     * ClassFireVersion reports a missing FireVersion row, a duplicate row or a failed insert
     * through this method, with ANSWER_ERROR as accion and key and a message as value.
     */
    public static void registraEventoConexion(String accion, String key, String value) {
    }

    /**
     * Takes the count as a String. Overload resolution picks it only when the third and fourth
     * arguments are Strings and the fifth is an int.
     */
    public static void registraEvento(String accion, String key, String cantidad, String keyBool, int cantidadBool) {
    }

    /**
     * revisaPrimeraVez calls this with an event name, the key "version" and FIREVERSIONINSTALADA.
     * For example, ("Ejecuta Version Por 1era Vez", "version", 35) resolves here because the third
     * argument is an int.
     */
    public static void registraEvento(String accion, String key, int cantidad) {
    }

    /**
     * Same as the overload at the top of this group except that cantidad is an int. The caller's
     * third argument type picks between them.
     */
    public static void registraEvento(String accion, String key, int cantidad, String keyBool, int cantidadBool) {
    }

    /**
     * Every call in ClassFireVersion passes 1 as cantidad, either ANSWER_ERROR or a message as
     * clave, and a description as valor.
     */
    public static void crashlyticsERROR(int cantidad, String clave, String valor) {
    }

    /**
     * Five Strings. deleteVaciaFireVersion calls it with ANSWER_ERROR twice, a message, the key
     * "i" and the deleted-row count as text.
     */
    public static void registraEvento(String nombre, String accion, String mesa, String clave, String valor) {
    }

    /**
     * Adds a labelled int value and a separate count key with its int count on top of the name,
     * action and mesa strings.
     */
    public static void registraEvento(String nombre, String accion, String mesa, String etiqueta,
                                      int valor, String keyCantidad, int cantidad) {
    }

}
