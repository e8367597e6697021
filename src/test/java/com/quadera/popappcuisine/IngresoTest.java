/*
 * Drives the Ingreso login screen under Robolectric: before each test a fresh device is prepared,
 * the host starts the app and the screen is taken from it, and after each test the process is
 * ended. The first test covers the privacy checkbox, the outside links, the setup steps, the
 * manual server IP dialog with its rejected entries, the login datagram that a local UDP socket
 * receives, and a cancelled connection. The second turns Wi-Fi off, exits the app and restarts it.
 * The third covers the options menu and the hidden tap sequence. The private helpers read a view's
 * text, wait for a dialog by its message, and type a password into the latest dialog.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The login screen of an unpaired tablet, with no server; the Wi-Fi state
 * (WifiConfig) as it shows there.
 */
@RunWith(RobolectricTestRunner.class)
public class IngresoTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host.
     */
    private final Anfitrion anfitrion = new Anfitrion();
    /**
     * Set in iniciar. The tests read their views from this activity, except after a restart, when
     * they fetch a new one from the host.
     */
    private Ingreso ingreso;

    @Before
    public void iniciar() {
        // Order matters: the device is prepared before the host starts, and Ingreso can only be
        // taken from the host after iniciar.
        Dispositivo.preparar();
        anfitrion.iniciar();
        ingreso = anfitrion.actividad(Ingreso.class);
    }

    @After
    public void terminar() throws Exception {
        // Runs after every test, including the one that already ended the process once and started
        // it again.
        anfitrion.terminarProceso();
    }

    @Test
    public void pasosBusquedaFallidaIpManualYCancelar() throws Exception {
        // The device label shows the network name and this device's IP. That same IP later appears
        // inside the login datagram.
        assertEquals("Conectado a CocinaWifi   \nIp: 10.77.0.2", texto(R.id.tvIpDispositvo));
        // With the policy box still unchecked, the sign-in click only shows a snackbar asking for
        // the policy, and nothing is searched.
        ingreso.findViewById(R.id.email_sign_in_button).performClick();
        anfitrion.atender();
        assertEquals("Debes aceptar la Politica de privacidad", texto(R.id.snackbar_text));
        ((CheckBox) ingreso.findViewById(R.id.checkTerminosYPolitica)).setChecked(true);

        // Each of these four views opens an outside link. All four clicks happen first, and the
        // intents are then read together after a single atender call.
        for (int enlace : new int[] {R.id.btTraining, R.id.btContacto, R.id.btVideo, R.id.tvPolitica}) {
            ingreso.findViewById(enlace).performClick();
        }
        anfitrion.atender();
        List<String> direcciones = new ArrayList<>();
        // Only ACTION_VIEW intents count. Their hosts are sorted, so neither the click order nor
        // the order the intents were recorded affects the check.
        for (Intent intent : anfitrion.abiertasFuera) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) direcciones.add(intent.getData().getHost());
        }
        Collections.sort(direcciones);
        assertEquals(Arrays.asList("api.whatsapp.com", "soporte.example", "www.app.example", "www.youtube.com"), direcciones);

        // the steps, then "Ya lo hice, Conectar": the search finds no server and the IP dialog opens
        ingreso.findViewById(R.id.buttonInfoIniciar).performClick();
        ((AlertDialog) dialogo("1 - Descarga e instala")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // dialogo waits, up to its own time limit, for the dialog whose message contains this
        // text. The failed search takes some time before it opens.
        AlertDialog dialogoIp = (AlertDialog) dialogo("Si ya cumpliste los pasos");
        anfitrion.atender(); // its OnShowListener gives the button the checks
        // Cocina.campo finds the dialog's text field. It starts with the device IP's first three
        // octets and a trailing dot, so only the last octet remains to type.
        EditText campo = Cocina.campo(dialogoIp.getWindow().getDecorView());
        assertEquals("10.77.0.", campo.getText().toString());
        // Each pair is an input and the error the field must show. An empty text and an octet of
        // 256 fail the format check. An address outside the device's network fails the
        // same-network check. In every case the dialog must stay open.
        String[][] rechazadas = {{"", "No es una IP válida"}, {"10.77.0.256", "No es una IP válida"},
                {"192.168.1.20", "Asegúrate que el servidor y la app esten conectados a la misma red"}};
        for (String[] rechazada : rechazadas) {
            campo.setText(rechazada[0]);
            dialogoIp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(rechazada[1], campo.getError().toString());
            assertTrue(dialogoIp.isShowing());
        }
        // A real UDP socket is bound to the address about to be typed, on port 4444, to catch what
        // the app sends once the address is accepted. The timeout makes receive throw instead of
        // blocking forever if nothing arrives.
        try (DatagramSocket servidor = new DatagramSocket(4444, InetAddress.getByName("10.77.0.3"))) {
            servidor.setSoTimeout(10000);
            campo.setText("10.77.0.3");
            dialogoIp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DatagramPacket login = new DatagramPacket(new byte[1000], 1000);
            servidor.receive(login);
            // Only getLength bytes of the 1000-byte buffer are decoded as UTF-8, and the whole
            // payload is compared at once.
            assertEquals("1|110|0|10.77.0.2|19|1|1.6.9|0|",
                    new String(login.getData(), 0, login.getLength(), StandardCharsets.UTF_8));
        }
        // The socket is already closed here. Accepting the address closed the IP dialog, and the
        // server label now shows the saved network and server address.
        assertFalse(dialogoIp.isShowing());
        assertEquals("Configurado en CocinaWifi\nIp Servidor: 10.77.0.3", texto(R.id.tvIpServidor));

        // The server does not answer and the cook cancels
        assertTrue(anfitrion.esperar(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the progress dialog cancels the start. The test waits for the
        // toast, then checks that the dialog is closed and that the button reads connect again.
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("Inicio cancelado"), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CONECTAR CON EL SERVIDOR", texto(R.id.email_sign_in_button));

        // the saved IP opens the dialog again from the server label
        ingreso.findViewById(R.id.tvIpServidor).performClick();
        // Tapping the server label reopens the IP dialog, now filled with the saved server address
        // instead of the network prefix.
        assertEquals("10.77.0.3", Cocina.campo(dialogo("Si ya cumpliste los pasos").getWindow().getDecorView()).getText().toString());
    }

    @Test
    public void sinWifiOfreceActivarloYSalirCierraLaApp() throws Exception {
        // Wi-Fi is switched off through the platform's WifiManager. The policy box is then
        // checked, so the sign-in click gets past the policy check and reaches the Wi-Fi check.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ((CheckBox) ingreso.findViewById(R.id.checkTerminosYPolitica)).setChecked(true);
        ingreso.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(ShadowToast.showedToast("No hay conexión Wi-Fi"));
        // Without Wi-Fi, the device label gives two lines: one for the missing network name and
        // one for the missing IP.
        assertEquals("No se encuentra el nombre de la red, revisa estar conectado a una Red Wifi\n"
                + "No se detecto ninguna Ip de la red, revisa estar conectado a una Red Wifi", texto(R.id.tvIpDispositvo));
        AlertDialog sinWifi = (AlertDialog) dialogo("No estas conectado a una red wifi");
        // The neutral button of the no-Wi-Fi dialog turns Wi-Fi back on and closes the dialog.
        sinWifi.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(sinWifi.isShowing());

        // Back, "Sí": the main screen gets RESULT_CANCELED and ends the app's process
        ingreso.onBackPressed();
        ((AlertDialog) dialogo("¿Salir?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ShadowProcess records the kill of the test's own pid instead of ending the JVM. The test
        // then ends the process through the host, so the next iniciar starts anew.
        anfitrion.atender();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        anfitrion.terminarProceso();

        // The next start shows the policy accepted
        anfitrion.iniciar();
        // The ingreso field still points at the activity from before the restart, so the box is
        // read from the Ingreso the host gives now.
        assertTrue(((CheckBox) anfitrion.actividad(Ingreso.class).findViewById(R.id.checkTerminosYPolitica)).isChecked());
    }

    @Test
    public void menuDeOpciones() {
        // change the tablet's id, behind the password
        shadowOf(ingreso).clickMenuItem(R.id.cambioidtablet);
        // contrasena types into the latest dialog, so this works only because the menu item has
        // just opened the password dialog.
        contrasena("p");
        // After the password, the tablet id editor is a fragment found by its tag, and its views
        // are reached through getView.
        DialogTablet dialogTablet = (DialogTablet) ingreso.getSupportFragmentManager().findFragmentByTag("dialogTablet");
        ((EditText) dialogTablet.getView().findViewById(R.id.editText)).setText("7");
        dialogTablet.getView().findViewById(R.id.buttonok).performClick();
        // The id typed as the text "7" is stored as the number 7 on the tablet record that Tablas
        // holds.
        assertEquals(7, Tablas.getTablet().getIdtablet());

        // unconfigure, after the confirmation
        shadowOf(ingreso).clickMenuItem(R.id.desconfigurar_tablet);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        anfitrion.atender();
        // Confirming the unconfigure dialog resets the tablet id from 7 back to 0 and shows a
        // toast.
        assertEquals(0, Tablas.getTablet().getIdtablet());
        assertTrue(ShadowToast.showedToast("Dispositivo Desconfigurado"));

        // help
        shadowOf(ingreso).clickMenuItem(R.id.opcion_ayuda);
        anfitrion.atender();
        // Help opens a fragment under its own tag. Only its presence is checked.
        assertNotNull(ingreso.getSupportFragmentManager().findFragmentByTag("dialogFuncionamiento"));

        // developer mode: a wrong password, the right one, and off again
        shadowOf(ingreso).clickMenuItem(R.id.modo_desarrollador);
        // A wrong password gives a toast and leaves the mode off. Constants.MODO_DESARROLLADOR is
        // a static flag, so each later assertion sees the state left by the steps before it in
        // this test.
        contrasena("x");
        assertTrue(ShadowToast.showedToast("Incorrecto"));
        shadowOf(ingreso).clickMenuItem(R.id.modo_desarrollador);
        contrasena("p");
        assertTrue(Constants.MODO_DESARROLLADOR);
        // With the mode already on, the same item turns it off at once; the assertion follows with
        // no password typed.
        shadowOf(ingreso).clickMenuItem(R.id.modo_desarrollador);
        assertFalse(Constants.MODO_DESARROLLADOR);

        // and the tap sequence, which turns it on and opens the developer popup
        for (int vista : new int[] {R.id.tvExplicacionPopapp, R.id.tvExplicacionPopapp, R.id.tv_quiero_mas,
                R.id.tvExplicacionPopapp, R.id.tvExplicacionPopapp, R.id.tv_quiero_mas}) {
            // These six taps go explanation, explanation, want-more, twice over. They leave the
            // mode off by themselves; only the seventh tap on the explanation completes the
            // sequence.
            ingreso.findViewById(vista).performClick();
        }
        assertFalse(Constants.MODO_DESARROLLADOR);
        ingreso.findViewById(R.id.tvExplicacionPopapp).performClick();
        assertTrue(Constants.MODO_DESARROLLADOR);
        // The popup the sequence opens holds three menu items.
        assertEquals(3, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    /** Types the password in the dialog that asks for it, and confirms. */
    private void contrasena(String contrasena) {
        // Relies on the password dialog being the latest dialog shown. atender then runs before
        // the caller's checks.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        Cocina.campo(dialogo.getWindow().getDecorView()).setText(contrasena);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        anfitrion.atender();
    }

    private String texto(int id) {
        // Casts to TextView, so the id must name a TextView, or a subclass such as a button, on
        // the current Ingreso.
        return ((TextView) ingreso.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog whose message holds the text. */
    private Dialog dialogo(String mensaje) {
        // Polls until the latest dialog is showing and its android.R.id.message view contains the
        // text. A missing or closed dialog counts as no match, and on timeout the assertion fails
        // with the text as its message.
        assertTrue(mensaje, anfitrion.esperar(() -> {
            Dialog dialogo = ShadowDialog.getLatestDialog();
            TextView vista = dialogo == null || !dialogo.isShowing() ? null : dialogo.findViewById(android.R.id.message);
            return vista != null && vista.getText().toString().contains(mensaje);
        }, 20000));
        // Returns whatever dialog is latest at this moment, which is the one that just matched
        // unless another opened in between.
        return ShadowDialog.getLatestDialog();
    }
}
