/*
 * Drives the login screen's subnet mask, information and troubleshooting dialog fragments on a
 * freshly prepared device with no server running. Each step shows or taps something, and then
 * abierto or cerrado runs the pending work through anfitrion.atender before looking the fragment
 * up by its tag, so the assertion sees the settled state. The checks read toasts, the Tablas
 * state, the TABLET row and the dialogs' own texts. fragmentos has to be taken from the Ingreso
 * activity before either helper is called.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The subnet mask, information and troubleshooting dialogs on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogosTest {

    private final Anfitrion anfitrion = new Anfitrion();
    /**
     * Set inside the test because the activity, and so its fragment manager, exists only after
     * anfitrion.iniciar; abierto and cerrado both read it.
     */
    private FragmentManager fragmentos;

    @Before
    public void dispositivoNuevo() {
        // Prepares the device as ConServidor does, but starts no server, so these dialogs are
        // checked unpaired.
        Dispositivo.preparar();
    }

    @Test
    public void laMascaraSeGuardaSiEsUnNumeroYLaInformacionYLasSolucionesSeMuestran() {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        fragmentos = ingreso.getSupportFragmentManager();

        ingreso.showDialogSubRed();
        View mascara = abierto("dialogSubred");
        EditText campo = mascara.findViewById(R.id.editText);
        // A non-numeric mask only raises a toast. The same dialog view is used for the next input
        // without reopening it.
        campo.setText("abc");
        mascara.findViewById(R.id.buttonok).performClick();
        assertEquals("Ingrese un número", ShadowToast.getTextOfLatestToast());
        campo.setText("16");
        mascara.findViewById(R.id.buttonok).performClick();
        // The valid mask is checked twice: in memory through Tablas and in the subnet column of
        // the TABLET table.
        assertEquals(16, Tablas.getTablet().getSubred());
        try (Cursor tablet = DatabaseHelper.getMyDataBase().rawQuery("SELECT subred FROM TABLET", null)) {
            tablet.moveToFirst();
            assertEquals(16, tablet.getInt(0));
        }
        assertNull(cerrado("dialogSubred"));
        ingreso.showDialogSubRed();
        mascara = abierto("dialogSubred");
        ((EditText) mascara.findViewById(R.id.editText)).setText("");
        mascara.findViewById(R.id.buttonok).performClick();
        assertEquals("Máscara de red: 16", ShadowToast.getTextOfLatestToast());
        assertNull(cerrado("dialogSubred"));

        new DialogInformacion().show(fragmentos, "informacion");
        View informacion = abierto("informacion");
        // The title keeps its padding spaces, and both addresses read SIN ASIGNAR because no
        // pairing took place.
        assertEquals("       ip Tablet: SIN ASIGNAR - Máscara: 16       ", Pantalla.texto(informacion, R.id.titulo));
        assertEquals("ip Servidor: SIN ASIGNAR", Pantalla.texto(informacion, R.id.editText));
        assertEquals("ip Actual: " + Dispositivo.IP, Pantalla.texto(informacion, R.id.buttonok));
        // Wi-Fi is dropped before the tap, so the refresh button rewrites its own label and toasts
        // that it was updated.
        Dispositivo.desconectarWifi();
        informacion.findViewById(R.id.buttonok).performClick();
        assertEquals("SIN CONEXION A WIFI", Pantalla.texto(informacion, R.id.buttonok));
        assertEquals("Actualizado", ShadowToast.getTextOfLatestToast());

        new DialogPanico().show(fragmentos, "panico");
        View panico = abierto("panico");
        assertEquals("Prueba estas soluciones", Pantalla.texto(panico, R.id.textViewTituloPanico));
        assertEquals("1. Acércate al router", Pantalla.texto(panico, R.id.textViewSoluciones).split("\n")[0]);
        // Tapping the background closes the troubleshooting dialog, and cerrado then finds no
        // fragment under the tag.
        panico.findViewById(R.id.fondo_soporte).performClick();
        assertNull(cerrado("panico"));
    }

    /**
     * Asserts that the fragment is present after settling and returns its view for lookups by id.
     */
    private View abierto(String etiqueta) {
        anfitrion.atender();
        DialogFragment dialogo = (DialogFragment) fragmentos.findFragmentByTag(etiqueta);
        assertNotNull(dialogo);
        return dialogo.getView();
    }

    private Object cerrado(String etiqueta) {
        anfitrion.atender();
        return fragmentos.findFragmentByTag(etiqueta);
    }
}
