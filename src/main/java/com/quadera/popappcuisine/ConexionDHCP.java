/*
 * Finds the server on the local network by UDP broadcast, and lets the user enter, check and store
 * its IP by hand. Results go back to whichever login or main screen is registered. buscarServidor
 * records the calling screen and starts a Handler timer. Each timer run starts a worker thread
 * that broadcasts a discovery request and waits for one reply, and each timeout posts the timer
 * again until the attempt limit is reached. All state is static and shared by the search, the
 * dialogs and desconfigurarDispositivo.
 */
package com.quadera.popappcuisine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.quadera.popappcuisine.conexion.LibreriaConexion;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

public class ConexionDHCP {

    /**
     * Server address in memory; leeIpServidor fills it and desconfigurarDispositivo clears it to
     * an empty string.
     */
    public static String ipServidor;

    public static boolean isConexionDHCPFull=false;

    /**
     * Login screen to notify; revisaEIniciaContexto nulls it when a main screen takes over.
     */
    private static Ingreso ingreso;

    /**
     * Main screen to notify; revisaEIniciaContexto nulls it when the login screen takes over.
     */
    private static MainActivityPopApp mainActivity;

    private static Context context;

    /**
     * Broadcast attempts in the current search; timerUDP resets it and each timer run raises it
     * before starting a worker thread.
     */
    private static int contIntentosBroadcast;

    /**
     * The worker thread sets it once the expected reply arrives; the timer reads it to decide
     * whether to report failure.
     */
    private static boolean servidorEncontrado=false;

    /**
     * Created on the thread that calls timerUDP, so reposts made from the worker thread run the
     * timer back on that thread.
     */
    private static Handler timerHandler;

    private static Runnable timerRunnable;

    /**
     * Network name saved together with the server IP; leeNombreDeRed loads it from preferences.
     */
    public static String nombreRed;

    /**
     * If both screens are passed, the main screen becomes the context because it is assigned last,
     * while both references are kept.
     */
    public static void buscarServidor(Ingreso activityPadre, MainActivityPopApp mAPadre){
        ingreso=activityPadre;
        mainActivity=mAPadre;
        if(activityPadre!=null){context=activityPadre;}
        if(mAPadre!=null){context=mAPadre;}
        timerUDP();
    }

