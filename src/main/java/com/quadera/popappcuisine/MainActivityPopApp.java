/*
 * Runs the kitchen order screen. It loads the local database tables into the shared Tablas lists,
 * shows the orders in a RecyclerView or GridView, and keeps the footer counters and bottom-tab
 * titles in step with order states. Start-up goes onCreate, then the storage permission check,
 * then Loading, which opens the database, fills the tables and either opens the Ingreso activity
 * for a result or calls inicio_del_main directly. Whenever a tab, filter or search text changes,
 * the shown list getOrdenesMostradas is rebuilt from getOrdenesAux and sorted again. The selection
 * buttons send state-change requests through the static Conexion, taking each order off the
 * counters before its state is updated and adding it back afterwards. A repeating Handler timer
 * refreshes the grid, and a queue of pending sends, mirrored in shared preferences, drives the
 * connection feedback bar.
 */
package com.quadera.popappcuisine;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.popappcuisine.clases.ClassFabric;
import com.quadera.popappcuisine.clases.ClassFireVersion;
import com.quadera.popappcuisine.conexion.Conexion;
import com.quadera.popappcuisine.conexion.LibreriaConexion;
import com.quadera.popappcuisine.ui.AdapterReciclerViewOrden;
import com.quadera.popappcuisine.ui.ViewHolderOrden;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static com.quadera.popappcuisine.Tablas.borrar_tablas;
import static com.quadera.popappcuisine.Tablas.cantNotificacionesNoVistas;
import static com.quadera.popappcuisine.Tablas.carga_rubro_en_lista_rubropadre;
import static com.quadera.popappcuisine.Tablas.carga_rubros_a_mostrar;
import static com.quadera.popappcuisine.Tablas.getLogs;
import static com.quadera.popappcuisine.Tablas.getNotificaciones;
import static com.quadera.popappcuisine.Tablas.getOrdenesAux;
import static com.quadera.popappcuisine.Tablas.getOrdenesMostradas;
import static com.quadera.popappcuisine.Tablas.seMuestraLaOrden;
import static com.quadera.popappcuisine.TallyMethods.changeVisibilityView;

/**
 * Serves as the drawer listener through onNavigationItemSelected and as the popup menu listener
 * through onMenuItemClick. The bottom navigation bar has its own listener in the
 * mOnNavigationItemSelectedListener field.
 */
