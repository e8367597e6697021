package com.quadera.popappcuisine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.popappcuisine.Constants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for Android's launcher and for the tablet's screen and touch screen, run by lanzar.sh:
 * starts the app under Robolectric on a tablet-sized screen of the device stand-in (Dispositivo,
 * Anfitrion), keeps it running in real time, and lets a person use it by typed lines (type help),
 * from the file given as argument and then from stdin. Lines starting with "server" go to the
 * server stand-in's input (the file named by the property lanzador.servidor), in their turn.
 * The user can also leave the app, end it and open it again, turn the Wi-Fi off and on, and answer
 * the app's permission requests; what the app opens outside it is printed. With the property
 * lanzador.firmante (lanzar.sh --update), the build that is not the store's is installed, signed
 * with that certificate.
 * The class runs through JUnitCore because only Robolectric's runner starts its sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class Lanzador {

    static final String AYUDA = String.join("\n",
            "Commands (ID is an R.id name; N the n-th view with that id, from 1, as in the cells of the grid):",
            "  tap ID [N]      longtap ID [N]      type ID TEXT (a field or the search box; ID - : the field with focus)",
            "  item ID         an item of the popup menu, the drawer, the bottom bar, the action bar or the options menu",
            "  press TEXT      the button with that text (a dialog's buttons)          back",
            "  wait SECONDS    show (texts of the screen, its dialogs and new toasts)  png FILE",
            "  home            start (the launcher's icon)     kill (Android ends the app's process)",
            "  wifi off        wifi on [IP]        permission grant|deny (deny also takes back what was granted)",
            "  server COMMAND  a line for the server stand-in (server help)           help    quit",
            "  # a comment     (the same lines can come from a file: lanzar.sh FILE, or < FILE)");
    private static final String FIN = "\u0000fin";

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("lanzador.ordenes", args[0]);
        Result resultado = new JUnitCore().run(Lanzador.class);
        for (Failure falla : resultado.getFailures()) System.out.println(falla.getTrace());
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    private final Anfitrion anfitrion = new Anfitrion();
    private final BlockingQueue<String> lineas = new LinkedBlockingQueue<>();
    private int toastsMostrados;
    private int abiertasMostradas;
    private Writer servidor;

    @Test
    public void usar() throws Exception {
        Thread lector = new Thread(this::leer);
        lector.setDaemon(true);
        lector.start();
        Dispositivo.preparar();
        String firmante = System.getProperty("lanzador.firmante");
        if (firmante != null) {
            Constants.VERSION_DE_PLAYSTORE = false;
            try (InputStream certificado = new FileInputStream(firmante)) {
                Dispositivo.instalarFirmada(CertificateFactory.getInstance("X.509").generateCertificate(certificado).getEncoded());
            }
        }
        anfitrion.iniciar();
        System.out.println(AYUDA);
        boolean abierta = true;
        while (true) {
            if (abierta && anfitrion.actual() == null) System.out.println("(the app has closed: start opens it again)");
            abierta = anfitrion.actual() != null;
            String linea = lineas.poll();
            if (linea == null) {
                pasar();
                continue;
            }
            if (linea.equals(FIN)) return;
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            System.out.println("> " + linea);
            try {
                if (!orden(linea)) return;
            } catch (Exception e) {
                System.out.println("? " + e);
            }
            anfitrion.atender();
            imprimeFuera();
        }
    }

    private void pasar() {
        anfitrion.pasar(50);
        imprimeFuera();
    }

    /** What the app opened outside it since the last time, as the device hands it to another app. */
    private void imprimeFuera() {
        for (; abiertasMostradas < anfitrion.abiertasFuera.size(); abiertasMostradas++) {
            Intent intent = anfitrion.abiertasFuera.get(abiertasMostradas);
            System.out.println("== opens outside the app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getType() != null ? " " + intent.getType() : ""));
        }
    }

    private void leer() {
        try {
            String archivo = System.getProperty("lanzador.ordenes");
            InputStream entrada = archivo == null ? System.in : new SequenceInputStream(new FileInputStream(archivo), System.in);
            BufferedReader lector = new BufferedReader(new InputStreamReader(entrada, StandardCharsets.UTF_8));
            String linea;
            while ((linea = lector.readLine()) != null) lineas.add(linea);
        } catch (IOException e) {
            System.out.println("? " + e);
        }
        lineas.add(FIN);
    }

    /** Does what one line asks; false to quit. */
    private boolean orden(String linea) throws Exception {
        String[] partes = linea.split("\\s+", 2);
        String resto = partes.length > 1 ? partes[1] : "";
        String[] argumentos = resto.split("\\s+", 2);
        switch (partes[0]) {
            case "tap": toca(vista(argumentos), false); break;
            case "longtap": toca(vista(argumentos), true); break;
            case "type": {
                View vista = argumentos[0].equals("-") ? campoConFoco() : vista(argumentos[0], 1);
                String texto = argumentos.length > 1 ? argumentos[1] : "";
                if (vista instanceof SearchView) ((SearchView) vista).setQuery(texto, false);
                else ((TextView) vista).setText(texto);
                break;
            }
            case "item": item(id(resto)); break;
            case "press": presiona(resto); break;
            case "back": atras(); break;
            case "wait": {
                long fin = System.currentTimeMillis() + (long) (Double.parseDouble(resto) * 1000);
                while (System.currentTimeMillis() < fin) pasar();
                break;
            }
            case "home": {
                pantalla();
                anfitrion.alFondo();
                break;
            }
            case "start": anfitrion.abrirDesdeElIcono(); break;
            case "kill": anfitrion.terminarProceso(); break;
            case "wifi": wifi(argumentos); break;
            case "permission": {
                if (!resto.matches("grant|deny")) throw new IllegalArgumentException("permission grant, or permission deny");
                anfitrion.concedePermisos = resto.equals("grant");
                // Android ends the process of an app whose permission the user takes back.
                if (!anfitrion.concedePermisos && Dispositivo.quitarPermisos()) anfitrion.terminarProceso();
                break;
            }
            case "show": muestra(); break;
            case "png": png(resto); break;
            case "server": {
                if (servidor == null) servidor = new FileWriter(System.getProperty("lanzador.servidor"), StandardCharsets.UTF_8);
                servidor.write(resto + "\n");
                servidor.flush();
                break;
            }
            case "help": System.out.println(AYUDA); break;
            case "quit": return false;
            default: System.out.println("? " + linea + "  (type help)");
        }
        return true;
    }

    /** The app's activity on screen, which the lines for the screen need. */
    private Activity pantalla() {
        if (!anfitrion.enPantalla()) throw new IllegalStateException("the app is not on screen (start opens it)");
        return anfitrion.actual();
    }

    /**
     * The windows on screen, the top one first, down to the current activity's: those added after
     * it, then its dialogs shown before it was (from onCreate), which Android keeps above it too.
     */
    private List<View> ventanas() {
        List<View> ventanas = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field vistas = global.getDeclaredField("mViews");
            vistas.setAccessible(true);
            List<?> todas = (List<?>) vistas.get(global.getMethod("getInstance").invoke(null));
            View actividad = pantalla().getWindow().getDecorView();
            int suya = todas.indexOf(actividad);
            Object token = ((WindowManager.LayoutParams) actividad.getLayoutParams()).token;
            for (int i = todas.size() - 1; i >= 0; i--) {
                View raiz = (View) todas.get(i);
                boolean encima = i > suya || i < suya && ((WindowManager.LayoutParams) raiz.getLayoutParams()).token == token;
                if (encima && raiz.getVisibility() == View.VISIBLE) ventanas.add(raiz);
            }
            if (actividad.getVisibility() == View.VISIBLE) ventanas.add(actividad);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ventanas;
    }

    /** The window that takes the keys: the top one that can have focus (a field's error popup can't). */
    private View ventanaConFoco() {
        List<View> ventanas = ventanas();
        for (View ventana : ventanas) {
            if ((((WindowManager.LayoutParams) ventana.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return ventana;
        }
        return ventanas.get(ventanas.size() - 1);
    }

    /**
     * The field the keyboard types into: the one with focus in the window that takes the keys, else
     * the first one there, which a tap focuses.
     */
    private View campoConFoco() {
        View ventana = ventanaConFoco();
        if (ventana.findFocus() instanceof EditText) return ventana.findFocus();
        List<View> campos = new ArrayList<>();
        buscaClase(ventana, EditText.class, campos);
        for (View campo : campos) {
            if (campo.isShown() && campo.requestFocus()) return campo;
        }
        throw new IllegalArgumentException("no field to type into");
    }

    /**
     * The device's Wi-Fi off, or on at its last address or another one, which veth0 of the
     * namespace (red-privada.sh) takes as well.
     */
    private static void wifi(String[] argumentos) throws Exception {
        boolean prendido = argumentos[0].equals("on");
        if (!prendido && !argumentos[0].equals("off")) throw new IllegalArgumentException("wifi on [IP], or wifi off");
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(prendido);
        if (prendido && argumentos.length > 1) {
            new ProcessBuilder("ip", "addr", "add", argumentos[1] + "/24", "dev", "veth0").start().waitFor();
            Dispositivo.conectarWifi(argumentos[1], Dispositivo.RED);
        }
    }

    private static int id(String nombre) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(nombre, "id", "com.quadera.popappcuisine");
        if (id == 0) id = RuntimeEnvironment.getApplication().getResources().getIdentifier(nombre, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + nombre);
        return id;
    }

    private View vista(String[] argumentos) {
        return vista(argumentos[0], argumentos.length > 1 ? Integer.parseInt(argumentos[1]) : 1);
    }

    /** The n-th view on screen with the id, in the top window that has one. */
    private View vista(String nombre, int n) {
        int id = id(nombre);
        for (View ventana : ventanas()) {
            List<View> halladas = new ArrayList<>();
            busca(ventana, id, halladas);
            if (halladas.size() >= n) return halladas.get(n - 1);
            if (!halladas.isEmpty()) throw new IllegalArgumentException(halladas.size() + " views " + nombre);
        }
        throw new IllegalArgumentException("no view " + nombre + " on screen");
    }

    private static void busca(View vista, int id, List<View> halladas) {
        if (!vista.isShown()) return;
        if (vista.getId() == id) halladas.add(vista);
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) busca(grupo.getChildAt(i), id, halladas);
        }
    }

    /** A touch on the view goes to the first one from it up that takes it, or to the list row it is in. */
    private static void toca(View vista, boolean largo) {
        for (View v = vista; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (largo ? v.isLongClickable() : v.isClickable()) {
                // A long touch that the view does not take ends as a tap, as on Android.
                if (!largo || !v.performLongClick()) v.performClick();
                return;
            }
            if (!largo && v.getParent() instanceof AdapterView) {
                AdapterView<?> lista = (AdapterView<?>) v.getParent();
                int posicion = lista.getPositionForView(v);
                lista.performItemClick(v, posicion, lista.getItemIdAtPosition(posicion));
                return;
            }
        }
        throw new IllegalArgumentException("nothing takes the touch");
    }

    /** An item of the popup menu or the drawer, else the view with its id (the bottom bar, the action bar), else of the options menu. */
    private void item(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing() && popup.getMenu().findItem(id) != null) {
            popup.getMenu().performIdentifierAction(id, 0);
            popup.dismiss();
            return;
        }
        Activity activity = pantalla();
        List<View> cajones = new ArrayList<>();
        buscaClase(activity.getWindow().getDecorView(), NavigationView.class, cajones);
        for (View cajon : cajones) {
            if (((NavigationView) cajon).getMenu().findItem(id) != null) {
                ((NavigationView) cajon).getMenu().performIdentifierAction(id, 0);
                return;
            }
        }
        for (View ventana : ventanas()) {
            List<View> halladas = new ArrayList<>();
            busca(ventana, id, halladas);
            if (!halladas.isEmpty()) {
                halladas.get(0).performClick();
                return;
            }
        }
        shadowOf(activity).clickMenuItem(id);
    }

    private static void buscaClase(View vista, Class<? extends View> clase, List<View> halladas) {
        if (clase.isInstance(vista)) halladas.add(vista);
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) buscaClase(grupo.getChildAt(i), clase, halladas);
        }
    }

    private void presiona(String texto) {
        List<View> botones = new ArrayList<>();
        for (View ventana : ventanas()) buscaClase(ventana, TextView.class, botones);
        for (View boton : botones) {
            if (boton.isShown() && boton.isClickable() && ((TextView) boton).getText().toString().trim().equalsIgnoreCase(texto)) {
                boton.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + texto);
    }

    private void atras() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            popup.dismiss();
            return;
        }
        View arriba = ventanaConFoco();
        arriba.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        arriba.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Prints the texts of the windows on screen, the popup menu and the toasts shown since the last time. */
    private void muestra() {
        for (View ventana : ventanas()) {
            String titulo = ((WindowManager.LayoutParams) ventana.getLayoutParams()).getTitle().toString();
            for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
                if (dialogo.getWindow().peekDecorView() == ventana) titulo = "dialog " + dialogo.getClass().getName();
            }
            System.out.println("== " + titulo);
            imprime(ventana);
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("== popup menu");
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) System.out.println("  " + nombre(menu.getItem(i).getItemId()) + ": " + menu.getItem(i).getTitle());
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsMostrados < toasts.size(); toastsMostrados++) {
            View vista = toasts.get(toastsMostrados).getView();
            if (vista instanceof TextView) System.out.println("== toast: " + ((TextView) vista).getText());
        }
    }

    private static void imprime(View vista) {
        if (!vista.isShown()) return;
        String id = vista.getId() > 0 ? nombre(vista.getId()) : "";
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String marca = vista instanceof CompoundButton ? (((CompoundButton) vista).isChecked() ? "[x] " : "[ ] ") : "";
            String valor = texto.getText().length() > 0 ? texto.getText().toString() : texto.getHint() != null ? "(" + texto.getHint() + ")" : "";
            if (texto.getError() != null) valor += "  (error: " + texto.getError() + ")";
            if (!valor.isEmpty() || !id.isEmpty()) System.out.println("  " + id + ": " + marca + valor.replace('\n', ' '));
        } else if (vista.isClickable() && !id.isEmpty()) {
            System.out.println("  " + id + " (touch)");
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) imprime(grupo.getChildAt(i));
        }
    }

    private static String nombre(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws the current activity's window and the windows above it, placed and dimmed as Android shows them. */
    private void png(String archivo) throws IOException {
        List<View> ventanas = ventanas();
        View fondo = ventanas.get(ventanas.size() - 1);
        Bitmap imagen = Bitmap.createBitmap(fondo.getWidth(), fondo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagen);
        for (int i = ventanas.size() - 1; i >= 0; i--) {
            View ventana = ventanas.get(i);
            WindowManager.LayoutParams parametros = (WindowManager.LayoutParams) ventana.getLayoutParams();
            if ((parametros.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (parametros.dimAmount * 255), 0, 0, 0));
            }
            Rect marco = new Rect();
            Gravity.apply(parametros.gravity, ventana.getWidth(), ventana.getHeight(), new Rect(0, 0, fondo.getWidth(), fondo.getHeight()),
                    parametros.x, parametros.y, marco, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(marco.left, marco.top);
            ventana.draw(canvas);
            canvas.restore();
        }
        try (OutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("png " + archivo + " " + imagen.getWidth() + "x" + imagen.getHeight());
    }
}
