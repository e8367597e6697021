/*
 * Runs a session against the server process from ConServidor, then kills and restarts the app
 * twice with Anfitrion. After each restart it checks what the new process shows from what the last
 * one left in its database and preferences. The first kill leaves a request unsent while the
 * server is stopped; the second interrupts a session close.
 */
package com.quadera.popappcuisine;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * After the app's process is killed and started again (Anfitrion.terminarProceso: a new process's
 * statics, the same database and preferences), a request that waits for the stopped stand-in and
 * an interrupted session close are shown again; the new process's listener is not up yet, so the
 * alert button offers the restart dialog; the forced close ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ReinicioTest extends ConServidor {

    @Before
    public void preparar() throws Exception {
        // Gives the server one order for the session to receive; the test waits until it is shown
        // before stopping the server.
        servidor.comando("order 1 12 Juan ; 4 2");
    }

    @Test
    public void loPendienteSeMuestraDeNuevo() throws Exception {
        Cocina.abrirSesion(anfitrion);
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 1, 15000));
        // With the server stopped, marking the first item as cooking leaves a request that cannot
        // be delivered.
        servidor.detener();
        Cocina.marcar(anfitrion, 0, R.id.iamgeview_cocinando_act_bar);

        anfitrion.terminarProceso();
        MainActivityPopApp main = anfitrion.iniciar();
        // The new process shows the connection bar again, and the request is still in the tablet's
        // send queue.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeUiFeedConexion).getVisibility());
        assertEquals("enviando solicitud...", ((TextView) main.findViewById(R.id.mensajeUIFeedConexion)).getText().toString());
        assertTrue(Tablas.getTablet().getCola_de_envios().stream().anyMatch(envio -> envio.getMensajeCompleto().contains("|120|1|1|2|")));
        TextView reintentar = main.findViewById(R.id.buttonReenviarBarra);
        View alerta = main.findViewById(R.id.buttonAlertBarra);
        // Each try clicks retry, waits up to 6 s for its text to change and then 500 ms more; it
        // stops after 8 tries or once the alert button shows.
        for (int i = 0; i < 8 && alerta.getVisibility() != View.VISIBLE; i++) {
            String antes = reintentar.getText().toString();
            reintentar.performClick();
            anfitrion.esperar(() -> !reintentar.getText().toString().equals(antes), 6000);
            anfitrion.pasar(500);
        }
        alerta.performClick();
        anfitrion.atender();
        assertEquals("Es necesario reiniciar la app, no se perderan datos", Cocina.mensaje());
        // The negative button closes the restart dialog, and the test carries on in the same
        // process.
        Cocina.boton(anfitrion, BUTTON_NEGATIVE);

        Cocina.cajon(anfitrion, R.id.nav_cerrar_jornada);
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        // Killed right after the close is confirmed, so the new process finds it interrupted and
        // shows the Cerrando Sesión progress dialog.
        anfitrion.terminarProceso();
        main = anfitrion.iniciar();
        ProgressDialog cerrando = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(cerrando.isShowing());
        assertEquals("Cerrando Sesión", shadowOf(cerrando).getTitle().toString());
        assertEquals("enviando solicitud...", ((TextView) main.findViewById(R.id.mensajeUIFeedConexion)).getText().toString());
        assertTrue(Tablas.getTablet().getCola_de_envios().stream().anyMatch(envio -> envio.getMensajeCompleto().contains("|111|1|")));

        Cocina.boton(anfitrion, BUTTON_NEGATIVE);
        // The dialog's negative button ends the session. The process is killed and cerrandoSesion,
        // read with a default of true, is stored as false, so the next start opens Ingreso.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SharedPrefsGAM.leeSharedBool("cerrandoSesion", true));
        anfitrion.terminarProceso();
        anfitrion.iniciar();
        assertEquals("INICIAR SESIÓN", ((TextView) anfitrion.actividad(Ingreso.class).findViewById(R.id.email_sign_in_button)).getText().toString());
    }
}
