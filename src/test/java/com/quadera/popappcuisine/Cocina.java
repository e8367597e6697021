package com.quadera.popappcuisine;

import android.widget.CheckBox;
import android.widget.TextView;

import com.quadera.popappcuisine.host.Anfitrion;

/** Test helper: the steps a cook takes on the login screen. */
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
        boton.performClick();
        if (!anfitrion.esperar(() -> anfitrion.actividad(Ingreso.class) == null, 40000)) {
            throw new AssertionError("sin sesión");
        }
        return main;
    }
}