    private static void timerUDP(){
        // A device that is not yet paired (no tablet id above zero) gets the first-time attempt
        // count instead of the regular one.
        int cantReintentos=Constants.CANTIDAD_INTENTOS_BROADCAST;
        if(!dispositivoEstaEmparejadoConUnServidor()){cantReintentos=Constants.CANTIDAD_INTENTOS_BROADCAST_PRIMERA_VEZ;}
        contIntentosBroadcast=0;
        servidorEncontrado=false;
        //timer para darle chance de recibir respuesta al thread UDP
        timerHandler = new Handler();
        final int finalCantReintentos = cantReintentos;
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                // With no tablet loaded the runnable does nothing: no broadcast and no failure
                // message.
                if(!(Tablas.getTablet()==null)){
                    // Example: with a limit of 3, runs one to three each start a broadcast; the
                    // fourth run, posted by the third timeout, finds the limit reached and reports
                    // failure if nothing answered.
                    if(contIntentosBroadcast<finalCantReintentos){
                        //Inicio el thread UDP Broadcast que envia y procesa la resp del server
                        contIntentosBroadcast++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UDP();  //UDP es broadcast y envio mensaje y recepcion de resp
                            }
                        }).start();
                    }else{
                        if(!servidorEncontrado){
                            if(!(ingreso==null)){ ingreso.mensajeDeFalloDeConexion();}
                            if(!(mainActivity==null)){ mainActivity.mensajeDeFalloDeConexion();}
                        }
                    }
                }
            }
        };
        // Zero delay runs the first attempt as soon as the Handler's thread is free; UDP posts the
        // later runs on timeout.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public static boolean dispositivoEstaEmparejadoConUnServidor(){
        // Paired means a tablet is loaded and its id is greater than zero;
        // desconfigurarDispositivo sets the id back to 0.
        return(!(Tablas.getTablet()==null) && Tablas.getTablet().getIdtablet()>0);
    }

    /**
     * Runs on the worker thread started by the timer, because receive blocks for up to
     * Constants.TIEMPO_TIMER_UDP milliseconds.
     */
    private static void UDP(){
        boolean recibioRespServidor=false;
        DatagramSocket clientSocket = null;
        try {
            clientSocket = new DatagramSocket(); //Set up the socket and packet
            clientSocket.setBroadcast(true);
            String strBcast="DISCOVER_FUIFSERVER_REQUEST";
            byte[] sendData = strBcast.getBytes();
            //broadcast en la red
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Sends the same request to the broadcast address of every interface that is up and
            // not loopback, so the server is reached on whichever network it shares with the
            // device.
            while (interfaces.hasMoreElements()) {
                final NetworkInterface cur = interfaces.nextElement();
                if (cur.isLoopback()) { continue; } //direcc 127.0.0.1
                if (!cur.isUp()){continue;}
                for (final InterfaceAddress addr : cur.getInterfaceAddresses()) {
                    final InetAddress inetAddr = addr.getBroadcast();
                    if ( null == inetAddr ) { continue; }
                    // A failed send on one interface is ignored so the remaining interfaces are
                    // still tried.
                    try {
                        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, inetAddr, 8888);
                        clientSocket.send(sendPacket);
                    }catch (Exception e){}
                }
            }
            //fin broadcast red
            byte[] receiveData = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            clientSocket.setSoTimeout(Constants.TIEMPO_TIMER_UDP); //espero una respuesta 3 segundos
            // Only the first datagram is read, and its sender's address becomes the server IP.
            clientSocket.receive(receivePacket);

            // getData returns the whole 1024-byte buffer, so trim drops the unused trailing zero
            // bytes before the comparison.
            String strRecepcion = new String(receivePacket.getData()).trim();
            if(strRecepcion.equals("DISCOVER_FUIFSERVER_RESPONSE")){
                recibioRespServidor=true;
            } //Indicar que recibe que es del server
            // The screen callbacks are invoked here on the worker thread, not on the Handler's
            // thread.
            if(recibioRespServidor){
                servidorEncontrado=true;
                //Devuelvo ip a la Activity
                if(!(ingreso==null)){ingreso.configuraDatosServidor(receivePacket.getAddress().getHostAddress());}
                if(!(mainActivity==null)){mainActivity.configuraDatosServidor(receivePacket.getAddress().getHostAddress());}
            }
            clientSocket.close();

        }catch (SocketTimeoutException ex){
            //Reinica el socket
            if(clientSocket!=null){clientSocket.close();}
            timerHandler.postDelayed(timerRunnable,0);
        }catch (IOException e){
            // Other I/O errors end the search here: the timer is not reposted, so no failure
            // message follows.
            if(clientSocket!=null){clientSocket.close();}
            e.printStackTrace();
        }
    }

    public static boolean dirIPEnMismaSubred(String ipIngresada, String ipTabletActual){
        return (getSubred(ipIngresada).equals(getSubred(ipTabletActual)));
    }

    public static String getSubred(String ip){
        String regreso="";
        if(!(ip==null || ip=="")){
            regreso=ip.substring(0,ip.lastIndexOf('.'));
        }
        return regreso;
    }

    /**
     * ipEnOtraSubred selects the subnet-mismatch text. Not being on Wi-Fi replaces any other text.
     */
    public static void alertIpServidor(String ipGuardada, final Context contexto, boolean ipEnOtraSubred) {	//cuadro al usuario para configurar ip
        final AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        // Sets the static screen references from contexto; the PASOS check and the confirm handler
        // below rely on them.
        revisaEIniciaContexto(contexto);
        boolean isConnectedToWifi = WifiConfig.isConnectedToWifi(contexto);
        final String ipTablet = WifiConfig.obtieneIpTablet(contexto);
        String mensajeGeneral = "Ingresa la IP que aparece en el Servidor en la pantalla principal o en Configuración";
        // The login screen gets an extra lead-in line; the not-on-Wi-Fi branch discards this text
        // and the other-subnet branch keeps it at the end.
        if(!(ingreso==null)){mensajeGeneral="Si ya cumpliste los pasos,\n"+mensajeGeneral;}
        if (!isConnectedToWifi){
            mensajeGeneral="No estas conectado a una red wifi\n\nAsegurate de estar conectado a la misma red que el servidor";
        }else if(ipEnOtraSubred){
            mensajeGeneral="Los 3 primeros numeros de la Ip del dispositivo "+ipTablet+
                    ", no coinciden con los 3 primeros numeros de la Ip del servidor\n\n" +
                    "Asegurate de estar conectado a la misma red que el servidor\n"+mensajeGeneral;
        }

        builder.setMessage(mensajeGeneral);

        if (isConnectedToWifi){
            final TextInputLayout inputLayout = new TextInputLayout(contexto);
            inputLayout.setPadding(16,16,16,16);
            final AppCompatEditText edittext = new AppCompatEditText(contexto);
            edittext.setHint("Ip del Servidor por ej: 192.168.x.xx");
            if (ipGuardada==null || ipGuardada.equals("")){
                edittext.setText(getSubred(ipTablet)+".");
            }else{
                edittext.setText(ipGuardada);
            }
            inputLayout.addView(edittext);
            builder.setView(inputLayout);
            // Null listeners only create the buttons; the positive one gets its real handler in
            // onShow, so a bad entry keeps the dialog open instead of closing it.
            builder.setPositiveButton("CONFIRMAR",  null);
            builder.setNeutralButton("CANCELAR", null);
            // The steps button appears only on the login screen and only for a device not yet
            // paired.
            if(!dispositivoEstaEmparejadoConUnServidor()&&!(ConexionDHCP.ingreso==null)){
                builder.setNegativeButton("PASOS", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertPasos(ConexionDHCP.context);
                    }
                });
            }
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String ipIngresada=edittext.getText().toString();
                            boolean cerrar=false;
                            // An entry must pass three checks in order: not empty, a valid IP
                            // form, and the same subnet as the device's current IP. Each failure
                            // shows an error on the field and leaves the dialog open.
                            if (!TextUtils.isEmpty(ipIngresada)){
                                //valido su por lo menos nn.nn.nn.nn
                                if (TallyMethods.esUnaIpValida(ipIngresada)){
                                    String ipTabletActual = WifiConfig.obtieneIpTablet(contexto);
                                    String nombreRedActual = WifiConfig.obtieneNombreRed(contexto);
                                    if(dirIPEnMismaSubred(ipIngresada, ipTabletActual)){
                                        //escribo ip para cuando vuelva a intentarse una conexion
                                        SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ipIngresada);
                                        SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", nombreRedActual);
                                        if (!(ingreso==null)) {
                                            ingreso.actualizaUIBotonIpServidor();
                                            ingreso.attemptLogin(false);
                                        }
                                        else{
                                            // From the main screen, the static ipServidor is
                                            // reloaded from the preference just written, then the
                                            // main screen continues its setup.
                                            leeIpServidor(ipIngresada);
                                            mainActivity.llamarAlPaso1();
                                        };
                                        cerrar=true;
                                    }else{
                                        edittext.setError("Asegúrate que el servidor y la app esten conectados a la misma red");
                                        edittext.invalidate();
                                    }
                                }else{
                                    edittext.setError("No es una IP válida");
                                    edittext.invalidate();
                                }
                            }else{
                                edittext.setError("No es una IP válida");
                                edittext.invalidate();
                            }
                            if(cerrar){
                                alertDialog.dismiss();
                            }
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edittext , InputMethodManager.SHOW_IMPLICIT);
                }
            });
            alertDialog.show();
        }else{
            // Off Wi-Fi there is no IP field; ACEPTAR closes with the default behaviour, and
            // onShow rewires the neutral button to switch Wi-Fi on and close.
            builder.setPositiveButton("ACEPTAR", null);
            builder.setNeutralButton("ACTIVAR WIFI", null);
            final AlertDialog alertDialogAux = builder.create();
            alertDialogAux.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = alertDialogAux.getButton(AlertDialog.BUTTON_NEUTRAL);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WifiConfig.prendeWifiSiEstaApagado(contexto);
                            alertDialogAux.dismiss();
                        }
                    });
                }
            });

            alertDialogAux.show();

        }
    }

    public static boolean isConfigurada(){
        // Expects ipServidor to have been assigned first, for example by leeIpServidor; an empty
        // string means not configured.
        return (!ipServidor.equals(""));
    }

    public static void showAlertPasos(Context context){
        String pasos=armaMensajePasos();
        revisaEIniciaContexto(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(ConexionDHCP.context);
        builder.setMessage(pasos);
        builder.setPositiveButton("Ya lo hice, Conectar", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the login screen retries the connection; from the main screen this button
                // just closes the dialog.
                if(!(ingreso==null)){ingreso.attemptLogin(isConexionDHCPFull);}
            }
        });
        // The download button is offered only while the device is unpaired.
        if(!dispositivoEstaEmparejadoConUnServidor()){
            builder.setNegativeButton("DESCARGAR SERVIDOR", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the server download page with an ACTION_VIEW intent on the stored
                    // context.
                    ConexionDHCP.context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://descargas.example/comenzar")));
                }
            });
        }
        builder.setNeutralButton("CANCELAR", null);
        builder.show();
    }

    private static String armaMensajePasos(){
        // Step numbers are counted, so an unpaired device gets five steps with the download first,
        // and a paired one gets four steps numbered 1 to 4.
        int numeroPaso=1;
        String regreso="";
        if(!dispositivoEstaEmparejadoConUnServidor()){
            regreso+=""+numeroPaso+" - Descarga e instala mesapp para Windows (servidor) en descargas.example/comenzar\n";
            numeroPaso++;
        }
        regreso+=""+numeroPaso+" - Conecta el servidor y esta app a la misma red WiFi\n";
        numeroPaso++;
        regreso+=""+numeroPaso+" - Inicia Jornada en el servidor\n";
        numeroPaso++;
        regreso+=""+numeroPaso+" - Asegurate de tener el servidor en VISIBLE en Conexion\n";
        numeroPaso++;
        regreso+=""+numeroPaso+" - En esta app toca el botón Conectar con el Servidor";
        regreso+="\n\nSi no logras conectar, en el servidor revisa el firewall o el antivirus que no bloqueen mesapp";
        return regreso;
    }

    private static void revisaEIniciaContexto(Context context){
        // Keeps at most one screen reference set for the two known screen types; any other context
        // leaves both references as they were but still becomes the stored context.
        if(context instanceof  Ingreso){
            ingreso = (Ingreso) context;
            mainActivity=null;
        }else if(context instanceof  MainActivityPopApp){
            ingreso = null;
            mainActivity=(MainActivityPopApp) context;
        }
        ConexionDHCP.context=context;
    }

    public static void desconfigurarDispositivo(Context context){ //Desconfigura el Dispositivo
        //Setea a valores por defecto
        revisaEIniciaContexto(context);
        // Assumes a tablet is loaded; the reset and the id of 0 make
        // dispositivoEstaEmparejadoConUnServidor return false afterwards.
        Tablet tablet = Tablas.getTablet();
        tablet.setSubred(-1);
        tablet.setPuerta_enlace("");
        // Database errors are swallowed so that the in-memory, preference and screen resets below
        // still happen.
        try{
            DatabaseHelper.updateSubred(-1);
            DatabaseHelper.updatePuertaEnlace("");
            DatabaseHelper.updateIdTablet(0);
        } catch (Exception ex) {}
        tablet.setIdtablet(0);
        SharedPrefsGAM.escribeSharedBool(Constants.KEY_ACEPTO_POLITICA, false);
        // Switches the connection setting to DHCP only when the stored setting, or the library
        // default when none is stored, is something else.
        if (SharedPrefsGAM.leeSharedInt("configConexion", LibreriaConexion.VALOR_DEFECTO_CONFIG_CONEXION)!=Constants.CONFIG_CONEXION_DHCP){
            WifiConfig.setConfigDHCP(context);
        }
        MainActivityPopApp.inicioPrimeraVez=true;
        MainActivityPopApp.ipaAsignar="";
        ipServidor="";
        nombreRed="";
        // Afterwards leeIpServidor and leeNombreDeRed read back the empty strings stored here
        // rather than an older address.
        SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR","");
        SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED","");
        if (context instanceof  Ingreso){
            ingreso = (Ingreso) context;
            mainActivity=null;
            ingreso.desconfigurado();
        }else if(context instanceof  MainActivityPopApp){
            ingreso = null;
            mainActivity=(MainActivityPopApp) context;
            mainActivity.desconfigurado();
        }
        SingleToast.show(context, "Dispositivo Desconfigurado", Toast.LENGTH_SHORT,R.dimen.sp_20,Color.GREEN);
    }

    public static void leeIpServidor(String defValue){
        // Replaces the in-memory server IP with the stored one, passing defValue along as the
        // default.
        ipServidor=SharedPrefsGAM.leeSharedString("KEY_IPSERVIDOR", defValue);
    }

    public static void leeNombreDeRed(String defValue){
        nombreRed=SharedPrefsGAM.leeSharedString("KEY_NOMBRERED", defValue);
    }
}
