/*
 * Checks, on the app's own classes and static state, the rules the kitchen screen applies to
 * orders. Each test builds orders with the helpers at the end. orden fills an order's shown items
 * and its state before returning it, and item stamps each item with a date that differs only in
 * its seconds. The tab, filters and shown categories live in statics of Statics,
 * MainActivityPopApp and Tablas, so preparar resets them and the tests change them in place
 * between asserts. The footer counts are read back from MainActivityPopApp after Tablas recomputes
 * them.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;

import com.quadera.popappcuisine.Statics.Estado;
import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.host.Dispositivo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the order jobs rest on, on the app's own classes: the order of the grid, what the tabs,
 * filters, search and categories keep, the footer counts, and what a modification keeps and tells.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasPedidosTest {

    /**
     * Entradas is the category that ordenFiltrosYPie later hides with setDianoche(0); until then
     * the filters show items of both.
     */
    private final Rubro entradas = new Rubro(1, "Entradas", "", 1, 0, 1), platos = new Rubro(2, "Platos", "", 2, 0, 1);
    private final Fraccion empanada = fraccion(1, "Empanada", entradas), pizza = fraccion(2, "Pizza", platos);
    private final Anfitrion anfitrion = new Anfitrion();

    @Before
    public void preparar() {
        Dispositivo.preparar();
        anfitrion.iniciar(); // the app opens its database, where the orders' states are written
        // carga_rubros_a_mostrar builds the shown categories from the list set here, and must run
        // again whenever a rubro changes, as it does after setDianoche below.
        Tablas.setRubros(new ArrayList<>(Arrays.asList(entradas, platos)));
        Tablas.carga_rubros_a_mostrar();
        // The filters are static, so each test starts from the same values: an empty query, every
        // order type and ready items shown, and tab 3, which keeps orders in every state.
        Statics.filtroQuery = "";
        Statics.mostrarItemsVerdes = Statics.filtroMesa = Statics.filtroDelivery = Statics.filtroMostrador = true;
        Statics.filtroPya = Statics.filtroRap = Statics.filtroUbe = true;
        MainActivityPopApp.filtroSeleceted = 3;
    }

    @After
    public void terminar() throws Exception {
        anfitrion.terminarProceso();
    }

    @Test
    public void ordenFiltrosYPie() {
        Orden a = orden(1, 5, "MESA", item(1, pizza, Estado.PorPreparar, "20"));
        Orden b = orden(2, 0, "DEL", item(2, empanada, Estado.PorPreparar, "10"));
        Orden c = orden(3, -2, "PYA", item(3, pizza, Estado.Preparando, "05"));
        Orden d = orden(4, -1, "EXP", item(4, empanada, Estado.Listo, "01"));
        Orden e = orden(5, 7, "MESA", item(5, pizza, Estado.Listo, "00"), item(6, empanada, Estado.PorPreparar, "30"));
        List<Orden> ordenes = new ArrayList<>(Arrays.asList(a, b, c, d, e));
        Tablas.setOrdenesAux(new ArrayList<>(ordenes));

        // by state, then oldest first by the date of the item in the worst state
        Collections.sort(ordenes);
        // Worked through: b, a and e are PorPreparar (e through its item 6), dated at seconds 10,
        // 20 and 30; then comes c, Preparando, then d, Listo.
        assertEquals("[2, 1, 5, 3, 4]", ids(ordenes));
        // many orders, some with the same date: those keep their order
        String segundos = "43408797064348848069012093589771";
        List<Orden> muchas = new ArrayList<>();
        for (int i = 0; i < segundos.length(); i++) {
            muchas.add(orden(100 + i, 1, "MESA", item(100 + i, pizza, Estado.PorPreparar, "1" + segundos.charAt(i))));
        }
        List<Orden> porFecha = new ArrayList<>(muchas);
        // List.sort is stable, so porFecha keeps equal dates in insertion order; the assert then
        // needs Orden's own ordering, with every state equal, to leave ties where they were.
        porFecha.sort(Comparator.comparing(Orden::obtieneFechaMayorDeItemEnPeorEstado));
        Collections.sort(muchas);
        assertEquals(ids(porFecha), ids(muchas));

        // the tabs, the ready items, the order types and the search
        assertEquals("[1, 2, 3, 4, 5]", muestra(ordenes));
        // Tab 0 keeps the PorPreparar orders, tab 1 the Preparando one and tab 2 the Listo one;
        // order 5 counts as PorPreparar because of its unready item.
        MainActivityPopApp.filtroSeleceted = 0;
        assertEquals("[1, 2, 5]", muestra(ordenes));
        MainActivityPopApp.filtroSeleceted = 1;
        assertEquals("[3]", muestra(ordenes));
        MainActivityPopApp.filtroSeleceted = 2;
        assertEquals("[4]", muestra(ordenes));
        MainActivityPopApp.filtroSeleceted = 3;
        // Hiding ready items drops order 4, whose only item is Listo, but not order 5, which still
        // has an item to prepare.
        Statics.mostrarItemsVerdes = false;
        assertEquals("[1, 2, 3, 5]", muestra(ordenes));
        Statics.mostrarItemsVerdes = true;
        // With PYA and MESA turned off, only the DEL order 2 and the EXP order 4 remain.
        Statics.filtroPya = false;
        Statics.filtroMesa = false;
        assertEquals("[2, 4]", muestra(ordenes));
        Statics.filtroPya = Statics.filtroMesa = true;
        // The lower-case query still matches the item name Pizza.
        Statics.filtroQuery = "pizza";
        assertEquals("[1, 3, 5]", muestra(ordenes));
        // Order 5, the only one at mesa 7, is the only match.
        Statics.filtroQuery = "#7";
        assertEquals("[5]", muestra(ordenes));
        // EXP matches the order type of order 4.
        Statics.filtroQuery = "EXP";
        assertEquals("[4]", muestra(ordenes));
        Statics.filtroQuery = "";

        // the footer counts every order with items of the shown categories
        Tablas.actualizaSoloCantidadDeColoresDeFooter();
        // Totals, red, yellow, green: 5 orders, the three PorPreparar ones (1, 2, 5), the
        // Preparando 3 and the Listo 4.
        assertEquals("5 3 1 1", pie());
        // only "Platos", without ready items: an order whose only shown item is ready still counts
        entradas.setDianoche(0);
        // Recomputed after setDianoche(0); the loop then reloads every order's shown items and
        // state, which the footer counts read.
        Tablas.carga_rubros_a_mostrar();
        Statics.mostrarItemsVerdes = false;
        for (Orden o : ordenes) {
            Statics.cargaPedidoAmostrarGAM11(o);
            o.actualizaEstado();
        }
        // Order 5's Pizza is Listo and hidden, and its Empanada belongs to Entradas, so none of
        // its items is shown.
        assertEquals("[]", e.getPedidoAMostrar().toString());
        Tablas.actualizaSoloCantidadDeColoresDeFooter();
        // Only orders 1, 3 and 5 have a Pizza. Orders 2 and 4 hold only Empanadas and drop out,
        // and 5 counts as green through its ready Pizza.
        assertEquals("3 1 1 1", pie());
        // the ready tab shows ready items whatever the filter
        MainActivityPopApp.filtroSeleceted = 2;
        // On tab 2, with mostrarItemsVerdes still false, reloading order 5 brings its ready Pizza
        // back.
        Statics.cargaPedidoAmostrarGAM11(e);
        assertEquals("[1 Pizza]", e.getPedidoAMostrar().toString());
    }

    @Test
    public void unaModificacionMantieneLosListosYAvisaLosCambios() {
        // The old order has item 1 Listo, item 2 Preparando, item 3 with a note and item 4, which
        // the new order drops.
        Orden vieja = orden(1, 5, "MESA", item(1, pizza, Estado.Listo, "00"), item(2, empanada, Estado.Preparando, "00"),
                item(3, empanada, Estado.PorPreparar, "00", "sin sal"), item(4, pizza, Estado.PorPreparar, "00"));
        Orden nueva = new Orden(vieja);
        // The new order shares ids 1 to 3 with the old one: item 1 is set back to PorPreparar,
        // item 2 has quantity 3 and item 3 has another note. Item 5 is new.
        nueva.setPedido(new ArrayList<>(Arrays.asList(item(1, pizza, Estado.PorPreparar, "00"), item(2, empanada, Estado.PorPreparar, "00", 3),
                item(3, empanada, Estado.PorPreparar, "00", "con sal"), item(5, pizza, Estado.PorPreparar, "40", 2))));
        // nueva's shown items, compared below with those of vieja (which orden loaded), are loaded
        // here.
        Statics.cargaPedidoAmostrarGAM11(nueva);

        // Item 1 gets its Listo state back. Item 2 was cooking and changed quantity, so it is
        // reported and stays PorPreparar. Item 3 is reported for its new note.
        String cambios = Tablas.mantieneLosListosYModificadosViejos(vieja, nueva);
        assertEquals("Cambios: \n    1 Empanada estaba COCINANDOSE y CAMBIÓ a: 3 Empanada"
                + "\n    1 Empanada sin sal CAMBIÓ a: 1 Empanada con sal", cambios);
        assertEquals("[Listo, PorPreparar, PorPreparar, PorPreparar]", estados(nueva));
        // With three items left to prepare, the order's state is PorPreparar.
        assertEquals(Estado.PorPreparar, nueva.getEstado());
        assertEquals("Se eliminó:\n    1 Pizza\nSe agregó:\n    2 Pizza",
                Tablas.revisaAgregacionesOEliminaciones("", vieja.getPedidoAMostrar(), nueva.getPedidoAMostrar()));
        assertEquals("\nSe eliminó:\n    1 Pizza\nSe agregó:\n    2 Pizza",
                Tablas.revisaAgregacionesOEliminaciones("\n", vieja.getPedidoAMostrar(), nueva.getPedidoAMostrar()));
    }

    @Test
    public void comidasDelMenuEnSuOrden() {
        // Flan and tarta share the third argument, 2, and compare as 0; sopa's 1 puts it before
        // them.
        Comida flan = new Comida(1, 1, 2, "", "", "Flan", "", "", 0, platos, false, false, true);
        Comida tarta = new Comida(2, 2, 2, "", "", "Tarta", "", "", 0, platos, false, false, true);
        Comida sopa = new Comida(3, 3, 1, "", "", "Sopa", "", "", 0, platos, false, false, true);
        Comida empanadas = new Comida(4, 4, 5, "", "", "Empanadas", "", "", 0, entradas, false, false, true);
        // the same rubro and the same place in it: neither goes first
        assertEquals(0, flan.compareTo(tarta));
        assertEquals(0, tarta.compareTo(flan));
        assertEquals(0, flan.compareTo(flan));
        List<Comida> menu = new ArrayList<>(Arrays.asList(flan, tarta, sopa, empanadas));
        // Empanadas goes first for its rubro, Entradas, despite its third argument of 5.
        // Collections.sort is stable, so flan, equal to tarta, stays before it.
        Collections.sort(menu);
        assertEquals(Arrays.asList(empanadas, sopa, flan, tarta), menu);
    }

    @Test
    public void duracionesEnTexto() {
        // The default zone is set for each id and restored in finally, so later tests keep the
        // original.
        TimeZone zona = TimeZone.getDefault();
        try {
            for (String id : new String[]{"America/Argentina/Buenos_Aires", "Europe/Madrid"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                assertEquals("5 minutos", TallyMethods.formatDate2(5 * 60000L, "H"));
                // The extra minute is dropped, and 26 hours below give just 1 día: only the
                // largest unit is written.
                assertEquals("3 horas", TallyMethods.formatDate2(3 * 3600000L + 60000L, "H"));
                assertEquals("1 día", TallyMethods.formatDate2(26 * 3600000L, "H"));
                assertEquals("2 días", TallyMethods.formatDate2(50 * 3600000L, "H"));
                assertEquals("1 mes", TallyMethods.formatDate2(40 * 86400000L, "H"));
            }
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    private static Fraccion fraccion(int id, String nombre, Rubro rubro) {
        Comida comida = new Comida(id, id, 1, "", "", nombre, "", "", 0, rubro, false, false, true);
        // The comida's id is also its second argument, and the fraction wraps it under the same
        // id.
        return new Fraccion(id, 1, comida, "-", 1, false, true);
    }

    private static OrdenItem item(int id, Fraccion fraccion, Estado estado, String segundo) {
        return item(id, fraccion, estado, segundo, 1);
    }

    private static OrdenItem item(int id, Fraccion fraccion, Estado estado, String segundo, int cantidad) {
        // With segundo "20" the date is 20240101120020000, so items differ only in these two
        // digits, which set their order by date.
        return new OrdenItem(fraccion, cantidad, false, estado, 0, "0", id, "202401011200" + segundo + "000");
    }

    private static OrdenItem item(int id, Fraccion fraccion, Estado estado, String segundo, String nota) {
        return new OrdenItem(fraccion, 1, false, estado, 0, nota, id, "202401011200" + segundo + "000");
    }

    private static Orden orden(int id, int mesa, String tipo, OrdenItem... items) {
        Orden orden = new Orden(id, mesa, "Juan", null, new ArrayList<>(Arrays.asList(items)), "20240101120000000", "0", 0,
                Estado.PorPreparar, tipo);
        // The shown items are loaded before the state is worked out from them; the tests repeat
        // both steps after changing categories or filters.
        Statics.cargaPedidoAmostrarGAM11(orden);
        orden.actualizaEstado();
        return orden;
    }

    private static String ids(List<Orden> ordenes) {
        List<Integer> ids = new ArrayList<>();
        for (Orden o : ordenes) ids.add(o.getIdorden());
        return ids.toString();
    }

    private static String muestra(List<Orden> ordenes) {
        List<Orden> mostradas = new ArrayList<>();
        for (Orden o : ordenes) if (Tablas.seMuestraLaOrden(o)) mostradas.add(o);
        // Sorted by id, so the result does not depend on the order of the input list.
        mostradas.sort((x, y) -> x.getIdorden() - y.getIdorden());
        return ids(mostradas);
    }

    private static String estados(Orden orden) {
        List<Estado> estados = new ArrayList<>();
        for (OrdenItem item : orden.getPedido()) estados.add(item.getEstado());
        return estados.toString();
    }

    private static String pie() {
        return MainActivityPopApp.cantCircTotales + " " + MainActivityPopApp.cantCircRojos + " "
                + MainActivityPopApp.cantCircAmarillo + " " + MainActivityPopApp.cantCircVerdes;
    }
}
