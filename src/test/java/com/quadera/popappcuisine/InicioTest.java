/*
 * Checks the app's first start on a freshly prepared device. With storage permission granted, the
 * host opens Ingreso, the database file exists in Dispositivo.CARPETA_BD, and the sign-in button
 * offers a server search. With permission refused, no Ingreso appears and the main screen shows a
 * snackbar asking for it. Clicking the snackbar after permission is granted opens Ingreso and
 * removes the snackbar.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The first start of the app, with the storage permission granted or refused. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * A new host per test instance. Its process is ended after every test, whichever path the test
     * took.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    @Before
    public void dispositivoNuevo() {
        Dispositivo.preparar();
    }

    @After
    public void terminar() throws Exception {
        anfitrion.terminarProceso();
    }

    @Test
    public void conPermisoCreaLaBaseYAbreIngresoParaBuscarServidor() {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        assertNotNull(ingreso);
        assertTrue(new File(Dispositivo.CARPETA_BD, "BaseCocina3.db").exists());
        assertEquals("BUSCAR SERVIDOR", ((TextView) ingreso.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void sinPermisoElSnackbarLoPideDeNuevoYConcedidoSigue() {
        // Set before iniciar so the very first start meets a refused permission.
        anfitrion.concedePermisos = false;
        MainActivityPopApp main = anfitrion.iniciar();
        assertNull(anfitrion.actividad(Ingreso.class));
        TextView darPermiso = main.findViewById(R.id.snackbar_action);
        assertEquals("DAR PERMISO", darPermiso.getText().toString());

        // Switched back to granting before the snackbar click, so the renewed request succeeds and
        // the app goes on to Ingreso.
        anfitrion.concedePermisos = true;
        darPermiso.performClick();
        anfitrion.atender();
        assertNotNull(anfitrion.actividad(Ingreso.class));
        // The snackbar can still be on screen right after the click, so the test polls until its
        // text view has left the main screen.
        assertTrue(anfitrion.esperar(() -> main.findViewById(R.id.snackbar_text) == null, 5000));
    }
}
