/*
 * Keeps the tablet's link to a server on the local network with a numbered request and response
 * protocol, carried mostly as UDP datagrams, plus TCP listeners for messages and for a file.
 * Outgoing requests go into the tablet's cola_de_envios and a database table. Only the head of
 * that queue is sent, and a repeating timer resends it until a reply with the expected counter
 * removes it and sends the next one. Incoming messages are parsed on their own threads by
 * evalua_operacion_a_ejecutar, which checks them against cont_receptor and cont_respuesta before
 * calling recibeMensajeRespuesta or recibeMensajeSolicitud. The timer, the sender threads and the
 * listeners all share static flags such as HAY_CONEXION_CON_WIFI, PROTOCOLO_FUNCIONANDO and
 * esEnvioORespuesta.
 */
package com.quadera.popappcuisine.conexion;

import android.content.Context;
import android.os.Handler;

import com.quadera.popappcuisine.ColaEnvios;
import com.quadera.popappcuisine.ConexionDHCP;
import com.quadera.popappcuisine.Constants;
import com.quadera.popappcuisine.DatabaseHelper;
import com.quadera.popappcuisine.Ingreso;
import com.quadera.popappcuisine.LogEnPantalla;
import com.quadera.popappcuisine.MainActivityPopApp;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Tablas;
import com.quadera.popappcuisine.Tablet;
import com.quadera.popappcuisine.WifiConfig;
import com.quadera.popappcuisine.clases.ClassFabric;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Abstract base that holds the socket and timer machinery; the context, UI updates and message
 * handlers it calls come from the CallbacksDeConexion side.
 */
public abstract class LibreriaConexion implements CallbacksDeConexion {

    public static boolean VALOR_DEFECTO_REPORTE_INTERNET;
    public static boolean VALOR_DEFECTO_REPORTE_BD;
    public static boolean REPORTES_POR_INTERNET;
    public static boolean REPORTES_EN_BD;
    /**
     * Used by tipoConexion when the shared preference under TAG_CONFIG_CONEXION has never been
     * written, so an unconfigured tablet is treated as having a static IP.
     */
    public static int VALOR_DEFECTO_CONFIG_CONEXION = Constants.CONFIG_CONEXION_ESTATICA;
    public static final String TAG_CONFIG_CONEXION = "configConexion";
    public static final String TAG_REPORTES_INTERNET = "reportesInternet";
    public static final String TAG_REPORTES_BD = "reportesBD";
    public static final String TAG_MAC_SERVIDOR = "macServidor";
    public static final String TAG_VERSION_SERVIDOR = "versionServidor";
    public static final int VERSION_API = 19;
    public static int VERSION_API_SERVIDOR;
    public static String MOTIVO_SIN_CONEXION = "";
    public static String MENSAJE_REENVIADO = "";
    public static final int VERSION_MINIMA_COMPATIBLE = 1;
    public static String DIR_MAC_SERVIDOR = "0";
    public static boolean HAY_CONEXION = true;

    // variables del timer
    public static final int TIEMPO_MAXIMO_TIMEOUT = 15000;
    public static final int TIEMPO_MINIMO_TIMEOUT = 4500;
    public static final int TIEMPO_SLEEP = 2000; // 2 segundos
    public static final boolean HEARTBEAT_ACTIVADO = true;
    /**
     * With a value of 0, the check in heartBeat (times_heart_beat >= 0) always passes, so every
     * timer tick can queue a heartbeat.
     */
    public static final int TIEMPO_ESPERA_HEARTBEAT = 0;
    public static final int TIEMPO_ESPERA_RESPUESTA = 0;
    /**
     * verificaCaida declares the server down on the tick when its counter equals this value. Trace
     * with 2: the first unanswered resend moves the counter 0→1, the second 1→2, and the third
     * finds 2, runs the down handling and moves it to 3. At the 5000 ms tick that is about the
     * third tick after the first resend.
     */
    public static final int TIEMPO_ESPERA_VERIFICA_CAIDA = 2;
    public static final int TIEMPO_ESPERA_SERVIDOR_NO_ESCUCHA = 2;
    public static final int TIEMPO_ESPERA_ENVIO_PARA_VERIFICAR_SERVIDOR_ESCUCHANDO = 3;
    /**
     * Period in milliseconds between runs of the runnable that createStartTimer builds; the first
     * run is delayed 1000 ms instead.
     */
    public static final int TIEMPO_TIMER_IP = 5000;
    public static final int CANT_VECES_A_ESPERAR_PARA_REINICIAR_WIFI = 3;
    public static int cantVecesTimerPrendeYApagaWifi = 0;
    /**
     * Created on the UI thread in createStartTimer, so the timer runnable always runs on that
     * thread's Looper.
     */
    private static Handler timerHandler;
    private static Runnable timerRunnable;
    public static int lck1 = 0;
    public static boolean lck1Locked = false;
    public static int lck2 = 0;
    public static boolean lck2Locked = false;
    /**
     * timerEstaEnEjecucion and pararTimer work as a pair: createStartTimer sets the first and
     * clears the second, and pararTimer does the reverse.
     */
    public static boolean timer_ingreso_ejecutando = false;
    public static boolean pararTimer = false;
    public static boolean timerEstaEnEjecucion = false;
    private static int times_que_espera_respuesta = -2;
    /**
     * Send-state marker: -1 means the next socketClienteUDP call is sending the head of the
     * request queue, and -2 means nothing queued is waiting to go out. socketClienteUDP puts it
     * back to -2 after such a send, and verificaColaDeEnvios only sends when it reads -2.
     */
    private static int esEnvioORespuesta = -2;
    public static boolean HAY_CONEXION_CON_WIFI = true;
    public static boolean SERVIDOR_ESCUCHANDO_ACTIVADO = true;
    public static boolean SERVIDOR_ESCUCHANDO = true;
    public static boolean PROTOCOLO_FUNCIONANDO_ACTIVADO = false;
    public static boolean PROTOCOLO_FUNCIONANDO = true;
    /**
     * heartBeat queues a heartbeat only while this is true, and envioSolicitudMensajeHeartBeat
     * clears it. So after one heartbeat, no further one is queued until something sets it back to
     * true.
     */
    public static boolean MENSAJE_HEARTBEAT_ENVIADO = false;
    /**
     * Wall-clock milliseconds of the latest timer run, written at the start of every tick,
     * including the tick that stops the timer.
     */
    public static long timeDesdeUltimoTick = 0;


    /**
     * Reset to 0 on every queued send in socketClienteUDP and on every accepted reply, as well as
     * in heartBeat.
     */
    private int times_heart_beat = 0;
    /**
     * Counts unanswered resends of the queue head. It is reset to 0 by an accepted reply or by
     * losing wifi, and its value steers verificaCaida and the filling of
     * MENSAJES_RECIBIDOS_EN_REENVIO.
     */
    private int times_verifica_caida = 0;
    private int times_verificadas_conexion = 0;


