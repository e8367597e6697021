/*
 * Starts the mail service from stubs/correo/ServicioCorreo.java as a separate java process on port
 * 3000 for each test, writing its output to a temp file under target. Each test then opens the
 * help form from the Ingreso menu. lineas reads that file back, so checks on what was sent wait on
 * its line count: one start line before sending, then a path and a body for each POST. The second
 * test stops the service and then serves HTTP 500 on the same port to check that neither failure
 * is reported as sent.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The help form checks the mail field and POSTs the form as JSON to the mail service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormularioContactoTest {

    private final Anfitrion anfitrion = new Anfitrion();
    private File salida;
    private Process servicio;

    @Before
    public void preparar() throws IOException {
        Dispositivo.preparar();
        // Each test gets its own file, so a previous run's lines cannot be counted. The target
        // directory must already exist.
        salida = File.createTempFile("correo", ".log", new File("target"));
        // redirectErrorStream merges stderr into the same file, so errors also show up in what
        // lineas returns.
        servicio = new ProcessBuilder("java", "stubs/correo/ServicioCorreo.java", "3000")
                .redirectErrorStream(true).redirectOutput(salida).start();
    }

    @After
    public void detener() throws Exception {
        // Also runs after the second test has already destroyed the process; destroy on a finished
        // process has no effect.
        servicio.destroy();
        anfitrion.terminarProceso();
    }

    @Test
    public void rechazaElMailVacioOMalEscritoYEnviaElFormularioComoJson() throws Exception {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        shadowOf(ingreso).clickMenuItem(R.id.opcion_ayuda);
        anfitrion.atender();
        View formulario = ingreso.getSupportFragmentManager().findFragmentByTag("dialogFuncionamiento").getView();
        EditText mail = formulario.findViewById(R.id.editTextMail);
        View enviar = formulario.findViewById(R.id.buttonEnviar);
        // Waits for the service's start line so that the first POST does not race its startup.
        assertTrue(anfitrion.esperar(() -> lineas().size() == 1, 30000));

        // An empty mail field sets the required-field error, and a mail without a domain sets the
        // invalid-mail error.
        enviar.performClick();
        assertEquals(ingreso.getString(R.string.error_field_required), mail.getError().toString());
        mail.setText("juan@");
        enviar.performClick();
        assertEquals(ingreso.getString(R.string.error_invalid_mail), mail.getError().toString());

        mail.setText("juan@cocina.example");
        ((EditText) formulario.findViewById(R.id.editTextNombre)).setText("Juan");
        ((EditText) formulario.findViewById(R.id.editTextTelefono)).setText("4444");
        ((EditText) formulario.findViewById(R.id.editTextNombreNegocio)).setText("La Esquina");
        ((EditText) formulario.findViewById(R.id.editTextLocaciones)).setText("2");
        ((EditText) formulario.findViewById(R.id.editTextComentario)).setText("Hola");
        enviar.performClick();
        assertTrue(anfitrion.esperar(() -> "MAIL ENVIADO!".equals(ShadowToast.getTextOfLatestToast()), 30000));

        List<String> recibido = lineas();
        // Three lines: the start line, the request path, and the JSON body.
        assertEquals(3, recibido.size());
        assertEquals("POST /fcm/mails/YOUR_MAIL_SERVICE_ID", recibido.get(1));
        // The body nests the message under a "notification" object.
        JSONObject mensaje = new JSONObject(recibido.get(2)).getJSONObject("notification");
        assertEquals("destino1@correo.example, destino2@correo.example, destino3@correo.example, destino4@correo.example, "
                + "destino5@correo.example, destino6@correo.example", mensaje.getString("to"));
        assertEquals("Quiero Popapp!", mensaje.getString("asunto"));
        assertEquals("Popapp", mensaje.getString("title"));
        // The text joins each field with a newline and a leading space.
        assertEquals("Nombre: Juan\n Mail: juan@cocina.example\n Telefono: 4444\n Nombre Negocio: La Esquina\n Locaciones: 2\n"
                + " Comentario: Hola", mensaje.getString("text"));
        assertEquals("", mensaje.getString("html"));
        assertEquals("", mensaje.getString("copia"));
    }

    @Test
    public void unEnvioFallidoNoSeDaPorEnviado() throws Exception {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        shadowOf(ingreso).clickMenuItem(R.id.opcion_ayuda);
        anfitrion.atender();
        View formulario = ingreso.getSupportFragmentManager().findFragmentByTag("dialogFuncionamiento").getView();
        ((EditText) formulario.findViewById(R.id.editTextMail)).setText("juan@cocina.example");
        View enviar = formulario.findViewById(R.id.buttonEnviar);

        // the mail service is down
        servicio.destroy();
        // waitFor makes sure the process is gone, and its port free, before the click and before
        // HttpServer binds port 3000 below.
        servicio.waitFor();
        enviar.performClick();
        assertTrue(anfitrion.esperar(() -> "Algo ha salido mal".equals(ShadowToast.getTextOfLatestToast()), 30000));
        anfitrion.pasar(1000);
        assertFalse(ShadowToast.showedToast("MAIL ENVIADO!"));

        // the mail service answers an error
        HttpServer conError = HttpServer.create(new InetSocketAddress(3000), 0);
        // Reads the whole request body, then answers 500 with a length of -1, which means no
        // response body.
        conError.createContext("/", intercambio -> {
            intercambio.getRequestBody().readAllBytes();
            intercambio.sendResponseHeaders(500, -1);
            intercambio.close();
        });
        conError.start();
        try {
            // Cleared so that the failure toast from the first attempt cannot satisfy this wait.
            ShadowToast.reset();
            enviar.performClick();
            assertTrue(anfitrion.esperar(() -> "Algo ha salido mal".equals(ShadowToast.getTextOfLatestToast()), 30000));
            // Leaves time for a late success toast to appear before checking that none did.
            anfitrion.pasar(1000);
            assertFalse(ShadowToast.showedToast("MAIL ENVIADO!"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            conError.stop(0);
        }
    }

    /** What the mail service stand-in printed: its start, then the path and body of each POST. */
    private List<String> lineas() {
        try {
            // Blank lines are dropped, so the counts of 1 and 3 above include only printed
            // content.
            return Files.readAllLines(salida.toPath()).stream().filter(linea -> !linea.isEmpty()).collect(Collectors.toList());
        } catch (IOException e) {
            // Wrapped unchecked because lineas is called from the lambda given to esperar, which
            // cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
