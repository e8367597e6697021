/*
 * Drives one cook session against the server from ConServidor. Three orders arrive by server
 * commands, then the test selects rows or whole orders and taps the selection bar's buttons. After
 * each step it checks colours, the bar, the footer counts, the local tables and the request the
 * server logged. Each step relies on the state the previous one left, so the steps cannot be
 * reordered freely.
 */
package com.quadera.popappcuisine;

import static com.quadera.popappcuisine.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The cook selects items and orders and changes their state, with a server that allows closing
 * orders but not changing ready items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class AccionesCocinaTest extends ConServidor {

    private MainActivityPopApp main;

    /**
     * The ready-items option at 0 is what keeps the ready order unselectable in the third step,
     * and closing at 1 lets the last step close order 2.
     */
    @Override
    protected String[] opciones() {
        return new String[] {"--listos", "0", "--cerrar", "1"};
    }

    @Test
    public void seleccionaYCambiaElEstadoDeItemsYPedidos() throws Exception {
        main = Cocina.abrirSesion(anfitrion);
        servidor.comando("order 1 5 Juan ; 4 1 ; 8 1");
        servidor.comando("order 2 EXP Ana ; 1 2");
        servidor.comando("order 3 7 Eva ; 6 1");
        // Waits up to 20 seconds for all three orders to be shown before any cell is touched, then
        // lets the screen settle for 300 ms.
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 3, 20000));
        anfitrion.pasar(300);

        // one item: the selection bar replaces the search box, "preparando" sends it
        fila(celda(main, 1), 0).performClick();
        anfitrion.pasar(100);
        assertEquals(0xFFAAAAAA, fondo(fila(celda(main, 1), 0)));
        assertEquals("1 items 1 ord.", texto(main, R.id.tv_items_ord_seleccionados));
        for (int boton : new int[]{R.id.tv_items_ord_seleccionados, R.id.iamgeview_cocinando_act_bar, R.id.iamgeview_porpreparar_act_bar,
                R.id.enviar_listo_act_bar, R.id.pedir_cuenta, R.id.boton_deSelecTodoooAppBar}) {
            assertEquals(View.VISIBLE, main.findViewById(boton).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.lupa).getVisibility());
        // The request carries order 1, the new state 2 and item 1, the same values the
        // ORDENITEMAUX count reads back below.
        pulsa(R.id.iamgeview_cocinando_act_bar, "|120|1|1|2|1|");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lupa).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pedir_cuenta).getVisibility());
        assertEquals(0xFFFFFF55, fondo(fila(celda(main, 1), 0)));
        assertEquals(0xFFFF0000, fondo(celda(main, 1).findViewById(R.id.numero_mesa)));
        assertEquals(1, cuenta("ORDENITEMAUX WHERE iditem = 1 AND estado = 2"));
        assertPie(main, 3, 3, 0, 0);

        // the whole order: "listo"
        celda(main, 1).findViewById(R.id.numero_mesa).performClick();
        anfitrion.pasar(100);
        assertEquals("2 items 1 ord.", texto(main, R.id.tv_items_ord_seleccionados));
        // With both of order 1's items selected, the request lists items 1 and 2 after state 3,
        // and the order itself moves to state 3 in ORDENAUX.
        pulsa(R.id.enviar_listo_act_bar, "|120|1|1|3|1|2|");
        assertEquals(0xFF5AC43C, fondo(celda(main, 1).findViewById(R.id.numero_mesa)));
        assertPie(main, 3, 2, 0, 1);
        assertEquals("[3]", ids("SELECT estado FROM ORDENAUX WHERE idorden = 1"));

        // this server does not allow changing ready items: a ready order is not selected
        celda(main, 1).findViewById(R.id.numero_mesa).performClick();
        // Neither tapping the ready order's number nor its second row selects anything, so the bar
        // stays hidden and the selected count stays 0.
        fila(celda(main, 1), 1).performClick();
        anfitrion.pasar(100);
        assertEquals(View.GONE, main.findViewById(R.id.tv_items_ord_seleccionados).getVisibility());
        assertEquals(0, MainActivityPopApp.itemsSeleccionados);

        // two orders, then deselect all: nothing is sent
        celda(main, 2).findViewById(R.id.numero_mesa).performClick();
        celda(main, 3).findViewById(R.id.numero_mesa).performClick();
        anfitrion.pasar(100);
        assertEquals("2 items 2 ord.", texto(main, R.id.tv_items_ord_seleccionados));
        main.findViewById(R.id.boton_deSelecTodoooAppBar).performClick();
        anfitrion.pasar(300);
        assertEquals(View.GONE, main.findViewById(R.id.tv_items_ord_seleccionados).getVisibility());
        assertEquals(0, MainActivityPopApp.itemsSeleccionados);
        assertEquals(0, fondo(fila(celda(main, 3), 0)));

        // "preparando" and back to "por preparar"
        celda(main, 3).findViewById(R.id.numero_mesa).performClick();
        // Order 3's single item appears as item 4 in the requests: it goes to state 2 and then
        // back to state 1, and the number's colour follows, amber and then red again.
        pulsa(R.id.iamgeview_cocinando_act_bar, "|120|1|3|2|4|");
        assertEquals(0xFFFFC107, fondo(celda(main, 3).findViewById(R.id.numero_mesa)));
        assertPie(main, 3, 1, 1, 1);
        celda(main, 3).findViewById(R.id.numero_mesa).performClick();
        pulsa(R.id.iamgeview_porpreparar_act_bar, "|120|1|3|1|4|");
        assertEquals(0xFFFF0000, fondo(celda(main, 3).findViewById(R.id.numero_mesa)));
        assertPie(main, 3, 2, 0, 1);

        // close the order
        celda(main, 2).findViewById(R.id.numero_mesa).performClick();
        // Closing sends state 0 for order 2's item 3; the server logs the close, and the order's
        // row in ORDENAUX ends in state 0.
        pulsa(R.id.pedir_cuenta, "|120|1|2|0|3|");
        assertTrue(servidor.registro("(order 2 closed by the kitchen)"));
        assertEquals("[0]", ids("SELECT estado FROM ORDENAUX WHERE idorden = 2"));
        assertPie(main, 3, 1, 0, 1);
    }

    /** Taps a button of the selection bar and waits for the server's answer. */
    private void pulsa(int boton, String solicitud) {
        // Clearing the recorded toasts makes the wait below succeed only on a toast from this tap,
        // not one left by an earlier step.
        ShadowToast.reset();
        main.findViewById(boton).performClick();
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("Cambio enviado exitosamente"), 10000));
        assertTrue(servidor.registro(solicitud));
        anfitrion.pasar(300);
        assertFalse(main.findViewById(R.id.tv_items_ord_seleccionados).isShown());
    }
}
