/*
 * Entry screen that gates sign-in on an accepted privacy policy and shows the device's WiFi,
 * server and pairing state. A sign-in tap goes to attemptLogin. An unconfigured device starts a
 * server search through ConexionDHCP, whose result comes back in configuraDatosServidor or
 * mensajeDeFalloDeConexion. A configured device has its WiFi setup checked before conectandose is
 * stored, RESULT_OK is set and the sign-in request goes through MainActivityPopApp.conexion. Most
 * state is shared through static fields of ConexionDHCP, Tablas, Constants and MainActivityPopApp.
 * A second path handles self-update: it downloads the package with DownloadManager, polls progress
 * on a background thread, renames the file to .apk on completion, and launches the installer only
 * when the package's signatures match the installed app.
 */
package com.quadera.popappcuisine;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.popappcuisine.clases.ClassFabric;
import com.quadera.popappcuisine.clases.ClassFireVersion;
import com.quadera.popappcuisine.conexion.LibreriaConexion;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that the developer popup built in OptionMenuOpen
 * sends its item taps to onMenuItemClick.
 */
public class Ingreso extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{


    /**
     * Main action button. dibujaViews sets its label from the pairing state, and it also anchors
     * the policy snackbar and the developer popup and is handed to ClassFireVersion.
     */
    TextView mEmailSignInButton;
    /**
     * Shared by progressConectando and muestraProgressConectando, each of which replaces the
     * reference; the muestraProgress* methods and cierraProgress act on whichever dialog was
     * created last.
     */
    ProgressDialog progress;
    /**
     * The launching intent, returned through setResult so the caller gets RESULT_OK or
     * RESULT_CANCELED together with it.
     */
    private Intent intent;
    public static final String TABLET = "TABLET";
    public static final String SUBRED = "subred";
    public static final String IPSERVIDOR = "ip_servidor";
    public static final String IDTABLET = "idtablet";
    public static final String PUERTAENLACE = "puerta_enlace";
    public static final String NOMBRE_RED = "nombre_red";
    public static final String IPTABLET = "ip_tablet";
    public static final String SINCONEXION = "sin_conexion";
    public static final String ACTUALIZADA = "actualizada";
    /**
     * Set to this activity in onCreate and used inside runnables posted with runOnUiThread, where
     * this would be the Runnable.
     */
    private Context contextIngreso;
    private static final int REQUEST_CODE_NOTHING_ESPECIAL = 4;
    private View imgLogoIngreso;
    private AppCompatTextView tvIpServidor;
    private AppCompatTextView tvIpDispositvo;
    private AppCompatTextView tvNroDisp;
    private AppCompatCheckBox checkTerminosYPolitica;

    private View btTraining;
    private View btContacto;
    private View tvPolitica;
    private View tv_quiero_mas;
    private View tvExplicacionPopapp;
    private AppCompatButton buttonInfoIniciar;
    private View btVideo;

    private void actualizaUINroDispositivo() {
        // The number label stays hidden until ConexionDHCP reports a pairing; after that it shows
        // the id from the tablet record in Tablas.
        if(!ConexionDHCP.dispositivoEstaEmparejadoConUnServidor()) tvNroDisp.setVisibility(View.GONE);
        else{
            tvNroDisp.setVisibility(View.VISIBLE);
            tvNroDisp.setText("Dispositivo Número "+ Tablas.getTablet().getIdtablet());
        }
    }

    public void actualizaUIBotonIpServidor() {
        // Reloads the server IP and network name into ConexionDHCP's static fields before they are
        // read, so the label reflects stored values and not only what this session set.
        ConexionDHCP.leeIpServidor("");
        ConexionDHCP.leeNombreDeRed("");
        String ip = ConexionDHCP.ipServidor;
        if(ip.equals("")) tvIpServidor.setVisibility(View.GONE);
        else{
            String ipAMostrar = "";
            if(Tablas.getTablet() != null) ipAMostrar += "Configurado en "+ ConexionDHCP.nombreRed+"\n";
            ipAMostrar += "Ip Servidor: "+ip;
            tvIpServidor.setVisibility(View.VISIBLE);
            tvIpServidor.setText(ipAMostrar);
        }

    }

    private void actualizaUIBotonIpDispositivo() {
        String ip = WifiConfig.obtieneIpTablet(this);
        String nombreRed = WifiConfig.obtieneNombreRed(this);
        // Android reports "<unknown ssid>" when the SSID can't be read, so that value is handled
        // the same as an empty name.
        if(nombreRed.equals("") || nombreRed.equals("<unknown ssid>")){
            tvIpDispositvo.setTextColor(Color.RED);

            tvIpDispositvo.setText("No se encuentra el nombre de la red, revisa estar conectado a una Red Wifi\n");
        }else{
            tvIpDispositvo.setTextColor(Color.BLACK);
            tvIpDispositvo.setText( "Conectado a "+nombreRed+"   \n");
        }
        if(ip.equals("") || ip.equals("0.0.0.0")){
            tvIpDispositvo.setTextColor(Color.RED);
            tvIpDispositvo.setText(tvIpDispositvo.getText() + "No se detecto ninguna Ip de la red, revisa estar conectado a una Red Wifi");
        }else{
            tvIpDispositvo.setTextColor(Color.BLACK);
            tvIpDispositvo.setText(tvIpDispositvo.getText() + "Ip: " + ip);
        }
    }


