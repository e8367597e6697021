package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what a cook reads on the main screen, and what the app keeps in its database. */
class Pantalla {

    /** The footer circles and the bottom tab titles. */
    static void assertPie(MainActivityPopApp main, int total, int rojos, int amarillos, int verdes) {
        assertEquals("Total " + total, texto(main, R.id.tv_platos_cocinandose));
        assertEquals("" + rojos, texto(main, R.id.circulito_rojo));
        assertEquals("" + amarillos, texto(main, R.id.circulito_amarillo));
        assertEquals("" + verdes, texto(main, R.id.circulito_verde));
        Menu pestanas = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals("(" + total + ") Todos", pestanas.getItem(0).getTitle().toString());
        assertEquals("(" + rojos + ") Por preparar", pestanas.getItem(1).getTitle().toString());
        assertEquals("(" + amarillos + ") Preparando", pestanas.getItem(2).getTitle().toString());
        assertEquals("(" + verdes + ") Listo", pestanas.getItem(3).getTitle().toString());
    }

    /** The cell of an order in the grid, once the grid is drawn. */
    static View celda(MainActivityPopApp main, int idorden) {
        RecyclerView grid = main.findViewById(R.id.grid);
        for (int i = 0; i < 10 && grid.isLayoutRequested(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            int posicion = grid.getChildAdapterPosition(v);
            if (posicion >= 0 && Tablas.getOrdenesMostradas().get(posicion).getIdorden() == idorden) return v;
        }
        throw new AssertionError("sin celda " + idorden);
    }

    /** The ids of the orders the grid shows, in its order. */
    static String mostradas(MainActivityPopApp main) {
        List<Integer> ids = new ArrayList<>();
        for (Orden o : Tablas.getOrdenesMostradas()) ids.add(o.getIdorden());
        assertEquals(ids.size(), ((RecyclerView) main.findViewById(R.id.grid)).getAdapter().getItemCount());
        return ids.toString();
    }

    /** An item row of a cell. */
    static View fila(View celda, int i) {
        return ((RecyclerView) celda.findViewById(R.id.list_pedido)).getChildAt(i);
    }

    /** The item rows of a cell: quantity, name and note. */
    static List<String> filas(View celda) {
        RecyclerView lista = celda.findViewById(R.id.list_pedido);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            String nota = fila.findViewById(R.id.list_nuevo_observacion).getVisibility() == View.VISIBLE ? " " + texto(fila, R.id.list_nuevo_observacion) : "";
            filas.add(texto(fila, R.id.list_nuevo_cant) + " " + texto(fila, R.id.list_nuevo_descripcion) + nota);
        }
        return filas;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texto(MainActivityPopApp main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The background colour of a view, 0 when it has none. */
    static int fondo(View v) {
        return v.getBackground() == null ? 0 : ((ColorDrawable) v.getBackground()).getColor();
    }

    /** A view with the given text among the children of a view, at any depth. */
    static View conTexto(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hallada = conTexto(((ViewGroup) v).getChildAt(i), texto);
                if (hallada != null) return hallada;
            }
        }
        return null;
    }

    /** The user closes the app and starts it again. */
    static MainActivityPopApp reiniciar(Anfitrion anfitrion, MainActivityPopApp main) {
        main.finish();
        anfitrion.atender();
        MainActivityPopApp otra = anfitrion.iniciar();
        anfitrion.pasar(300);
        return otra;
    }

    static int cuenta(String tablaYCondicion) {
        try (Cursor c = DatabaseHelper.getMyDataBase().rawQuery("SELECT COUNT(*) FROM " + tablaYCondicion, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static String ids(String consulta) {
        List<String> valores = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getMyDataBase().rawQuery(consulta, null)) {
            while (c.moveToNext()) valores.add(c.getString(0));
        }
        return valores.toString();
    }
}
