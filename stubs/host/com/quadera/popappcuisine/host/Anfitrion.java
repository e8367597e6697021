package com.quadera.popappcuisine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.quadera.popappcuisine.MainActivityPopApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Stand-in for Android's part in running the app under Robolectric: it launches the launcher
 * activity, starts the app's activities that another one asks for, shows their windows and stops
 * them with the activity, hands a finished activity's result back to the one that asked, and keeps
 * the main looper and the frames running in step with real time.
 * Intents for other apps (a browser, the installer) are only recorded in abiertasFuera. All runs
 * of a test class share one JVM, where the app's static fields outlive its process:
 * terminarProceso ends the process as Android does, so that the next iniciar starts a new one.
 * The user can leave the app for the home screen and come back from the launcher's icon.
 */
public class Anfitrion {

    private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    private final List<Intent> pedidos = new ArrayList<>();
    public final List<Intent> abiertasFuera = new ArrayList<>();
    /** The user's answer when the app asks for a permission. */
    public boolean concedePermisos = true;
    /** The statics of the app's classes as a new process has them, taken before the first start. */
    private static Map<Field, Object> estaticosIniciales;
    private long ultimoPaso;
    /** The user left the app for the home screen: its activity is stopped. */
    private boolean enElFondo;

    public MainActivityPopApp iniciar() {
        if (estaticosIniciales == null) estaticosIniciales = estaticos();
        // Android shows the windows of the activities it starts (Robolectric's stay hidden unless
        // told, and a hidden window is not laid out again when its views change), and draws
        // their frames as time goes by, not all at once (an animation would never end).
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivityPopApp> controller = Robolectric.buildActivity(MainActivityPopApp.class).setup();
        pila.add(controller);
        pedidos.add(null);
        atender();
        return controller.get();
    }

    public Activity actual() {
        return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
    }

    /** Whether the app's activity is on screen: started, not ended and not left for the home screen. */
    public boolean enPantalla() {
        return !pila.isEmpty() && !enElFondo;
    }

    /** The home key: Android stops the app's activity on screen. */
    public void alFondo() {
        detener(pila.get(pila.size() - 1));
        enElFondo = true;
    }