    /**
     * Counter for the hidden developer-mode tap sequence, advanced or reset by logoPopAppOnClick
     * and logoTallyOnClick; it turns on developer mode when it reaches 7.
     */
    private int activandoModoDesarrollador = 0;
    private TextView textViewActualizacion;
    private ProgressBar progressActualizacion;
    /**
     * DownloadManager is fetched in descargaActualizacion. downloadId stays -1 until startDownload
     * enqueues a request, and actualizaProgress polls by that id.
     */
    private DownloadManager mgr=null;
    long downloadId = -1;


    @Override
    protected void onCreate(Bundle intentSavedInstance) {
        super.onCreate(intentSavedInstance);
        setContentView(R.layout.activity_ingreso_nuevo);
        contextIngreso = this;
        // Hands this activity to the shared MainActivityPopApp.conexion before any of the
        // connection steps below use it.
        MainActivityPopApp.conexion.setIngreso(this);
        intent = getIntent();
        // Cancellation is reported by default, so leaving before a successful login returns
        // RESULT_CANCELED; attemptLogin and the resume branch at the end replace it with
        // RESULT_OK.
        setResult(RESULT_CANCELED,intent);

        textViewActualizacion = (TextView)findViewById(R.id.textViewActualizacion);
        progressActualizacion = (ProgressBar)findViewById(R.id.progressActualizacion);

        checkTerminosYPolitica = (AppCompatCheckBox)findViewById(R.id.checkTerminosYPolitica);
        checkTerminosYPolitica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Stores the checkbox state as soon as it changes, under the same key that onStart
                // reads back.
                boolean aceptoPolitica = checkTerminosYPolitica.isChecked();
                SharedPrefsGAM.escribeSharedBool(Constants.KEY_ACEPTO_POLITICA,aceptoPolitica);
            }
        });
        mEmailSignInButton = (TextView)findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setTypeface(Statics.RobotoCondensedBold);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without the policy accepted, the tap shows only the snackbar and nothing else
                // runs.
                if(!checkTerminosYPolitica.isChecked())
                    Snackbar.make(mEmailSignInButton,"Debes aceptar la Politica de privacidad",Snackbar.LENGTH_SHORT).show();
                else{
                    // Disabled so repeated taps do not start overlapping attempts; attemptLogin
                    // enables it again before returning, even when the search is still running.
                    mEmailSignInButton.setEnabled(false);
                    view.startAnimation(AnimationUtils.loadAnimation(Ingreso.this,R.anim.image_click));
                    // Reads the stored connection mode on every tap so that a changed setting
                    // takes effect. The result is kept in ConexionDHCP and also passed to
                    // attemptLogin.
                    ConexionDHCP.isConexionDHCPFull = SharedPrefsGAM.leeSharedInt("configConexion",LibreriaConexion.VALOR_DEFECTO_CONFIG_CONEXION) == Constants.CONFIG_CONEXION_DHCP_FULL;
                    attemptLogin(ConexionDHCP.isConexionDHCPFull);
                }
            }
        });

        btVideo = findViewById(R.id.btVideo);
        btTraining = findViewById(R.id.btTraining);
        btContacto = findViewById(R.id.btContacto);

        tvIpServidor = (AppCompatTextView) findViewById(R.id.tvIpServidor);
        tvIpDispositvo = (AppCompatTextView) findViewById(R.id.tvIpDispositvo);
        tvNroDisp = (AppCompatTextView)findViewById(R.id.tvNroDisp);
        imgLogoIngreso = findViewById(R.id.logo_popapp_ingreso);
        tvPolitica = findViewById(R.id.tvPolitica);
        buttonInfoIniciar = (AppCompatButton)findViewById(R.id.buttonInfoIniciar);
        buttonInfoIniciar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConexionDHCP.showAlertPasos(Ingreso.this);
            }
        });

        // Fills the server label now, and tapping it later opens the server IP dialog with the
        // current value.
        actualizaUIBotonIpServidor();
        tvIpServidor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor,Ingreso.this,false);
            }
        });
        actualizaUINroDispositivo();
        // The training, contact and video buttons each start an ACTION_VIEW intent for a fixed
        // URL, which opens whichever app handles that link.
        btTraining.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://soporte.example/support/home"));
                startActivity(i);
            }
        });
        btContacto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone=5490000000000&text=Hola,%20estoy%20en%20Popapp%20Cocina%20y%20quiero%20saber%20más"));
                startActivity(i);
            }
        });
        btVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=VIDEO_ID"));
                startActivity(i);
            }
        });

        // This label and tvExplicacionPopapp below both feed the developer tap sequence rather
        // than opening anything.
        tv_quiero_mas = findViewById(R.id.tv_quiero_mas);
        tv_quiero_mas.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logoPopAppOnClick(v);
            }
        });
        tvExplicacionPopapp = findViewById(R.id.tvExplicacionPopapp);
        tvExplicacionPopapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logoTallyOnClick(v);
            }
        });
        tvPolitica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/politicas.php"));
                startActivity(browserIntent);
            }
        });
        // Start-up messages run before dibujaViews so the pending WiFi configuration from
        // MainActivityPopApp.ipaAsignar is applied before the button label is chosen.
        mensajesInicio();
        dibujaViews();
        // Builds not taken from the Play Store start ClassFireVersion's version check. Play Store
        // builds hide the update status text and progress bar.
        if(!Constants.VERSION_DE_PLAYSTORE)  ClassFireVersion.inicioFireVersion(mEmailSignInButton,this);
        else{
            textViewActualizacion.setVisibility(View.GONE);
            progressActualizacion.setVisibility(View.GONE);
        }

        // If conectandose is still true from an earlier attempt (set by guarda_preferencias and
        // cleared by the progress dialog's cancel button), the activity reports RESULT_OK at once
        // and resumes the app start and send queue without another tap.
        if(SharedPrefsGAM.leeSharedBool("conectandose",false)){
            setResult(RESULT_OK,intent);
            MainActivityPopApp.conexion.inicioApp(true);
            MainActivityPopApp.conexion.verificaColaDeEnvios();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a WiFi change made in system settings shows
        // up on the device label.
        actualizaUIBotonIpDispositivo();
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread. An idtablet of 0 means
     * not yet paired: with a known server IP the button reads CONECTAR CON EL SERVIDOR, and
     * without one it reads BUSCAR SERVIDOR. Any other id gives INICIAR SESIÓN, and
     * ClassFireVersion then gets to adjust the button.
     */
    public void dibujaViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Tablas.getTablet().getIdtablet() == 0){
                    if(!ConexionDHCP.ipServidor.equals("")) mEmailSignInButton.setText("CONECTAR CON EL SERVIDOR");
                    else mEmailSignInButton.setText("BUSCAR SERVIDOR");
                }
                else mEmailSignInButton.setText("INICIAR SESIÓN");
                ClassFireVersion.actualizaBotonesPorFire(mEmailSignInButton);
            }
        });

    }

    /**
     * Called from the download polling thread, so both the text change and the progress bar
     * visibility are posted to the UI thread.
     */
    public void actualizaActualizacion(final String texto, final boolean progressVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewActualizacion.setText(texto);
                if(!progressVisible) progressActualizacion.setVisibility(View.GONE);
                else {
                    progressActualizacion.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void mensajesInicio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MainActivityPopApp.seActualizoLaApp){
                    // Both flags are cleared once handled, so the message appears only once per
                    // update and not again when the activity is recreated.
                    MainActivityPopApp.seActualizoLaApp = false;
                    // An update that interrupted an open session gets a blocking alert asking the
                    // user to connect again; a plain update gets only a green toast.
                    if(MainActivityPopApp.conJornadaIniciada){
                        MainActivityPopApp.conJornadaIniciada = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(contextIngreso);
                        builder.setTitle(getString(R.string.atencion));
                        builder.setMessage("La sesión anterior fue cerrada por actualizacion de la app, Conectate nuevamente");
                        builder.setIcon(R.mipmap.ic_alerta);
                        builder.setPositiveButton("Aceptar",null);
                        builder.create().show();
                    }else{
                        SingleToast.show(contextIngreso,"Aplicación Actualizada",Toast.LENGTH_LONG,R.dimen.sp_18,Color.GREEN);
                    }
                }
                // A non-empty ipaAsignar is applied with the stored connection mode and then
                // cleared, so the WiFi setup runs only once.
                if(!MainActivityPopApp.ipaAsignar.equals("")){
                    SingleToast.show(contextIngreso,"Conectado. Configurando WIFI",Toast.LENGTH_LONG,R.dimen.sp_18,Color.GREEN);
                    WifiConfig.actualizarConfigWifiDesdeServidor(contextIngreso,MainActivityPopApp.ipaAsignar
                            ,SharedPrefsGAM.leeSharedInt("configConexion",LibreriaConexion.VALOR_DEFECTO_CONFIG_CONEXION));
                    MainActivityPopApp.ipaAsignar = "";
                }
            }
        });
    }



    /**
     * Label for analytics events: the network name plus tablet id, or NULL when no tablet record
     * exists.
     */
    private String redYTablet() {
        if(Tablas.getTablet() != null) return ConexionDHCP.nombreRed +" - ID: "+Tablas.getTablet().getIdtablet();
        else return "NULL";
    }

    private String idTablet() {
        if(Tablas.getTablet() != null) return "ID: "+Tablas.getTablet().getIdtablet();
        else return "NULL";
    }

    public void logoPopAppOnClick(View v) {
        // Taps here advance the counter only at 2 or 5 and reset it otherwise. Mixed with
        // logoTallyOnClick, the sequence is tvExplicacionPopapp twice, tv_quiero_mas,
        // tvExplicacionPopapp twice, tv_quiero_mas, then tvExplicacionPopapp, giving 1, 2, 3, 4,
        // 5, 6, 7.
        if(activandoModoDesarrollador == 2 || activandoModoDesarrollador == 5) activandoModoDesarrollador++;
        else activandoModoDesarrollador = 0;
    }
    public void logoTallyOnClick(View v) {
        // Taps here reset the counter at 2 or 5 and advance it otherwise. At 7 developer mode is
        // switched on; later taps keep counting past 7 without resetting it.
        if(activandoModoDesarrollador == 2 || activandoModoDesarrollador == 5) activandoModoDesarrollador = 0;
        else{
            activandoModoDesarrollador++;
            if(activandoModoDesarrollador == 7){
                Constants.MODO_DESARROLLADOR = true;
                SingleToast.show(this,getString(R.string.desarrollador_activado),Toast.LENGTH_SHORT,R.dimen.sp_12,Color.YELLOW);
            }
        }
        // Once developer mode is on, whether by the tap sequence or the password option, every tap
        // here opens the developer popup.
        if(Constants.MODO_DESARROLLADOR)
            OptionMenuOpen();

    }

    public void attemptLogin(boolean isConexionDHCPFull) {
        ((MainActivityPopApp) Statics.context).borraListaDeEnvios();
        // Three branches. An unconfigured device starts the asynchronous server search and does
        // not log in now. A configured device with idtablet 0 gets the first-time WiFi check. Any
        // other id gets the full check.
        boolean dispositivoConfigurado = ConexionDHCP.isConfigurada();
        boolean todosLosPermiso = true;
        if(!dispositivoConfigurado){todosLosPermiso = false;
            iniciaProcesoDeConexion(isConexionDHCPFull);
        }else {
            if(Tablas.getTablet().getIdtablet() == 0) {
                if(!verificar_config_wifiPrimeraVez()){todosLosPermiso = false;}
            }
            else{
                if(!verificar_config_wifi()){todosLosPermiso = false;}//ip, subnet, subred mascara id
            }
        }
        // Enabled on every path, including while a server search continues in the background.
        mEmailSignInButton.setEnabled(true);
        if(todosLosPermiso){
            // On success, guarda_preferencias persists conectandose first, so the resume branch in
            // onCreate can pick the session up if the activity is rebuilt.
            guarda_preferencias();
            setResult(RESULT_OK,intent);
            MainActivityPopApp.conexion.envioSolicitudInicioSesion();
            MainActivityPopApp.conexion.inicioApp(true);

        }
    }

    private void iniciaProcesoDeConexion(boolean isConexionDHCPFull) {
        // Without WiFi there is nothing to search: the user gets a toast and the server IP dialog,
        // and the device label is refreshed.
        if(!WifiConfig.isConnectedToWifi(this)){
            SingleToast.show(this,getString(R.string.error_wifi_connection), Toast.LENGTH_SHORT, R.dimen.sp_18, Color.TRANSPARENT);
            mensajeDeFalloDeConexion();
            actualizaUIBotonIpDispositivo();
            return;
        }
        // In full DHCP mode the user first reads an explanation, and the search starts only after
        // Accept; in other modes it starts at once.
        if(isConexionDHCPFull) this.mensajeExplicacionServidorVisible();
        else buscarServidor();
    }

    private void mensajeExplicacionServidorVisible() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencion));
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setMessage(getString(R.string.mensaje_servidor_visible));
        builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buscarServidor();
            }
        });
        builder.create().show();
    }

    public void buscarServidor(){
        // The dialog is posted to the UI thread while the search itself starts right away on the
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressConectando();
            }
        });
        ConexionDHCP.buscarServidor(this,null);
    }

    private void progressConectando() {
        progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.titulo_progress_conectando));
        progress.setMessage(getString(R.string.mensaje_progress_conectando));
        // Not cancelable by the user; it is dismissed by mensajeDeFalloDeConexion or
        // configuraDatosServidor once the search ends.
        progress.setCancelable(false);
        progress.show();
    }

    public void mensajeDeFalloDeConexion() {
        // Wrapped in try because progress may be null or already gone, for example when
        // iniciaProcesoDeConexion calls this without having created a dialog.
        try{
            progress.dismiss();
        }catch (Exception e){}
       ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor,this,false);
    }


    /**
     * Guarda la ip del servidor y el nombre de la red actual
     * @param ipServidor
     */
    public void configuraDatosServidor(String ipServidor) {
        try{
            progress.dismiss();
        }catch (Exception e){}
        // The network name comes from the WiFi currently connected, not from the search result.
        // Both values go to the ConexionDHCP statics and to preferences under KEY_IPSERVIDOR and
        // KEY_NOMBRERED.
        ConexionDHCP.ipServidor = ipServidor;
        ConexionDHCP.nombreRed = WifiConfig.obtieneNombreRed(contextIngreso);
        SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ConexionDHCP.ipServidor);
        SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", ConexionDHCP.nombreRed);
        // Retries attemptLogin on the UI thread with false, so if the device is still unconfigured
        // no DHCP explanation dialog appears again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actualizaUIBotonIpServidor();
                attemptLogin(false);
            }
        });
    }


    private boolean verificar_config_wifiPrimeraVez() {
        Tablet unTablet = Tablas.getTablet();
        if(!WifiConfig.isConnectedToWifi(this)){
            SingleToast.show(this,getString(R.string.error_wifi_connection), Toast.LENGTH_SHORT, R.dimen.sp_18, Color.TRANSPARENT);
            return false;
        }
        // Records the current WiFi IP on the tablet record and in the database before anything
        // else is checked.
        Tablas.getTablet().setIptablet(WifiConfig.obtieneIpTablet(this));
        DatabaseHelper.updateIpTablet(unTablet.getIptablet());
        // Without a server IP the user is sent to the server dialog and false is returned. With
        // one, true is returned, and the network name is not enforced on this first pairing.
        if(ConexionDHCP.ipServidor.equals(""))
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor,this,false);
        else{
            if(ConexionDHCP.nombreRed.equals(WifiConfig.obtieneNombreRed(this))) return true;
            else return true;
        }
        return false;
    }
    /**
     * Verifica la configuracion wifi del tablet
     * @return true si esta todo bien y puede conectarse
     */
    private boolean verificar_config_wifi() {
        Tablet unTablet = Tablas.getTablet();
        if(!WifiConfig.isConnectedToWifi(this)){
            SingleToast.show(this,getString(R.string.error_wifi_connection), Toast.LENGTH_LONG, R.dimen.sp_18, Color.RED);
            return false;
        }
        // The device IP is read once here and passed to whichever mode check runs.
        String ip = WifiConfig.obtieneIpTablet(this);

        int configConexion = SharedPrefsGAM.leeSharedInt("configConexion",LibreriaConexion.VALOR_DEFECTO_CONFIG_CONEXION);
        if(configConexion == Constants.CONFIG_CONEXION_ESTATICA){
            return verificaConfigEstatica(unTablet,ip); // ip estatica
        }else{
            return verificaConfigDHCP(unTablet,ip);
        }
    }

    private boolean verificaConfigDHCP(Tablet unTablet, String ip) {
        // In DHCP mode the tablet takes on whatever IP it currently has and saves it to the
        // database.
        if(unTablet.getIptablet() != ip){
            unTablet.setIptablet(ip);
            DatabaseHelper.updateIpTablet(unTablet.getIptablet());
        }
        // Incomplete stored data unconfigures the device and shows the critical alert. A different
        // network name shows a warning, and the result then follows
        // PERMITE_CONECTAR_CON_NOMBRE_DISTINTO_DE_RED.
        if(verifica_datos_config_completos()){
            if(verifica_red_por_nombre()) return true;
            else {
                SingleToast.show(this,getString(R.string.mensaje_revise_red_wifi)+" "+ConexionDHCP.nombreRed, Toast.LENGTH_LONG, R.dimen.sp_18, Color.RED);
                if(Constants.PERMITE_CONECTAR_CON_NOMBRE_DISTINTO_DE_RED) return true;
                else return false;
            }
        }else{
            ConexionDHCP.desconfigurarDispositivo(this);
            alertErrorCriticoConfigWifi();
            return false;
        }
    }

    private boolean verificaConfigEstatica(Tablet unTablet, String ip) {
        if(verifica_datos_config_completos()){
            if(verifica_red_por_nombre()){
                // In static mode the stored IP wins. If the current IP differs,
                // protocolo_cambio_de_ip reapplies the stored IP, gateway and subnet, and false
                // ends this attempt so the user has to tap again.
                if(!unTablet.getIptablet().equals(ip)){
                    WifiConfig.protocolo_cambio_de_ip(this,unTablet.getIptablet(),unTablet.getPuerta_enlace(),unTablet.getSubred());
                    SingleToast.show(this,getString(R.string.mensaje_wifi_reconfigurado), Toast.LENGTH_LONG, R.dimen.sp_18, Color.GREEN);
                    return false;
                }
                else return true;
            }else {
                SingleToast.show(this,getString(R.string.mensaje_revise_red_wifi)+" "+ConexionDHCP.nombreRed, Toast.LENGTH_LONG, R.dimen.sp_18, Color.RED);
                if(Constants.PERMITE_CONECTAR_CON_NOMBRE_DISTINTO_DE_RED) return true;
                else return false;
            }
        }else{
            ConexionDHCP.desconfigurarDispositivo(this);
            alertErrorCriticoConfigWifi();
            return false;
        }
    }

    private void alertErrorCriticoConfigWifi(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencion));
        builder.setMessage(getString(R.string.error_critico_wifi));
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setPositiveButton(getString(R.string.ok),null);
        builder.create().show();
    }

    private boolean verifica_red_por_nombre() {
        // Compares the network name saved at configuration time with the SSID currently connected;
        // an exact string match is needed.
        return ConexionDHCP.nombreRed.equals(WifiConfig.obtieneNombreRed(this));
    }

    private boolean verifica_datos_config_completos() {
        Tablet unTablet = Tablas.getTablet();
        // Complete means a non-empty tablet IP, server IP, gateway and network name, plus a subred
        // other than -1; any one missing makes both mode checks unconfigure the device.
        return !unTablet.getIptablet().equals("") && !ConexionDHCP.ipServidor.equals("")
                && unTablet.getSubred() != -1 && !unTablet.getPuerta_enlace().equals("") && !ConexionDHCP.nombreRed.equals("");
    }

    private void guarda_preferencias(){
        // A failed write of conectandose is only reported through ClassFabric and does not stop
        // the login.
        if(!SharedPrefsGAM.escribeSharedBool("conectandose",true))
            ClassFabric.registraEventoConexion("ERROR SHAREDPREFS","NO SE ESCRIBIO","linea 415 Constants.EN_PROCESO_DE_CONEXION, true");
        // Sets the current id in Tablas and in the database to 1 before the session starts.
        Tablas.setDniMozoActual(1);
        DatabaseHelper.updateMozoActualSinConexionTablet(1,0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop to count visible activities. setChecked then
        // restores the policy checkbox, which makes its listener write the same value back.
        Statics.cantActivitiesVisibles++;
        boolean aceptoPolitica = SharedPrefsGAM.leeSharedBool(Constants.KEY_ACEPTO_POLITICA,false);
        checkTerminosYPolitica.setChecked(aceptoPolitica);
    }


    @Override
    protected void onStop() {
        // Clears desde_subactivity each time this screen stops being visible.
        Statics.desde_subactivity = false;
        Statics.cantActivitiesVisibles--;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencion));
        builder.setMessage("¿Salir?");
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setNeutralButton("No",null);
        // Only the confirmed exit finishes the activity, reporting RESULT_CANCELED without the
        // intent.
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                Ingreso.this.finish();
            }
        });
        builder.create().show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_ingreso, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.cambioidtablet:
              opcion_cambio_idtablet();
                break;
            case R.id.desconfigurar_tablet:
                opcion_desconfigurar_tablet();
                break;
            case R.id.modo_desarrollador:
                opcion_modo_desarrollador();
                break;
            // opcion_ayuda has no break and falls into default, which only breaks.
            case R.id.opcion_ayuda:
                showDialogFuncionamiento();
            default:
                break;
        }
        return true;
    }

    private void opcion_modo_desarrollador() {
        // Turning developer mode off is immediate. Turning it on needs the typed text to equal a
        // fixed string; anything else shows Incorrecto.
        if(Constants.MODO_DESARROLLADOR){
            Constants.MODO_DESARROLLADOR = false;
            SingleToast.show(this,getString(R.string.desarrollador_desactivado),Toast.LENGTH_SHORT,R.dimen.sp_18,Color.YELLOW);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.contrasena));
            final EditText editPassword = new EditText(this);
            editPassword.setHint(getString(R.string.contrasena));
            builder.setView(editPassword);
            builder.setIcon(R.mipmap.ic_alerta);
            builder.setNeutralButton(getString(R.string.cancelar),null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(editPassword.getText().toString().equals("p")) {
                        Constants.MODO_DESARROLLADOR = true;
                        SingleToast.show(Ingreso.this,getString(R.string.desarrollador_activado),Toast.LENGTH_SHORT,R.dimen.sp_18,Color.YELLOW);
                    }
                    else SingleToast.show(Ingreso.this,getString(R.string.incorrecto), Toast.LENGTH_SHORT,R.dimen.sp_18,Color.TRANSPARENT);
                }
            });
            builder.create().show();

        }
    }

    private void opcion_desconfigurar_tablet() {
        // In developer mode the device is unconfigured without asking; otherwise a confirmation
        // dialog runs the same call.
        if(Constants.MODO_DESARROLLADOR){
            ConexionDHCP.desconfigurarDispositivo(this);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.desconfig_dispositivo));
            builder.setMessage(getString(R.string.descripcion_desconfiguracion));
            builder.setIcon(R.mipmap.ic_alerta);
            builder.setNeutralButton(getString(R.string.cancelar),null);
            builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ConexionDHCP.desconfigurarDispositivo(Ingreso.this);
                }
            });
            builder.create().show();
        }
    }

    private void opcion_cambio_idtablet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contraseña");
        final EditText editPassword = new EditText(this);
        editPassword.setHint("Password");
        builder.setView(editPassword);
        builder.setIcon(R.mipmap.ic_alerta);
        builder.setNeutralButton("Cancelar",null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // DialogTablet opens only after the same fixed-string password check as developer
                // mode.
                if(editPassword.getText().toString().equals("p")) showDialogTablet();
                else SingleToast.show(Ingreso.this,"Incorrecto", Toast.LENGTH_SHORT,R.dimen.sp_18,Color.TRANSPARENT);
            }
        });
        builder.create().show();
    }

    public void showDialogSubRed(){
        FragmentManager fm = getSupportFragmentManager();
        DialogMascaraRed dialogMascaraRed = new DialogMascaraRed();
        dialogMascaraRed.show(fm, "dialogSubred");
    }

    private void showDialogTablet(){
        FragmentManager fm = getSupportFragmentManager();
        DialogTablet dialogTablet = new DialogTablet();
        dialogTablet.show(fm,"dialogTablet");
    }

    private void showDialogFuncionamiento(){
        FragmentManager fm = getSupportFragmentManager();
        DialogFuncionamiento dialogFuncionamiento = new DialogFuncionamiento();
        dialogFuncionamiento.show(fm,"dialogFuncionamiento");
    }

    private boolean verificar_otra_app_en_uso(){
        // True when an enuso directory exists in the app's external files folder; a plain file
        // with that name counts as false.
        File directorio = new File(Statics.context.getExternalFilesDir(null),"enuso");
        if(directorio.isDirectory()) return true;
        else return false;
    }


    public void toastShow(final String mensaje, final int length, final int color) {
        // Posts to the UI thread, so connection code on other threads can show toasts through the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(contextIngreso,mensaje,length, R.dimen.sp_18,color);
            }
        });
    }

    public void muestraProgressConectando() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces progress with a new dialog. The title tells a first pairing (idtablet
                // 0) from a normal session start.
                progress = new ProgressDialog(contextIngreso);
                if(Tablas.getTablet().getIdtablet() == 0)
                    progress.setTitle("Conectando con el Servidor");
                else{
                    progress.setTitle("Iniciando sesión");
                    progress.setMessage("conectando con el servidor...");
                }
                progress.setCancelable(false);
                progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel clears conectandose so onCreate won't resume the attempt, logs a
                        // failed write, and asks MainActivityPopApp to cancel the start.
                        if(!SharedPrefsGAM.escribeSharedBool("conectandose",false))
                            ClassFabric.registraEventoConexion("ERROR SHAREDPREFS","NO SE ESCRIBIO","linea 712 Constants.EN_PROCESO_DE_CONEXION, false");

                        MainActivityPopApp.cancelarInicio();
                    }
                });
                progress.show();
            }
        });
    }

    public void muestraProgressReiniciando(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Retitles the dialog already held in progress instead of creating one, so a
                // progress dialog must have been created earlier.
                progress.setTitle("Reiniciando Aplicación");
                progress.setCancelable(false);
                progress.setMessage("Espere...");

            }
        });

    }

    public void muestraProgressActualizando(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same retitling as muestraProgressReiniciando, for an update in progress.
                progress.setTitle("Actualizando");
                progress.setCancelable(false);
                progress.setMessage("Espere...");

            }
        });

    }

    public void cierraProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only the most recently created dialog held in progress.
                progress.dismiss();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Offers the same three actions as the options menu, without help.
        switch (menuItem.getItemId()) {
            case R.id.cambioidtablet:
                opcion_cambio_idtablet();
                break;
            case R.id.desconfigurar_tablet:
                opcion_desconfigurar_tablet();
                break;
            case R.id.modo_desarrollador:
                opcion_modo_desarrollador();
                break;
        }
        return true;
    }

