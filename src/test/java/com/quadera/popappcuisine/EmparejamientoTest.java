package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3, J5: an unpaired tablet finds the server stand-in, pairs with it and opens the main screen. */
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
}
