package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: the first start of the app. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private final Anfitrion anfitrion = new Anfitrion();

    @Before
    public void dispositivoNuevo() {
        Dispositivo.preparar();
    }

    @Test
    public void conPermisoCreaLaBaseYAbreIngresoParaBuscarServidor() {
        anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        assertNotNull(ingreso);
        assertTrue(new File(Dispositivo.CARPETA_BD, "BaseCocina3.db").exists());
        assertEquals("BUSCAR SERVIDOR", ((TextView) ingreso.findViewById(R.id.email_sign_in_button)).getText().toString());
    }
}
