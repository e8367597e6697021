package com.quadera.popappcuisine;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;

/** Test helper: each test on a fresh device, with the server stand-in beside it. */
public abstract class ConServidor {

    protected final Anfitrion anfitrion = new Anfitrion();
    protected ServidorDePrueba servidor;

    /** The server stand-in's options. */
    protected String[] opciones() {
        return new String[0];
    }

    @Before
    public void prepararDispositivoYServidor() throws Exception {
        Dispositivo.preparar();
        servidor = new ServidorDePrueba(opciones());
    }

    /** Also ends the app's process, so that a class's next test starts a new one. */
    @After
    public void detenerServidor() throws Exception {
        servidor.detener();
        anfitrion.terminarProceso();
    }
}
