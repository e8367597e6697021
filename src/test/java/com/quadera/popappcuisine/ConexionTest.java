package com.quadera.popappcuisine;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/**
 * The connection state of the main screen against the server stand-in: heartbeats, requests
 * that wait in the queue while the stand-in is stopped and go when it is back, the feedback bar
 * with its retry and alert buttons, the offline bar, the change of the tablet's address (3); and
 * the rules under them: a message without '-' is dropped, a restart of the connection (2) sends the
 * waiting requests again in their order, the server has to be in the tablet's subnet.
 */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest extends ConServidor {

    @Before
    public void preparar() throws Exception {
        servidor.comando("order 1 12 Juan ; 4 2");
    }

    @Test
    public void colaBarrasYCambioDeDireccion() throws Exception {
        MainActivityPopApp main = Cocina.abrirSesion(anfitrion);
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 1 && servidor.cuenta("<- \\S+ \\d+\\|1\\|1\\|$") >= 2, 30000));

        // A message without '-' is dropped whole: it takes no counter, so the next one is read.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] roto = ((Tablas.getTablet().getCont_respuesta() + 1) + "|164|roto|").getBytes();
            socket.send(new DatagramPacket(roto, roto.length, InetAddress.getByName(Dispositivo.IP), 4445));
        }
        anfitrion.pasar(500);
        servidor.comando("message sano");
        assertTrue(anfitrion.esperar(() -> notificado("sano"), 5000));
        assertFalse(notificado("roto"));

        // The stand-in stopped: the change waits in the queue and the feedback bar shows it.
        servidor.detener();
        Cocina.marcar(anfitrion, 0, R.id.iamgeview_cocinando_act_bar);
        assertTrue(Tablas.getTablet().getCola_de_envios().stream().anyMatch(envio -> envio.getMensajeCompleto().contains("|120|1|1|2|")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeUiFeedConexion).getVisibility());
        assertEquals("enviando solicitud...", Pantalla.texto(main, R.id.mensajeUIFeedConexion));
        // Each send counts on the retry button; at the third the app tests its own listener, which
        // answers (the taps are apart, as a cook's are), so the alert button offers the
        // troubleshooting questions.
        TextView reintentar = main.findViewById(R.id.buttonReenviarBarra);
        View alerta = main.findViewById(R.id.buttonAlertBarra);
        for (int i = 0; i < 5 && alerta.getVisibility() != View.VISIBLE; i++) {
            String antes = reintentar.getText().toString();
            reintentar.performClick();
            anfitrion.esperar(() -> !reintentar.getText().toString().equals(antes), 6000);
            anfitrion.pasar(500);
        }
        assertTrue(reintentar.getText().toString().matches("Reintentar\\([3-9]\\)"));
        assertEquals(View.VISIBLE, alerta.getVisibility());
        alerta.performClick();
        anfitrion.atender();
        assertTrue(Cocina.mensaje().startsWith("En Popapp manager dice"));
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(Cocina.mensaje().startsWith("Prueba las siguientes soluciones"));
        Cocina.boton(anfitrion, BUTTON_NEUTRAL);
        Cocina.boton(anfitrion, BUTTON_NEGATIVE);
        assertTrue(Cocina.mensaje().startsWith("Si La IP en Manager NO es:"));

        // A restart of the connection goes first (-1|2), the waiting requests follow numbered from 2,
        // and with the stand-in back all are answered in that order.
        Cocina.cajon(anfitrion, R.id.nav_tablet);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.reinicio));
        anfitrion.atender();
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        List<ColaEnvios> cola = Tablas.getTablet().getCola_de_envios();
        assertEquals("-1|2|1|", cola.get(0).getMensajeCompleto());
        for (int i = 1; i < cola.size(); i++) assertEquals(i + 1, cola.get(i).getContador());
        servidor = new ServidorDePrueba();
        // the replies empty the queue on the network thread; their toasts follow on the main one
        assertTrue(anfitrion.esperar(() -> Tablas.getTablet().getCola_de_envios().isEmpty()
                && ShadowToast.showedToast("Conexion reiniciada") && ShadowToast.showedToast("Cambio enviado exitosamente"), 30000));
        assertTrue(servidor.linea("-1|2|1|") >= 0 && servidor.linea("-1|2|1|") < servidor.linea("|120|1|1|2|"));
        assertTrue(anfitrion.esperar(() -> main.findViewById(R.id.relativeUiFeedConexion).getVisibility() == View.GONE, 5000));

        // Wi-Fi lost, back with another address of the same subnet (3 to the stand-in), then on
        // another subnet: the offline bar and its snackbar show and clear.
        TextView barra = main.findViewById(R.id.barraRoja);
        Dispositivo.desconectarWifi();
        assertTrue(anfitrion.esperar(() -> barra.getVisibility() == View.VISIBLE, 20000));
        assertEquals(main.getString(R.string.sin_conexion_wifi), barra.getText().toString());
        assertTrue(anfitrion.esperar(() -> muestra(main.getWindow().getDecorView(), "Se ha detectado un problema en la conexión"), 3000));
        new ProcessBuilder("ip", "addr", "add", "10.77.0.4/24", "dev", "veth0").start().waitFor();
        Dispositivo.conectarWifi("10.77.0.4", Dispositivo.RED);
        assertTrue(anfitrion.esperar(() -> servidor.registro("-1|3|1|10.77.0.4|"), 30000));
        assertEquals(View.GONE, barra.getVisibility());
        assertTrue(anfitrion.esperar(() -> !muestra(main.getWindow().getDecorView(), "Se ha detectado un problema en la conexión"), 3000));
        // The stand-in's reply takes the 3 off the queue, and an order reaches the new address.
        servidor.comando("order 2 5 Ada ; 8 1");
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 2, 60000));
        assertTrue(anfitrion.esperar(() -> Tablas.getTablet().getCola_de_envios().stream().noneMatch(envio -> envio.getMensajeCompleto().startsWith("-1|3|")), 30000));
        new ProcessBuilder("ip", "addr", "del", "10.77.0.4/24", "dev", "veth0").start().waitFor();
        Dispositivo.conectarWifi("10.77.1.2", Dispositivo.RED);
        assertTrue(anfitrion.esperar(() -> barra.getVisibility() == View.VISIBLE, 20000));
        assertEquals(main.getString(R.string.sin_conexion_wifi_red_mal), barra.getText().toString());

        // Back press asks first; the device is disconnected from the drawer, with no word to the server.
        main.onBackPressed();
        assertTrue(Cocina.mensaje().startsWith("¿Salir?"));
        Cocina.boton(anfitrion, BUTTON_NEUTRAL);
        int mensajes = servidor.cuenta("<-");
        Cocina.cajon(anfitrion, R.id.nav_desconectar_dispos);
        Cocina.boton(anfitrion, BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(mensajes, servidor.cuenta("<-"));
    }

    private static boolean notificado(String texto) {
        return Tablas.getNotificaciones().stream().anyMatch(n -> texto.equals(n.getDescripcion()));
    }

    private static boolean muestra(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && texto.equals(((TextView) vista).getText().toString())) return true;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                if (muestra(((ViewGroup) vista).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
