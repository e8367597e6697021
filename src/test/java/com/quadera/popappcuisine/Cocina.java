package com.quadera.popappcuisine;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: the steps a cook takes on the app's screens. */
public class Cocina {

    /**
     * From the app's first start on a fresh device: accepts the privacy policy and signs in twice
     * (search and first pairing, then the session), up to the main screen with the orders asked.
     */
    public static MainActivityPopApp abrirSesion(Anfitrion anfitrion) {
        MainActivityPopApp main = anfitrion.iniciar();
        Ingreso ingreso = anfitrion.actividad(Ingreso.class);
        ((CheckBox) ingreso.findViewById(R.id.checkTerminosYPolitica)).setChecked(true);
        TextView boton = ingreso.findViewById(R.id.email_sign_in_button);
        boton.performClick();
        if (!anfitrion.esperar(() -> "INICIAR SESIÓN".equals(boton.getText().toString()), 40000)) {
            throw new AssertionError("sin emparejar: " + boton.getText());
        }
        entrar(anfitrion);
        return main;
    }

    /** Signs in on the login screen of a paired tablet, up to the main screen. */
    public static void entrar(Anfitrion anfitrion) {
        anfitrion.actividad(Ingreso.class).findViewById(R.id.email_sign_in_button).performClick();
        if (!anfitrion.esperar(() -> anfitrion.actividad(Ingreso.class) == null, 40000)) {
            throw new AssertionError("sin sesión");
        }
    }

    /** Chooses an item of the main screen's drawer. */
    public static void cajon(Anfitrion anfitrion, int id) {
        ((NavigationView) anfitrion.actividad(MainActivityPopApp.class).findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        anfitrion.atender();
    }

    /**
     * Selects the order shown at the given place of the grid and taps a button of the action bar.
     * Robolectric leaves the app's windows unmarked as visible, so that no frame lays out the grid
     * after the first: it is laid out here as a frame would.
     */
    public static void marcar(Anfitrion anfitrion, int posicion, int boton) {
        MainActivityPopApp main = anfitrion.actividad(MainActivityPopApp.class);
        RecyclerView grilla = MainActivityPopApp.gridRecyclerView;
        grilla.measure(View.MeasureSpec.makeMeasureSpec(grilla.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grilla.getHeight(), View.MeasureSpec.EXACTLY));
        grilla.layout(grilla.getLeft(), grilla.getTop(), grilla.getRight(), grilla.getBottom());
        grilla.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.numero_mesa).performClick();
        main.findViewById(boton).performClick();
        anfitrion.atender();
    }

    /** The dialog shown last, with the text typed into its field when one is given. */
    public static Dialog dialogo(String texto) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (texto != null) campo(dialogo.getWindow().getDecorView()).setText(texto);
        return dialogo;
    }

    /** The message of the dialog shown last. */
    public static String mensaje() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void boton(Anfitrion anfitrion, int cual) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo instanceof AlertDialog) ((AlertDialog) dialogo).getButton(cual).performClick();
        else ((android.app.AlertDialog) dialogo).getButton(cual).performClick();
        anfitrion.atender();
    }

    /** The first text field in the view. */
    static EditText campo(View vista) {
        if (vista instanceof EditText) return (EditText) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                EditText campo = campo(((ViewGroup) vista).getChildAt(i));
                if (campo != null) return campo;
            }
        }
        return null;
    }
}
