package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * SendMail sends its mail by SMTP over SSL, with its login, to GreenMail (stubs/correo/ServidorSmtp)
 * at the host name and port it gives (stubs/host/hosts). The app's SSL runs on the JDK's own provider,
 * not on the Conscrypt that Robolectric installs, which refuses GreenMail's cipher list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendMailTest {

    private final Anfitrion anfitrion = new Anfitrion();
    private File salida;
    private Process smtp;

    @Before
    public void preparar() throws IOException {
        Dispositivo.preparar();
        // the SSL socket factory the app names (SSLSocketFactory.getDefault) trusts GreenMail's certificate
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        String greenMail = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(jar -> jar.matches(".*/(greenmail|javax.mail|activation|slf4j-api)-[^/]*")).collect(Collectors.joining(File.pathSeparator));
        salida = File.createTempFile("smtp", ".log", new File("target"));
        smtp = new ProcessBuilder("java", "-cp", greenMail, "stubs/correo/ServidorSmtp.java", "465", "soporte@mailhost.example",
                "YOUR_SMTP_PASSWORD").redirectErrorStream(true).redirectOutput(salida).start();
    }

    @After
    public void detener() {
        smtp.destroy();
    }

    @Test
    public void enviaElMailConSuUsuarioPorSmtpSobreSsl() throws Exception {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        assertTrue(anfitrion.esperar(() -> lineas().contains("escuchando en el puerto 465"), 30000));
        new SendMail(ingreso, "cocina@restaurante.example", "Pedido 12", "Falta sal").execute();
        String enviado = ingreso.getString(R.string.mensaje_mail_enviado);
        assertTrue(anfitrion.esperar(() -> enviado.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()), 30000));
        assertTrue(anfitrion.esperar(() -> lineas().contains("Falta sal"), 10000));
        assertTrue(lineas().contains("de [soporte@mailhost.example] a [cocina@restaurante.example]: Pedido 12"));
    }

    /** What the SMTP stand-in printed. */
    private List<String> lineas() {
        try {
            return Files.readAllLines(salida.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
