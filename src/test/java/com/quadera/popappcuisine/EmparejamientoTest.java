/*
 * Pairs an unpaired tablet against ServidorDePrueba through Cocina.abrirSesion, then checks the
 * server's log and the tables the pairing fills. The second test writes a menu file padded out to
 * LibreriaConexion.FILE_SIZE minus 4 and restarts the server with it before signing in.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.quadera.popappcuisine.conexion.LibreriaConexion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/** An unpaired tablet finds the server stand-in, pairs with it and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EmparejamientoTest extends ConServidor {

    @Test
    public void buscaElServidorSeEmparejaYAbreLaPantallaPrincipal() {
        Cocina.abrirSesion(anfitrion);
        assertTrue(servidor.registro("DISCOVER_FUIFSERVER_REQUEST"));
        assertTrue(servidor.registro("|121|1|"));
        assertEquals(1, Tablas.getTablet().getIdtablet());
        assertEquals(24, Tablas.getTablet().getSubred());
        assertTrue(Tablas.getRubros().size() > 0);
    }

    @Test
    public void unMenuQueLlenaElBufferDelArchivoTambienSeCarga() throws Exception {
        // the menu and, after its "fin", lines that the stand-in's 4 bytes bring to the buffer's 10 MB
        Path menu = Paths.get("target/menu-10mb.sql");
        byte[] carta = Files.readAllBytes(Paths.get("stubs/servidor/menu.sql"));
        // copyOf pads with zeros up to FILE_SIZE - 4, and fill turns every byte after the menu
        // into a newline. A menu longer than that size makes fill throw.
        byte[] datos = Arrays.copyOf(carta, LibreriaConexion.FILE_SIZE - 4);
        Arrays.fill(datos, carta.length, datos.length, (byte) '\n');
        Files.write(menu, datos);
        // The server from @Before is stopped first, so only the one given --menu answers.
        servidor.detener();
        servidor = new ServidorDePrueba("--menu", menu.toString());
        Cocina.abrirSesion(anfitrion);
        // The log shows the 10485756 bytes written here plus the server's 4.
        assertTrue(servidor.registro("(10485756 bytes + 4)"));
        assertTrue(Tablas.getRubros().size() > 0);
    }
}
