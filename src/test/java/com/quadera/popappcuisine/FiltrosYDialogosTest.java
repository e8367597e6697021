/*
 * Signs in on a 1280x800 screen against a server run with --listos 1 and --cerrar 0, sends three
 * orders and two state changes, and then walks through the main screen's tabs, search box, filter
 * dialog, category dialog, order detail and notifications. It ends with the ready-order buttons.
 * Each step starts from the state the previous one left, so every filter is set back before moving
 * on, since the next assertions expect all three orders again. Lists such as "[1, 3, 2]" come from
 * Pantalla.mostradas, and most steps call anfitrion.pasar to let the UI settle before reading.
 */
package com.quadera.popappcuisine;

import static com.quadera.popappcuisine.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bottom tabs, the search box, the filter and category dialogs, the notifications
 * and the order detail; and the ready orders with a server that allows changing them but not
 * closing orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class FiltrosYDialogosTest extends ConServidor {

    /**
     * Reassigned after reiniciar, so it always holds the activity currently on screen.
     */
    private MainActivityPopApp main;

    @Override
    protected String[] opciones() {
        // Options for ServidorDePrueba; as the class comment says, they allow changing ready items
        // but not closing orders.
        return new String[] {"--listos", "1", "--cerrar", "0"};
    }

    @Test
    public void filtraLosPedidosYMuestraSusDialogos() throws Exception {
        main = Cocina.abrirSesion(anfitrion);
        servidor.comando("order 1 12 Juan ; 4 1 ; 1 1");
        servidor.comando("order 2 DEL Ana ; 8 1");
        servidor.comando("order 3 PYA Luis ; 6 1");
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 3, 20000));
        servidor.comando("state 2 listo");
        servidor.comando("state 3 preparando");
        // The count of 5 is three new orders plus the two state changes sent above.
        assertTrue(anfitrion.esperar(() -> Tablas.getNotificaciones().size() == 5, 20000));
        anfitrion.pasar(300);
        // Display order is not arrival order: order 3, now preparing, comes before order 2, which
        // is ready.
        assertEquals("[1, 3, 2]", mostradas(main));
        assertPie(main, 3, 1, 1, 1);

        // The tabs
        BottomNavigationView pestanas = main.findViewById(R.id.navigation);
        // Parallel arrays: tab pestana[i] must show muestran[i], and the footer counts stay the
        // same on every tab.
        int[] pestana = {R.id.navigation_por_preparar, R.id.navigation_preparando, R.id.navigation_listo, R.id.navigation_total};
        String[] muestran = {"[1]", "[3]", "[2]", "[1, 3, 2]"};
        for (int i = 0; i < pestana.length; i++) {
            pestanas.setSelectedItemId(pestana[i]);
            anfitrion.pasar(100);
            assertEquals(muestran[i], mostradas(main));
            assertPie(main, 3, 1, 1, 1);
        }

        // The search box, and its text after the app is closed and opened again
        SearchView buscador = main.findViewById(R.id.lupa);
        // The query matches the order type, so "pya" finds order 3, and it also matches item
        // names, so "flan" finds only order 2.
        buscador.setQuery("pya", false);
        anfitrion.pasar(100);
        assertEquals("[3]", mostradas(main));
        buscador.setQuery("flan", false);
        anfitrion.pasar(100);
        assertEquals("[2]", mostradas(main));
        // The query text survives closing and reopening the app, and it still filters.
        main = reiniciar(anfitrion, main);
        assertEquals("flan", ((SearchView) main.findViewById(R.id.lupa)).getQuery().toString());
        assertEquals("[2]", mostradas(main));
        ((SearchView) main.findViewById(R.id.lupa)).setQuery("", false);
        // Cleared so the filter steps below start with all three orders.
        anfitrion.pasar(100);
        assertEquals("[1, 3, 2]", mostradas(main));

        // The filter dialog hides ready items and PYA orders, and shows them again
        for (boolean marcar : new boolean[]{false, true}) {
            main.findViewById(R.id.fab).performClick();
            anfitrion.pasar(100);
            AlertDialog filtros = (AlertDialog) ShadowDialog.getLatestDialog();
            for (String opcion : new String[]{"Items Listos", "PYA (Pedidos Ya)"}) {
                CheckBox casilla = (CheckBox) conTexto(filtros.getWindow().getDecorView(), opcion);
                assertEquals(!marcar, casilla.isChecked());
                casilla.setChecked(marcar);
            }
            filtros.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            anfitrion.pasar(300);
            // With ready items and PYA orders hidden, only order 1 remains.
            assertEquals(marcar ? "[1, 3, 2]" : "[1]", mostradas(main));
        }

        // The category dialog from the drawer keeps only "Platos"
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        anfitrion.pasar(300);
        DialogFragment categorias = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogElegirCategorias");
        ListView lista = categorias.getView().findViewById(R.id.lista_categorias_elegidas);
        assertEquals("Entradas Platos Postres", texto(lista.getChildAt(0), R.id.radioButton) + " "
                + texto(lista.getChildAt(1), R.id.radioButton) + " " + texto(lista.getChildAt(2), R.id.radioButton));
        // Deselect all, then tap the second row, so only "Platos" stays checked.
        categorias.getView().findViewById(R.id.boton_deSelecTodo).performClick();
        anfitrion.pasar(100);
        lista.getChildAt(1).performClick();
        anfitrion.pasar(100);
        assertEquals("[false, true, false]", marcadas(lista));
        categorias.getView().findViewById(R.id.boton_guardar_chooser).performClick();
        anfitrion.pasar(300);
        assertFalse(categorias.isAdded());
        assertEquals("[1, 3]", mostradas(main));
        // Order 1 keeps one of its two items visible, and its cell reports how many are shown.
        assertEquals("[1 Milanesa [Simple]]", filas(celda(main, 1)).toString());
        assertEquals("Mostrando 1 de 2", texto(celda(main, 1), R.id.tvItemsFiltrados));
        assertPie(main, 2, 1, 1, 0);
        // The category choice is stored in RUBRO.dianoche, set to 1 only for the second category.
        assertEquals("[0, 1, 0]", ids("SELECT dianoche FROM RUBRO ORDER BY idrubro"));

        // The order detail shows the items the categories hide
        celda(main, 1).findViewById(R.id.tvItemsFiltrados).performClick();
        anfitrion.pasar(300);
        View detalle = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView items = detalle.findViewById(R.id.list_pedido);
        assertEquals(2, items.getChildCount());
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.textFiltrado).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.textFiltrado).getVisibility());
        assertEquals("2 items", texto(detalle, R.id.tvItemsFiltrados));
        ShadowDialog.getLatestDialog().dismiss();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        anfitrion.pasar(300);
        categorias = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogElegirCategorias");
        categorias.getView().findViewById(R.id.boton_selecTodo).performClick();
        categorias.getView().findViewById(R.id.boton_guardar_chooser).performClick();
        anfitrion.pasar(300);
        assertEquals("[1, 3, 2]", mostradas(main));
        assertPie(main, 3, 1, 1, 1);

        // The notifications dialog marks them seen
        assertEquals("5", texto(main, R.id.tv_catn_notificaciones));
        // Opening the dialog hides the badge and marks all five rows as visto = 1 in NOTIFICACION.
        main.findViewById(R.id.relative_notificaciones).performClick();
        anfitrion.pasar(300);
        ListView notificaciones = MainActivityPopApp.dialogNotificaciones.getView().findViewById(R.id.listViewNotificaciones);
        assertTrue(anfitrion.esperar(() -> notificaciones.getChildCount() == 5, 5000));
        // Newest first: row 0 is the last state change and row 4 is the first order.
        assertEquals("PYA - Luis - Preparando:", texto(notificaciones.getChildAt(0), R.id.textViewTituloNotif));
        assertEquals("Nueva Orden Mesa 12", texto(notificaciones.getChildAt(4), R.id.textViewTituloNotif));
        assertEquals(View.GONE, main.findViewById(R.id.tv_catn_notificaciones).getVisibility());
        assertEquals(5, cuenta("NOTIFICACION WHERE visto = 1"));
        MainActivityPopApp.dialogNotificaciones.dismiss();

        // This server allows changing ready items but not closing orders
        celda(main, 2).findViewById(R.id.numero_mesa).performClick();
        anfitrion.pasar(100);
        assertEquals("1 items 1 ord.", texto(main, R.id.tv_items_ord_seleccionados));
        // With closing disallowed by --cerrar 0, the button for asking the bill stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.pedir_cuenta).getVisibility());
        // Every item of order 2 is already ready, so sending ready again only shows a toast.
        main.findViewById(R.id.enviar_listo_act_bar).performClick();
        assertTrue(ShadowToast.showedToast("Todos los items estan listos"));
        celda(main, 2).findViewById(R.id.numero_mesa).performClick();
        celda(main, 2).findViewById(R.id.numero_mesa).performClick();
        anfitrion.pasar(100);
        main.findViewById(R.id.iamgeview_cocinando_act_bar).performClick();
        assertTrue(anfitrion.esperar(() -> ShadowToast.showedToast("Cambio enviado exitosamente"), 10000));
        // The change that was sent appears in the server's log, and the other message form does
        // not.
        assertTrue(servidor.registro("|120|1|2|2|3|"));
        assertFalse(servidor.registro("|120|1|2|3|"));
        anfitrion.pasar(300);
        // The cell's background takes this color after the change, and the footer counts move to
        // 3, 1, 2, 0.
        assertEquals(0xFFFFC107, fondo(celda(main, 2).findViewById(R.id.numero_mesa)));
        assertPie(main, 3, 1, 2, 0);
    }

    /**
     * Casts every row to CompoundButton, so the list's rows must be checkable views; returns the
     * Arrays.toString form.
     */
    private static String marcadas(ListView lista) {
        boolean[] marcadas = new boolean[lista.getChildCount()];
        for (int i = 0; i < marcadas.length; i++) marcadas[i] = ((CompoundButton) lista.getChildAt(i)).isChecked();
        return java.util.Arrays.toString(marcadas);
    }
}
