package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The exchange with the server: counters and queue, a second start, refused logins, a menu without fin or without its file. */
@RunWith(RobolectricTestRunner.class)
public class ProtocoloTest {

    private final Anfitrion anfitrion = new Anfitrion();
    private ServidorDePrueba servidor;

    @Before
    public void preparar() {
        Dispositivo.preparar();
    }

    @After
    public void terminar() throws Exception {
        servidor.detener();
        anfitrion.terminarProceso();
    }

    @Test
    public void contadoresYSegundoInicioConLaSesionAbierta() throws Exception {
        servidor = new ServidorDePrueba();
        Cocina.abrirSesion(anfitrion);
        Tablet tablet = Tablas.getTablet();

        // a reply whose counter is not the next one is ignored
        int fueraDeOrden = tablet.getCont_receptor() + 50;
        envia(fueraDeOrden + "|120|-");
        // a server request is answered, and the same request again gets the last answer again
        int solicitud = tablet.getCont_respuesta() + 1;
        envia(solicitud + "|7|-");
        assertTrue(anfitrion.esperar(() -> cuenta(" " + solicitud + "|7|1|") == 1, 5000));
        assertEquals(solicitud, tablet.getCont_respuesta());
        envia(solicitud + "|7|-");
        assertTrue(anfitrion.esperar(() -> cuenta(" " + solicitud + "|7|1|") == 2, 5000));
        assertNotEquals(fueraDeOrden, tablet.getCont_receptor());
        assertFalse(ShadowToast.showedToast("Cambio enviado exitosamente"));

        // A new start of the app, with the session open, goes straight to the main screen and its heartbeats
        synchronized (servidor.log) {
            servidor.log.clear();
        }
        anfitrion.terminarProceso();
        MainActivityPopApp main = anfitrion.iniciar();
        assertNull(anfitrion.actividad(Ingreso.class));
        assertTrue(anfitrion.esperar(() -> servidor.registro("|1|1|"), 15000));
        assertFalse(main.isFinishing());
    }

    @Test
    public void inicioRechazadoSegunSuCodigoYMenuSinFin() throws Exception {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        ((CheckBox) ingreso.findViewById(R.id.checkTerminosYPolitica)).setChecked(true);
        TextView boton = ingreso.findViewById(R.id.email_sign_in_button);
        String[][] rechazos = {
                {"La versión de esta app no es compatible con el servidor. Actualice la app.", "--rechazo", "5"},
                {"La versión del servidor no es compatible con Android 6 (Marshmallow) o superior. Actualice el servidor.", "--rechazo", "7"},
                {"Tablet no habilitada", "--rechazo", "9", "--mensaje", "Tablet no habilitada"},
                {"La versión del servidor no es compatible con esta app. Actualice el servidor.", "--api", "0"}};
        for (String[] rechazo : rechazos) {
            servidor = new ServidorDePrueba(Arrays.copyOfRange(rechazo, 1, rechazo.length));
            boton.performClick();
            assertTrue(rechazo[0], anfitrion.esperar(() -> ShadowToast.showedToast(rechazo[0]), 30000));
            // the session is closed (111) and the login screen is back
            assertTrue(anfitrion.esperar(() -> "INICIAR SESIÓN".equals(boton.getText().toString())
                    && !ShadowDialog.getLatestDialog().isShowing(), 10000));
            servidor.detener();
        }

        // a menu file without its last line, fin, is not taken, and the app asks for it again
        Path sinFin = Files.createTempFile("menu", ".sql");
        List<String> lineas = Files.readAllLines(Paths.get("stubs/servidor/menu.sql"));
        lineas.remove("fin");
        Files.write(sinFin, lineas);
        servidor = new ServidorDePrueba("--menu", sinFin.toString());
        boton.performClick();
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("Retransmitiendo No llego a fin"), 30000));
        assertTrue(anfitrion.esperar(() -> cuenta("|112|1|1|") >= 2, 10000));
        assertFalse(Tablas.getTablet().isActualizada());
        Files.delete(sinFin);
    }

    @Test
    public void sinElArchivoDelMenuLaActualizacionDejaElMenuCargado() throws Exception {
        servidor = new ServidorDePrueba();
        MainActivityPopApp main = Cocina.abrirSesion(anfitrion);
        DatabaseHelper base = main.getMyDbHelper();
        int rubros = base.getRubrosList().size();
        int mozos = base.getMozosList().size();
        assertTrue(new File(main.getExternalFilesDir(null), "baseentxtcocina.txt").delete());

        // the update from the menu file (112) fails without the file, and the menu and staff stay
        assertThrows(FileNotFoundException.class, DatabaseHelper::actualizaBDdesdeArchivo);
        assertEquals(rubros, base.getRubrosList().size());
        assertEquals(mozos, base.getMozosList().size());
        assertTrue(base.getComidasList().size() > 0);
    }

    /** Sends a datagram to the app as the server does. */
    private static void envia(String mensaje) throws IOException {
        byte[] datos = mensaje.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(datos, datos.length, InetAddress.getByName(Dispositivo.IP), 4445));
        }
    }

    /** How many lines of the stand-in's log hold the text. */
    private long cuenta(String texto) {
        synchronized (servidor.log) {
            return servidor.log.stream().filter(linea -> linea.contains(texto)).count();
        }
    }
}
