/*
 * Walks one session through the main screen's drawer and the tablet popup menu, checking each
 * option by its toast, dialog, flag or outgoing intent. The steps share one process until the
 * session is closed. The app is then restarted twice: once to check that the grid kept its columns
 * and to change the tablet id, and once after unconfiguring to check that the login screen
 * searches for a server.
 */
package com.quadera.popappcuisine;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadera.popappcuisine.conexion.LibreriaConexion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The main screen's drawer and the popup menu that its "Dispositivo N°" item opens,
 * against the server stand-in; the grid's layout and column count (1 to 8) kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CajonTest extends ConServidor {

    @Test
    public void cadaOpcionDelCajonYDelMenu() throws Exception {
        MainActivityPopApp main = Cocina.abrirSesion(anfitrion);
        NavigationView cajon = main.findViewById(R.id.nav_view);

        Cocina.cajon(anfitrion, R.id.nav_grilla);
        assertTrue(ShadowToast.showedToast("Grilla: Escalonado"));
        // Zooming out adds columns up to 8 and zooming in removes them down to 1; the final zoom
        // out leaves 2 columns, the value checked after the restart.
        for (int i = 0; i < 5; i++) Cocina.cajon(anfitrion, R.id.nav_menoz_zoom);
        assertTrue(ShadowToast.showedToast("No se puede menos zoom"));
        assertEquals(8, columnas());
        for (int i = 0; i < 8; i++) Cocina.cajon(anfitrion, R.id.nav_mas_zoom);
        assertTrue(ShadowToast.showedToast("No se puede más zoom"));
        assertEquals(1, columnas());
        Cocina.cajon(anfitrion, R.id.nav_menoz_zoom);

        Cocina.cajon(anfitrion, R.id.nav_soporte);
        DialogFragment soporte = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogTarjeta");
        assertEquals("Prueba estas soluciones", ((TextView) soporte.getView().findViewById(R.id.textViewTituloPanico)).getText().toString());
        // Tapping the support dialog's background is how the test leaves it.
        soporte.getView().findViewById(R.id.fondo_soporte).performClick();

        // The search finds the same server; the manual IP points the app at another address of it.
        Cocina.cajon(anfitrion, R.id.nav_serv);
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("La IP es la misma"), 10000));
        Cocina.cajon(anfitrion, R.id.nav_config_manual);
        Cocina.dialogo("10.77.0.3");
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        // The address typed in the dialog is stored in ConexionDHCP.ipServidor, which the later
        // steps keep using.
        assertEquals("10.77.0.3", ConexionDHCP.ipServidor);

        Cocina.cajon(anfitrion, R.id.nav_validar_conexion_wifi);
        // Each of these two options toggles and shows its state in the item's title; one tap from
        // the starting state reads NO, and the footer option also clears
        // Statics.verPieMostrandoItems.
        assertEquals("Validar conexión Wi-Fi: NO", cajon.getMenu().findItem(R.id.nav_validar_conexion_wifi).getTitle().toString());
        Cocina.cajon(anfitrion, R.id.nav_ver_pie);
        assertEquals("Ver items filtrados: NO", cajon.getMenu().findItem(R.id.nav_ver_pie).getTitle().toString());
        assertFalse(Statics.verPieMostrandoItems);
        Cocina.cajon(anfitrion, R.id.nav_permite_seleccionar_listos);
        // This option is not changed from the tablet; it only answers with a toast.
        assertTrue(ShadowToast.showedToast("Esta opción se configura desde Popapp Manager"));

        Cocina.cajon(anfitrion, R.id.nav_revisar_server);
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("Servidor funcionando correctamente"), 5000));
        // The resender's tick time is real time, which the looper here only keeps up with while it runs.
        anfitrion.esperar(() -> System.currentTimeMillis() - LibreriaConexion.timeDesdeUltimoTick < 500, 6000);
        Cocina.cajon(anfitrion, R.id.nav_revisar_timer);
        assertTrue(ShadowToast.showedToast("Reenviador OK"));

        Cocina.cajon(anfitrion, R.id.nav_tablet);
        menu(R.id.pagina_tallydev);
        // The page option opens an external view intent, the last one the host recorded.
        Intent pagina = anfitrion.abiertasFuera.get(anfitrion.abiertasFuera.size() - 1);
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals("http://soporte.example/index.html", pagina.getDataString());

        // Developer mode by its password, off again, then by three long taps on the notifications.
        menu(R.id.modo_desarrollador);
        Cocina.dialogo("p");
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(Constants.MODO_DESARROLLADOR);
        // Choosing the item a second time turns the mode off without asking for the password.
        menu(R.id.modo_desarrollador);
        assertFalse(Constants.MODO_DESARROLLADOR);
        for (int i = 0; i < 3; i++) main.findViewById(R.id.relative_notificaciones).performLongClick();
        assertTrue(Constants.MODO_DESARROLLADOR);

        menu(R.id.dialog_logs);
        DialogFragment logs = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogLogs");
        ListView lineas = logs.getView().findViewById(R.id.listViewLog);
        int antes = lineas.getCount();
        // New lines must reach the open log list within 12 seconds, so the list keeps filling
        // while the dialog is shown.
        assertTrue(anfitrion.esperar(() -> lineas.getCount() > antes, 12000));
        logs.dismiss();

        menu(R.id.copiarBD);
        Cocina.dialogo("p");
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        File copia = new File(main.getExternalFilesDir(null), "Log/CopiaAndroidCocina.db");
        // The copy is compared with the database file in the device's database folder by length
        // only.
        assertEquals(new File(Dispositivo.CARPETA_BD, "BaseCocina3.db").length(), copia.length());

        // Closing the session: 111 to the stand-in, at the manual address, and the app ends its process.
        int cierres = servidor.cuenta("\\|111\\|1\\|");
        Cocina.cajon(anfitrion, R.id.nav_cerrar_jornada);
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(anfitrion.esperar(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
        assertEquals(cierres + 1, servidor.cuenta("\\|111\\|1\\|"));
        assertTrue(servidor.registro("<- 10.77.0.3:"));

        // Started again: the login screen, over a grid that kept its layout and its columns.
        anfitrion.terminarProceso();
        anfitrion.iniciar();
        // Two columns are what the last zoom out left before the session was closed.
        assertEquals(2, columnas());
        Cocina.entrar(anfitrion);

        Cocina.cajon(anfitrion, R.id.nav_tablet);
        menu(R.id.cambioidtablet);
        Cocina.dialogo("p");
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        FragmentManager fragmentos = anfitrion.actividad(MainActivityPopApp.class).getSupportFragmentManager();
        // The tablet id dialog appears only after the password, so it is awaited for up to 5
        // seconds before typing 5 and confirming.
        assertTrue(anfitrion.esperar(() -> fragmentos.findFragmentByTag("dialogTablet") != null, 5000));
        DialogFragment tablet = (DialogFragment) fragmentos.findFragmentByTag("dialogTablet");
        ((TextView) tablet.getView().findViewById(R.id.editText)).setText("5");
        tablet.getView().findViewById(R.id.buttonok).performClick();
        assertEquals(5, Tablas.getTablet().getIdtablet());

        // Unconfigured, the tablet is no longer paired: the next start searches for a server.
        ShadowProcess.clearKilledProcesses();
        Cocina.cajon(anfitrion, R.id.nav_desconfigurar);
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        anfitrion.terminarProceso();
        anfitrion.iniciar();
        assertEquals("BUSCAR SERVIDOR", ((TextView) anfitrion.actividad(Ingreso.class).findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    private static int columnas() {
        // Reads the column count from the span count of the static grid's staggered layout
        // manager.
        return ((StaggeredGridLayoutManager) MainActivityPopApp.gridRecyclerView.getLayoutManager()).getSpanCount();
    }

    /** Chooses an item of the popup menu shown last. */
    private void menu(int id) {
        // Calls the menu's click listener directly with the item found by id, then lets the host
        // handle what that started.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        anfitrion.atender();
    }
}