public class MainActivityPopApp extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Shared-preference keys for the visibility filters. cargaViews reads each of them with a
     * default of true, and only the OK button of the filter dialog writes them.
     */
    private static final String KEY_SHARED_FILTRO_MOSTRAR_ITEMS_VERDES = "KEY_SHARED_FILTRO_MOSTRAR_ITEMS_VERDES";

    private static final String KEY_SHARED_FILTRO_MESA = "KEY_SHARED_FILTRO_MESA";
    private static final String KEY_SHARED_FILTRO_PYA = "KEY_SHARED_FILTRO_PYA";
    private static final String KEY_SHARED_FILTRO_RAP = "KEY_SHARED_FILTRO_RAP";
    private static final String KEY_SHARED_FILTRO_UBE = "KEY_SHARED_FILTRO_UBE";
    private static final String KEY_SHARED_FILTRO_DELIVERY = "KEY_SHARED_FILTRO_DELIVERY";
    private static final String KEY_SHARED_FILTRO_MOSTRADOR = "KEY_SHARED_FILTRO_MOSTRADOR";

    private boolean fabActivado = false;
    /**
     * Built over the same list that getOrdenesMostradas returns, so the grid is updated by
     * changing that list and then notifying this adapter. cargaViews, clickDelStaggered and
     * clickZoom each replace it with a new instance.
     */
    public static AdapterReciclerViewOrden adapterReciclerViewOrden;
    public static int alturaPadding;
    private SearchView searchView;
    private RelativeLayout relativeFondoFiltros;
    /**
     * Only one of these two is bound, depending on Constants.NUEVOADAPTER, and both are looked up
     * under the same R.id.grid.
     */
    public static GridView gridView;
    public static RecyclerView gridRecyclerView;
    private FloatingActionButton fab;
    public static DialogNotificaciones dialogNotificaciones;
    public static DialogLogEnPantalla dialogLogs;


    public ImageView imgCocinandoActBar, imgRojoActBar, imgListoActBar, imgDeselecTodoActBar, imgPedirCuentaActBar;
    public TextView platosCocinandose, tvItemsYOrdenesSeleccionadas, tvCircAmarillo, tvCircRojos, tvCircVerdes;
    /**
     * Footer and tab counters. cargaTablas sets them to zero, suma1/resta1 change them and
     * actualizaValoresCirculos displays them.
     */
    public static int cantCircTotales, cantCircVerdes, cantCircRojos, cantCircAmarillo;
    /**
     * Reset to zero in cargaViews. This class only reads it, to build the "n items m ord."
     * selection text.
     */
    public static int itemsSeleccionados;

    /**
     * Orders the user has currently selected. cambioSeleccionOrden adds and removes orders on the
     * UI thread, and each selection button handler takes the orders it acts on out of this list.
     */
    public static ArrayList<Orden> ordenSeleccionadas;
    /**
     * Set true on every onCreate and cleared only when inicio_del_main runs with esPrimeraVez
     * false.
     */
    private static boolean reporteOnCreate;
    private static DatabaseHelper myDbHelper;
    private static RelativeLayout relativeSinPedidos;
    private static TextView textViewBarraSinConexion;
    private static Snackbar snackSinConexion;
    private Snackbar snackPermiso;

    /**
     * Static, so the same connection object outlives a recreated activity. onCreate either creates
     * it or points it at the new activity with setMain.
     */
    public static Conexion conexion;
    TextView tvCantNorificaciones;
    RelativeLayout relativeDeLasNotificaciones;
    private static FragmentManager manager;

    private BottomNavigationView navigation;
    private Handler handlerBuscador;


    public static int VARIABLE_INVENTADA_PARA_BORRAR;

    MenuItem itemTotal;
    private MenuItem menuTablet;
    private MenuItem menuGrilla;
    public static NuevoGridViewAdapter nuevoGridViewAdapter;

    /**
     * Set while the refresh timer is posted, so that inicio_del_main does not start a second copy
     * of it.
     */
    public static boolean timer_tiempos_ejecutando;
    /**
     * times_timer_por_altura counts the fast refresh ticks. times_espera_por_scroll starts at its
     * limit, so there is no scroll pause at start-up, and a scroll sets it back to 0.
     */
    public static int times_timer_por_altura, times_espera_por_scroll = Constants.VECES_TIMER_TIEMPOS_SCROLL;

    /**
     * Kept static so that pararTimerTiempos can cancel the same runnable that timerAlturasPedidos
     * posted.
     */
    static Handler timerHandlerGrid;
    static Runnable timerRunnableGrid;
    private Runnable runnableBuscador;
    public static int alturaTvELIMINADO = 0;
    private AlertDialog dialogAlertas;
    public static String ipaAsignar = "";
    public static boolean conJornadaIniciada, seActualizoLaApp, inicioPrimeraVez;
    MenuItem itemPorPreparar, itemPreparando, itemListo;
    /**
     * Compared with Constants.REINICIAR_APP when Ingreso is opened, and set to
     * Constants.RECHAZO_CON_MSJ by cancelarInicio.
     */
    public static int rechazoInicio = 0;
    public static String mensajeRechazoInicio;
    private AlertDialog alertReboot = null;
    private AppCompatButton buttonReenviarBarra, buttonAlertBarra;
    public static final int REQUEST_CODE_INGRESO = 2;
    private View coordinatormain;
    private MenuItem menuManipularItemsListos;
    private MenuItem menuVerPieItemsFiltrados;
    private MenuItem menuValidarWifi;
    /**
     * Builds the network-name and tablet-id prefix that goes into the analytics event texts. It
     * returns "NULL" when no tablet row has been loaded.
     */
    public String redYTablet() {
        if (Tablas.getTablet() != null) {
            return ConexionDHCP.nombreRed + " - ID: " + Tablas.getTablet().getIdtablet();
        } else {
            return "NULL";
        }
    }
    private String idTablet() {
        if (Tablas.getTablet() != null) {
            return " ID: " + Tablas.getTablet().getIdtablet();
        } else {
            return "NULL";
        }
    }

    public DatabaseHelper getMyDbHelper() {
        return myDbHelper;
    }


    /**
     * Code of the selected bottom tab: 3 all, 0 por preparar, 1 preparando, 2 listo. It starts at
     * 3 to match the default navigation_total tab.
     */
    public static int filtroSeleceted = 3;
    Handler handlerSacarUiFeedConexion;
    Runnable runnableSacarUiFeedConexion;
    RelativeLayout relativeUiFeedConexion;
    ProgressBar progressUIFeedbackConexion;
    AppCompatImageView imageUiFeedConexion;
    AppCompatTextView mensajeUIFeedConexion;
    /**
     * Messages of sends still pending. The list is mirrored in shared preferences as a count under
     * keyListaEnviosUiFeed plus one entry per index, keyListaEnviosUiFeed0, keyListaEnviosUiFeed1
     * and so on.
     */
    ArrayList<String> envios = new ArrayList<>();

    /**
     * Self-reposting refresh loop in three phases. For the first VECES_TIMER_ALTURAS ticks it
     * refreshes every TIEMPO_TIMER_ALTURAS. After that it refreshes every TIEMPO_TIMER_TIEMPOS,
     * unless a scroll has set the wait counter back below VECES_TIMER_TIEMPOS_SCROLL. In that case
     * it counts up at TIEMPO_TIMER_SCROLL without refreshing until the limit is reached again. The
     * loop stops for good once the tabletDesconectada preference is true.
     */
    private void timerAlturasPedidos() {
        timer_tiempos_ejecutando = true;
        timerHandlerGrid = new Handler();
        timerRunnableGrid = new Runnable() {
            @Override
            public void run() {
                // Clears the running flag as well as the callbacks, so a later inicio_del_main is
                // allowed to start the timer again.
                if (SharedPrefsGAM.leeSharedBool("tabletDesconectada", false)) {
                    timer_tiempos_ejecutando = false;
                    timerHandlerGrid.removeCallbacks(this);
                } else {
                    // With no orders on screen there is nothing to redraw, so the loop only keeps
                    // polling at the slow period.
                    if (getOrdenesMostradas().size() > 0) {
                        if (times_timer_por_altura < Constants.VECES_TIMER_ALTURAS) {
                            times_timer_por_altura++;
                            if (!Constants.NUEVOADAPTER) {
                                nuevoGridViewAdapter.notifyDataSetChanged();
                            } else {
                                adapterReciclerViewOrden.notifyDataSetChanged();
                            }
                            timerHandlerGrid.postDelayed(this, Constants.TIEMPO_TIMER_ALTURAS);
                        } else {
                            // While scrolling has happened recently the adapter is left alone, so
                            // the rows being scrolled are not rebound. Example: a scroll sets the
                            // counter to 0, so the next VECES_TIMER_TIEMPOS_SCROLL ticks only
                            // count up.
                            if (times_espera_por_scroll >= Constants.VECES_TIMER_TIEMPOS_SCROLL) {
                                if (!Constants.NUEVOADAPTER) {
                                    nuevoGridViewAdapter.notifyDataSetChanged();
                                } else {
                                    adapterReciclerViewOrden.notifyDataSetChanged();
                                }
                                timerHandlerGrid.postDelayed(this, Constants.TIEMPO_TIMER_TIEMPOS);
                            } else {
                                times_espera_por_scroll++;
                                timerHandlerGrid.postDelayed(this, Constants.TIEMPO_TIMER_SCROLL);
                            }
                        }
                    } else {
                        timerHandlerGrid.postDelayed(this, Constants.TIEMPO_TIMER_TIEMPOS);
                    }
                }
            }
        };
        // The first tick is posted with no delay, so the first refresh happens on the next pass of
        // the main message loop.
        timerHandlerGrid.postDelayed(timerRunnableGrid, 0);
    }

    /**
     * The catch covers a call made before timerAlturasPedidos has ever run, when timerHandlerGrid
     * is still null.
     */
    public void pararTimerTiempos() {
        try {
            timer_tiempos_ejecutando = false;
            timerHandlerGrid.removeCallbacks(timerRunnableGrid);
        } catch (Exception e) {

        }
    }

    /**
     * Maps each bottom tab to the filter code that updateUIAdapter expects. An id not listed
     * returns false, so the tab is not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_total:
                    updateUIAdapter(3);
                    return true;
                case R.id.navigation_por_preparar:
                    updateUIAdapter(0);
                    return true;
                case R.id.navigation_preparando:
                    updateUIAdapter(1);
                    return true;
                case R.id.navigation_listo:
                    updateUIAdapter(2);
                    return true;
            }
            return false;
        }

    };

    /**
     * Does nothing if the tab code is unchanged. Otherwise a first pass adds from getOrdenesAux
     * every order that passes seMuestraLaOrden and has visible items. A second pass removes from
     * the shown list every order that now fails the filter or has no items left.
     */
    private void updateUIAdapter(int tipoPedido) {
        if (filtroSeleceted != tipoPedido) {
            filtroSeleceted = tipoPedido;
            for (Orden o : getOrdenesAux()) {
                if (seMuestraLaOrden(o)) {
                    // Recomputes the order's visible items before their count is checked, since
                    // the new tab can change which items are visible.
                    Statics.cargaPedidoAmostrarGAM11(o);
                    if (o.getPedidoAMostrar().size() > 0) {
                        if (!getOrdenesMostradas().contains(o)) {
                            getOrdenesMostradas().add(o);
                        }
                    }
                }
            }
            // After a remove the index is stepped back so the next element is not skipped.
            // Example: with [A,B,C], removing B at index 1 sets i back to 0, and the loop's
            // increment makes it 1, which is now C.
            for (int i = 0; i < getOrdenesMostradas().size(); i++) {
                Orden o = getOrdenesMostradas().get(i);
                if (seMuestraLaOrden(o)) {
                    if (o.getPedidoAMostrar() != null && o.getPedidoAMostrar().size() == 0) {
                        getOrdenesMostradas().remove(o);
                        i--;
                    }
                } else {
                    getOrdenesMostradas().remove(o);
                    i--;
                }
            }
            // Relies on the natural ordering of Orden. The same sort follows every rebuild of the
            // shown list.
            Collections.sort(getOrdenesMostradas());
            actualizaPantallaGAM11(true, null);
        }
    }

    /**
     * The order of the steps matters. SharedPrefsGAM must be set up before any preference read
     * below, and the toolbar, the drawer and the menu-item fields must exist before cargaViews and
     * the update methods use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        ClassFabric.inicioFabric(this);
        Statics.context = this;
        SharedPrefsGAM.inicioSharedPrefs(this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        
        // The tab items are taken by position 0 to 3, so this order has to match the bottom
        // navigation menu. actualizaValoresCirculos writes its counts into these four titles.
        Menu mainMenu = navigation.getMenu();
        itemTotal = mainMenu.getItem(0);
        itemPorPreparar = mainMenu.getItem(1);
        itemPreparando = mainMenu.getItem(2);
        itemListo = mainMenu.getItem(3);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        Menu menuNavegador = navigationView.getMenu();
        menuTablet = menuNavegador.findItem(R.id.nav_tablet);
        menuGrilla = menuNavegador.findItem(R.id.nav_grilla);
        menuValidarWifi = menuNavegador.findItem(R.id.nav_validar_conexion_wifi);
        menuManipularItemsListos = menuNavegador.findItem(R.id.nav_permite_seleccionar_listos);
        menuVerPieItemsFiltrados = menuNavegador.findItem(R.id.nav_ver_pie);

        // Loaded from preferences here so that actualizarAFullUDP runs its one-time copy only on
        // an install where it has not run yet.
        Constants.ACTUALIZO_A_FULL_UDP = SharedPrefsGAM.leeSharedBool(Constants.KEY_ACTUALIZO_FULL_UDP, false);
        Statics.RobotoCondensedRegular = Typeface.createFromAsset(this.getAssets(), "RobotoCondensedRegular.ttf");
        Statics.RobotoCondensedLight = Typeface.createFromAsset(this.getAssets(), "RobotoCondensedLight.ttf");
        Statics.RobotoCondensedBold = Typeface.createFromAsset(this.getAssets(), "RobotoCondensedBold.ttf");
        Statics.RobotoRegular = Typeface.createFromAsset(this.getAssets(), "RobotoRegular.ttf");

        // The static connection survives a recreated activity. It gets the new activity through
        // setMain instead of being built again.
        if (conexion == null) {
            conexion = new Conexion(this);
        } else {
            conexion.setMain(this);
        }
        Conexion.VERSION_API_SERVIDOR = SharedPrefsGAM.leeSharedInt("versionServidor", 0);

        Conexion.DIR_MAC_SERVIDOR = SharedPrefsGAM.leeSharedString("macServidor", "0");
        // A stored empty value is replaced by the same "0" default that a missing key gives, and
        // written back so later reads agree.
        if ("".equals(Conexion.DIR_MAC_SERVIDOR)) {
            Conexion.DIR_MAC_SERVIDOR = "0";
            SharedPrefsGAM.escribeSharedString("macServidor", Conexion.DIR_MAC_SERVIDOR);
        }
        Conexion.REPORTES_EN_BD = SharedPrefsGAM.leeSharedBool("reportesBD", Conexion.VALOR_DEFECTO_REPORTE_BD);
        Conexion.REPORTES_POR_INTERNET = SharedPrefsGAM.leeSharedBool("reportesInternet", Conexion.VALOR_DEFECTO_REPORTE_INTERNET);

        reporteOnCreate = true;
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Screen size in dp is the pixel count divided by the density. Example: 1920 px of height
        // at density 2.0 gives 960 dp.
        float density = getResources().getDisplayMetrics().density;
        Statics.dpHeight = outMetrics.heightPixels / density;
        Statics.dpWidth = outMetrics.widthPixels / density;
        ConexionDHCP.leeIpServidor("");
        // When the permission is missing, this start-up step is resumed later from
        // onRequestPermissionsResult, using the same request code 33.
        if (permisoGranted()) {
            sigueConElOnCreate();
        }


    }

    /**
     * A fresh start goes through Loading. If Loading set desde_subactivity before opening Ingreso,
     * and this activity is then created again, the flag is cleared and the main screen starts
     * directly without reloading the database.
     */
    private void sigueConElOnCreate() {
        if (!Statics.desde_subactivity) {

            Loading(true);

        } else {
            Statics.desde_subactivity = false;
            actualizarAFullUDP();
            inicio_del_main(false);
        }
    }

    /**
     * Both timers post work that refers to this activity, so they are stopped before the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        conexion.pararTimer();
        pararTimerTiempos();
        super.onDestroy();
    }

    /**
     * Code 33 is the one used by permisoGranted and by the snackbar action. If the user denies it,
     * an indefinite snackbar appears whose action asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 33: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (snackPermiso != null) {
                        snackPermiso.dismiss();
                    }
                    sigueConElOnCreate();

                } else {
                    snackPermiso = showSnackbar();
                }
                return;
            }
        }
    }

    /**
     * Runs on every start. It reloads the persisted pending sends, so the feedback bar reappears,
     * and gets the fragment manager that every dialog here is shown with.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Statics.context = this;
        leeListaDeEnviosDeSharedPrefs();
        Statics.notificationmanager = (NotificationManager) Statics.context.getSystemService(NOTIFICATION_SERVICE);
        manager = getSupportFragmentManager();
    }


    /**
     * Zeroes the counters and then loads every table from the database. An exception is only
     * printed, so the tables loaded before it stay set and the rest keep their previous values.
     * The shown list starts empty and is filled in inicio_del_main.
     */
    private void cargaTablas() {
        cantCircTotales = 0;
        cantCircRojos = 0;
        cantCircVerdes = 0;
        cantCircAmarillo = 0;
        try {
            ClassFireVersion.setFireVersion(ClassFireVersion.getFireVersionBD());
            Tablas.setMozos(myDbHelper.getMozosList());
            Tablas.setRubros(myDbHelper.getRubrosList());
            Tablas.setTablet(myDbHelper.getTablet());
            Tablas.setComidas(myDbHelper.getComidasList());
            Tablas.setFracciones(myDbHelper.getFraccionesList());
            Tablas.setItemsAux(myDbHelper.getItemsAuxList());
            Tablas.setOrdenesAux(myDbHelper.getOrdenesAuxList());
            Tablas.setNotificaciones(myDbHelper.getNotificacionesList());
            Tablas.setOrdenesMostradas(new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open drawer. On any tab other than "all" it switches to that tab. Only
     * on the "all" tab does it ask before finishing, and then it saves the search text so onResume
     * can restore it.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (navigation.getSelectedItemId() == R.id.navigation_total) {
                String msj = "¿Salir?";
                msj += " Se perderá la conexión con el servidor";
                AlertDialog.Builder alertExit = new AlertDialog.Builder(this);
                alertExit.setTitle(getString(R.string.atencion));
                alertExit.setMessage(msj);
                alertExit.setIcon(R.mipmap.ic_alerta);
                alertExit.setNeutralButton("No", null);
                alertExit.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (searchView != null) {
                            SharedPrefsGAM.escribeSharedString("query_comanda", searchView.getQuery().toString());
                        }
                        finish();
                    }
                });
                alertExit.create().show();

            } else {
                navigation.setSelectedItemId(R.id.navigation_total);
            }
        }
    }


    /**
     * Updates the notification badge and the drawer's device title. An id of 0 is shown as "Sin
     * asignar".
     */
    private void dibujaActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actualizaTotalNotificacionesSinVer();
            if (Tablas.getTablet().getIdtablet() != 0) {
                menuTablet.setTitle("Dispositivo N° " + Tablas.getTablet().getIdtablet());
            } else {
                menuTablet.setTitle("Sin asignar");
            }
        }
    }

    /**
     * Loading calls this before opening Ingreso, and inicio_del_main(false) calls it otherwise, so
     * the views exist before the first actualizaPantallaGAM11. It picks the adapter, takes the
     * column count (default 4) and the grid style from preferences, wires the selection buttons,
     * loads the filter flags and sets the drawer toggle titles from preferences.
     */
    private void cargaViews() {
        dialogNotificaciones = new DialogNotificaciones();
        dialogLogs = new DialogLogEnPantalla();

        if (!Constants.NUEVOADAPTER) {
            gridView = (GridView) findViewById(R.id.grid);
            nuevoGridViewAdapter = new NuevoGridViewAdapter(this);
            gridView.setAdapter(nuevoGridViewAdapter);
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change in scroll state sets the wait counter to 0, which pauses the
                    // timer refreshes for a while.
                    times_espera_por_scroll = 0;
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } else {
            gridRecyclerView = (RecyclerView) findViewById(R.id.grid);
            Constants.CANT_COLUMNAS = SharedPrefsGAM.leeSharedInt("keyCantColumnasAdapter", 4);
            adapterReciclerViewOrden = new AdapterReciclerViewOrden(getOrdenesMostradas(), this);
            if (SharedPrefsGAM.leeSharedBool("gridStaggered", false)) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(Constants.CANT_COLUMNAS, LinearLayoutManager.VERTICAL);
                gridRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                gridRecyclerView.setAdapter(adapterReciclerViewOrden);
                updateDialogGrilla(false, getString(R.string.grilla));
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Constants.CANT_COLUMNAS);
                gridRecyclerView.setLayoutManager(gridLayoutManager);
                gridRecyclerView.setAdapter(adapterReciclerViewOrden);
                updateDialogGrilla(true, getString(R.string.grilla));
            }
        }
        relativeFondoFiltros = (RelativeLayout) findViewById(R.id.relativeFondoFiltros);
        relativeFondoFiltros.setMinimumHeight(0);
        relativeFondoFiltros.setMinimumWidth(0);


        platosCocinandose = (TextView) findViewById(R.id.tv_platos_cocinandose);
        textViewBarraSinConexion = (TextView) findViewById(R.id.barraRoja);
        // The IP dialog opens first if the server and the tablet are on different subnets. The
        // help dialog is shown only when that check did not open it.
        textViewBarraSinConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mensajeDeFalloDeConexion()) {
                    showAlertProblemaConexion();
                }
            }
        });
        tvCircAmarillo = (TextView) findViewById(R.id.circulito_amarillo);
        tvCircRojos = (TextView) findViewById(R.id.circulito_rojo);
        tvCircVerdes = (TextView) findViewById(R.id.circulito_verde);

        relativeSinPedidos = (RelativeLayout) findViewById(R.id.relative_sin_pedidos);
        tvCantNorificaciones = (TextView) findViewById(R.id.tv_catn_notificaciones);

        imgCocinandoActBar = (ImageView) findViewById(R.id.iamgeview_cocinando_act_bar);
        imgRojoActBar = (ImageView) findViewById(R.id.iamgeview_porpreparar_act_bar);
        imgDeselecTodoActBar = (ImageView) findViewById(R.id.boton_deSelecTodoooAppBar);
        imgDeselecTodoActBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelDeseleccTodo();
            }
        });
        imgCocinandoActBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelCocinando();

            }
        });
        imgRojoActBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelRojo();
            }
        });

        imgListoActBar = (ImageView) findViewById(R.id.enviar_listo_act_bar);
        imgPedirCuentaActBar = (ImageView) findViewById(R.id.pedir_cuenta);
        imgListoActBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelListo();
            }
        });
        imgPedirCuentaActBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelPedirCuenta();
            }
        });

        ordenSeleccionadas = new ArrayList<>();
        itemsSeleccionados = 0;
        tvItemsYOrdenesSeleccionadas = (TextView) findViewById(R.id.tv_items_ord_seleccionados);
        tvCantNorificaciones.setTypeface(Statics.RobotoCondensedBold);

        relativeDeLasNotificaciones = (RelativeLayout) findViewById(R.id.relative_notificaciones);
        relativeDeLasNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNotificaciones(v);
            }
        });
        // With developer mode on, a long press opens the logs. Otherwise it counts presses and
        // turns developer mode on at exactly the third one. It also opens the notifications, like
        // a normal tap.
        relativeDeLasNotificaciones.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Constants.MODO_DESARROLLADOR) {
                    showDialogLogs();
                } else {
                    activandoModoDesarrollador++;
                    if (activandoModoDesarrollador == 3) {
                        Constants.MODO_DESARROLLADOR = true;
                        SingleToast.show(MainActivityPopApp.this, getString(R.string.desarrollador_activado), Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFFFF00);
                    }
                    onClickNotificaciones(v);
                }
                return false;
            }
        });
        if (Tablas.getTablet().getIdtablet() != 0) {
            menuTablet.setTitle("Dispositivo N° " + Tablas.getTablet().getIdtablet());
        } else {
            menuTablet.setTitle("Sin asignar");
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);

        // Each filter defaults to true, so on a first install every order type and the finished
        // items are all shown.
        Statics.mostrarItemsVerdes = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_MOSTRAR_ITEMS_VERDES, true);
        Statics.filtroMesa = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_MESA, true);
        Statics.filtroPya = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_PYA, true);
        Statics.filtroRap = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_RAP, true);
        Statics.filtroUbe = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_UBE, true);
        Statics.filtroDelivery = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_DELIVERY, true);
        Statics.filtroMostrador = SharedPrefsGAM.leeSharedBool(KEY_SHARED_FILTRO_MOSTRADOR, true);


        progressUIFeedbackConexion = findViewById(R.id.progressUIFeedbackConexion);
        imageUiFeedConexion = findViewById(R.id.imageUiFeedConexion);
        mensajeUIFeedConexion = findViewById(R.id.mensajeUIFeedConexion);
        buttonReenviarBarra = findViewById(R.id.buttonReenviarBarra);
        buttonAlertBarra = findViewById(R.id.buttonAlertBarra);
        relativeUiFeedConexion = findViewById(R.id.relativeUiFeedConexion);
        // The retry button first restarts the resender if it has gone quiet. Without wifi it opens
        // the IP setup; with wifi it asks the connection to resend.
        buttonReenviarBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revisarTimerFuncionando(false);
                if (!WifiConfig.isConnectedToWifi(MainActivityPopApp.this)) {
                    ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivityPopApp.this, false);
                } else {
                    conexion.reenvioMensaje(MainActivityPopApp.this, null);
                }
            }
        });
        // Without wifi this opens the IP setup. With wifi, a server the connection reports as down
        // leads to the restart dialog, and anything else to the help dialogs.
        buttonAlertBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WifiConfig.isConnectedToWifi(MainActivityPopApp.this)) {
                    ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivityPopApp.this, false);
                } else {
                    if (conexion.servidorCaido()) {
                        showDialogReboot();
                    } else {
                        showAlertProblemaConexion();
                    }
                }
            }
        });
        searchView = (SearchView) findViewById(R.id.lupa);
        // Every change of text filters again. A non-empty query turns the field the accent colour
        // and clearing it restores the primary colour. Submit is not consumed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && newText.length() > 0) {
                    searchView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    filtrar(newText);
                } else {
                    filtrar("");
                    searchView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        coordinatormain = findViewById(R.id.coordinatormain);
        updateDialogValidarWifi(true);
        updateDialogPermitirManipularListos(true);
        updateDialogPermitirCerrarPedidos(true);
        updateDialogVerPieItemsFiltrados(true);
    }

    /**
     * Shares its pattern with the update methods below. With true it loads the value from
     * preferences into the static field, with false it saves the current field value. The menu
     * title then shows SI or NO.
     */
    private void updateDialogValidarWifi(boolean despuesDeCreate) {
        String titulo = getString(R.string.validar_conectado_a_wifi);
        String respuesta;
        if (despuesDeCreate) {
            Constants.validarConexionWIFI = SharedPrefsGAM.leeSharedBool("validarWifi", true);
        } else {
            SharedPrefsGAM.escribeSharedBool("validarWifi", Constants.validarConexionWIFI);
        }

        if (Constants.validarConexionWIFI) {
            respuesta = "SI";
        } else {
            respuesta = "NO";
        }
        menuValidarWifi.setTitle(titulo + ": " + respuesta);

    }

    /**
     * Only a null menu item is skipped. The preference is still read or written either way.
     */
    public void updateDialogPermitirManipularListos(boolean despuesDeCreate) {
        String respuesta;
        if (despuesDeCreate) {
            Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS = SharedPrefsGAM.leeSharedBool("KEY_PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS", false);
        } else {
            SharedPrefsGAM.escribeSharedBool("KEY_PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS", Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS);
        }

        if (Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS) {
            respuesta = "SI";
        } else {
            respuesta = "NO";
        }
        if (menuManipularItemsListos != null) {
            menuManipularItemsListos.setTitle("Manipular items listos: " + respuesta);
        }
    }


    /**
     * Loads or saves the flag like the other update methods. When closing orders is allowed, the
     * account button copies the cooking button's visibility, so it shows only while the selection
     * buttons do. When it is not allowed, the visibility is left as it is.
     */
    public void updateDialogPermitirCerrarPedidos(boolean desdeOnCreate) {
        if (desdeOnCreate) {
            Constants.PERMITE_CERRAR_PEDIDOS = SharedPrefsGAM.leeSharedBool("KEY_PERMITE_CERRAR_PEDIDOS", false);
        } else {
            SharedPrefsGAM.escribeSharedBool("KEY_PERMITE_CERRAR_PEDIDOS", Constants.PERMITE_CERRAR_PEDIDOS);
        }
        if (Constants.PERMITE_CERRAR_PEDIDOS) {
            imgPedirCuentaActBar.setVisibility(imgCocinandoActBar.getVisibility());
        }
    }

    private void updateDialogVerPieItemsFiltrados(boolean desdeOnCreate) {
        if (desdeOnCreate) {
            Statics.verPieMostrandoItems = SharedPrefsGAM.leeSharedBool(Constants.KEY_VER_PIE_ITEMS_FILTRADOS, true);
        } else {
            SharedPrefsGAM.escribeSharedBool(Constants.KEY_VER_PIE_ITEMS_FILTRADOS, Statics.verPieMostrandoItems);
        }
        String respuesta;
        if (Statics.verPieMostrandoItems) {
            respuesta = "SI";
        } else {
            respuesta = "NO";
        }
        menuVerPieItemsFiltrados.setTitle("Ver items filtrados: " + respuesta);

    }
    /**
     * Posts the toast to the UI thread, so it can be called from background threads.
     */
    public void showToast(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(MainActivityPopApp.this, mensaje, Toast.LENGTH_SHORT, R.dimen.sp_12, 0);
            }
        });
    }

    /**
     * Restarts the resender when its last tick is more than 6000 ms old. Example: last tick at
     * 10:00:00.000 and now 10:00:07.000 gives 7000 > 6000, so it restarts. A tick time of 0 means
     * it has never ticked and nothing is done. The toast is shown only when mostrarToast is true.
     */
    private void revisarTimerFuncionando(boolean mostrarToast) {
        if (!Constants.PROBANDO_POPAPP_SIN_CONEXION) {
            if (LibreriaConexion.timeDesdeUltimoTick != 0) {
                Calendar ahora = Calendar.getInstance();
                long diferencia = ahora.getTimeInMillis() - LibreriaConexion.timeDesdeUltimoTick;
                if (diferencia > 6000) {
                    conexion.createStartTimer(this, null);
                    if (mostrarToast) {
                        showToast("Reenviador reiniciado");
                    }
                } else {
                    if (mostrarToast) {
                        showToast("Reenviador OK");
                    }
                }
            }
        }

    }

    /**
     * Stores the query, empties the shown list at once, cancels any rebuild already posted and
     * posts a new one. The runnable is created once and reused, which is what lets removeCallbacks
     * cancel an earlier post when the text changes quickly.
     */
    private void filtrar(String text) {
        Statics.filtroQuery = text;
        if (handlerBuscador == null) {
            handlerBuscador = new Handler();
        }
        if (runnableBuscador == null) {
            runnableBuscador = new Runnable() {
                @Override
                public void run() {

                    // The handler was created on the UI thread, so this runs on the main looper
                    // and the inner runOnUiThread runs right away. The matches are collected first
                    // and then appended to the list that was emptied before the post.
                    final ArrayList<Orden> ordenesApuntadas = new ArrayList<>();
                    for (Orden o : getOrdenesAux()) {
                        Statics.cargaPedidoAmostrarGAM11(o);
                        o.actualizaEstado();
                        if (o.getPedidoAMostrar().size() > 0) {
                            if (seMuestraLaOrden(o)) {
                                ordenesApuntadas.add(o);
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (Orden o : ordenesApuntadas) {
                                getOrdenesMostradas().add(o);
                            }
                            Collections.sort(getOrdenesMostradas());
                            Tablas.actualizaSoloCantidadDeColoresDeFooter();
                            actualizaPantallaGAM11(true, null);
                        }
                    });

                }
            };
        }
        handlerBuscador.removeCallbacks(runnableBuscador);
        getOrdenesMostradas().clear();
        handlerBuscador.post(runnableBuscador);
    }

    /**
     * Saves the search text so onResume can restore the same filter after the activity comes back.
     */
    @Override
    protected void onPause() {
        if (searchView != null) {
            SharedPrefsGAM.escribeSharedString("query_comanda", searchView.getQuery().toString());
        }
        super.onPause();
    }

    /**
     * setQuery fires onQueryTextChange, so restoring a saved query reapplies the filter through
     * filtrar. Focus is then requested for the coordinator view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Statics.context = this;
        String query = SharedPrefsGAM.leeSharedString("query_comanda", "");
        if (query != null && query.length() > 0) {
            searchView.setQuery(query, true);
        }
        if (coordinatormain == null) {
            coordinatormain = findViewById(R.id.coordinatormain);
        }
        coordinatormain.requestFocus();


    }

    /**
     * A successful Ingreso continues the start-up as a return from that screen. Any other request
     * code with RESULT_OK throws. Any result that is not OK wipes the local data and ends the
     * process through cierre_app_modo_sin_conexion.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INGRESO:
                    inicio_del_main(true);
                    break;
                default:
                    throw new IllegalStateException("Invalid request code. onActivityResult()");
            }
        } else {
            cierre_app_modo_sin_conexion();
        }
    }

    /**
     * esPrimeraVez is true on return from Ingreso. The views were already built in Loading, so it
     * skips cargaViews and conexion.inicioApp and checks for an update instead. If the tablet was
     * disconnected, only that dialog is shown. Otherwise the shown list is rebuilt, sorted and
     * drawn, and the timer is started if it is not running.
     */
    private void inicio_del_main(boolean esPrimeraVez) {
        if (!esPrimeraVez) {

            if (reporteOnCreate) {
                reporteOnCreate = false;
            }
        }
        if (SharedPrefsGAM.leeSharedBool("tabletDesconectada", false)) {
            tabletDesconectadaDesdeServidor();
        } else {
            if (SharedPrefsGAM.leeSharedBool("cerrandoSesion", false)) {
                progressCerrandoSesion();
            }
            carga_rubro_en_lista_rubropadre();
            carga_rubros_a_mostrar();
            if (!esPrimeraVez) {
                cargaViews();
                conexion.inicioApp(esPrimeraVez);
            } else {
                notificacionHayActualizacion();
            }

            // The selection is cleared first, because the list rebuilt below may leave out orders
            // that were selected.
            clickDelDeseleccTodo();
            Tablas.getOrdenesMostradas().clear();
            for (Orden orden : Tablas.getOrdenesAux()) {
                Statics.cargaPedidoAmostrarGAM11(orden);
                orden.actualizaEstado();
                if (seMuestraLaOrden(orden)) {
                    if (orden.getPedidoAMostrar().size() > 0) {
                        Tablas.getOrdenesMostradas().add(orden);
                    }
                }
            }
            Collections.sort(Tablas.getOrdenesMostradas());
            Tablas.actualizaSoloCantidadDeColoresDeFooter();
            actualizaPantallaGAM11(true, null);
            dibujaActionBar();
            if (!timer_tiempos_ejecutando) {
                timerAlturasPedidos();
            }
        }
    }

    /**
     * The two version thresholds are compared as given. When the stored version passes its
     * threshold, the notice is sent only if a downloaded file named pushUID + ".apk" exists.
     * Otherwise the message depends on VERSION_DE_PLAYSTORE. Any exception is reported to
     * analytics with the network, the tablet and the time.
     */
    private void notificacionHayActualizacion() {
        try {
            if (ClassFireVersion.getFireVersion().getVersion() > 35 || LibreriaConexion.VERSION_API_SERVIDOR > 19) {
                String fechaFormateada = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
                if (ClassFireVersion.getFireVersion().getVersion() > 35) {
                    String pushUID = ClassFireVersion.getFireVersion().getPushIdFire();
                    File dirEnUso = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pushUID + ".apk");
                    if (dirEnUso.exists()) {
                        notificar(0, R.mipmap.ic_alerta, getString(R.string.hay_actualizacion), getString(R.string.mensaje_hay_actualizacion), fechaFormateada, false);
                    }
                } else {
                    if (Constants.VERSION_DE_PLAYSTORE) {
                        notificar(0, R.mipmap.ic_alerta, getString(R.string.hay_actualizacion), getString(R.string.mensaje_actualizacion_playstore), fechaFormateada, false);
                    } else {
                        notificar(0, R.mipmap.ic_alerta, getString(R.string.hay_actualizacion), getString(R.string.mensaje_hay_actualizacion_internet), fechaFormateada, false);
                    }

                }
            }
        } catch (Exception e) {
            String fecha = new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime());
            String mensaje = redYTablet() + fecha;
            ClassFabric.registraEventoAnalyticsNuevo("Analytics F", "Excepcion Notificación Actualización", mensaje + " - " + e.getMessage());
        }
    }

    /**
     * Deselects each order from the head of the list until the list is empty. This depends on
     * deseleccionaTodo taking the order out of ordenSeleccionadas. The buttons are hidden on the
     * UI thread, so this can be called from other threads.
     */
    public void deseleccionaTodoDesdeElegirCategorias() {
        if (ordenSeleccionadas.size() > 0) {
            while (ordenSeleccionadas.size() > 0) {
                ordenSeleccionadas.get(0).deseleccionaTodo();
            }
            ordenSeleccionadas.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ocultaBotonesSeleccion();
                }
            });
        }
    }

    /**
     * Undoes the first-selection branch of cambioSeleccionOrden. The five selection controls are
     * hidden and the search field is shown again.
     */
    public void ocultaBotonesSeleccion() {
        imgListoActBar.setVisibility(View.GONE);
        imgPedirCuentaActBar.setVisibility(View.GONE);
        imgCocinandoActBar.setVisibility(View.GONE);
        imgRojoActBar.setVisibility(View.GONE);
        tvItemsYOrdenesSeleccionadas.setVisibility(View.GONE);
        imgDeselecTodoActBar.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the state before and after. A change from false to true adds the order, and on the
     * first selected order shows the selection buttons in place of search. A change from true to
     * false removes it. When nothing changed, the text is only refreshed, or the buttons are
     * hidden if the list is empty. Example: selecting A and then B shows the buttons after A and
     * only updates the text after B.
     */
    public void cambioSeleccionOrden(final boolean seleccionadaAntes, final boolean seleccionadaAhora, final Orden orden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (seleccionadaAhora && !seleccionadaAntes) {
                    ordenSeleccionadas.add(orden);
                    if (ordenSeleccionadas.size() == 1) {
                        imgListoActBar.setVisibility(View.VISIBLE);
                        if (Constants.PERMITE_CERRAR_PEDIDOS) {
                            imgPedirCuentaActBar.setVisibility(View.VISIBLE);
                        }
                        imgCocinandoActBar.setVisibility(View.VISIBLE);
                        imgRojoActBar.setVisibility(View.VISIBLE);
                        tvItemsYOrdenesSeleccionadas.setVisibility(View.VISIBLE);
                        imgDeselecTodoActBar.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                    }
                    tvItemsYOrdenesSeleccionadas.setText(itemsSeleccionados + " items " + ordenSeleccionadas.size() + " ord.");
                } else {
                    if (!seleccionadaAhora && seleccionadaAntes) {
                        ordenSeleccionadas.remove(orden);
                    }
                    if (ordenSeleccionadas.size() == 0) {
                        ocultaBotonesSeleccion();
                    } else {
                        tvItemsYOrdenesSeleccionadas.setText(itemsSeleccionados + " items " + ordenSeleccionadas.size() + " ord.");
                    }
                }
            }
        });
    }

    /**
     * Writes the counters into the footer and the tab titles. Example: cantCircRojos 3 makes the
     * second tab read "(3) Por preparar".
     */
    public void actualizaValoresCirculos() {
        platosCocinandose.setText("Total " + cantCircTotales);
        tvCircRojos.setText("" + cantCircRojos);
        tvCircAmarillo.setText("" + cantCircAmarillo);
        tvCircVerdes.setText("" + cantCircVerdes);

        itemTotal.setTitle("(" + cantCircTotales + ") Todos");
        itemPorPreparar.setTitle("(" + cantCircRojos + ") Por preparar");
        itemPreparando.setTitle("(" + cantCircAmarillo + ") Preparando");
        itemListo.setTitle("(" + cantCircVerdes + ") Listo");

    }

    /**
     * The footer counters are kept in step with the order states. Callers take the order off with
     * resta1AlCirculoDeColores before its state changes, and add it back with this method
     * afterwards. States outside the three colours, such as Cerrado, change only the total.
     */
    public void suma1AlColordeLosCirculosDeLaOrden(Orden o) {
        cantCircTotales = cantCircTotales + 1;
        // Example: an order that moves from PorPreparar to Listo, with resta before the change and
        // this after it, leaves the total as it was, rojos one lower and verdes one higher.
        switch (o.getEstado()) {
            case Listo:
                cantCircVerdes = cantCircVerdes + 1;
                break;
            case Preparando:
                cantCircAmarillo = cantCircAmarillo + 1;
                break;
            case PorPreparar:
                cantCircRojos = cantCircRojos + 1;
                break;
            default:
        }
    }

    public void resta1AlCirculoDeColores(Orden o) {
        cantCircTotales = cantCircTotales - 1;
        switch (o.getEstado()) {
            case Listo:
                cantCircVerdes = cantCircVerdes - 1;
                break;
            case Preparando:
                cantCircAmarillo = cantCircAmarillo - 1;
                break;
            case PorPreparar:
                cantCircRojos = cantCircRojos - 1;
                break;
            default:
        }
    }

    /**
     * For callers whose order has already taken its new state. actualizaEstadoItems passes the
     * state it saved before calling actualizaEstado.
     */
    public void resta1AlCirculoDeColores(Statics.Estado estado) {
        cantCircTotales = cantCircTotales - 1;
        switch (estado) {
            case Listo:
                cantCircVerdes = cantCircVerdes - 1;
                break;
            case Preparando:
                cantCircAmarillo = cantCircAmarillo - 1;
                break;
            case PorPreparar:
                cantCircRojos = cantCircRojos - 1;
                break;
            default:
        }
    }


    /**
     * Cancels notifications, closes the tablet record, empties the queue, order and notification
     * tables and the in-memory tables, removes the "enuso" directory and then ends the process.
     */
    public void cierre_app_modo_sin_conexion() {
        if (Statics.notificationmanager != null) {
            Statics.notificationmanager.cancelAll();
        }
        myDbHelper.cierreTablet();
        DatabaseHelper.deleteVaciaCola();
        DatabaseHelper.deleteAllOrdenesAux();
        DatabaseHelper.deleteVaciaNotificaciones();
        borrar_tablas();
        File dirInUse = new File(Statics.context.getExternalFilesDir(null), "enuso");
        if (dirInUse.isDirectory()) {
            dirInUse.delete();
        }
        cierreApp();
    }

    /**
     * A count of 0 hides the badge entirely instead of showing "0".
     */
    public void actualizaTotalNotificacionesSinVer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int cantNoti = cantNotificacionesNoVistas();
                if (cantNoti == 0) {
                    tvCantNorificaciones.setText("");
                    tvCantNorificaciones.setVisibility(View.GONE);
                } else {
                    tvCantNorificaciones.setVisibility(View.VISIBLE);
                    tvCantNorificaciones.setText("" + cantNoti);
                }
            }
        });
    }

    /**
     * Plays the default notification sound, stores the notification and inserts it at index 0, so
     * the list runs newest first. It then refreshes the notifications dialog's adapter, if one
     * exists, and the badge.
     */
    public void notificar(final int tipo, final int icono_alerta, final String titulo, final String descripcion, final String fechaFormateada, final boolean visto) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificacionSoloSonido();
                Notificacion lnoti = new Notificacion(0, icono_alerta, titulo, descripcion, fechaFormateada, visto);
                DatabaseHelper.insertNotificacion(lnoti);
                getNotificaciones().add(0, lnoti);
                if (DialogNotificaciones.notificacionesAdapter != null) {
                    DialogNotificaciones.notificacionesAdapter.notifyDataSetChanged();
                }
                actualizaTotalNotificacionesSinVer();
            }
        });

    }

    /**
     * Notifies whichever adapter NUEVOADAPTER selected, on the UI thread.
     */
    public void actualizaGrid(final Orden orden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Constants.NUEVOADAPTER) {
                    nuevoGridViewAdapter.notifyDataSetChanged();
                } else {
                    adapterReciclerViewOrden.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns -1 when the adapter is not built yet or the order is null.
     */
    public int getPos(Orden o) {
        if (adapterReciclerViewOrden != null && o != null) {
            return adapterReciclerViewOrden.getPosition(o);
        } else {
            return -1;
        }
    }

    /**
     * The RecyclerView adapter is always notified, and when desdeTimerTiempos is false the adapter
     * that NUEVOADAPTER selects is notified a second time. The empty-list panel is shown or hidden
     * and the counters are redrawn.
     */
    public void actualizaPantallaGAM11(final boolean desdeTimerTiempos, final Orden o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterReciclerViewOrden.notifyDataSetChanged();
                if (getOrdenesMostradas().size() > 0) {
                    if (relativeSinPedidos.getVisibility() != View.GONE) {
                        relativeSinPedidos.setVisibility(View.GONE);
                    }
                    if (!desdeTimerTiempos) {
                        if (!Constants.NUEVOADAPTER) {
                            nuevoGridViewAdapter.notifyDataSetChanged();
                        } else {
                            adapterReciclerViewOrden.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (relativeSinPedidos.getVisibility() != View.VISIBLE) {
                        relativeSinPedidos.setVisibility(View.VISIBLE);
                    }
                }
                actualizaValoresCirculos();
            }
        });
        // Runs on the caller's thread. With orders shown and the timer in its slow phase, the tick
        // count is set to VECES_TIMER_ALTURAS - 1, which buys one more fast refresh. An empty list
        // sets it to the limit, so no fast ticks are spent on it.
        if (getOrdenesMostradas().size() > 0) {
            if (desdeTimerTiempos && times_timer_por_altura >= Constants.VECES_TIMER_ALTURAS) {
                times_timer_por_altura = Constants.VECES_TIMER_ALTURAS - 1;
            }
        } else {
            times_timer_por_altura = Constants.VECES_TIMER_ALTURAS;
        }
    }

    /**
     * Killing the process after finish drops every static field, including conexion and the
     * tables.
     */
    public void cierreApp() {
        finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Opens the database or creates it, and runs the migrations when a new version is available.
     * It then loads the tables and decides the route. A pending connection, or a mozo equal to the
     * end-of-shift value, goes to Ingreso; anything else goes straight to inicio_del_main. If any
     * step throws, the database is deleted, the device is unconfigured and the activity finishes
     * with result 1.
     */
    public void Loading(boolean esPrimeraVezDelMain) {
        boolean actualizacionesBD = false;
        myDbHelper = new DatabaseHelper(this);
        if (myDbHelper.checkDataBase()) {
            myDbHelper.openDataBase();
        } else {
            myDbHelper.actualizaBD();
        }
        if (myDbHelper.isNuevaVersionDisponible()) {
            actualizacionesBD = myDbHelper.actualizacionesBD();
        }

        try {
            cargaTablas();
            actualizarAFullUDP();
            boolean actualizoMozo = false;
            // After a migration the current mozo is forced to the end-of-shift value, and
            // actualizoMozo records that it was changed.
            if (actualizacionesBD) {
                if (Tablas.getDniMozoActual() != Constants.NUMERO_MOZO_CIERRE_JORNADA) {
                    actualizoMozo = true;
                    Tablas.setDniMozoActual(Constants.NUMERO_MOZO_CIERRE_JORNADA);
                }
            }

            // A tablet id of 0 marks a first start. valida_datos_para_cerrar_jornada then allows
            // closing the session without wifi.
            inicioPrimeraVez = (Tablas.getTablet().getIdtablet() == 0);

            if (SharedPrefsGAM.leeSharedBool("tabletDesconectada", false)) {
                // A disconnected flag combined with no active mozo is reported to analytics and
                // then cleared, so inicio_del_main does not show the disconnect dialog.
                if (Tablas.getDniMozoActual() == Constants.NUMERO_MOZO_CIERRE_JORNADA) {
                    String msj = redYTablet() + new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime());
                    ClassFabric.registraEventoConexion("Crashes3", "Tablet Desconectada true, Mozo null", msj);
                    SharedPrefsGAM.escribeSharedBool("tabletDesconectada", false);
                }
            }
            if (SharedPrefsGAM.leeSharedBool("conectandose", false) || Tablas.getDniMozoActual() == Constants.NUMERO_MOZO_CIERRE_JORNADA) {
                cargaViews();
                seActualizoLaApp = actualizacionesBD;
                conJornadaIniciada = actualizoMozo;
                // If the activity is created again while Ingreso is open, sigueConElOnCreate sees
                // this flag and skips Loading. Ingreso itself is only opened when
                // esPrimeraVezDelMain is true.
                Statics.desde_subactivity = true;
                if (esPrimeraVezDelMain) {
                    Intent abrirIngreso = new Intent(this, Ingreso.class);
                    abrirIngreso.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The "reiniciar" extra is true only when rechazoInicio equals
                    // Constants.REINICIAR_APP.
                    abrirIngreso.putExtra("reiniciar", MainActivityPopApp.rechazoInicio == Constants.REINICIAR_APP);
                    startActivityForResult(abrirIngreso, REQUEST_CODE_INGRESO);
                }
            } else {
                inicio_del_main(false);
            }

        } catch (Exception e) {
            myDbHelper.close();
            deleteDatabase(DatabaseHelper.DB_NAME);
            ConexionDHCP.desconfigurarDispositivo(this);
            SingleToast.show(this, "Conectar nuevamente desde VISIBLE en la Compu", Toast.LENGTH_LONG, R.dimen.sp_18, 0);
            setResult(1);
            finish();
        }
    }
    /**
     * One-time copy of the server IP and the network name from the tablet row into ConexionDHCP
     * and preferences. It persists the done flag so it never runs again. It also sets
     * tabletDesconectada, which makes inicio_del_main show the disconnect dialog and keeps the
     * timer from running.
     */
    private void actualizarAFullUDP() {
        if (!Constants.ACTUALIZO_A_FULL_UDP) {
            String ipServ = Tablas.getTablet().getIpServidor();
            String red = Tablas.getTablet().getNombreRed();
            ConexionDHCP.leeIpServidor(ipServ);
            SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ipServ);
            ConexionDHCP.nombreRed = red;
            SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", red);
            Constants.ACTUALIZO_A_FULL_UDP = true;
            SharedPrefsGAM.escribeSharedBool(Constants.KEY_ACTUALIZO_FULL_UDP, true);
            SharedPrefsGAM.escribeSharedBool("tabletDesconectada", true);
        }
    }

    public boolean isTabletConfigurada() {
        return (Tablas.getTablet() != null && ConexionDHCP.isConfigurada());
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it shows the rationale
     * snackbar or requests the permission with code 33 and returns false, so onCreate waits for
     * the result.
     */
    private boolean permisoGranted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                snackPermiso = showSnackbar();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 33);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Anchored to the bottom navigation and indefinite, so it stays until
     * onRequestPermissionsResult dismisses it after a grant.
     */
    private Snackbar showSnackbar() {
        Snackbar snackbar = Snackbar.make(navigation, "Se necesita el permiso para escribir en la base de datos", Snackbar.LENGTH_INDEFINITE)
                .setAction("DAR PERMISO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivityPopApp.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 33);
                    }
                });
        snackbar.show();
        return snackbar;
    }

    /**
     * With the connection up, it hides the snackbar and the red bar. With it down, the bar text
     * says no wifi, wrong subnet or a general fault, in that order of checks. A new snackbar is
     * made only when none is showing, so repeated calls do not stack them.
     */
    public void actualizaSinConexionBarra(final boolean conexion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conexion) {
                    try {
                        snackSinConexion.dismiss();
                    } catch (Exception e) {

                    }
                    try {
                        textViewBarraSinConexion.setVisibility(View.GONE);
                    } catch (Exception e) {
                        String msj = redYTablet() + new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime());
                        ClassFabric.registraEventoConexion("Crashes3", "Barra sin conexion", msj);
                    }
                } else {
                    String mensaje = getString(R.string.sin_conexion);
                    if (!WifiConfig.isConnectedToWifi(MainActivityPopApp.this)) {
                        mensaje = getString(R.string.sin_conexion_wifi);
                    } else if (!ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, WifiConfig.obtieneIpTablet(MainActivityPopApp.this))) {
                        mensaje = getString(R.string.sin_conexion_wifi_red_mal);
                    }
                    if (relativeDeLasNotificaciones == null) {
                        String msj = redYTablet() + new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime());
                        ClassFabric.registraEventoConexion("Crashes3", "Relative notificaciones null", msj);
                    } else {
                        if (snackSinConexion == null || !snackSinConexion.isShown()) {
                            snackSinConexion = Snackbar.make(relativeDeLasNotificaciones, "Se ha detectado un problema en la conexión", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("AYUDA", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!mensajeDeFalloDeConexion()) {
                                                showAlertProblemaConexion();
                                            }
                                        }
                                    }).setActionTextColor(0xFFFFFF00);
                            snackSinConexion.show();
                        }
                    }

                    try {
                        textViewBarraSinConexion.setVisibility(View.VISIBLE);
                        textViewBarraSinConexion.setText(mensaje);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    /**
     * Besides the toast, the message also goes to the feedback bar as a completed send. That
     * removes the head of the pending list, and the colour picks the icon.
     */
    public void toastShow(final String mensaje, final int duracion, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(Statics.context, mensaje, duracion, R.dimen.sp_18, color);
                updateUIFeedConexionEnvioTrue(true, false, mensaje, color);
            }
        });
    }


    /**
     * An empty result message means no item changed, and the method does nothing. Otherwise it may
     * recompute the visible items, moves the counters if the order's state changed, and raises a
     * notification. It then drops the order from the shown list when it has no items left or no
     * longer passes the filter. No adapter is notified here.
     */
    public void actualizaEstadoItems(Orden orden, Statics.Estado estadoAnterior, ArrayList<String> lista, Statics.Estado nuevoEstado) {
        String mensaje = Tablas.actualizaEstadoItemsRecibidoDesdeElServidor(orden.getPedido(), lista, orden.getPedidoAMostrar(), nuevoEstado);
        if (!mensaje.equals("")) {
            int iconoColor = 0xFFFFFFFF;
            boolean sePusoLaOrdenEnFondo = false;
            // When finished items are hidden, their visible list is rebuilt so the items just
            // marked Listo drop out.
            if (nuevoEstado.equals(Statics.Estado.Listo) && !Statics.mostrarItemsVerdes) {
                Statics.cargaPedidoAmostrarGAM11(orden);
            }

            orden.actualizaEstado();
            // The counters move only when the order's overall state changed, using the state saved
            // before the update. The list is re-sorted only in that case.
            if (!estadoAnterior.equals(orden.getEstado())) {
                sePusoLaOrdenEnFondo = true;
                resta1AlCirculoDeColores(estadoAnterior);
                suma1AlColordeLosCirculosDeLaOrden(orden);
            }
            // Any state other than PorPreparar or Preparando, Cerrado included, gets the green
            // icon.
            switch (nuevoEstado) {
                case PorPreparar: //circulo rojo
                    iconoColor = R.drawable.circulo_rojo_completo;
                    break;
                case Preparando: //circulo amarillo
                    iconoColor = R.drawable.circulo_amarillo_completo;
                    break;
                default://circulo verde
                    iconoColor = R.drawable.circulo_verde_completo;
                    break;
            }

            String fecha = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
            // An order with a mesa of 0 or below is titled by order type and mozo. A table order
            // reads "Mesa n - Mozo x - state:", and a mozo of "0" is shown as "Sin Asignar".
            if (orden.getMesa() <= 0) {
                notificar(0, iconoColor, orden.getTipoPedido() + " - " + orden.getMozo() + " - " + nuevoEstado.name() + ":", mensaje, fecha, false);
            } else {
                String mozoaux = orden.getMozo();
                if (mozoaux.equals("0")) {
                    mozoaux = "Sin Asignar";
                }
                notificar(0, iconoColor, "Mesa " + orden.getMesa() + " - Mozo " + mozoaux + " - " + nuevoEstado.name() + ":", mensaje, fecha, false);
            }
            if (orden.getPedidoAMostrar().size() > 0) {
                if (!seMuestraLaOrden(orden)) {
                    getOrdenesMostradas().remove(orden);
                } else {
                    if (sePusoLaOrdenEnFondo) {
                        Collections.sort(getOrdenesMostradas());
                    }
                }
            } else {
                getOrdenesMostradas().remove(orden);
            }
        }
    }


    /**
     * Records the total and unseen counts in analytics and plays the click animation. The dialog
     * opens only if there are notifications and it is not already visible. A dismiss is tried
     * first, ignoring any exception, and then it is shown again under the same tag.
     */
    public void onClickNotificaciones(View v) {

        ClassFabric.registraEventoAnalytics("Notificaciones", "Cantidad Notificaciones", getNotificaciones().size() + "");
        ClassFabric.registraEventoAnalytics("Notificaciones", "Cant Notif No Vistas", cantNotificacionesNoVistas() + "");
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
        if (getNotificaciones().size() > 0) {
            if (!dialogNotificaciones.isVisible()) {
                try {
                    dialogNotificaciones.dismiss();
                } catch (Exception e) {
                }
                dialogNotificaciones.show(manager, "dialogNotificaciones");
            }
        } else {
            SingleToast.show(this, "No hay notificaciones", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);

        }
    }

    public void clickDelMas(View v) {
        showAlertConfiguracionFiltros();
    }


    /**
     * Deselects the items of every selected order, empties the list, hides the selection buttons
     * and redraws the grid.
     */
    public void clickDelDeseleccTodo() {

        for (int i = 0; i < ordenSeleccionadas.size(); i++) {

            ordenSeleccionadas.get(i).deseleccionaTodo();
        }
        ordenSeleccionadas.clear();
        ocultaBotonesSeleccion();

        actualizaGrid(null);
    }



    /**
     * Flips and saves the staggered preference, then builds a new adapter and layout manager with
     * the current column count. The toast shows the new title, with true meaning the plain grid,
     * which is the opposite of staggered.
     */
    private void clickDelStaggered() {
        boolean lStagg = SharedPrefsGAM.leeSharedBool("gridStaggered", false);
        lStagg = !lStagg;
        SharedPrefsGAM.escribeSharedBool("gridStaggered", lStagg);
        if (lStagg) {
            adapterReciclerViewOrden = new AdapterReciclerViewOrden(getOrdenesMostradas(), this);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(Constants.CANT_COLUMNAS, LinearLayoutManager.VERTICAL);
            gridRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            gridRecyclerView.setAdapter(adapterReciclerViewOrden);
        } else {
            adapterReciclerViewOrden = new AdapterReciclerViewOrden(getOrdenesMostradas(), this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Constants.CANT_COLUMNAS);
            gridRecyclerView.setLayoutManager(gridLayoutManager);
            gridRecyclerView.setAdapter(adapterReciclerViewOrden);
        }
        SingleToast.show(this, updateDialogGrilla(!lStagg, getString(R.string.grilla)), Toast.LENGTH_SHORT, R.dimen.sp_18, 0);
    }


    /**
     * The index moves on only when an order stays selected, because a handled order is removed and
     * the next one takes its place. Orders that are all Listo (while changing finished orders is
     * not allowed) or have no selected item show a toast and stay in the list. A request is sent
     * if any item is not both selected and already Preparando. Example: items [selected
     * Preparando, unselected PorPreparar] send one; a single selected Preparando item is only
     * deselected.
     */
    private void clickDelCocinando() {
        int i = 0;
        while (i < ordenSeleccionadas.size()) {
            Orden o = ordenSeleccionadas.get(i);
            if (!Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS && o.getEstado().equals(Statics.Estado.Listo)) {
                SingleToast.show(Statics.context, "Todos los items estan listos", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
            } else {
                int primerSeleccionado = 0;
                for (; primerSeleccionado < o.getPedidoAMostrar().size(); primerSeleccionado++) {//ver si hay alguno seleccionado
                    if (o.getPedidoAMostrar().get(primerSeleccionado).isSeleccionado()) {
                        break;
                    }
                }
                if (primerSeleccionado < o.getPedidoAMostrar().size()) { //si hay algun seleccionado yo puedo hacer la orden pq es false y i esta dentro del pedidoAMostrar
                    Statics.Estado nuevoEstado = null;
                    for (int j = 0; j < o.getPedidoAMostrar().size(); j++) {
                        OrdenItem pm = o.getPedidoAMostrar().get(j);
                        if (pm.isSeleccionado() && pm.getEstado().equals(Statics.Estado.Preparando)) {
                            pm.setSeleccionado(false);
                        } else {
                            nuevoEstado = Statics.Estado.Preparando;
                        }

                    }
                    if (nuevoEstado != null) {
                        // The counter is taken off while the order still has its old state and
                        // added back after actualizaEstado, so the footer follows the change.
                        resta1AlCirculoDeColores(o);
                        conexion.envioSolicitudMensajeCambioEstadoNuevoGrid(o, nuevoEstado);
                        updateUIFeedConexionEnvioTrue(true, true, "enviando solicitud...", 0);
                        o.actualizaEstado();
                        suma1AlColordeLosCirculosDeLaOrden(o);
                        if (!seMuestraLaOrden(o)) {
                            getOrdenesMostradas().remove(o);
                        } else if (!getOrdenesMostradas().contains(o)) {//no es necesario
                            getOrdenesMostradas().add(o);
                        }
                    }
                    o.setSeleccionada(false);
                    ordenSeleccionadas.remove(o);
                    continue;
                } else {
                    SingleToast.show(Statics.context, "No hay items seleccionados", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
                }
            }
            i++;
        }

        ocultaBotonesSeleccion();
        Collections.sort(getOrdenesMostradas());
        actualizaPantallaGAM11(false, null);
    }


    /**
     * Same flow as clickDelCocinando with PorPreparar as the target. Selected items that are
     * already PorPreparar are only deselected, and any other item causes a request to be sent.
     */
    private void clickDelRojo() {
        int i = 0;
        while (i < ordenSeleccionadas.size()) {
            Orden o = ordenSeleccionadas.get(i);
            if (!Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS && o.getEstado().equals(Statics.Estado.Listo)) {
                SingleToast.show(Statics.context, "Todos los items estan listos", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
            } else {
                int primerSeleccionado = 0;

                for (; primerSeleccionado < o.getPedidoAMostrar().size(); primerSeleccionado++) {//ver si hay alguno seleccionado
                    if (o.getPedidoAMostrar().get(primerSeleccionado).isSeleccionado()) {
                        break;
                    }
                }
                if (primerSeleccionado < o.getPedidoAMostrar().size()) {
                    Statics.Estado nuevoEstado = null;
                    for (int j = 0; j < o.getPedidoAMostrar().size(); j++) {
                        OrdenItem pm = o.getPedidoAMostrar().get(j);
                        if (pm.isSeleccionado() && pm.getEstado().equals(Statics.Estado.PorPreparar)) {
                            pm.setSeleccionado(false);
                        } else {
                            nuevoEstado = Statics.Estado.PorPreparar;
                        }
                    }
                    if (nuevoEstado != null) {
                        resta1AlCirculoDeColores(o);
                        conexion.envioSolicitudMensajeCambioEstadoNuevoGrid(o, nuevoEstado);
                        updateUIFeedConexionEnvioTrue(true, true, "enviando solicitud...", 0);
                        o.actualizaEstado();
                        suma1AlColordeLosCirculosDeLaOrden(o);
                        if (!seMuestraLaOrden(o)) {
                            getOrdenesMostradas().remove(o);
                        } else if (!getOrdenesMostradas().contains(o)) {//no es necesario
                            getOrdenesMostradas().add(o);
                        }
                    }
                    o.setSeleccionada(false);
                    ordenSeleccionadas.remove(o);
                    continue;
                } else {
                    SingleToast.show(Statics.context, "No hay items seleccionados", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
                }
            }
            i++;
        }

        ocultaBotonesSeleccion();
        Collections.sort(getOrdenesMostradas());
        actualizaPantallaGAM11(false, null);
    }


    /**
     * Has no Listo guard. Every order with at least one selected item gets a Cerrado request and
     * leaves the selection. An order with no selected item shows a toast and stays in the list.
     * The screen is redrawn with desdeTimerTiempos true, so there is only the single notify.
     */
    private void clickDelPedirCuenta() {
        int i = 0;
        while (i < ordenSeleccionadas.size()) {
            Orden o = ordenSeleccionadas.get(i);

            int primerSeleccionado = 0;

            for (; primerSeleccionado < o.getPedidoAMostrar().size(); primerSeleccionado++) {//ver si hay alguno seleccionado
                if (o.getPedidoAMostrar().get(primerSeleccionado).isSeleccionado()) {
                    break;
                }
            }
            if (primerSeleccionado < o.getPedidoAMostrar().size()) {
                resta1AlCirculoDeColores(o);
                conexion.envioSolicitudMensajeCambioEstadoNuevoGrid(o, Statics.Estado.Cerrado);
                updateUIFeedConexionEnvioTrue(true, true, "enviando solicitud...", 0);
                if (!Statics.mostrarItemsVerdes) {
                    Statics.cargaPedidoAmostrarGAM11(o);
                }
                o.actualizaEstado();
                suma1AlColordeLosCirculosDeLaOrden(o);
                o.setSeleccionada(false);
                ordenSeleccionadas.remove(o);
                if (seMuestraLaOrden(o)) {
                    if (!getOrdenesMostradas().contains(o)) {
                        getOrdenesMostradas().add(o);
                    }
                } else {
                    getOrdenesMostradas().remove(o);
                }
                continue;
            } else {
                SingleToast.show(Statics.context, "No hay items seleccionados", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
            }
            i++;
        }
        ocultaBotonesSeleccion();
        Collections.sort(getOrdenesMostradas());
        actualizaPantallaGAM11(true, null);
    }

    /**
     * Orders that are already Listo are always refused, whatever the setting for changing finished
     * orders. An order with a selected item gets a Listo request, and its visible items are
     * recomputed when finished items are hidden.
     */
    private void clickDelListo() {
        int i = 0;
        while (i < ordenSeleccionadas.size()) {
            Orden o = ordenSeleccionadas.get(i);
            if (o.getEstado().equals(Statics.Estado.Listo)) {
                SingleToast.show(Statics.context, "Todos los items estan listos", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
            } else {
                int primerSeleccionado = 0;
                for (; primerSeleccionado < o.getPedidoAMostrar().size(); primerSeleccionado++) {//ver si hay alguno seleccionado
                    if (o.getPedidoAMostrar().get(primerSeleccionado).isSeleccionado()) {
                        break;
                    }
                }
                if (primerSeleccionado < o.getPedidoAMostrar().size()) {
                    resta1AlCirculoDeColores(o);
                    conexion.envioSolicitudMensajeCambioEstadoNuevoGrid(o, Statics.Estado.Listo);
                    updateUIFeedConexionEnvioTrue(true, true, "enviando solicitud...", 0);
                    if (!Statics.mostrarItemsVerdes) {
                        Statics.cargaPedidoAmostrarGAM11(o);
                    }
                    o.actualizaEstado();
                    suma1AlColordeLosCirculosDeLaOrden(o);
                    o.setSeleccionada(false);
                    ordenSeleccionadas.remove(o);

                    if (seMuestraLaOrden(o)) {
                        if (!getOrdenesMostradas().contains(o)) {
                            getOrdenesMostradas().add(o);
                        }
                    } else {
                        getOrdenesMostradas().remove(o);
                    }
                    continue;
                } else {
                    SingleToast.show(Statics.context, "No hay items seleccionados", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
                }
            }
            i++;
        }
        ocultaBotonesSeleccion();
        Collections.sort(getOrdenesMostradas());
        actualizaPantallaGAM11(true, null);
    }

    /**
     * With finished items shown, orders from the full list that now pass are added. With them
     * hidden, each shown order is recomputed and dropped when it has no visible items, stepping
     * the index back after each removal. Nothing is sorted here; the filter dialog calls
     * clickFiltroMesasDeliOMostra next, which sorts.
     */
    public void clickFiltroItemsVerdes() {
        if (Statics.mostrarItemsVerdes) {
            ClassFabric.registraEventoAnalytics("Filtro Items Verdes", "Filtro Items Verdes", "Activado");
            for (int i = 0; i < getOrdenesAux().size(); i++) {
                Orden o = getOrdenesAux().get(i);
                Statics.cargaPedidoAmostrarGAM11(o);
                if (seMuestraLaOrden(o)) {
                    if (o.getPedidoAMostrar().size() > 0) {
                        if (!getOrdenesMostradas().contains(o)) {
                            getOrdenesMostradas().add(o);
                        }
                    }
                }
            }
        } else {
            ClassFabric.registraEventoAnalytics("Filtro Items Verdes", "Filtro Items Verdes", "Desactivado");
            for (int i = 0; i < getOrdenesMostradas().size(); i++) {
                Orden o = getOrdenesMostradas().get(i);
                Statics.cargaPedidoAmostrarGAM11(o);
                o.actualizaEstado();
                if (o.getPedidoAMostrar() == null || o.getPedidoAMostrar().size() == 0) {
                    getOrdenesMostradas().remove(o);
                    i--;
                }
            }
        }
        actualizaPantallaGAM11(true, null);
    }


    /**
     * One pass over the full list adds or removes each order. Removing an order that is not in the
     * shown list does nothing, so no contains check is needed on that side.
     */
    public void clickFiltroMesasDeliOMostra(boolean filtroMesa) {
        for (int i = 0; i < getOrdenesAux().size(); i++) {
            Orden o = getOrdenesAux().get(i);
            Statics.cargaPedidoAmostrarGAM11(o);
            if (seMuestraLaOrden(o) && o.getPedidoAMostrar().size() > 0) {
                if (!getOrdenesMostradas().contains(o)) {
                    getOrdenesMostradas().add(o);
                }
            } else {
                getOrdenesMostradas().remove(o);
            }
        }
        Collections.sort(getOrdenesMostradas());
        actualizaPantallaGAM11(true, null);
    }


    /**
     * Appends the style to the given title, for example "<grilla text>: Cuadrícula", sets it on
     * the drawer item and returns it for the toast.
     */
    public String updateDialogGrilla(boolean cuadricula, String titulo) {
        if (cuadricula) {
            titulo += ": Cuadrícula";
        } else {
            titulo += ": Escalonado";
        }
        menuGrilla.setTitle(titulo);
        return titulo;
    }


    /**
     * These dialogs use the fragment manager saved in onStart.
     */
    private void showDialogFiltros() {
        DialogElegirCategorias dialog = new DialogElegirCategorias();
        dialog.show(manager, "dialogElegirCategorias");
    }

    private void showDialogTarjeta() {
        DialogPanico dialog = new DialogPanico();
        dialog.show(manager, "dialogTarjeta");
    }

    private void showDialogLogs() {
        if (Constants.MODO_DESARROLLADOR) {
            if (dialogLogs != null) {
                dialogLogs.show(manager, "dialogLogs");
            }
        } else {
            SingleToast.show(this, "Debe estar activado el modo desarrollador", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFFFF00);
        }
    }

    /**
     * A log entry is added only while the logs dialog is visible. Otherwise it is not kept.
     */
    public void actualizaListaLogs(final LogEnPantalla log) {
        if (dialogLogs != null && dialogLogs.isVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLogs().add(0, log);
                    dialogLogs.actualizaLista();
                }
            });
        }
    }

    private void showDialogTablet() {
        DialogTablet dialogTablet = new DialogTablet();
        dialogTablet.show(manager, "dialogTablet");
    }

    /**
     * Forwards to the connection on the UI thread, so it can be called from background threads.
     */
    public void revisarServer(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conexion.revisarServer(mensaje);
            }
        });
    }

    /**
     * Counts long presses on the notification area. The third one turns on developer mode.
     */
    private int activandoModoDesarrollador = 0;

    /**
     * The popup is anchored to the notification area. Below API level 14 only a toast is shown.
     */
    public void OptionMenuOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PopupMenu popupMenu = new PopupMenu(MainActivityPopApp.this, relativeDeLasNotificaciones);
            popupMenu.setOnMenuItemClickListener(MainActivityPopApp.this);
            popupMenu.inflate(R.menu.main_principal);
            popupMenu.show();
        } else {
            SingleToast.show(this, "Version de Android no Compatible", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFF00FFFF);
        }
    }

    /**
     * Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pagina_tallydev:
                opcion_pagina();
                break;
            case R.id.modo_desarrollador:
                opcion_modo_desarrollador();
                break;
            case R.id.copiarBD:
                menu_copiar_bd();
                break;
            case R.id.dialog_logs:
                showDialogLogs();
                break;
            case R.id.cambioidtablet:
                menu_cambio_id_tablet();
                break;
            case R.id.reinicio:
                opcion_reinicio_conexion();
                break;
            default:
        }
        return true;
    }


    /**
     * Handles each drawer entry and then always closes the drawer. The toggle entries flip their
     * static value and call the update method with false, which saves it. nav_lista_comidas does
     * nothing. The "listos" entry only shows a toast, because that value is only read from
     * preferences, in cargaViews.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_camara) {
            onClickNotificaciones(relativeDeLasNotificaciones);
        } else if (id == R.id.nav_gallery) {
            showDialogFiltros();
        } else if (id == R.id.nav_grilla) {
            clickDelStaggered();
        } else if (id == R.id.nav_menoz_zoom) {
            clickZoom(false);
        } else if (id == R.id.nav_mas_zoom) {
            clickZoom(true);
        } else if (id == R.id.nav_cerrar_jornada) {
            menu_cierre_jornada();
        } else if (id == R.id.nav_desconectar_dispos) {
            opcion_protocolo_emergencia();
        } else if (id == R.id.nav_lista_comidas) {

        } else if (id == R.id.nav_soporte) {
            showDialogTarjeta();
        } else if (id == R.id.nav_serv) {
            // With full DHCP the search starts at once. Otherwise an explanation dialog comes
            // first and its OK starts the same search.
            if (ConexionDHCP.isConexionDHCPFull) {
                buscarServidor();
            } else {
                mensajeExplicacionServidorVisible();
            }
        } else if (id == R.id.nav_config_manual) {
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, false);
        } else if (id == R.id.nav_desconfigurar) {
            showAlertDesconfigurarDispositivo();
        } else if (id == R.id.nav_validar_conexion_wifi) {
            Constants.validarConexionWIFI = !Constants.validarConexionWIFI;
            updateDialogValidarWifi(false);
            String respuesta;
            if (Constants.validarConexionWIFI) {
                respuesta = "SI";
            } else {
                respuesta = "NO";
            }
            SingleToast.show(this, getString(R.string.validar_conectado_a_wifi) + ": " + respuesta, Toast.LENGTH_SHORT, R.dimen.sp_12, 0);
        } else if (id == R.id.nav_revisar_server) {

            SingleToast.show(this, "Revisando funcionamiento server", Toast.LENGTH_SHORT, R.dimen.sp_12, 0);
            conexion.revisarServer(Constants.TEST_CONEXION);
        } else if (id == R.id.nav_revisar_timer) {
            SingleToast.show(this, "Revisando funcionamiento reenviador", Toast.LENGTH_SHORT, R.dimen.sp_12, 0);
            revisarTimerFuncionando(true);
        } else if (id == R.id.nav_permite_seleccionar_listos) {
            SingleToast.show(this, "Esta opción se configura desde Popapp Manager", Toast.LENGTH_SHORT, R.dimen.sp_12, 0);

        } else if (id == R.id.nav_ver_pie) {
            Statics.verPieMostrandoItems = !Statics.verPieMostrandoItems;
            updateDialogVerPieItemsFiltrados(false);
            String respuesta;
            if (Statics.verPieMostrandoItems) {
                respuesta = "SI";
            } else {
                respuesta = "NO";
            }
            SingleToast.show(this, "Ver items filtrados: " + respuesta, Toast.LENGTH_SHORT, R.dimen.sp_12, 0);
            adapterReciclerViewOrden.notifyDataSetChanged();
        } else if (id == R.id.nav_tablet) {
            OptionMenuOpen();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the progress dialog before the search. configuraDatosServidor and
     * mensajeDeFalloDeConexion both close it through cerrarProgressBuscando.
     */
    private void buscarServidor() {
        progressBuscandoServidor();
        ConexionDHCP.buscarServidor(null, this);
    }

    private void mensajeExplicacionServidorVisible() {
        AlertDialog.Builder alertServVisible = new AlertDialog.Builder(this);
        alertServVisible.setTitle(getString(R.string.atencion));
        alertServVisible.setIcon(R.mipmap.ic_alerta);
        alertServVisible.setMessage(getString(R.string.mensaje_servidor_visible));
        alertServVisible.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buscarServidor();
            }
        });
        alertServVisible.create().show();
    }

    /**
     * Less zoom means one more column, up to 8; more zoom means one fewer, down to 1. Example: 4
     * columns and less zoom gives 5. At 8 there is only a toast and no rebuild. The adapter and
     * layout manager are rebuilt, and the count saved, only when the count changed.
     */
    private void clickZoom(boolean masZoom) {
        int cantColumnas = Constants.CANT_COLUMNAS;
        if (!masZoom) {
            if (cantColumnas < 8) {
                cantColumnas++;
            } else {
                SingleToast.show(this, "No se puede menos zoom", Toast.LENGTH_SHORT, R.dimen.sp_18, 0);
            }
        } else {
            if (cantColumnas > 1) {
                cantColumnas--;
            } else {
                SingleToast.show(this, "No se puede más zoom", Toast.LENGTH_SHORT, R.dimen.sp_18, 0);
            }
        }
        if (cantColumnas != Constants.CANT_COLUMNAS) {
            adapterReciclerViewOrden = new AdapterReciclerViewOrden(getOrdenesMostradas(), this);
            if (SharedPrefsGAM.leeSharedBool("gridStaggered", false)) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(cantColumnas, LinearLayoutManager.VERTICAL);
                gridRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                gridRecyclerView.setAdapter(adapterReciclerViewOrden);
                updateDialogGrilla(false, getString(R.string.grilla));
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, cantColumnas);
                gridRecyclerView.setLayoutManager(gridLayoutManager);
                gridRecyclerView.setAdapter(adapterReciclerViewOrden);
                updateDialogGrilla(true, getString(R.string.grilla));
            }
            SharedPrefsGAM.escribeSharedInt("keyCantColumnasAdapter", cantColumnas);
            // Updated after the rebuild, which used the local count, so CANT_COLUMNAS and the
            // saved preference stay the same.
            Constants.CANT_COLUMNAS = cantColumnas;
        }
    }

    /**
     * Opens the support page with a standard VIEW intent, so whichever app handles the URL shows
     * it.
     */
    private void opcion_pagina() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://soporte.example/index.html"));
        startActivity(intent);
    }

    /**
     * Turning developer mode off takes a single tap. Turning it on needs the fixed password typed
     * in the dialog; any other entry shows the "incorrect" toast.
     */
    private void opcion_modo_desarrollador() {
        if (Constants.MODO_DESARROLLADOR) {
            Constants.MODO_DESARROLLADOR = false;
            SingleToast.show(MainActivityPopApp.this, getString(R.string.desarrollador_desactivado), Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFFFF00);
        } else {
            AlertDialog.Builder alertContra = new AlertDialog.Builder(this);
            alertContra.setTitle(getString(R.string.contrasena));
            final EditText et = new EditText(this);
            et.setHint(getString(R.string.contrasena));
            alertContra.setView(et);
            alertContra.setIcon(R.mipmap.ic_alerta);
            alertContra.setNeutralButton(getString(R.string.cancelar), null);
            alertContra.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (et.getText().toString().equals("p")) {
                        Constants.MODO_DESARROLLADOR = true;
                        SingleToast.show(MainActivityPopApp.this, getString(R.string.desarrollador_activado), Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFFFF00);
                    } else {
                        SingleToast.show(MainActivityPopApp.this, getString(R.string.incorrecto), Toast.LENGTH_SHORT, R.dimen.sp_18, 0);
                    }
                }
            });
            alertContra.create().show();
        }
    }

    /**
     * On confirm it saves the search text and then runs the connection's disconnect handling.
     */
    private void opcion_protocolo_emergencia() {
        AlertDialog.Builder alertDialogeCerrar = new AlertDialog.Builder(this);
        alertDialogeCerrar.setTitle("Desconectar Dispositivo");
        alertDialogeCerrar.setIcon(R.mipmap.ic_alerta);
        alertDialogeCerrar
                .setMessage(R.string.mensaje_1_desconectar);

        alertDialogeCerrar
                .setNeutralButton(
                        getString(R.string.cancelar),
                        null);
        alertDialogeCerrar
                .setPositiveButton(
                        getString(R.string.confirmar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (searchView != null) {
                                    SharedPrefsGAM.escribeSharedString("query_comanda", searchView.getQuery().toString());
                                }
                                conexion.recibeRespuestaDesconectarse();
                            }
                        });
        dialogAlertas = alertDialogeCerrar.create();
        dialogAlertas.show();
    }

    /**
     * On confirm it asks the connection to run its restart sequence. Cancel does nothing.
     */
    private void opcion_reinicio_conexion() {
        AlertDialog.Builder alertDialogeCerrar = new AlertDialog.Builder(this);
        alertDialogeCerrar.setTitle(getString(R.string.atencion));
        alertDialogeCerrar.setIcon(R.mipmap.ic_alerta);
        alertDialogeCerrar
                .setMessage("Reiniciar Conexión?");

        alertDialogeCerrar
                .setNeutralButton(
                        "Cancelar",
                        null);
        alertDialogeCerrar
                .setPositiveButton(
                        "Confirma",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                conexion.protocoloReinicioConexion();
                            }
                        });
        dialogAlertas = alertDialogeCerrar.create();
        dialogAlertas.show();
    }

    /**
     * The tablet dialog opens only when the fixed password is entered.
     */
    private void menu_cambio_id_tablet() {
        AlertDialog.Builder alertClave = new AlertDialog.Builder(this);
        alertClave.setTitle(getString(R.string.atencion));
        final EditText et2 = new EditText(this);
        et2.setHint("Password");
        alertClave.setView(et2);
        alertClave.setMessage("Se requiere contraseña");
        alertClave.setIcon(R.mipmap.ic_alerta);
        alertClave.setNeutralButton("Cancelar", null);
        alertClave.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (et2.getText().toString().equals("p")) {
                    showDialogTablet();
                } else {
                    SingleToast.show(MainActivityPopApp.this, "Incorrecto", Toast.LENGTH_SHORT, R.dimen.sp_18, 0xFFFF0000);
                }
            }
        });
        alertClave.create().show();
    }

    /**
     * After the fixed password, copies the database to CopiaAndroidCocina.db in the Log folder.
     */
    private void menu_copiar_bd() {
        AlertDialog.Builder alertContra = new AlertDialog.Builder(this);
        alertContra.setTitle("Contraseña");
        final EditText et3 = new EditText(this);
        et3.setHint("Password");
        alertContra.setView(et3);
        alertContra.setIcon(R.mipmap.ic_alerta);
        alertContra.setNeutralButton("Cancelar", null);
        alertContra.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (et3.getText().toString().equals("p")) {
                    obtenerCopiaBD("CopiaAndroidCocina.db");
                } else {
                    SingleToast.show(MainActivityPopApp.this, "Incorrecto", Toast.LENGTH_SHORT, R.dimen.sp_18, 0);
                }
            }
        });
        dialogAlertas = alertContra.create();
        dialogAlertas.show();

    }

    /**
     * The checks must pass first. The progress dialog is shown before the confirm dialog, and "No"
     * dismisses it. "Si" saves the cerrandoSesion flag, reporting a failed write to analytics,
     * saves the search text and sends the disconnect request. After a restart, inicio_del_main
     * sees the flag and shows the progress dialog again.
     */
    private void menu_cierre_jornada() {
        if (valida_datos_para_cerrar_jornada()) {
            progressCerrandoSesion();
            AlertDialog.Builder logOutDialog = new AlertDialog.Builder(this);
            logOutDialog.setTitle(getString(R.string.atencion));
            logOutDialog.setMessage("¿Cerrar sesión?");
            logOutDialog.setCancelable(false);
            logOutDialog.setIcon(R.mipmap.ic_alerta);
            logOutDialog.setNeutralButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    progress.dismiss();
                }
            });
            logOutDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!SharedPrefsGAM.escribeSharedBool("cerrandoSesion", true)) {
                        ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 1599 Constants.EN_PROCESO_DE_CIERRE, true");
                    }
                    if (searchView != null) {
                        SharedPrefsGAM.escribeSharedString("query_comanda", searchView.getQuery().toString());
                    }
                    conexion.envioSolicitudDesconectarse();
                }
            });
            dialogAlertas = logOutDialog.create();
            dialogAlertas.show();
        }
    }


    //para menu desconexion

    ProgressDialog progress;

    /**
     * Uses the same progress field as progressBuscandoServidor, so cerrarProgressBuscando
     * dismisses whichever one was created last. "Forzar Cierre" runs the disconnect handling
     * without waiting for the server's reply.
     */
    private void progressCerrandoSesion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(Statics.context);
                progress.setTitle("Cerrando Sesión");
                progress.setMessage("por favor espere...");
                progress.setCancelable(false);
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Forzar Cierre",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                conexion.recibeRespuestaDesconectarse();
                            }
                        });
                try {
                    progress.show();
                } catch (Exception e) {
                    ClassFabric.registraEventoConexion("Error", "Error Show Progress Conectando Ingreso", "Error");
                }
            }
        });
    }

    private void confirmaSolicitudDesconectarDispositivo() {
        AlertDialog.Builder logOutDialog = new AlertDialog.Builder(this);
        logOutDialog.setTitle("¿Querés desconectarte?");
        final EditText et = new EditText(this);
        et.setHint("Reportar error");
        logOutDialog.setView(et);
        logOutDialog.setIcon(R.mipmap.ic_alerta);
        logOutDialog.setMessage("Se va a cerrar sesión y se perderá toda la información del dispositivo");
        logOutDialog.setNeutralButton("Cancelar", null);
        logOutDialog.setPositiveButton("Desconectar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (searchView != null) {
                    SharedPrefsGAM.escribeSharedString("query_comanda", searchView.getQuery().toString());
                }
                conexion.recibeRespuestaDesconectarse();
            }
        });
        dialogAlertas = logOutDialog.create();
        dialogAlertas.show();
    }


    /**
     * Developer mode and a first start are always allowed. Otherwise wifi is required, and the
     * user sees why when it is missing.
     */
    private boolean valida_datos_para_cerrar_jornada() {
        if (Constants.MODO_DESARROLLADOR) {
            return true;
        } else {
            if (inicioPrimeraVez) {
                return true;
            } else {
                if (!WifiConfig.isConnectedToWifi(this)) {
                    SingleToast.show(this, "Debe estar conectado a wifi para cerrar sesión", Toast.LENGTH_LONG, R.dimen.sp_18, 0);
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Copies the database file in 1024-byte chunks into the Log folder under the app's external
     * files directory. The loop stops when read returns -1 at end of file. A failure prints the
     * trace and closes whichever streams were opened.
     */
    private void obtenerCopiaBD(String copiaNombre) {
        byte[] buffer = new byte[1024];
        int offset;
        String dbName = DatabaseHelper.DB_NAME;
        InputStream entrada = null;
        OutputStream salida = null;
        File dirInUse = null;
        try {
            dirInUse = new File(Statics.context.getExternalFilesDir(null), "Log");
            dirInUse.mkdirs();
            entrada = new FileInputStream("/data/data/com.quadera.popappcuisine/databases/" + dbName);
            File dir = new File(dirInUse, copiaNombre);
            salida = new FileOutputStream(dir);
            while ((offset = entrada.read(buffer)) > 0) {
                salida.write(buffer, 0, offset);
            }
            salida.close();
            salida.flush();
            entrada.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (salida != null) salida.close();
                if (entrada != null) entrada.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Plays the default notification sound once. It is called for every notificar.
     */
    private void notificacionSoloSonido() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * Rewrites the selection text on the UI thread with the current item and order counts.
     */
    public void actualizaTextViewSelecciones() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvItemsYOrdenesSeleccionadas.setText(itemsSeleccionados + " items " + ordenSeleccionadas.size() + " ord.");
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Its only button clears the tabletDesconectada flag before
     * disconnecting, so the next start does not show this dialog again.
     */
    public void tabletDesconectadaDesdeServidor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder abandonarInicioAlert = new AlertDialog.Builder(MainActivityPopApp.this);
                abandonarInicioAlert.setTitle(getString(R.string.atencion));
                abandonarInicioAlert.setMessage("El dispositivo fue desconectado desde el servidor.\nSe desconectará");
                abandonarInicioAlert.setCancelable(false);
                abandonarInicioAlert.setIcon(R.mipmap.ic_alerta);
                abandonarInicioAlert.setPositiveButton("Desconectar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefsGAM.escribeSharedBool("tabletDesconectada", false);
                        conexion.recibeRespuestaDesconectarse();
                    }
                });
                dialogAlertas = abandonarInicioAlert.create();
                dialogAlertas.show();
            }
        });
    }

    /**
     * Posts nothing once the activity is finishing. The null check covers calls made before
     * cargaViews has found the button.
     */
    public void runOnUiMostrarBotonAlertaConexion() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonAlertBarra != null) {
                        changeVisibilityView(buttonAlertBarra, View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The label shows the pending count in brackets. Example: 3 gives "<reintentar text>(3)".
     */
    public void runOnUiActualizarBotonReenviar(int cantEnviosPendientes) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonReenviarBarra != null) {
                        changeVisibilityView(buttonReenviarBarra, View.VISIBLE);
                        buttonReenviarBarra.setText(getString(R.string.reintentar) + "(" + cantEnviosPendientes + ")");
                    }
                }
            });
        }
    }

    /**
     * Only one restart dialog at a time: a new one is built only when none is showing, and the
     * field keeps it for that check. Choosing restart calls triggerRebirth.
     */
    private void showDialogReboot() {
        if (alertReboot == null || !alertReboot.isShowing()) {
            String mensaje = "Es necesario reiniciar la app, no se perderan datos";
            AlertDialog.Builder alertReboot = new AlertDialog.Builder(this);
            alertReboot.setTitle("Problema de Conexión");
            alertReboot.setCancelable(false);
            alertReboot.setMessage(mensaje);
            alertReboot.setPositiveButton("REINICIAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    triggerRebirth(MainActivityPopApp.this);
                }
            });
            alertReboot.setNegativeButton("CANCELAR", null);
            if (!isFinishing()) {
                this.alertReboot = alertReboot.create();
                this.alertReboot.show();
            }
        }
    }

    /**
     * Starts a fresh instance of this activity with CLEAR_TOP and NEW_TASK, finishes the current
     * one and exits the process. All static state is dropped, so any relaunch starts from a clean
     * process.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = new Intent(context, MainActivityPopApp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }

    /**
     * Reloads from preferences only when the list in memory is empty, so pending sends survive a
     * process restart. A missing entry reads as " enviando...". The head is shown as in progress
     * with mostrarReintentar false, so it is not added to the queue a second time.
     */
    public void leeListaDeEnviosDeSharedPrefs() {
        if (envios == null || envios.size() == 0) {
            int cantidad = SharedPrefsGAM.leeSharedInt("keyListaEnviosUiFeed", 0);
            if (envios == null) {
                envios = new ArrayList<>();
            }
            envios.clear();
            for (int i = 0; i < cantidad; i++) {
                String envio = SharedPrefsGAM.leeSharedString("keyListaEnviosUiFeed" + i, " enviando...");
                envios.add(envio);
            }
        }
        if (envios.size() > 0) {
            updateUIFeedConexionEnvioTrue(false, true, envios.get(0), 0);
        }
    }

    /**
     * Only the stored count is reset. The indexed entries stay in preferences but can no longer be
     * read, because reads stop at the count.
     */
    public void borraListaDeEnvios() {
        SharedPrefsGAM.escribeSharedInt("keyListaEnviosUiFeed", 0);
        envios.clear();
        if (relativeUiFeedConexion != null) {
            changeVisibilityView(relativeUiFeedConexion, View.GONE);
        }
    }

    /**
     * With desdeEnvios true it shows a send in progress. When mostrarReintentar is also true it
     * adds the message to the queue. Example: 2 stored entries become a count of 3 with the new
     * message at index 2. With desdeEnvios false it shows a result and, with mostrarReintentar,
     * removes the head of the queue.
     */
    public void updateUIFeedConexionEnvioTrue(boolean mostrarReintentar, boolean desdeEnvios, String mensaje, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before cargaViews has run the bar does not exist yet, so the call does nothing
                // and does not change the queue.
                if (relativeUiFeedConexion == null) {
                    return;
                }
                changeVisibilityView(relativeUiFeedConexion, View.VISIBLE);
                if (desdeEnvios) {
                    if (mostrarReintentar) {
                        SharedPrefsGAM.escribeSharedInt("keyListaEnviosUiFeed", envios.size() + 1);
                        SharedPrefsGAM.escribeSharedString("keyListaEnviosUiFeed" + envios.size(), mensaje);
                        envios.add(mensaje);
                    }
                    changeVisibilityView(progressUIFeedbackConexion, View.VISIBLE);
                    changeVisibilityView(imageUiFeedConexion, View.GONE);
                    changeVisibilityView(buttonReenviarBarra, View.VISIBLE);
                } else {
                    if (mostrarReintentar) {
                        if (envios.size() > 0) {
                            // Example: the queue [a,b,c] becomes a count of 2 with b at index 0
                            // and c at index 1.
                            SharedPrefsGAM.escribeSharedInt("keyListaEnviosUiFeed", envios.size() - 1);
                            envios.remove(0);
                            // The stored entries move down one place, as the list does
                            for (int i = 0; i < envios.size(); i++) {
                                SharedPrefsGAM.escribeSharedString("keyListaEnviosUiFeed" + i, envios.get(i));
                            }
                        }
                    }
                    changeVisibilityView(progressUIFeedbackConexion, View.GONE);
                    changeVisibilityView(imageUiFeedConexion, View.VISIBLE);
                    // Red gets the warning icon, green the tick, and any other colour the yellow
                    // warning.
                    if (color == 0xffFF0000) {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_warn_red);
                    } else if (color == 0xFF00FF00) {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_tick_ok);
                    } else {
                        imageUiFeedConexion.setImageResource(R.drawable.ic_warn_yellow);
                    }
                    changeVisibilityView(buttonReenviarBarra, View.GONE);
                    changeVisibilityView(buttonAlertBarra, View.GONE);
                    if (handlerSacarUiFeedConexion == null) {
                        handlerSacarUiFeedConexion = new Handler();
                    }
                    if (runnableSacarUiFeedConexion == null) {
                        runnableSacarUiFeedConexion = new Runnable() {
                            @Override
                            public void run() {
                                if (envios.size() == 0) {
                                    changeVisibilityView(relativeUiFeedConexion, View.GONE);
                                } else {
                                    updateUIFeedConexionEnvioTrue(false, true, envios.get(0), 0);
                                }
                            }
                        };
                    }
                    // Three seconds after a result, the bar hides if the queue is empty. Otherwise
                    // it shows the next pending head as in progress again.
                    handlerSacarUiFeedConexion.postDelayed(runnableSacarUiFeedConexion, 3000);
                }
                mensajeUIFeedConexion.setText(mensaje);
                // A colour of 0 means "not given" and gives white text.
                if (color == 0) {
                    mensajeUIFeedConexion.setTextColor(0xFFFFFFFF);
                } else {
                    mensajeUIFeedConexion.setTextColor(color);
                }
            }
        });


    }

    /**
     * Builds a standalone cell from the grid cell layout, fills it with
     * AdapterReciclerViewOrden.actualizaOrden and shows it in a scrolling dialog, so an order of
     * any height can be read in full.
     */
    public void showDialogDetalleItems(Orden o, MainActivityPopApp main, View view) {
        AlertDialog.Builder alertDetalleItems = new AlertDialog.Builder(main);
        LayoutInflater inflater = main.getLayoutInflater();
        ViewHolderOrden viewHolderOrden = new ViewHolderOrden(inflater.inflate(R.layout.celda_nuevo_adapter_grid_pedidos, null), main);
        AdapterReciclerViewOrden.actualizaOrden(viewHolderOrden, o, main, true);
        RelativeLayout completeChargeWithPadding = new RelativeLayout(main);
        ScrollView scrollview = new ScrollView(main);
        scrollview.addView(viewHolderOrden.itemView);
        completeChargeWithPadding.addView(scrollview);
        alertDetalleItems.setView(completeChargeWithPadding);
        AlertDialog dialog = alertDetalleItems.create();
        dialog.show();

    }

    /**
     * If the order is not in the adapter (-1), every row is refreshed instead of one.
     */
    public void actualizaSeleccion(Orden ordenElegida) {
        int position = adapterReciclerViewOrden.getPosition(ordenElegida);
        if (position == -1) {
            adapterReciclerViewOrden.notifyTodos();
        } else {
            adapterReciclerViewOrden.notifyItemChanged(position);
        }
    }

    /**
     * Closes the search progress dialog. A new IP is stored together with the current wifi name,
     * both are saved, and the send queue is checked again. The toast goes through the UI thread
     * because a search result can arrive on another thread.
     */
    public void configuraDatosServidor(final String ipServidor) {
        cerrarProgressBuscando();
        String mensaje = "";
        if (!ConexionDHCP.ipServidor.equals(ipServidor)) {
            mensaje = "Nueva ip server: " + ipServidor;
            ConexionDHCP.ipServidor = ipServidor;
            ConexionDHCP.nombreRed = WifiConfig.obtieneNombreRed(MainActivityPopApp.this);
            SharedPrefsGAM.escribeSharedString("KEY_IPSERVIDOR", ConexionDHCP.ipServidor);
            SharedPrefsGAM.escribeSharedString("KEY_NOMBRERED", ConexionDHCP.nombreRed);
            llamarAlPaso1();
        } else {
            mensaje = "La IP es la misma";
        }

        final String finalMensaje = mensaje;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleToast.show(MainActivityPopApp.this, finalMensaje, Toast.LENGTH_LONG, R.dimen.sp_12, 0);
            }
        });
    }

    /**
     * Shares the progress field with progressCerrandoSesion. It is built on the UI thread, so the
     * search can be started from any thread.
     */
    private void progressBuscandoServidor() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(MainActivityPopApp.this);
                progress.setTitle(getString(R.string.titulo_progress_conectando));
                progress.setMessage(getString(R.string.mensaje_progress_conectando));
                progress.setCancelable(false);
                progress.show();
            }
        });
    }

    /**
     * The catch covers a progress dialog that was never created.
     */
    private void cerrarProgressBuscando() {
        try {
            progress.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Always shows the alert button. Returns true only when the server IP and the tablet IP are on
     * different subnets and the IP dialog has therefore been opened. Callers show the help dialogs
     * only when it returns false.
     */
    public boolean mensajeDeFalloDeConexion() {
        boolean mostrarMensaje = false;
        cerrarProgressBuscando();
        changeVisibilityView(buttonAlertBarra, View.VISIBLE);
        if (!ConexionDHCP.dirIPEnMismaSubred(ConexionDHCP.ipServidor, WifiConfig.obtieneIpTablet(this))) {
            mostrarMensaje = true;
            ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, this, true);
        } else {
            mostrarMensaje = false;
        }
        return mostrarMensaje;
    }

    /**
     * The checkboxes start from the current flags and are shown in a different order than they are
     * built. OK saves every flag to Statics and to preferences, then rebuilds the shown list with
     * the finished-items pass followed by the order-type pass. Cancel changes nothing.
     */
    private void showAlertConfiguracionFiltros() {
        AlertDialog.Builder alertConfigFiltros = new AlertDialog.Builder(this);
        alertConfigFiltros.setMessage("Configura los pedidos visibles");

        LinearLayout dialog = new LinearLayout(this);
        dialog.setOrientation(LinearLayout.VERTICAL);
        final AppCompatCheckBox chbotonItemsVerde = new AppCompatCheckBox(this);
        chbotonItemsVerde.setText("Items Listos");
        chbotonItemsVerde.setChecked(Statics.mostrarItemsVerdes);

        final AppCompatCheckBox chbotonFiltroMesas = new AppCompatCheckBox(this);
        chbotonFiltroMesas.setText("MESA");
        chbotonFiltroMesas.setChecked(Statics.filtroMesa);

        final AppCompatCheckBox chbotonFiltroPya = new AppCompatCheckBox(this);
        chbotonFiltroPya.setText("PYA (Pedidos Ya)");
        chbotonFiltroPya.setChecked(Statics.filtroPya);

        final AppCompatCheckBox chbotonFiltroRap = new AppCompatCheckBox(this);
        chbotonFiltroRap.setText("RAP (Rappi)");
        chbotonFiltroRap.setChecked(Statics.filtroRap);

        final AppCompatCheckBox chbotonFiltroUbe = new AppCompatCheckBox(this);
        chbotonFiltroUbe.setText("UBE (Uber)");
        chbotonFiltroUbe.setChecked(Statics.filtroUbe);

        final AppCompatCheckBox chbotonFiltroDelivery = new AppCompatCheckBox(this);
        chbotonFiltroDelivery.setText("DEL (Delivery)");
        chbotonFiltroDelivery.setChecked(Statics.filtroDelivery);

        final AppCompatCheckBox chbotonFiltroMostrador = new AppCompatCheckBox(this);
        chbotonFiltroMostrador.setText("EXP (Express)");
        chbotonFiltroMostrador.setChecked(Statics.filtroMostrador);


        dialog.addView(chbotonItemsVerde);
        dialog.addView(chbotonFiltroMesas);
        dialog.addView(chbotonFiltroDelivery);
        dialog.addView(chbotonFiltroMostrador);
        dialog.addView(chbotonFiltroPya);
        dialog.addView(chbotonFiltroRap);
        dialog.addView(chbotonFiltroUbe);
        ScrollView scrollViewFiltros = new ScrollView(this);
        scrollViewFiltros.addView(dialog);
        alertConfigFiltros.setView(scrollViewFiltros);
        alertConfigFiltros.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Statics.mostrarItemsVerdes = chbotonItemsVerde.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_MOSTRAR_ITEMS_VERDES, Statics.mostrarItemsVerdes);

                Statics.filtroMesa = chbotonFiltroMesas.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_MESA, Statics.filtroMesa);

                Statics.filtroDelivery = chbotonFiltroDelivery.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_DELIVERY, Statics.filtroDelivery);

                Statics.filtroMostrador = chbotonFiltroMostrador.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_MOSTRADOR, Statics.filtroMostrador);

                Statics.filtroPya = chbotonFiltroPya.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_PYA, Statics.filtroPya);

                Statics.filtroRap = chbotonFiltroRap.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_RAP, Statics.filtroRap);

                Statics.filtroUbe = chbotonFiltroUbe.isChecked();
                SharedPrefsGAM.escribeSharedBool(KEY_SHARED_FILTRO_UBE, Statics.filtroUbe);

                clickFiltroItemsVerdes();
                clickFiltroMesasDeliOMostra(false);
            }
        });
        alertConfigFiltros.setNegativeButton("CANCELAR", null);

        alertConfigFiltros.show();

    }

    /**
     * A two-step help dialog. The answer about the server status leads either to the fixes with a
     * close-session button or to the IP setup. The back button in either branch reopens this first
     * step.
     */
    private void showAlertProblemaConexion() {

        AlertDialog.Builder alertDialogProblemaConexion1 = new AlertDialog.Builder(this);
        alertDialogProblemaConexion1.setMessage("En Popapp manager dice \"Conexión (" + ConexionDHCP.ipServidor + ")\" en verde?");
        alertDialogProblemaConexion1.setIcon(R.mipmap.ic_alerta);

        alertDialogProblemaConexion1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder alertDialogProblemaConexion2 = new AlertDialog.Builder(MainActivityPopApp.this);
                alertDialogProblemaConexion2.setMessage("Prueba las siguientes soluciones:\n\n1- Reiniciar Popapp Manager (en el botón de jornada)\n2- Apagar y prender el router\n3- Cerrar sesión y volver a abrir");
                alertDialogProblemaConexion2.setIcon(R.mipmap.ic_alerta);
                alertDialogProblemaConexion2.setPositiveButton("CERRAR SESIÓN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menu_cierre_jornada();
                    }
                });
                alertDialogProblemaConexion2.setNeutralButton("<—", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertProblemaConexion();
                    }
                });
                alertDialogProblemaConexion2.show();

            }
        });
        alertDialogProblemaConexion1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder alertDialogProblemaConexion2 = new AlertDialog.Builder(MainActivityPopApp.this);
                alertDialogProblemaConexion2.setMessage("Si La IP en Manager NO es:" + ConexionDHCP.ipServidor + "\n, entonces Configura la IP correctamente");
                alertDialogProblemaConexion2.setIcon(R.mipmap.ic_alerta);
                alertDialogProblemaConexion2.setPositiveButton("CONFIGURAR IP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConexionDHCP.alertIpServidor(ConexionDHCP.ipServidor, MainActivityPopApp.this, false);
                    }
                });
                alertDialogProblemaConexion2.setNeutralButton("<—", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertProblemaConexion();
                    }
                });
                alertDialogProblemaConexion2.show();
            }
        });
        alertDialogProblemaConexion1.setNeutralButton("CANCELAR", null);
        alertDialogProblemaConexion1.show();
    }

    /**
     * On confirm the device is unconfigured at once. Cancel leaves it as it is.
     */
    private void showAlertDesconfigurarDispositivo() {
        AlertDialog.Builder alertDialogDesconfigurarDispo = new AlertDialog.Builder(this);

        alertDialogDesconfigurarDispo.setTitle("La informacion que no se haya enviado al servidor se perderá");
        alertDialogDesconfigurarDispo.setIcon(R.mipmap.ic_alerta);
        alertDialogDesconfigurarDispo.setPositiveButton("DESCONFIGURAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConexionDHCP.desconfigurarDispositivo(MainActivityPopApp.this);
            }
        });
        alertDialogDesconfigurarDispo.setNegativeButton("CANCELAR", null);
        alertDialogDesconfigurarDispo.show();
    }

    /**
     * Starts the connection's check of the send queue. configuraDatosServidor calls it after the
     * server IP changes.
     */
    public void llamarAlPaso1() {
        conexion.verificaColaDeEnvios();
    }

    public void desconfigurado() {
        conexion.recibeRespuestaDesconectarse();
    }

    /**
     * The rejection code and message are set before the disconnect, so they are in place when the
     * disconnect handling runs.
     */
    public static void cancelarInicio() {
        rechazoInicio = Constants.RECHAZO_CON_MSJ;
        mensajeRechazoInicio = "Inicio cancelado";
        conexion.recibeRespuestaDesconectarse();
    }

    /**
     * A request waits 3000 ms before registering with the server, and any other call registers at
     * once. The Handler is created inside runOnUiThread, so the delayed call runs on the main
     * looper.
     */
    public void altaServidor(boolean peticion) {
        int retraso = 0;
        if (peticion) {
            retraso = 3000;
        }
        final int finalRetraso = retraso;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        conexion.altaServidorMensajesUDP(true, MainActivityPopApp.this);
                    }
                }, finalRetraso);
            }
        });
    }


    /**
     * Opens the database or creates it, like the start of Loading, without the migrations or
     * loading the tables.
     */
    public void iniciarBDDeEmergencia(MainActivityPopApp main) {
        myDbHelper = new DatabaseHelper(this);
        if (myDbHelper.checkDataBase()) {
            myDbHelper.openDataBase();
        } else {
            myDbHelper.actualizaBD();
        }
    }
}