//////// PopUp Menu de Developer
    public void OptionMenuOpen() {
        // On ICE_CREAM_SANDWICH and later the popup is anchored to the main button; older versions
        // get only a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PopupMenu popupMenu = new PopupMenu(this, mEmailSignInButton);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.main_ingreso_dev);
            popupMenu.show();
        } else {
            SingleToast.show(this,"Version incompatible",Toast.LENGTH_SHORT,R.dimen.sp_12,Color.CYAN);
        }
    }


    ///////////////////////////// ACTUALIZACION APP
    public void descargaActualizacion(String name){
        try {
            // The receiver is registered before the download is queued so that the completion
            // broadcast can't arrive first. Each call registers once, and onComplete unregisters
            // itself.
            mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            startDownload(name);
        } catch (Exception e) {
            // Failures are logged with the network, tablet id and a timestamp, and no download is
            // running afterwards.
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Excepcion Descarga Actualización",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime())+" - "+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Completion receiver. DownloadManager stores the file under the bare name from getPushIdFire.
     * Renaming it to name + ".apk" is what lets alertDescargaTerminada and ejecutaAPK find it. A
     * failed download leaves no .apk and is not started again here; actualizaProgress clears the
     * status.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // Each registration in descargaActualizacion serves one download.
            unregisterReceiver(this);

            // Relies on the download having been stored under getPushIdFire's value, which is the
            // name alertDescargaTerminada passes to descargaActualizacion.
            File fileFolder = Ingreso.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String name = ClassFireVersion.getFireVersion().getPushIdFire();
            File fromFile = new File(fileFolder, name);
            File toFile = new File(fileFolder, name +".apk"); // el name viene sin .apk
            if(fromFile.exists()){
                fromFile.renameTo(toFile);
            }
            if(toFile.exists()) alertDescargaTerminada();
        }
    };

    public void startDownload(String nombre) {
        // The stored link goes through ClassFireVersion.decodeSimbolos before parsing. The request
        // allows WiFi or mobile data but not roaming, shows no system notification, and saves
        // under nombre in the app's external Downloads folder.
        Uri uri=Uri.parse(ClassFireVersion.decodeSimbolos(ClassFireVersion.getFireVersion().getLinkDescarga()));

        downloadId = mgr.enqueue(new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN).setDestinationInExternalFilesDir(this,
                        Environment.DIRECTORY_DOWNLOADS, nombre));

        // Polling starts right after enqueue, using the downloadId just saved.
        actualizaProgress();
    }

    /**
     * Polls DownloadManager on a background thread for the download id saved by startDownload. The
     * loop stops when the status reads STATUS_SUCCESSFUL or STATUS_FAILED, or when the download is
     * gone. UI updates go through actualizaActualizacion, which posts to the UI thread.
     */
    private void actualizaProgress() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                boolean downloading = true;
                // consulta el estado de la descarga hasta que termina con exito o falla
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = mgr.query(q);
                    // A download that was removed has no row left to read.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }

                    final int dl_progress;
                    // The 100L keeps the product in long arithmetic before dividing, so large
                    // sizes don't overflow int. For example, 3,000,000 of 12,000,000 bytes gives
                    // 25; a total of 0, while the size is still unknown, shows 0%.
                    if(bytes_total != 0) dl_progress = (int) (bytes_downloaded * 100L / bytes_total);
                    else dl_progress = 0;
                    actualizaActualizacion(getString(R.string.descargando_actualizacion)+" "+dl_progress+"%",true);
                    // A failed download ends the polling, and the status is cleared.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                        actualizaActualizacion("", false);
                    }

                    cursor.close();
                }

            }

        }).start();
    }

    public void alertDescargaTerminada(){
        try {
            // Works from getPushIdFire's name plus .apk, the file that onComplete renamed.
            final String nombreApk = ClassFireVersion.getFireVersion().getPushIdFire();
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),nombreApk+".apk");
            if(file.exists()){
                actualizaActualizacion(getString(R.string.descarga_completa),false);
                // Tapping the status text also runs the installer, so choosing Cancel in the
                // dialog does not lose the downloaded file.
                textViewActualizacion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ejecutaAPK(nombreApk);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.descarga_completa));
                builder.setMessage(getString(R.string.mensaje_descarga_completa));
                builder.setIcon(R.mipmap.ic_alerta);
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ejecutaAPK(nombreApk);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancelar),null);
                builder.create().show();
            }
            else{
                // Without the file it deletes everything in the download folder and starts a fresh
                // download under the same name.
                borraArchivosApkActualizacion();
                actualizaActualizacion(getString(R.string.descargando_actualizacion),true);
                descargaActualizacion(nombreApk);
            }

        } catch (Exception e) {
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Excepcion Alert Descarga",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime())+" - "+e.getMessage() );
        }
    }

    private void ejecutaAPK(String nombreApk) {
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),nombreApk+".apk");
            // The package is installed only when its signatures match this app's; otherwise the
            // mismatch is logged, the file is deleted and nothing is launched.
            if(!apkFirmadoPorEstaApp(file)){
                ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Firma Apk No Coincide",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime()));
                file.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the system installer with a file URI and the Android package MIME type, then
            // logs the automatic update.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Actualización Automática",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime()));

        } catch (Exception e) {
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Excepcion Ejecuta Apk",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime())+" - "+e.getMessage() );
        }
    }

    private boolean apkFirmadoPorEstaApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo descargado = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // Any null from parsing the archive, or a different package name, returns false before the
        // installed app is read.
        if(descargado == null || descargado.signatures == null || !getPackageName().equals(descargado.packageName)) return false;
        try {
            PackageInfo instalado = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs both signature arrays to have the same length and equal elements
            // in the same order.
            return instalado.signatures != null && Arrays.equals(instalado.signatures, descargado.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void borraArchivosApkActualizacion() {
        try{
            // Deletes every direct entry of the app's external Downloads folder, not only .apk
            // files. Any exception, including a null folder, is logged.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
            if(file.exists()){
                if (file.listFiles().length > 0)
                    for (File archivo:file.listFiles()){
                        archivo.delete();
                    }
            }
        }catch (Exception e){
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F","Excepcion Borra Archivos",redYTablet()+new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime())+" - "+e.getMessage() );
        }
    }

    public void desconfigurado() {
        // Unchecking the policy also writes false through the checkbox listener, so sign-in needs
        // acceptance again; the button, server label and device number are then redrawn for the
        // unconfigured state.
        checkTerminosYPolitica.setChecked(false);
        dibujaViews();
        actualizaUIBotonIpServidor();
        actualizaUINroDispositivo();
    }



}
