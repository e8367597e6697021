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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for Android's part in running the app under Robolectric: it launches the launcher
 * activity, starts the app's activities that another one asks for, shows their windows and stops
 * them with the activity, hands a finished activity's result back to the one that asked, and keeps
 * the main looper and the frames running in step with real time.
 * Intents for other apps (a browser, the installer) are only recorded in abiertasFuera.
 */
public class Anfitrion {

    private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    private final List<Intent> pedidos = new ArrayList<>();
    public final List<Intent> abiertasFuera = new ArrayList<>();
    /** The user's answer when the app asks for a permission. */
    public boolean concedePermisos = true;

    public MainActivityPopApp iniciar() {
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
        Activity padre = pila.get(pila.size() - 1).pause().stop().get();
        // Android stops the window of a stopped activity too, so it is not laid out until the
        // activity restarts (Robolectric's stop() keeps it going).
        WindowManagerGlobal.getInstance().setStoppedState(padre.getActivityToken(), true);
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
            if (!padre.get().isFinishing()) padre.restart().resume();
        }
        hijo.stop().destroy();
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

    /** Lets the given time go by, for the app and for its timers. */
    public void pasar(long milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
        atender();
    }
}
