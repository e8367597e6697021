/*
 * Tests orders that ServidorDePrueba sends over UDP, using the anfitrion and servidor fields
 * inherited from ConServidor. The first test opens a session and sends six orders of different
 * kinds. It checks notifications, the ORDENAUX and ORDENITEMAUX rows and the grid cells, restarts
 * the app and checks them again. It then applies state, close, delete, message, waiter, note,
 * table and item changes, sends requests for an order the app lacks, removes a cell through the
 * adapter, and ends with the server's disconnect. The second test checks that an order's date,
 * rebuilt from elapsed seconds, lands on the right minute across a month's end.
 */
package com.quadera.popappcuisine;

import static com.quadera.popappcuisine.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Dispositivo;
import com.quadera.popappcuisine.ui.AdapterReciclerViewOrden;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Orders from the server stand-in on the main screen, and the server's changes to them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class PedidosTest extends ConServidor {

    @Test
    public void pedidosDelServidorEnLaGrillaYSusCambios() throws Exception {
        // Cocina.abrirSesion logs in and returns the main screen. Every later check reads this
        // activity until reiniciar replaces it.
        MainActivityPopApp main = Cocina.abrirSesion(anfitrion);
        // An order of each kind; fraction 99 is not on the menu
        servidor.comando("order 1 12 Juan apurar ; 4 2 sin sal ; 8 1");
        servidor.comando("order 2 EXP Ana ; 1 3");
        servidor.comando("order 3 PYA Luis ; 6 1");
        servidor.comando("order 4 RAP Eva ; 7 1");
        servidor.comando("order 5 UBE Leo ; 2 2 ; 8 1");
        // The six orders carry nine item pairs, but fraction 99 is not kept, so ORDENITEMAUX ends
        // with 8 rows and the DEL cell shows a single row.
        servidor.comando("order 6 DEL 0 ; 3 1 ; 99 1");
        // Orders arrive asynchronously, so the test polls until all six are shown and calls
        // pasar(300) before reading the grid.
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 6, 30000));
        anfitrion.pasar(300);
        // Notification titles run newest first: DEL, the last order sent, leads and order 1's Mesa
        // 12 ends the list. That puts order 1 at index 5, whose description lists both items with
        // the note.
        assertEquals("[Nueva Orden DEL, Nueva Orden UBE, Nueva Orden RAP, Nueva Orden PYA, Nueva Orden EXP, Nueva Orden Mesa 12]", titulos().toString());
        assertEquals("2 Milanesa [Simple] sin sal\n1 Flan", Tablas.getNotificaciones().get(5).getDescripcion());
        assertEquals(6, cuenta("NOTIFICACION WHERE visto = 0"));
        assertEquals(6, cuenta("ORDENAUX"));
        assertEquals(8, cuenta("ORDENITEMAUX"));
        // seisPedidos reads only the screen, so running it again after reiniciar proves the orders
        // come back from the database.
        seisPedidos(main);
        // they survive a restart of the app
        main = reiniciar(anfitrion, main);
        seisPedidos(main);

        // The server's changes
        servidor.comando("state 1 preparando 1");
        // One state command adds one notification, taking the count from 6 to 7, and the newest
        // sits at index 0.
        assertTrue(anfitrion.esperar(() -> Tablas.getNotificaciones().size() == 7, 10000));
        assertEquals("Mesa 12 - Mozo Juan - Preparando:", Tablas.getNotificaciones().get(0).getTitulo());
        anfitrion.pasar(300);
        View celda = celda(main, 1);
        // After the preparando state for item 1, order 1's table number stays red, its first row
        // turns yellow, and the item's database row moves to estado 2.
        assertEquals(0xFFFF0000, fondo(celda.findViewById(R.id.numero_mesa)));
        assertEquals(0xFFFFFF55, fondo(fila(celda, 0)));
        assertEquals(1, cuenta("ORDENITEMAUX WHERE iditem = 1 AND estado = 2"));
        servidor.comando("state 1 listo");
        servidor.comando("close 2");
        servidor.comando("delete 3");
        servidor.comando("message falta pan");
        servidor.comando("waiter 1 Ana");
        servidor.comando("note 1 sin apuro");
        servidor.comando("table 1 10");
        servidor.comando("state 5 listo 6");
        servidor.comando("order 5 UBE Leo ; 2 3 ; 3 1");
        // Nine commands bring only eight notifications, from 7 to 15, because close 2 adds none.
        // The eight newest titles appear in reverse order of sending.
        assertTrue(anfitrion.esperar(() -> Tablas.getNotificaciones().size() == 15, 20000));
        anfitrion.pasar(300);
        assertEquals("[Modificación Orden UBE, UBE - Leo - Listo:, Cambio Mesa 12 ahora es Mesa 10,"
                + " Cambio Observación mesa 12 era \"apurar\" ahora es \"sin apuro\", Pedido Mesa 12 Cambio de mozo,"
                + " Mensaje desde servidor, Se Eliminó pedido PYA, Mesa 12 - Mozo Juan - Listo:]", titulos().subList(0, 8).toString());
        assertEquals("Cambios: \n    2 Empanada [Pollo] estaba LISTO y CAMBIÓ a: 3 Empanada [Pollo]\nSe eliminó:\n    1 Flan\nSe agregó:\n    1 Ensalada",
                Tablas.getNotificaciones().get(0).getDescripcion());
        assertEquals("falta pan", Tablas.getNotificaciones().get(5).getDescripcion());
        assertEquals("Mozo anterior: Juan\nNuevo mozo: Ana", Tablas.getNotificaciones().get(4).getDescripcion());
        // The cell is looked up again after the changes instead of reusing the view found earlier.
        celda = celda(main, 1);
        assertEquals("#10", texto(celda, R.id.numero_mesa));
        // Once order 1 is listo, its table number turns green instead of red.
        assertEquals(0xFF5AC43C, fondo(celda.findViewById(R.id.numero_mesa)));
        assertEquals("Ana", texto(celda, R.id.usuario));
        assertEquals("Obs: sin apuro", texto(celda, R.id.observacionOrden));
        celda = celda(main, 5);
        assertEquals("[3 Empanada [Pollo], 1 Ensalada]", filas(celda).toString());
        assertEquals(0xFF7CE65E, fondo(fila(celda, 0)));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.grid)).getAdapter().getItemCount());
        // Closing order 2 and deleting order 3 leave orders 1, 4, 5 and 6: three still to prepare
        // and one ready.
        assertPie(main, 4, 3, 0, 1);
        assertEquals("[1, 4, 5, 6]", ids("SELECT idorden FROM ORDENAUX ORDER BY idorden"));
        assertEquals("[10|Ana|sin apuro|3]", ids("SELECT idmesa || '|' || nombremozoocliente || '|' || observacion || '|' || estado FROM ORDENAUX WHERE idorden = 1"));
        // Order 5 now holds items 6 and 10. The changed row keeps id 6 with quantity 3, and the
        // added dish is a new row.
        assertEquals("[6|3|3, 10|1|1]", ids("SELECT iditem || '|' || cantidad || '|' || estado FROM ORDENITEMAUX WHERE idorden = 5 ORDER BY iditem"));

        // changes for an order the app does not have are answered and change nothing
        String[] desconocidas = {"161|0|99|3|1|", "162|0|99|", "163|0|99|", "165|99|7|", "166|99|Eva|", "167|99|nada|"};
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String solicitud : desconocidas) {
                // The next response counter is read again on every pass. For the first entry the
                // log must then hold n, then 161, then a 1 field: the reply repeats the first four
                // characters of the request and adds 1.
                int n = Tablas.getTablet().getCont_respuesta() + 1;
                // The payload ends with a dash, like every datagram sent to port 4445 in these
                // tests.
                byte[] datos = (n + "|" + solicitud + "-").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(datos, datos.length, InetAddress.getByName(Dispositivo.IP), 4445));
                assertTrue(anfitrion.esperar(() -> Tablas.getTablet().getCont_respuesta() == n, 5000));
                assertTrue(anfitrion.esperar(() -> servidor.registro(n + "|" + solicitud.substring(0, 4) + "1|"), 5000));
            }
        }
        anfitrion.pasar(300);
        // None of these requests changed anything: there are still 15 notifications, four orders
        // and the same footer.
        assertEquals(15, Tablas.getNotificaciones().size());
        assertEquals(4, Tablas.getOrdenesAux().size());
        assertPie(main, 4, 3, 0, 1);

        // the grid's adapter takes one order out of its list and out of the grid, as drawn before
        // the screen's timer draws every cell again
        AdapterReciclerViewOrden grilla = MainActivityPopApp.adapterReciclerViewOrden;
        // Removes the first shown order through the adapter. The comment above explains why order
        // 1's cell still shows table 10 right after.
        grilla.deleteItem(grilla.getPosition(Tablas.getOrdenesMostradas().get(0)));
        assertEquals("#10", texto(celda(main, 1), R.id.numero_mesa));
        // The shown list loses order 4, its former first entry, and the adapter's count must match
        // the list's size.
        assertEquals("[5, 6, 1]", mostradas(main));
        assertEquals("[UBE, DEL, #10]", mesas(main).toString());

        // 148: the server disconnected the tablet
        servidor.comando("drop 1");
        // The drop command makes the app show an alert. The test waits for it, then looks for the
        // app's 148 reply in the server log.
        assertTrue(anfitrion.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("El dispositivo fue desconectado desde el servidor.\nSe desconectará", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        assertTrue(servidor.registro("|148|-"));
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        anfitrion.atender();
        assertTrue(main.isFinishing());
        assertEquals(0, cuenta("ORDENAUX"));
        assertEquals(0, cuenta("NOTIFICACION"));
        // Confirming the alert finishes the main screen and empties both tables.
        // Tablas.getOrdenesAux() is then null, not an empty list.
        assertNull(Tablas.getOrdenesAux());
    }

    @Test
    public void pedidoTomadoAntesDeLaMedianocheDelUltimoDiaDelMes() throws Exception {
        Cocina.abrirSesion(anfitrion);
        // An order taken at 23:50:30 on the last day of last month comes with the seconds since then
        Calendar tomado = Calendar.getInstance();
        tomado.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 and then stepping back one day gives the last day of last month, whatever
        // its length; in March, for example, it lands on the last day of February.
        tomado.add(Calendar.DAY_OF_MONTH, -1);
        tomado.set(Calendar.HOUR_OF_DAY, 23);
        tomado.set(Calendar.MINUTE, 50);
        tomado.set(Calendar.SECOND, 30);
        // Whole seconds from that moment until now. The app must subtract them from its own clock
        // to find the time the order was taken.
        long segundos = (System.currentTimeMillis() - tomado.getTimeInMillis()) / 1000;
        int n = Tablas.getTablet().getCont_respuesta() + 1;
        // The request uses the next response counter and puts the same elapsed seconds in two
        // places.
        byte[] datos = (n + "|160|" + segundos + "|12|1|Juan|0|1|4|2||1|" + segundos + "|-").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(datos, datos.length, InetAddress.getByName(Dispositivo.IP), 4445));
        }
        assertTrue(anfitrion.esperar(() -> Tablas.getOrdenesMostradas().size() == 1, 10000));
        // Only the first 12 characters, year to minute, are compared. The fraction of a second
        // lost to integer division and the sending delay still leave 23:50, while a wrong month or
        // day would show.
        String minuto = new SimpleDateFormat("yyyyMMddHHmm").format(tomado.getTime());
        assertEquals("[" + minuto + "]", ids("SELECT substr(fecha, 1, 12) FROM ORDENAUX"));
        assertEquals("[" + minuto + "]", ids("SELECT substr(fecha, 1, 12) FROM ORDENITEMAUX"));
    }

    /**
     * Checks the six orders as first received. It reads only the screen, so it works both before
     * and after a restart.
     */
    private static void seisPedidos(MainActivityPopApp main) {
        View celda = celda(main, 1);
        assertEquals("#12", texto(celda, R.id.numero_mesa));
        assertEquals(0xFFFF0000, fondo(celda.findViewById(R.id.numero_mesa)));
        assertEquals("Juan", texto(celda, R.id.usuario));
        assertEquals("Obs: apurar", texto(celda, R.id.observacionOrden));
        // The elapsed time changes from run to run, so only its seconds suffix is checked.
        assertTrue(texto(celda, R.id.tiempo).endsWith(" seg"));
        assertEquals("[2 Milanesa [Simple] sin sal, 1 Flan]", filas(celda).toString());
        assertEquals("2 items", texto(celda, R.id.tvItemsFiltrados));
        assertEquals("EXP", texto(celda(main, 2), R.id.numero_mesa));
        celda = celda(main, 6);
        assertEquals("DEL", texto(celda, R.id.numero_mesa));
        // The waiter field of order 6 was 0, and its user label is hidden but keeps its space
        // (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, celda.findViewById(R.id.usuario).getVisibility());
        // Only the salad row appears, because the item with fraction 99 was not kept.
        assertEquals("[1 Ensalada]", filas(celda).toString());
        assertEquals("6", texto(main, R.id.tv_catn_notificaciones));
        // All six orders are unread and still to prepare, so the footer shows six red and nothing
        // else.
        assertPie(main, 6, 6, 0, 0);
    }

    /** The table or type of each cell the grid shows, in the grid's order. */
    private static List<String> mesas(MainActivityPopApp main) {
        RecyclerView grid = main.findViewById(R.id.grid);
        // The array is sized by the adapter's count, so any position with no laid-out child stays
        // null. Each child fills the slot of its own adapter position.
        String[] mesas = new String[grid.getAdapter().getItemCount()];
        for (int i = 0; i < grid.getChildCount(); i++) {
            int posicion = grid.getChildAdapterPosition(grid.getChildAt(i));
            if (posicion >= 0) mesas[posicion] = texto(grid.getChildAt(i), R.id.numero_mesa);
        }
        return Arrays.asList(mesas);
    }

    private static List<String> titulos() {
        // Titles in the order Tablas keeps them, which the assertions show to be newest first.
        List<String> titulos = new ArrayList<>();
        for (Notificacion n : Tablas.getNotificaciones()) titulos.add(n.getTitulo());
        return titulos;
    }
}