    // puertos servidor y cliente
    public static int PUERTO_ENVIAR_MENSAJE = 2222;
    public static int PUERTO_SERVIDOR_MENSAJES = 2222;
    /**
     * TCP port of the file listener; the message listener uses PUERTO_SERVIDOR_MENSAJES.
     */
    public static int PUERTO_SERVIDOR_ARCHIVO = 3333;

    // Server socket
    private static ServerSocket serverSocketMensajesTCP = null;
    /**
     * Bound in servidorMensajesUDP to port 4445 on the tablet's own IP. socketTestConexionUDP
     * sends its loop-back test to that same address and port.
     */
    private static DatagramSocket datagramSocketUDP = null;
    private static ServerSocket serverSocketArchivo = null;


    // INTENTOS PROTOCOLO SOLICITUD
    private int contadorIntentosEnviarMsgAServer;
    /**
     * Thresholds on contadorIntentosEnviarMsgAServer checked in socketClienteUDP: the 3rd queued
     * send without any incoming message starts a background loop-back test, the 4th restarts the
     * UDP listener if the test has not come back, and the 5th and later show the connection alert
     * button.
     */
    private int cantidadIntentosParaTestearServer = 3;
    private int cantidadIntentosParaLevantarServer = 4;
    private int cantidadIntentosParaMostrarAlerta = 5;
    private static boolean testingServerUDP = false;

    enum estadoServerUDP{
        TODO_OK,
        EN_COMPROBACION,
        FUNCIONANDO_AFTER_TEST,
    }
    private static estadoServerUDP comprobacionServerUDP = estadoServerUDP.TODO_OK;

    // variables generales
    private static boolean cerrarServerSocketMensajesTCP = false;
    /**
     * The baja methods set these flags before closing a socket. The listener thread then sees the
     * exception from the closed socket as a deliberate stop and does not restart itself.
     */
    private static boolean cerrarServerSocketMensajesUDP = false;
    private static boolean cerrarServerSocketArchivo = false;
    /**
     * The MSJ_ values are the type field placed after the first '|' of outgoing protocol messages;
     * codes below 10 are routed as protocol traffic by evalua_operacion_a_ejecutar.
     */
    public static final int COD_HEARTBEAT = -1;
    public static final int COD_OK_HEARTBEAT = 1;
    public static final int COD_REINICIO_CONEXION = 6;
    public static final int COD_OK_REINICIO_CONEXION = 27;
    public static final int MSJ_HEARTBEAT = 1;
    public static final int MSJ_HEARTBEAT_SERVIDOR = 7;
    public static final int MSJ_REINICIO_CONEXION = 2;
    public static final int MSJ_CAMBIO_IP = 3;

    /**
     * While true, in-order incoming requests are not passed to recibeMensajeSolicitud. Their
     * counters are not consumed either, so they still count as unprocessed.
     */
    boolean enProcesoDeDesconexion = false;

    // Recepcion de arhivos
    public static final int FILE_SIZE = 10485760;
    public static final int ARCHIVO_TIMEOUT = 10000;
    public static final int AUMENTO_ARCHIVO_TIMEOUT = 1000;
    /**
     * Read timeout given to each accepted file connection. Every failed transfer raises it by
     * AUMENTO_ARCHIVO_TIMEOUT, and a later successful transfer puts it back to ARCHIVO_TIMEOUT.
     */
    private int timeout = ARCHIVO_TIMEOUT;

    // Recepcion de Mensajes
    public static final int CANTIDAD_DE_BYTES_QUE_LEE = 1000;
    public static final int CANTIDAD_DE_BYTES_QUE_LEE_UDP = 5000;
    /**
     * Filled by evalua_operacion_a_ejecutar while a resend is in progress but the server has not
     * yet been declared down, and emptied by verificaCaida when it declares the server down.
     */
    public static ArrayList<String> MENSAJES_RECIBIDOS_EN_REENVIO = new ArrayList<>();
    /**
     * Set when a protocol message is put at the head of the queue while a queued send is already
     * pending. The next socketClienteUDP call then sends the current head instead of the message
     * it was given.
     */
    private boolean mensajeUrgente = false;



    /**
     * Label for connection event logs, or the text "NULL" when Tablas has no tablet yet.
     */
    private String redYTablet(){
        String devolver = "NULL";
        if(Tablas.getTablet() != null)
            devolver= ConexionDHCP.nombreRed + " - ID: " + Tablas.getTablet().getIdtablet();
        return devolver;
    }

    public String nomRed(){
        String devolver = "NULL";
        if(Tablas.getTablet() != null)
            devolver= " " + ConexionDHCP.nombreRed;
        return devolver;
    }

    public String idTablet(){
        String devolver = "NULL";
        if(Tablas.getTablet() != null)
            devolver= "ID: " + Tablas.getTablet().getIdtablet();
        return devolver;
    }

