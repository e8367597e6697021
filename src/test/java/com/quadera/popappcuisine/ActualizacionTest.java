/*
 * Tests the update check of a build not marked as the store's. Each test writes the version data
 * with versiones, serves a package or a 404 from a local HTTP server, and starts the app through
 * Anfitrion. It then watches the login screen's status text, the dialogs and the intents opened
 * outside the app. Signed copies of the app's package come from keytool and jarsigner, with one
 * keystore per signer kept for the whole test.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quadera.popappcuisine.clases.ClassFireVersion;
import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;
import com.quadera.popappcuisine.pojos.POJOFireVersion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * A build that is not the store's reads the versions from the Firebase stand-in, downloads the
 * new one from descargas.example (stubs/host/hosts), checks its signer and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class ActualizacionTest {

    private final Anfitrion anfitrion = new Anfitrion();
    private File carpeta;
    /**
     * Bound to port 8080, the port in the download link that versiones writes; it is stopped after
     * each test so the next one can bind it again.
     */
    private HttpServer descargas;
    /** What descargas.example serves: nothing (404) while null. */
    private File apk;
    /**
     * Counts every request the server receives, whether it answered with a 404 or with the
     * package.
     */
    private final AtomicInteger pedidos = new AtomicInteger();

    @Before
    public void preparar() throws Exception {
        Dispositivo.preparar();
        carpeta = Files.createTempDirectory(Paths.get("target"), "actualizacion").toFile();
        System.setProperty("firebase.datos", new File(carpeta, "firebase.json").getPath());
        descargas = HttpServer.create(new InetSocketAddress(8080), 0);
        descargas.createContext("/", intercambio -> {
            pedidos.incrementAndGet();
            if (apk == null) {
                intercambio.sendResponseHeaders(404, -1);
                intercambio.close();
                return;
            }
            byte[] datos = Files.readAllBytes(apk.toPath());
            intercambio.sendResponseHeaders(200, datos.length);
            intercambio.getResponseBody().write(datos);
            intercambio.close();
        });
        descargas.start();
        Constants.VERSION_DE_PLAYSTORE = false;
    }

    @After
    public void detener() throws Exception {
        descargas.stop(0);
        if (anfitrion.actual() != null) anfitrion.terminarProceso();
    }

    @Test
    public void sinNovedadLoDiceYUnaUrgenteFirmadaPorLaAppSeInstalaYEscondeElIngreso() throws Exception {
        // The installed app is signed by the cocina certificate; with no urgent version and a
        // latest version of 35, the status must say there are no updates.
        Dispositivo.instalarFirmada(certificado("cocina"));
        versiones(0, 35);
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        TextView estado = ingreso.findViewById(R.id.textViewActualizacion);
        assertTrue(anfitrion.esperar(() -> "No hay actualizaciones".equals(estado.getText().toString()), 30000));

        // another signer's APK is refused and deleted
        versiones(36, 36);
        // versiones(36, 36) makes 36 both the latest and the urgent version and marks its entry
        // urgent, so each later start downloads it again.
        apk = firmado("otro");
        ingreso = otroInicio();
        continuarInstalacion(ingreso);
        assertTrue(instaladores().isEmpty());
        assertFalse(new File(ingreso.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cocina36.apk").exists());

        // Signed with the same keystore as the installed certificate, this package passes the
        // check, and exactly one installer intent points at the downloaded file.
        apk = firmado("cocina");
        ingreso = otroInicio();
        continuarInstalacion(ingreso);
        assertEquals(1, instaladores().size());
        assertTrue(instaladores().get(0).getData().getPath().endsWith("/cocina36.apk"));

        ingreso = otroInicio();
        assertEquals(View.INVISIBLE, ingreso.findViewById(R.id.email_sign_in_button).getVisibility());
    }

    @Test
    public void unaDescargaFallidaTerminaSinRepetirseYBorraElEstado() throws Exception {
        versiones(0, 36);
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        TextView estado = ingreso.findViewById(R.id.textViewActualizacion);
        View progreso = ingreso.findViewById(R.id.progressActualizacion);
        // The failed download must leave an empty status and a hidden progress bar; two more
        // seconds pass to show that no retry follows, since the server saw one request.
        assertTrue(anfitrion.esperar(() -> "".equals(estado.getText().toString()) && progreso.getVisibility() == View.GONE, 30000));
        anfitrion.pasar(1000);
        anfitrion.pasar(1000);
        assertEquals("", estado.getText().toString());
        assertEquals(1, pedidos.get());
    }

    @Test
    public void decodificaElEnlaceYComparaLasVersionesConLaInstalada() {
        // The stored link uses other symbols for the URL's separators, and decodeSimbolos restores
        // them.
        assertEquals("https://descargas.example/cocina36.apk", ClassFireVersion.decodeSimbolos("https:;;descargas,example;cocina36,apk"));
        assertEquals(View.INVISIBLE, boton(37, 36));
        assertEquals(View.VISIBLE, boton(37, 35));
        assertEquals(View.VISIBLE, boton(35, 36));
    }

    /**
     * Feeds a version record straight into ClassFireVersion and returns the visibility it leaves
     * on a fresh TextView; of the three cases checked, only version 37 with urgent 36 hides it.
     */
    private static int boton(int version, int ultimaUrgente) {
        TextView iniciar = new TextView(RuntimeEnvironment.getApplication());
        ClassFireVersion.setFireVersion(new POJOFireVersion("v", version, "", true, ultimaUrgente));
        ClassFireVersion.actualizaBotonesPorFire(iniciar);
        return iniciar.getVisibility();
    }

    /**
     * Picks, from the intents the app opened outside itself, those typed as an Android package,
     * which are the installer launches.
     */
    private List<Intent> instaladores() {
        return anfitrion.abiertasFuera.stream()
                .filter(intent -> "application/vnd.android.package-archive".equals(intent.getType())).collect(Collectors.toList());
    }

    /** The Firebase stand-in's data: the latest urgent version, the latest version, and version 36. */
    private void versiones(int ultimaUrgente, int ultima) throws Exception {
        // The entry is urgent only when the last urgent version is 36; for example, versiones(0,
        // 35) writes latest 35, urgent 0 and an entry with urgente false.
        String version36 = "{\"pushIdFire\":\"cocina36\",\"version\":36,\"linkDescarga\":\"http:;;descargas,example:8080;cocina36,apk\","
                + "\"urgente\":" + (ultimaUrgente == 36) + ",\"ultimaUrgente\":" + ultimaUrgente + "}";
        String datos = "{\"appcocina\":{\"ultimaVersionUrgente\":" + ultimaUrgente + ",\"ultimaVersion\":" + ultima
                + ",\"listaVersiones\":{\"version36\":" + version36 + "}}}";
        Files.write(Paths.get(System.getProperty("firebase.datos")), datos.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the finished download's dialog and answers Continuar. */
    private void continuarInstalacion(Ingreso ingreso) {
        TextView estado = ingreso.findViewById(R.id.textViewActualizacion);
        // Waits up to 60 seconds for the download-complete text, then presses the positive button
        // of the dialog shown last and lets the host run what that queued.
        assertTrue(anfitrion.esperar(() -> ingreso.getString(R.string.descarga_completa).equals(estado.getText().toString()), 60000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        anfitrion.atender();
    }

    /** The app is started again (a new process, a build that is not the store's): a new login screen. */
    private Ingreso otroInicio() throws Exception {
        anfitrion.terminarProceso();
        Constants.VERSION_DE_PLAYSTORE = false;
        anfitrion.iniciar();
        return anfitrion.actividad(Ingreso.class);
    }

    /** A copy of the app's package signed with a new key of the given signer. */
    private File firmado(String firmante) throws Exception {
        File copia = new File(carpeta, firmante + ".apk");
        Files.copy(Paths.get("target/resources.ap_"), copia.toPath());
        herramienta("jarsigner", "-keystore", almacen(firmante).getPath(), "-storepass", "clave1", copia.getPath(), "app");
        return copia;
    }

    private byte[] certificado(String firmante) throws Exception {
        // Returns the encoded certificate of the app alias from the same keystore that firmado
        // signs with, so the installed signer and a package from that signer match.
        KeyStore llaves = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(almacen(firmante))) {
            llaves.load(entrada, "clave1".toCharArray());
        }
        return llaves.getCertificate("app").getEncoded();
    }

    private File almacen(String firmante) throws Exception {
        File almacen = new File(carpeta, firmante + ".p12");
        // The keystore is generated only on first use for a signer and then reused; generating it
        // again would give a new key, and the cocina package would no longer match the installed
        // certificate.
        if (!almacen.exists()) {
            herramienta("keytool", "-genkeypair", "-keystore", almacen.getPath(), "-storepass", "clave1", "-alias", "app",
                    "-keyalg", "RSA", "-dname", "CN=" + firmante);
        }
        return almacen;
    }

    private static void herramienta(String... comando) throws Exception {
        // Runs the tool from the running JDK's bin folder and fails the test on a non-zero exit
        // code.
        comando[0] = System.getProperty("java.home") + "/bin/" + comando[0];
        assertEquals(0, new ProcessBuilder(comando).inheritIO().start().waitFor());
    }
}