    /**
     * The launcher's icon: the app left for the home screen comes back to the front; an app that has
     * ended starts in a new process.
     */
    public void abrirDesdeElIcono() throws Exception {
        if (pila.isEmpty()) {
            terminarProceso();
            iniciar();
        } else if (enElFondo) {
            enElFondo = false;
            reanudar(pila.get(pila.size() - 1));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T actividad(Class<T> clase) {
        for (ActivityController<? extends Activity> c : pila) {
            if (clase.isInstance(c.get())) return (T) c.get();
        }
        return null;
    }

    /**
     * Runs what is due on the main looper, and the frame Android draws next (a pending layout holds
     * back what was posted after it), and answers what the app asked of the system.
     */
    public void atender() {
        boolean algo = true;
        while (algo && !pila.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            algo = false;
            Activity activity = actual();
            if (Dispositivo.respondePermiso(activity, concedePermisos)) algo = true;
            ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
            if (pedido != null) {
                algo = true;
                abre(pedido.intent, pedido.requestCode);
            } else if (activity.isFinishing()) {
                algo = true;
                cierraActual();
            }
        }
    }

    /**
     * Android ends the app's process (or the app ended it with Process.killProcess), and the next
     * iniciar() starts a new one. Here one JVM stands for both: the activities are taken down through
     * their lifecycle so that their windows go with them (the app only saves its search text and
     * stops its timers there); the app's own shutdown of its listeners closes the sockets the process
     * held, and its connection threads are let end, so that none opens them again; and every static
     * of the app's classes gets back the value it had before the first start. The database and the
     * preferences stay, as on the device.
     */
    public void terminarProceso() throws Exception {
        if (!pila.isEmpty() && !enElFondo) pila.get(pila.size() - 1).pause().stop();
        enElFondo = false;
        while (!pila.isEmpty()) {
            pila.remove(pila.size() - 1).destroy();
            pedidos.remove(pedidos.size() - 1);
        }
        if (MainActivityPopApp.conexion != null) {
            MainActivityPopApp.conexion.bajaServidorMensajes();
            MainActivityPopApp.conexion.bajaServidorArchivos();
        }
        long fin = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fin && Thread.getAllStackTraces().values().stream().anyMatch(hilo ->
                Arrays.stream(hilo).anyMatch(paso -> paso.getClassName().startsWith("com.quadera.popappcuisine.conexion.")))) {
            Thread.sleep(50);
        }
        for (Map.Entry<Field, Object> estatico : estaticosIniciales.entrySet()) {
            Object valor = estatico.getValue();
            estatico.getKey().set(null, valor instanceof ArrayList ? new ArrayList<>((ArrayList<?>) valor) : valor);
        }
    }

    /** The statics of the app's classes (less R and the anonymous classes). */
    private static Map<Field, Object> estaticos() {
        Map<Field, Object> valores = new HashMap<>();
        Path clases = Paths.get("target/classes");
        try (Stream<Path> archivos = Files.walk(clases.resolve("com/quadera/popappcuisine"))) {
            for (Path archivo : (Iterable<Path>) archivos::iterator) {
                String nombre = clases.relativize(archivo).toString();
                if (!nombre.endsWith(".class") || nombre.matches(".*(/R|\\$\\d+)(\\$.*)?\\.class")) continue;
                nombre = nombre.substring(0, nombre.length() - 6).replace('/', '.');
                for (Field campo : Class.forName(nombre, true, Anfitrion.class.getClassLoader()).getDeclaredFields()) {
                    if (!Modifier.isStatic(campo.getModifiers()) || Modifier.isFinal(campo.getModifiers()) || campo.isSynthetic()) continue;
                    campo.setAccessible(true);
                    Object valor = campo.get(null);
                    valores.put(campo, valor instanceof ArrayList ? new ArrayList<>((ArrayList<?>) valor) : valor);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return valores;
    }

    private void abre(Intent intent, int requestCode) {
        Class<? extends Activity> clase = null;
        if (intent.getComponent() != null) {
            try {
                clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (clase == null || !clase.getName().startsWith("com.quadera.popappcuisine")) {
            abiertasFuera.add(intent);
            return;
        }
        if (clase == MainActivityPopApp.class) {
            // A restart of the app's own task: the one activity there takes it again.
            return;
        }
        detener(pila.get(pila.size() - 1));
        pila.add(Robolectric.buildActivity(clase, intent).setup());
        pedidos.add(requestCode >= 0 ? intent : null);
    }

    private void cierraActual() {
        int ultimo = pila.size() - 1;
        ActivityController<? extends Activity> hijo = pila.remove(ultimo);
        Intent pedido = pedidos.remove(ultimo);
        Activity activity = hijo.get();
        ShadowActivity shadowHijo = shadowOf(activity);
        hijo.pause();
        if (!pila.isEmpty()) {
            ActivityController<? extends Activity> padre = pila.get(pila.size() - 1);
            if (pedido != null) {
                shadowOf(padre.get()).receiveResult(pedido, shadowHijo.getResultCode(), shadowHijo.getResultIntent());
            }
            if (!padre.get().isFinishing()) reanudar(padre);
        }
        hijo.stop().destroy();
    }

    private static void detener(ActivityController<? extends Activity> controller) {
        Activity activity = controller.pause().stop().get();
        // Android stops the window of a stopped activity too, so it is not laid out until the
        // activity restarts (Robolectric's stop() keeps it going).
        WindowManagerGlobal.getInstance().setStoppedState(activity.getActivityToken(), true);
    }

    private static void reanudar(ActivityController<? extends Activity> controller) {
        controller.restart().resume();
        // Android lays a window out again when it shows it after a stop; under Robolectric the
        // layouts asked for while it was stopped would stay pending for good.
        controller.get().getWindow().getDecorView().requestLayout();
    }

    /** Keeps the app running, in step with real time, until the condition holds; false on timeout. */
    public boolean esperar(BooleanSupplier condicion, long milisegundos) {
        long fin = System.currentTimeMillis() + milisegundos;
        while (true) {
            atender();
            if (condicion.getAsBoolean()) return true;
            if (System.currentTimeMillis() > fin) return false;
            pasar(50);
        }
    }

    /**
     * Lets the given time go by, for the app and for its timers: the main looper's clock moves on by
     * the real time since the last step (the work in between takes time too), by a second at most,
     * so that no timer of the app runs twice in one step.
     */
    public void pasar(long milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long ahora = System.currentTimeMillis();
        long paso = ultimoPaso == 0 ? milisegundos : Math.min(Math.max(milisegundos, ahora - ultimoPaso), 1000);
        ultimoPaso = ahora;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(paso));
        atender();
    }
}
