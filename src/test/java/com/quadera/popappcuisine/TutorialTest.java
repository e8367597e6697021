/*
 * Exercises the tutorial dialog and the modules screen of ActivityTutorial under Robolectric. The
 * dialog tests host DialogFragmentTutorial in an ActivityTutorial's fragment manager, let its
 * transaction run with anfitrion.pasar, and follow its automatic page change, either by waiting or
 * by running each posted tick by hand. The module tests fill the static Modulo.modulos, which the
 * list shows, before the activity is built. They then click rows and wait for those rows to be
 * bound before reading them.
 */
package com.quadera.popappcuisine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;
import com.quadera.popappcuisine.pojos.modulos.Converters;
import com.quadera.popappcuisine.pojos.modulos.Modulo;
import com.quadera.popappcuisine.pojos.modulos.ModuloPOJO;
import com.quadera.popappcuisine.tutorial.DialogFragmentTutorial;
import com.quadera.popappcuisine.ui.AdapterModulosFxs;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The tutorial dialog and the modules' tutorial screen, which a caller opens. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private final Anfitrion anfitrion = new Anfitrion();

    @Test
    public void elDialogoPasaSusPaginasSoloYGuardaNoVolverAMostrarse() {
        // hayQMostrarDialog answers from a stored choice, which the checkbox below changes, so
        // preferences are set up first.
        SharedPrefsGAM.inicioSharedPrefs(RuntimeEnvironment.getApplication());
        FragmentManager fragmentos = Robolectric.buildActivity(ActivityTutorial.class).setup().get().getSupportFragmentManager();
        assertTrue(DialogFragmentTutorial.hayQMostrarDialog("tutorialCocina"));
        DialogFragmentTutorial.showDialogTutorial("tutorialCocina", fragmentos,
                new ArrayList<>(Arrays.asList(R.drawable.ic_info, R.drawable.ic_tutorial, R.drawable.ic_info)),
                new ArrayList<>(Arrays.asList("Uno", "Dos", "Tres")));
        // Lets the fragment transaction run so that the dialog's view exists.
        anfitrion.pasar(50);
        View tutorial = fragmentos.findFragmentByTag("dialogFragmentTutorial").getView();
        ViewPager paginas = tutorial.findViewById(R.id.viewpagerTutorial);
        assertEquals(3, paginas.getAdapter().getCount());
        // A width above zero shows the page indicator has been laid out.
        assertTrue(tutorial.findViewById(R.id.indicator).getWidth() > 0);
        // The pages advance by themselves, so within 15 s the pager reaches page 1.
        assertTrue(anfitrion.esperar(() -> paginas.getCurrentItem() == 1, 15000));

        ((CheckBox) tutorial.findViewById(R.id.checkboxNoMostrar)).setChecked(true);
        // With the checkbox set, Empezar removes the dialog and saves the choice, so the key is
        // not shown again.
        tutorial.findViewById(R.id.buttonEmpezar).performClick();
        anfitrion.pasar(50);
        assertEquals(null, fragmentos.findFragmentByTag("dialogFragmentTutorial"));
        assertFalse(DialogFragmentTutorial.hayQMostrarDialog("tutorialCocina"));
    }

    @Test
    public void elDialogoPasaUnaPaginaEnCadaTick() throws InterruptedException {
        SharedPrefsGAM.inicioSharedPrefs(RuntimeEnvironment.getApplication());
        FragmentManager fragmentos = Robolectric.buildActivity(ActivityTutorial.class).setup().get().getSupportFragmentManager();
        DialogFragmentTutorial.showDialogTutorial("tutorialTicks", fragmentos,
                new ArrayList<>(Arrays.asList(R.drawable.ic_info, R.drawable.ic_tutorial, R.drawable.ic_info)),
                new ArrayList<>(Arrays.asList("Uno", "Dos", "Tres")));
        anfitrion.pasar(50);
        View tutorial = fragmentos.findFragmentByTag("dialogFragmentTutorial").getView();
        ViewPager paginas = tutorial.findViewById(R.id.viewpagerTutorial);
        try {
            // The first tick may show the page already on screen; each one after it shows the next.
            tick();
            // Three ticks from any page pass through every page and wrap: from page 2 the next is
            // (2 + 1) % 3 = 0.
            for (int i = 0; i < 3; i++) {
                int antes = paginas.getCurrentItem();
                tick();
                assertEquals((antes + 1) % 3, paginas.getCurrentItem());
            }
        } finally {
            // Empezar closes the dialog even when an assert above fails.
            tutorial.findViewById(R.id.buttonEmpezar).performClick();
            anfitrion.pasar(50);
        }
    }

    /** Waits for the swipe timer to post its next tick to the main looper, and runs it. */
    private static void tick() throws InterruptedException {
        ShadowLooper principal = shadowOf(Looper.getMainLooper());
        long fin = System.currentTimeMillis() + 10000;
        while (principal.isIdle() && System.currentTimeMillis() < fin) Thread.sleep(10);
        assertFalse(principal.isIdle());
        principal.idle();
    }

    @Test
    public void listaLosModulosLosExpandeYMuestraLasSlidesDelFxElegido() {
        modulos();
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        RecyclerView lista = tutorial.findViewById(R.id.recyclerModulosFxs);
        // A row can be read only once bound, so the test waits for row 0 first.
        assertTrue(anfitrion.esperar(() -> lista.findViewHolderForAdapterPosition(0) != null, 5000));
        // Only Conexión gives a row; the module with no fxs is not listed.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Conexión", titulo(lista, 0));

        // Clicking a module row inserts its fxs under it, each indented by five spaces.
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(anfitrion.esperar(() -> lista.findViewHolderForAdapterPosition(2) != null, 5000));
        assertEquals("     Mesas", titulo(lista, 1));
        assertEquals("     Pedidos", titulo(lista, 2));

        // Clicking an fx shows its name and its slides; Pedidos has two, Uno and Dos.
        lista.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Pedidos", ((TextView) tutorial.findViewById(R.id.tvTituloFx)).getText().toString());
        assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.viewpagerSlides)).getAdapter().getCount());
    }

    @Test
    public void alRefrescarLaListaUnModuloExpandidoSigueMostrandoSusFxs() {
        modulos();
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        RecyclerView lista = tutorial.findViewById(R.id.recyclerModulosFxs);
        assertTrue(anfitrion.esperar(() -> lista.findViewHolderForAdapterPosition(0) != null, 5000));
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(anfitrion.esperar(() -> lista.findViewHolderForAdapterPosition(2) != null, 5000));

        ((AdapterModulosFxs) lista.getAdapter()).setDataModulos(Modulo.modulos);
        assertTrue(anfitrion.esperar(() -> lista.findViewHolderForAdapterPosition(2) != null, 5000));
        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("Conexión", titulo(lista, 0));
        assertEquals("     Mesas", titulo(lista, 1));
        assertEquals("     Pedidos", titulo(lista, 2));
    }

    /** Modulo.modulos as the catalogue gives it: one module with two fxs and one with none. */
    private static void modulos() {
        // The list is static, so it is cleared before it is filled.
        Modulo.modulos.clear();
        // Converters.fromString turns the JSON into the fx map, keyed by fx id, each fx with its
        // name, module and slides.
        Modulo.modulos.add(new Modulo(new ModuloPOJO("conexion", Converters.fromString(
                "{\"pedidos\":{\"nom\":\"Pedidos\",\"idModulo\":\"conexion\",\"slides\":[\"Uno\",\"Dos\"]},"
                        + "\"mesas\":{\"nom\":\"Mesas\",\"idModulo\":\"conexion\",\"slides\":[\"Tres\"]}}"),
                "", "", "", null, "Conexión")));
        Modulo.modulos.add(new Modulo(new ModuloPOJO("gratis", new HashMap<>(), "", "", "", null, "Gratis")));
    }

    private static String titulo(RecyclerView lista, int fila) {
        // Reads the title of a bound row; findViewHolderForAdapterPosition gives null for a row
        // not bound yet.
        return ((TextView) lista.findViewHolderForAdapterPosition(fila).itemView.findViewById(R.id.tvTitulo)).getText().toString();
    }
}