    /**
     * Starts the repeating timer. On every tick it checks the tablet IP, and while wifi is up it
     * resends the queue head and runs the heartbeat step. The runnable is built here, but the
     * Handler is only created inside runOnUiThread, so timerHandler stays unset until the UI
     * thread runs that block.
     */
    public void createStartTimer(final MainActivityPopApp appContext, final Ingreso context) {

        timerEstaEnEjecucion = true;
        pararTimer = false;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timeDesdeUltimoTick = Calendar.getInstance().getTimeInMillis();
                boolean tabletDesconectada = SharedPrefsGAM.leeSharedBool("tabletDesconectada", false);
                // A stop is honoured here only if pararTimer was set while timerEstaEnEjecucion
                // was still true. In that case the tick returns without rescheduling itself.
                if (timerEstaEnEjecucion && pararTimer) {
                    timerHandler.removeCallbacks(this);
                    timerEstaEnEjecucion = false;
                    return;
                }

                // When the shared preference marks the tablet as disconnected, the tick does no
                // network work but still reschedules, so polling goes on until the timer is
                // stopped.
                if(!tabletDesconectada) {
                    // cambio ip
                    cambioIp();
                    if (WifiConfig.isConnectedToWifi(appContext)) {
                        reenvioMensaje(appContext, context);
                        heartBeat();
                    }
                }
                // Each tick posts the next one, so the interval runs from the end of one tick's
                // work to the start of the next.
                timerHandler.postDelayed(this, TIEMPO_TIMER_IP);
            }
        };

        appContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                timerHandler = new Handler();
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        });
    }

    /**
     * Any exception here is discarded, for instance removeCallbacks on a timerHandler the UI
     * thread has not yet created.
     */
    public void pararTimer() {
        try {
            if (timerEstaEnEjecucion) {
                pararTimer = true;
                timerEstaEnEjecucion = false;
                timerHandler.removeCallbacks(timerRunnable);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Because times_heart_beat is never below TIEMPO_ESPERA_HEARTBEAT (0), every call takes the
     * first branch. A heartbeat is queued whenever MENSAJE_HEARTBEAT_ENVIADO is true, and the
     * counter is left at 0.
     */
    private void heartBeat() {

        if (times_heart_beat >= TIEMPO_ESPERA_HEARTBEAT) {
            if (MENSAJE_HEARTBEAT_ENVIADO) {
                envioSolicitudMensajeHeartBeat();
            }
            times_heart_beat = 0;

        } else {
            times_heart_beat++;
        }
    }

    /**
     * Called on every timer tick with wifi up. While the queue is not empty it sends the same head
     * again and advances the down-detection counter in verificaCaida, so one unanswered request
     * leads to one resend per tick. It needs Tablas.getTablet() to be non-null.
     */
    public synchronized void reenvioMensaje(final MainActivityPopApp mainActivity, final Ingreso context) {
        if (HEARTBEAT_ACTIVADO) {
            if (Tablas.getTablet().getCola_de_envios().size() > 0) {
                esEnvioORespuesta = -1;
                enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
                verificaCaida(mainActivity, context);
            } else {
                esEnvioORespuesta = -2;
            }
        }
    }

    /**
     * Counts resends and, on the one where the counter equals TIEMPO_ESPERA_VERIFICA_CAIDA, treats
     * the server as down. It marks the protocol as not working, starts a server search through the
     * login screen or the main activity, and optionally restarts the connection protocol. Losing
     * wifi resets the count to 0.
     */
    private void verificaCaida(final MainActivityPopApp mainActivity, final Ingreso context) {

        if (HAY_CONEXION_CON_WIFI) {
            if (times_verifica_caida == TIEMPO_ESPERA_VERIFICA_CAIDA) {
                try {
                    //SERVIDOR CAIDO!!!!!!!
                    MENSAJES_RECIBIDOS_EN_REENVIO.clear();
                    PROTOCOLO_FUNCIONANDO = false;

                    // A non-null Ingreso means the login screen started the timer. There the
                    // search only restarts when the "conectandose" preference is set and the DHCP
                    // setup is complete.
                    if (context != null) {
                        boolean conectandose = SharedPrefsGAM.leeSharedBool("conectandose", false);
                        if (conectandose && ConexionDHCP.isConexionDHCPFull) {
                            context.cierraProgress();
                            MainActivityPopApp.cancelarInicio();
                            context.buscarServidor();
                        }
                    } else {
                        if (mainActivity != null) {
                            if (ConexionDHCP.isConexionDHCPFull)
                                ConexionDHCP.buscarServidor(null, mainActivity);
                        }
                    }
                    // PROTOCOLO_FUNCIONANDO_ACTIVADO starts as false, so the reset message is only
                    // queued if something enables it.
                    if (PROTOCOLO_FUNCIONANDO_ACTIVADO)
                        protocoloReinicioConexion();

                    // Moving past the threshold makes the down handling run once per outage. It
                    // runs again only after a reply or a wifi loss resets the counter. If an
                    // exception is thrown before this step, the counter stays at the threshold and
                    // the next tick repeats the handling.
                    times_verifica_caida += 1;
                } catch (Exception e) {
                }
            } else {
                times_verifica_caida += 1;
            }
        }
        else
        {
            times_verifica_caida = 0;
        }
    }

    private void cambioIp() {
        // IP checks are skipped until MainActivityPopApp reports that its first start is over.
        if (!MainActivityPopApp.inicioPrimeraVez) {
            verifica_cambio_de_ip_tablet(getContext());
        }
    }


    /**
     * Verifica si la IP de la tablet cambió y actualiza el estado de la conexion con wifi.
     *
     * @param context contexto
     * @return retorna un string que simboliza el estado de la conexion.
     */
    public String verifica_cambio_de_ip_tablet(Context context){
        String mensajeRetorno;
        // conexionOK becomes true only when wifi is up, the new IP is in the server's subnet and
        // it equals the stored IP. Every other path leaves it false.
        boolean conexionOK = false;
        Tablet mTablet = Tablas.getTablet();
        if (WifiConfig.isConnectedToWifi(context)) {
            String nuevaIP = WifiConfig.obtieneIpTablet(context);

            // Hay que verificar si es la misma subred.
            if (ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, nuevaIP)) {

                // Worked case for DHCP: if the stored IP is A and wifi now reports B, the tablet
                // stores B, queues an IP-change message and returns "" with conexionOK still
                // false. This tick can therefore flip HAY_CONEXION_CON_WIFI to false. The next
                // tick finds B equal to B, flips it back to true and sends the queue.
                if (mTablet.getIptablet().equals(nuevaIP)) {
                    // Mismos datos
                    mensajeRetorno = "";
                    conexionOK = true;

                } else {
                    // Any setting other than static counts as DHCP here, including the default
                    // taken from VALOR_DEFECTO_CONFIG_CONEXION.
                    if (tipoConexion() != Constants.CONFIG_CONEXION_ESTATICA) {
                        cambioIpDHCP(mTablet, nuevaIP);
                        mensajeRetorno = "";
                    } else {
                        // Modo STATIC
                        WifiConfig.protocolo_cambio_de_ip(context, mTablet.getIptablet(),
                                mTablet.getPuerta_enlace(), mTablet.getSubred());

                        // In static mode the stored IP, gateway and subnet are passed to
                        // WifiConfig.protocolo_cambio_de_ip, and the stored IP is not changed.
                        mensajeRetorno = getContext().getString(R.string.reconfigurando);
                    }
                }
            } else {
                // No estas en una misma subred
                mensajeRetorno = getContext().getString(R.string.mensaje_revise_red_wifi);
            }
        } else {
            mensajeRetorno = getContext().getString(R.string.mensaje_no_conectado);
        }

        // Acts only on a change of state, so the status bar and the event logs are updated once
        // per transition and not on every tick.
        if (HAY_CONEXION_CON_WIFI != conexionOK) {
            HAY_CONEXION_CON_WIFI = conexionOK;
            if (conexionOK) {
                actualizaSinConexionBarra(conexionOK, "");
                // Setting -2 before verificaColaDeEnvios is what lets the queued head go out at
                // once when wifi comes back.
                esEnvioORespuesta = -2;
                verificaColaDeEnvios();
            } else {
                String motivo = "Sin Conexion con wifi";
                actualizaSinConexionBarra(conexionOK, motivo);
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F", "Perdida de conexión con wifi", mensajeRetorno);
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(), "Perdida de conexión con wifi", idTablet() + " - " + mensajeRetorno);
            }
        }
        return mensajeRetorno;
    }

    /**
     * The order of steps matters: protocoloCambioIp builds its message from mTablet.getIptablet(),
     * so the new IP must be set first, or the old address would be sent to the server.
     */
    private void cambioIpDHCP(Tablet mTablet, String nuevaIP){
        mTablet.setIptablet(nuevaIP);
        DatabaseHelper.updateIpTablet(mTablet.getIptablet());
        protocoloCambioIp();
    }

    private int tipoConexion(){
        return SharedPrefsGAM.leeSharedInt(TAG_CONFIG_CONEXION, VALOR_DEFECTO_CONFIG_CONEXION);
    }


    /**
     * Compares the remembered network name with the current one, and answers true when no tablet
     * is loaded.
     */
    private boolean verifica_red_por_nombre(Context context){
        if(Tablas.getTablet() != null)
            return ConexionDHCP.nombreRed.equals(WifiConfig.obtieneNombreRed(context));
        else
        {
            return true;
        }
    }

    /**
     * Parses a raw message and routes it by code. Codes 0–5 and 10–149 are replies, checked
     * against cont_receptor. Codes 6–9 and 150 and above are requests, checked against
     * cont_respuesta. Worked case using the sample text: "1|33|Tablet 5|1-..." gives
     * ["1","33","Tablet 5"], so cont=1 and codigo=33 is a reply, accepted only if cont_receptor is
     * 0. Synchronized, so the parallel threads that listeners start are handled one at a time.
     */
    private synchronized void evalua_operacion_a_ejecutar(String mensaje) {

        lck1++;

        // 1|33|Tablet 5|1-intenta loggearse|
        ArrayList<String> salida = transformaMensajeALista( mensaje);
        // A null result means no '-' was found before the last character. The message is dropped
        // without touching any counter.
        if(salida == null){
            ArrayList<String> lista_mensajes = new ArrayList<>();
            lista_mensajes.add("Mensaje Corrupto. Mensaje: " + mensaje);
            return;
        }

        // The condition holds only while the resend counter is strictly between 0 and the down
        // threshold, which with threshold 2 means a counter of exactly 1.
        if (times_verifica_caida < TIEMPO_ESPERA_VERIFICA_CAIDA &&
                times_verifica_caida > 0){
            MENSAJES_RECIBIDOS_EN_REENVIO.add(mensaje);
        }
        int cont,codigo;
        try {

            // The first two fields must be integers. Anything else is logged as an event, and the
            // message is dropped.
            cont = Integer.parseInt(salida.get(0));
            codigo = Integer.parseInt(salida.get(1));
        }catch (Exception e){
            ClassFabric.registraEventoConexion(
                    "Reg Conexión F",
                    "Aready in use mensajes", redYTablet());
            return;
        }
        if (codigo<10)
        {
            if(codigo<6) {
                if (Constants.MODO_DESARROLLADOR) {
                    String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                    LogEnPantalla logEnPantalla = new LogEnPantalla("Recepcion Respuesta Protocolo", "Mensaje: " + mensaje, dateLog);
                    actualizaLog(logEnPantalla);
                }


                // A reply is accepted only when its counter is exactly one past the last accepted
                // reply, for example cont_receptor 7 and cont 8. Duplicates and gaps are not
                // executed.
                if (Tablas.getTablet().getCont_receptor()+1 == cont){
                    //Llegó en orden; se ejecuta
                    recibeMensajeRespuesta(salida, cont, codigo);
                }else{ // desfasaje de contador!!!!!!
                    // An IP-change message was queued with counter -1, so its reply may not carry
                    // the next number. This branch accepts it as an acknowledgement without moving
                    // cont_receptor, which pops the queue head.
                    if (codigo == MSJ_CAMBIO_IP){
                        protocoloRecibeMensajeRespuesta(Tablas.getTablet().getCont_receptor());
                    }else {
                        ArrayList<String> lista_mensajes = new ArrayList<>();
                        lista_mensajes.add("Mensaje: " + mensaje);
                    }
                }
            }else{

                if (Constants.MODO_DESARROLLADOR) {
                    String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                    LogEnPantalla logEnPantalla = new LogEnPantalla("Recepcion Solicitud Protocolo", "Mensaje: " + mensaje, dateLog);
                    actualizaLog(logEnPantalla);
                }


                // A request is new only when cont equals cont_respuesta + 1. A lower counter is a
                // repeat, which protocoloRecibeMensajeSolicitudProcesado answers by resending the
                // stored reply.
                if (Tablas.getTablet().getCont_respuesta()+1 == cont){
                    //Llegó en orden; se ejecuta
                    if(!enProcesoDeDesconexion)
                        recibeMensajeSolicitud(salida, cont, codigo);
                }else{ // desfasaje de contador!!!!!!
                    protocoloRecibeMensajeSolicitudProcesado(cont);
                }
            }
        }
        else
        {
            if (codigo<150){

                if (Constants.MODO_DESARROLLADOR) {
                    String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                    LogEnPantalla logEnPantalla = new LogEnPantalla("Recepcion Respuesta", "Mensaje: " + mensaje, dateLog);
                    actualizaLog(logEnPantalla);
                }


                if (Tablas.getTablet().getCont_receptor()+1 == cont){
                    //Llegó en orden; se ejecuta
                    recibeMensajeRespuesta(salida, cont, codigo);
                }else{ // desfasaje de contador!!!!!!
                    ArrayList<String> lista_mensajes = new ArrayList<>();
                    lista_mensajes.add("Mensaje: " + mensaje);
                }
            }
            else
            {

                if (Constants.MODO_DESARROLLADOR) {
                    String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                    LogEnPantalla logEnPantalla = new LogEnPantalla("Recepcion Solicitud", "Mensaje: " + mensaje, dateLog);
                    actualizaLog(logEnPantalla);
                }


                if (Tablas.getTablet().getCont_respuesta()+1 == cont){
                    //Llegó en orden; se ejecuta
                    if(!enProcesoDeDesconexion) {
                        // remover cont y tipo de mensaje.
                        salida.remove(0);
                        // Only requests from code 150 up have their counter and code removed
                        // before dispatch. Protocol requests with codes 6–9 reach
                        // recibeMensajeSolicitud with the full list.
                        salida.remove(0);
                        recibeMensajeSolicitud(salida, cont, codigo);
                    }
                }else{ // desfasaje de contador!!!!!!
                    protocoloRecibeMensajeSolicitudProcesado(cont);
                }
            }
        }

    }

    /**
     * Splits on '|' up to the first '-'. Each field is added only when a closing '|' follows it,
     * so the text between the last '|' and the '-' is dropped. The '-' must come before the final
     * character, otherwise the result is null, and that includes a message whose only '-' is its
     * last character.
     */
    private ArrayList<String> transformaMensajeALista(String mensaje){
        ArrayList<String> salida = new ArrayList<>();

        String caracterActual;
        caracterActual = "";
        int conta = 0;
        while ((mensaje.charAt(conta) != '-') && conta<(mensaje.length()-1)) {
            if (mensaje.charAt(conta) != '|') {
                caracterActual = caracterActual + mensaje.charAt(conta);
            } else {
                salida.add(caracterActual);
                caracterActual = "";
            }
            conta++;
        }
        if (conta >= (mensaje.length()-1))
            return null;
        return salida;
    }

    public synchronized void protocoloEnvioSolicitudSync(String mensaje){
        // Each new request takes the next send counter, and it is saved to the database before
        // queueing. For example, cont_envio 41 becomes 42 and the queue entry carries 42.
        int contenvio = Tablas.getTablet().getCont_envio() + 1;
        Tablas.getTablet().setCont_envio(contenvio);
        DatabaseHelper.updateContEnvio(contenvio);
        DatabaseHelper.insertEnColaEnvios(mensaje,contenvio);
        // The queue entry's id is read back as the newest row of the send queue table, and
        // protocoloRecibeMensajeRespuesta later uses it to delete that row.
        int cola_envios = DatabaseHelper.getIdLastColaDeEnvios();
        Tablas.getTablet().getCola_de_envios().add(new ColaEnvios(cola_envios,mensaje,contenvio));
        // A size of 1 means the queue was empty, so this request is sent at once. Otherwise it
        // waits until every earlier entry has been acknowledged.
        if (Tablas.getTablet().getCola_de_envios().size() == 1) {
            esEnvioORespuesta = -1;
            enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
        }
    }

    /**
     * Clears the reply counter and the queue counters, then puts a reset message with counter -1
     * in front of the queue. If a queued send is already pending, the message is not sent here;
     * mensajeUrgente makes that pending send carry it instead.
     */
    public void protocoloReinicioConexion(){
        Tablas.getTablet().setCont_receptor(0);
        DatabaseHelper.updateContReceptor(0);
        Tablas.getTablet().reiniciaContadoresCola();
        String mensaje = "|" + MSJ_REINICIO_CONEXION + "|" + Tablas.getTablet().getIdtablet() + "|";
        DatabaseHelper.insertEnColaEnvios(mensaje,-1);
        int cola_envios = DatabaseHelper.getIdLastColaDeEnvios();
        Tablas.getTablet().getCola_de_envios().add(0, new ColaEnvios(cola_envios,mensaje,-1));
        if (esEnvioORespuesta != -1) {
            esEnvioORespuesta = -1;
            enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
        }
        else
        {
            mensajeUrgente = true;
        }
    }

    public void protocoloCambioIp() {
        Tablet mTablet = Tablas.getTablet();
        String mensaje = "|" + MSJ_CAMBIO_IP +
                "|" + mTablet.getIdtablet() +
                "|" + mTablet.getIptablet() + "|";

        // Earlier IP-change messages are removed first, so the queue holds at most one, at the
        // head, with the latest IP.
        mTablet.eliminaMensajeCambioIpEnCola();

        DatabaseHelper.insertEnColaEnvios(mensaje, -1);
        int cola_envios = DatabaseHelper.getIdLastColaDeEnvios();
        mTablet.getCola_de_envios().add(0, new ColaEnvios(cola_envios, mensaje, -1));
        if (esEnvioORespuesta != -1) {
            esEnvioORespuesta = -1;
            enviarMensaje((mTablet.getCola_de_envios().get(0)).getMensajeCompleto());
        } else {
            mensajeUrgente = true;
        }
    }

    /**
     * The counter and the reply text are saved before sending. If the same request arrives again,
     * protocoloRecibeMensajeSolicitudProcesado can repeat this exact reply without running the
     * request twice.
     */
    public void protocoloEnvioRespuesta(String mensaje, int contador){
        DatabaseHelper.updateContRespuesta(contador);
        Tablas.getTablet().setCont_respuesta(contador);
        DatabaseHelper.updateUltimaRespuesta(mensaje);
        Tablas.getTablet().setUltima_respuesta(mensaje);
        enviarMensaje(mensaje);

    }

    /**
     * Handles an accepted reply. It clears the heartbeat and down-detection counters, restores the
     * status bar if the protocol had been marked down, stores the counter, and removes the
     * acknowledged head from the database and from memory. It then sends the next head, or marks
     * the sender idle with -2.
     */
    public void protocoloRecibeMensajeRespuesta(int cont){

        if (times_verifica_caida > TIEMPO_ESPERA_VERIFICA_CAIDA)
        {
            ArrayList<String> lista_mensajes = new ArrayList<>();
            lista_mensajes.add("Protocolo caido: " + times_verifica_caida);
        }

        times_heart_beat = 0;
        times_verifica_caida = 0;
        if (!PROTOCOLO_FUNCIONANDO) {
            actualizaSinConexionBarra(true,"");
            PROTOCOLO_FUNCIONANDO = true;
        }


        DatabaseHelper.updateContReceptor(cont);
        Tablas.getTablet().setCont_receptor(cont);


        if (Tablas.getTablet().getCola_de_envios().size()>0) {
            DatabaseHelper.deleteCabezaColaEnvios(Tablas.getTablet().getCola_de_envios().get(0).getIdcola());
            Tablas.getTablet().getCola_de_envios().remove(0);
        }else{
            ArrayList<String> lista_mensajes = new ArrayList<>();
            lista_mensajes.add("Borrar Cola sin items. Conteo: " + cont);
        }


        if(Tablas.getTablet().getCola_de_envios().size() > 0){
            esEnvioORespuesta = -1;
            enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
        }
        else
        {
            esEnvioORespuesta = -2;
        }

    }

    public void protocoloRecibeMensajeSolicitudProcesado(int cont){

        // cont is at or below cont_respuesta, so the request was already answered. The stored
        // reply is sent again unless it is the string "0". A counter further ahead than the next
        // one gets no answer.
        if (Tablas.getTablet().getCont_respuesta()+1 > cont){
            if(Tablas.getTablet().getUltima_respuesta().equals("0")){

            }
            else
            {
                enviarMensaje(Tablas.getTablet().getUltima_respuesta());
            }
        }else{
            ArrayList<String> lista_mensajes = new ArrayList<>();
            lista_mensajes.add("Desfasaje de contador: Tablet: " + Tablas.getTablet().getCont_respuesta() + " - Cont: " + cont);
        }

    }

    public void verificaColaDeEnvios(){
        // Sends only when the sender is idle (-2), so the head is not sent twice while a send is
        // already pending.
        if(Tablas.getTablet().getCola_de_envios().size() > 0 && (esEnvioORespuesta == -2)){
            esEnvioORespuesta = -1;
            enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
        }
    }

    public void envioSolicitudMensajeHeartBeat(){
        MENSAJE_HEARTBEAT_ENVIADO = false;
        // The heartbeat goes through the normal request queue, so it uses a send counter and waits
        // behind any earlier requests.
        String mensaje = "|" + MSJ_HEARTBEAT + "|" + Tablas.getTablet().getIdtablet() + "|";
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Counts ordinary start calls. Only the first starts a listener thread, and a restart call
     * (reinicioUnica true) always starts one. bajaServidorMensajes sets the count back to 0 so
     * that a later ordinary start works again.
     */
    int cantVecesTCP = 0;
    public void altaServidorMensajesTCP(boolean reinicioUnica){
        cerrarServerSocketMensajesTCP = false;
        if (!reinicioUnica)
            cantVecesTCP++;

        if (reinicioUnica || cantVecesTCP <= 1) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    servidorMensajesTCP();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    int cantVecesArchivo = 0;
    public void altaServidorArchivos(boolean reinicioUnica){
        cerrarServerSocketArchivo = false;
        if (!reinicioUnica)
            cantVecesArchivo++;

        if (reinicioUnica || cantVecesArchivo <= 1) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    servidorArchivos();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    int cantVecesUDP = 0;
    public void altaServidorMensajesUDP(boolean reinicioUnica, final MainActivityPopApp mainActivity){
        cerrarServerSocketMensajesUDP = false;
        if (!reinicioUnica)
            cantVecesUDP++;

        if (reinicioUnica || cantVecesUDP <= 1) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    servidorMensajesUDP(mainActivity);
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    public void bajaServidorMensajes(){

        // The flags are set before the sockets are closed, so that the listener threads see their
        // exception as a shutdown and do not restart.
        cerrarServerSocketMensajesTCP = true;
        cerrarServerSocketMensajesUDP = true;
        if (serverSocketMensajesTCP != null) {
            try {
                cantVecesTCP = 0;
                serverSocketMensajesTCP.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (datagramSocketUDP != null) {
            cantVecesUDP = 0;
            datagramSocketUDP.close();
        }


    }

    public void bajaServidorArchivos(){
        cerrarServerSocketArchivo = true;
        if (serverSocketArchivo != null) {
            try {
                cantVecesArchivo = 0;
                serverSocketArchivo.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Runs the loop-back test off the calling thread, because socket operations may block.
     */
    public void revisarServer(final String mensaje) {
        // despues llama a "socketTestConexionUDP()"
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                socketTestConexionUDP(mensaje);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * TCP accept loop on PUERTO_SERVIDOR_MENSAJES with one thread per connection. Setting address
     * reuse before bind lets a restart bind again while the old socket is still lingering. A bind
     * failure with EADDRINUSE is only logged. Other failures restart the listener unless
     * bajaServidorMensajes asked it to close.
     */
    private void servidorMensajesTCP() {
        Socket conexion = null;
        try {
            serverSocketMensajesTCP = new ServerSocket();
            serverSocketMensajesTCP.setReuseAddress(true);
            serverSocketMensajesTCP.bind(new InetSocketAddress(PUERTO_SERVIDOR_MENSAJES));
            while (true) {
                conexion = serverSocketMensajesTCP.accept();
                ThreadServidorMensajes threadServidor = new ThreadServidorMensajes(conexion);
                Thread threadCliente = new Thread(threadServidor);
                threadCliente.start();
            }
        } catch (Exception e) {
            if(e.getMessage() != null && e.getMessage().contains("EADDRINUSE"))
            {
                ClassFabric.registraEventoConexion(
                        "Reg Conexión F",
                        "Aready in use mensajes", redYTablet());
            }
            else if (!cerrarServerSocketMensajesTCP) {
                try {
                    serverSocketMensajesTCP.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                altaServidorMensajesTCP(true);
            }  else {
                if (conexion != null) {
                    try {
                        conexion.close();
                    } catch (Exception e1) {
                    }
                }
            }

        }
    }

    /**
     * Same accept-and-restart pattern as the message listener, on PUERTO_SERVIDOR_ARCHIVO. Each
     * accepted connection gets the current file timeout.
     */
    private void servidorArchivos() {
        Socket conexion = null;
        try {
            serverSocketArchivo = new ServerSocket();
            serverSocketArchivo.setReuseAddress(true);
            serverSocketArchivo.bind(new InetSocketAddress(PUERTO_SERVIDOR_ARCHIVO));
            while (true) {
                conexion = serverSocketArchivo.accept();
                conexion.setSoTimeout(timeout);
                ThreadServidorArchivo threadServidor = new ThreadServidorArchivo(conexion);
                Thread threadCliente = new Thread(threadServidor);
                threadCliente.start();
            }
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {

            // This reads getMessage() directly, so an IOException without a message ends this
            // catch with an exception.
            if(e.getMessage().contains("EADDRINUSE"))
            {
                ClassFabric.registraEventoConexion(
                        "Reg Conexión F",
                        "Aready in use archivos", redYTablet());
            }
            else if (!cerrarServerSocketArchivo) {
                try {
                    serverSocketArchivo.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                altaServidorArchivos(true);
            } else {
                if (conexion != null) {
                    try {
                        conexion.close();
                    } catch (Exception e1) {
                    }
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Every send runs on a new thread. Nothing is sent when the test flag in Constants is on or
     * when the "tabletDesconectada" preference is true.
     */
    public void enviarMensaje(final String mensaje) {
        if (!Constants.PROBANDO_POPAPP_SIN_CONEXION && !SharedPrefsGAM.leeSharedBool("tabletDesconectada", false)){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    socketClienteUDP(mensaje);
                }
            });
            thread.start();
        }

    }

    /**
     * Receives one file per connection and stores it in the app's external files directory. On
     * success it calls recibeArchivoBD(false). On any failure it closes the socket, raises the
     * shared read timeout by 1000 ms and calls recibeArchivoBD(true).
     */
    private class ThreadServidorArchivo implements Runnable {

        private Socket socket;

        public ThreadServidorArchivo(Socket socket) {
            this.socket = socket;

        }

        @Override
        public void run() {

            int bytesRead;
            int current = 0;
            BufferedOutputStream bos = null;
            try {

                byte[] mybytearray = new byte[FILE_SIZE];

                InputStream is = socket.getInputStream();

                File file = new File(getContext().getExternalFilesDir(null), "baseentxtcocina.txt");

                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                fos.flush();

                bos = new BufferedOutputStream(fos);
                bos.flush();

                // A first read that returns -1 means the peer closed without sending data. That
                // case is logged and sent to the failure path.
                bytesRead = is.read(mybytearray, 0, mybytearray.length);
                current = bytesRead;
                if (bytesRead == -1){
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F",
                            "Fallo de archivo", "Fallo de archivo");
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(),
                            "Fallo de archivo", idTablet());
                    throw new Exception();
                }

                // Reads until the peer closes the stream or the buffer is full. A read timeout
                // throws and goes to the failure path.
                do {
                    bytesRead =
                            is.read(mybytearray, current, (mybytearray.length - current));
                    if (bytesRead >= 0) current += bytesRead;
                } while (bytesRead > -1 && current < mybytearray.length);
                int cantidadResto = 4;
                // Everything received except the last four bytes is written to the file.
                bos.write(mybytearray, 0, (current - cantidadResto));
                bos.close();


                // si el timeout fue aumentado, se registra la demora y se lo reduce
                if (timeout > ARCHIVO_TIMEOUT) {
                    // The reported delay is the sum of the timeouts from the current value down to
                    // ARCHIVO_TIMEOUT. For example, at 12000 the loop adds 12000, 11000 and 10000
                    // to get 33000, which gives 33 s, and the timeout is then put back to 10000.
                    int acumulador = 0;
                    while (timeout >= ARCHIVO_TIMEOUT) {
                        acumulador += timeout;
                        timeout -= AUMENTO_ARCHIVO_TIMEOUT;
                    }
                    timeout = ARCHIVO_TIMEOUT;
                    int segundosDemora = acumulador / 1000;
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F",
                            "Demora en envio de archivo", "Demora en envio de archivo");
                    ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(),
                            "Demora en envio de archivo", idTablet() + " - " + segundosDemora + " seg");
                }
                recibeArchivoBD(false);




                if (socket != null) socket.close();
            } catch (Exception e) {
                try {
                    socket.close();
                } catch (Exception e1) {}
                try {
                    if (bos != null) bos.close();
                } catch (Exception e1) {}
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F",
                        "Socket archivo Timed Out", "Socket archivo Timed Out");
                ClassFabric.registraEventoConexion("Viejos Reg Conexión F" + nomRed(),
                        "Socket archivo Timed Out", idTablet());

                timeout += AUMENTO_ARCHIVO_TIMEOUT;
                recibeArchivoBD(true);

                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one message from a TCP connection, hands it to a new thread for evaluation and closes
     * the connection.
     */
    private class ThreadServidorMensajes implements Runnable {

        private Socket conexion;

        public ThreadServidorMensajes(Socket conexion) {
            this.conexion = conexion;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                inputStream = conexion.getInputStream();
                final byte[] buffer = new byte[CANTIDAD_DE_BYTES_QUE_LEE];

                // a message may come in several segments: read up to its ending '-'
                int leidos = 0;
                int bytesLeidos;
                do {
                    bytesLeidos = inputStream.read(buffer, leidos, buffer.length - leidos);
                    if (bytesLeidos > 0) leidos += bytesLeidos;
                } while (bytesLeidos > 0 && leidos < buffer.length && new String(buffer, 0, leidos, "UTF-8").indexOf('-') < 0);

                // The whole buffer is decoded, including unused zero bytes. The parser stops at
                // the first '-', so those bytes do not change the fields.
                final String mensaje = new String(buffer, 0, buffer.length, "UTF-8");

                // Any incoming TCP message counts as contact with the server, so the send-attempt
                // counter behind the alert and the restart thresholds is reset.
                contadorIntentosEnviarMsgAServer = 0;

                // Evaluation runs on a separate thread, so this connection is closed in finally
                // without waiting for the message to be processed.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        evalua_operacion_a_ejecutar(mensaje);
                    }
                };

                Thread threadEvaluaOperacion = new Thread(runnable);
                threadEvaluaOperacion.start();

            } catch (IOException e) {
                // el cierre se hace en finally
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    conexion.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * UDP receive loop for server messages and for the tablet's own loop-back tests. Each datagram
     * is decoded from a fresh 5000-byte buffer. A 30 s stretch without any datagram makes receive
     * time out, and that exception restarts the listener through mainActivity.altaServidor(true)
     * unless bajaServidorMensajes is closing it.
     */
    private void servidorMensajesUDP(final MainActivityPopApp mainActivity) {
        byte[] buffer;
        try {
            // The tablet's current IP is read once at bind time, so after an IP change the
            // listener stays on the old address until it is restarted.
            datagramSocketUDP = new DatagramSocket(4445, InetAddress.getByName(Tablas.getTablet().getIptablet()));
            datagramSocketUDP.setSoTimeout(30000);

            while (true) {
                buffer = new byte[CANTIDAD_DE_BYTES_QUE_LEE_UDP];

                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                datagramSocketUDP.receive(packet);
                String mensajeRecibido = new String(buffer, 0, buffer.length, "UTF-8");

                // The test datagram was sent by this tablet to itself. Its arrival proves the
                // listener works and sets FUNCIONANDO_AFTER_TEST, which stops socketClienteUDP
                // from restarting the listener on the 4th attempt.
                if(mensajeRecibido.contains(Constants.TEST_CONEXION)){

                    if (Constants.MODO_DESARROLLADOR) {
                        String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                        LogEnPantalla logEnPantalla = new LogEnPantalla("Test Server", "Servidor OK. Mensaje: " + mensajeRecibido, dateLog);
                        actualizaLog(logEnPantalla);
                    }

                    comprobacionServerUDP = estadoServerUDP.FUNCIONANDO_AFTER_TEST;
                    // Mostrar el boton de alerta de conexion
                    if(contadorIntentosEnviarMsgAServer >= cantidadIntentosParaTestearServer)
                    {
                        mainActivity.runOnUiMostrarBotonAlertaConexion();
                    }


                    // Background tests stay silent, and only a test started from the UI shows the
                    // toast.
                    if(!mensajeRecibido.contains(Constants.TEST_CONEXION_BACKGROUND))
                        showToast("Servidor funcionando correctamente");

                    continue;
                }

                // Any other datagram counts as a server reply. It clears the attempt counter and
                // the test state before the message is evaluated on its own thread.
                contadorIntentosEnviarMsgAServer = 0;

                comprobacionServerUDP = estadoServerUDP.TODO_OK;

                evaluaOPPorHilo(mensajeRecibido);
            }

        } catch (Exception e) {
            // An EADDRINUSE failure is left alone, with no restart. Other failures close the
            // socket, and they restart the listener only when no shutdown was asked for.
            if(!(e.getMessage() != null && e.getMessage().contains("EADDRINUSE"))) {
                if (!cerrarServerSocketMensajesUDP) {
                    if(datagramSocketUDP != null)
                        datagramSocketUDP.close();

                    mainActivity.altaServidor(true);
                } else {
                    if(datagramSocketUDP != null)
                        datagramSocketUDP.close();
                }
            }


        }
    }
    private void evaluaOPPorHilo(final String mensaje){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                evalua_operacion_a_ejecutar(mensaje);
            }
        };

        Thread threadEvaluaOperacion = new Thread(runnable);
        threadEvaluaOperacion.start();
    }

    /**
     * Sends one datagram to the server at ConexionDHCP.ipServidor on port 4444. When
     * esEnvioORespuesta is -1, the send is a queued request: it counts toward the attempt
     * thresholds and puts the marker back to -2. Failures are only logged in developer mode.
     */
    private void socketClienteUDP(String mensaje) {
        DatagramSocket socket = null;
        try {
            if(esEnvioORespuesta == -1) {
                times_heart_beat = 0;
            }
            // The urgent case does not send this message at all. It starts another send of the
            // current head, which is the protocol message just put in front of the queue, and
            // leaves the marker at -1.
            if (mensajeUrgente && esEnvioORespuesta == -1) {
                mensajeUrgente = false;
                this.enviarMensaje((Tablas.getTablet().getCola_de_envios().get(0)).getMensajeCompleto());
            } else {
            // With wifi marked down, the datagram is dropped, and because the function returns
            // here, the -1 marker is not cleared.
            if(!HAY_CONEXION_CON_WIFI)
            {
                if (Constants.MODO_DESARROLLADOR) {
                    String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                    LogEnPantalla logEnPantalla = new LogEnPantalla("Corta envio por Wifi", "Demora: sin datos", dateLog);
                    actualizaLog(logEnPantalla);
                }

                return;
            }

            byte[] customBuffer = new String(mensaje.getBytes() , "UTF-8").getBytes();
            DatagramPacket packet = new DatagramPacket(customBuffer, customBuffer.length, InetAddress.getByName(ConexionDHCP.ipServidor), 4444);
            socket = new DatagramSocket();
            socket.send(packet);


            if(esEnvioORespuesta == -1)
            {
                contadorIntentosEnviarMsgAServer++;
                MainActivityPopApp mainActivity = null;

                // The thresholds are only acted on when getContext() is a MainActivityPopApp. From
                // other screens the counter still rises.
                if (getContext() != null && getContext() instanceof MainActivityPopApp)
                    mainActivity = (MainActivityPopApp) getContext();

                if(mainActivity != null) {

                    mainActivity.runOnUiActualizarBotonReenviar(contadorIntentosEnviarMsgAServer);

                    if (contadorIntentosEnviarMsgAServer >= cantidadIntentosParaTestearServer) {
                        if (contadorIntentosEnviarMsgAServer == cantidadIntentosParaTestearServer) {

                            if(comprobacionServerUDP == estadoServerUDP.TODO_OK)
                            {
                                comprobacionServerUDP = estadoServerUDP.EN_COMPROBACION;
                                mainActivity.revisarServer(Constants.TEST_CONEXION_BACKGROUND);
                            }

                        } else if (contadorIntentosEnviarMsgAServer == cantidadIntentosParaLevantarServer) {
                            if(comprobacionServerUDP == estadoServerUDP.EN_COMPROBACION) {
                                mainActivity.altaServidor(true);
                            }
                        } else if (contadorIntentosEnviarMsgAServer >= cantidadIntentosParaMostrarAlerta) {
                            mainActivity.runOnUiMostrarBotonAlertaConexion();
                        }
                    }

                }
            }


            String tipoEnvio = "Respuesta";
            // Clearing -1 here means the next send that was not started from the queue is labelled
            // and treated as a reply.
            if(esEnvioORespuesta == -1) {
                esEnvioORespuesta = -2;
                tipoEnvio = "Solicitud";
            }


            if (Constants.MODO_DESARROLLADOR) {

                String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                LogEnPantalla logEnPantalla = new LogEnPantalla("Envio " + tipoEnvio, "Mensaje: " + mensaje, dateLog);
                actualizaLog(logEnPantalla);
            }


            socket.close();
            }

        } catch (UnknownHostException e) {

            if (Constants.MODO_DESARROLLADOR) {
                String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                LogEnPantalla logEnPantalla = new LogEnPantalla("UDP Catch UnknownHostException.", e.getMessage(), dateLog);
                actualizaLog(logEnPantalla);
            }

        } catch (IOException e) {
            if (Constants.MODO_DESARROLLADOR) {
                String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                LogEnPantalla logEnPantalla = new LogEnPantalla("UDP Catch IOException.", e.getMessage(), dateLog);
                actualizaLog(logEnPantalla);
            }
        } finally {
            try {
                if (socket != null && !socket.isClosed())
                    socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * True once at least four queued sends went unanswered and the loop-back test sent on the
     * third one has not come back.
     */
    public boolean servidorCaido(){

        return (contadorIntentosEnviarMsgAServer >= cantidadIntentosParaLevantarServer &&
                comprobacionServerUDP == estadoServerUDP.EN_COMPROBACION );

    }

    /**
     * Sends the test text to the tablet's own IP on port 4445, where servidorMensajesUDP listens.
     * Only a failure to send is reported here; success is detected when the listener receives the
     * datagram.
     */
    private void socketTestConexionUDP(String mensaje) {
        DatagramSocket socket = null;
        try {

            byte[] customBuffer = new String(mensaje.getBytes(), "UTF-8").getBytes();
            DatagramPacket packet = new DatagramPacket(customBuffer, customBuffer.length,
                    InetAddress.getByName(Tablas.getTablet().getIptablet() )
                    , 4445);
            socket = new DatagramSocket();
            socket.send(packet);

            socket.close();

        } catch (UnknownHostException e) {

            if (Constants.MODO_DESARROLLADOR) {
                String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                LogEnPantalla logEnPantalla = new LogEnPantalla("Catch socketTestConexionUDP UnknownHostException.", e.getMessage(), dateLog);
                actualizaLog(logEnPantalla);
            }
            showToast("Servidor no encontrado");

        } catch (IOException e) {
            if (Constants.MODO_DESARROLLADOR) {
                String dateLog = new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                LogEnPantalla logEnPantalla = new LogEnPantalla("Catch socketTestConexionUDP IOException.", e.getMessage(), dateLog);
                actualizaLog(logEnPantalla);
            }
            showToast("Servidor no encontrado");
        } finally {
            try {
                if (socket != null && !socket.isClosed())
                    socket.close();
            } catch (Exception e) {
            }
        }
    }

}
