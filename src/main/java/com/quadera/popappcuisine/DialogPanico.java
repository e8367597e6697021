/*
 * Full-screen dialog listing troubleshooting steps, built on the support DialogFragment.
 * onCreateView inflates dialog_panico, sets the fonts and fills the title and steps through
 * setLabels(1). onStart stretches the window to fill the screen. A tap on the fondo_soporte view
 * closes the dialog.
 */
package com.quadera.popappcuisine;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogPanico extends DialogFragment {
    TextView textViewTitulo, textViewSoluciones;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_panico, null);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);

        view.findViewById(R.id.fondo_soporte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        textViewTitulo = (TextView) view.findViewById(R.id.textViewTituloPanico);
        textViewSoluciones = (TextView) view.findViewById(R.id.textViewSoluciones);
        textViewTitulo.setTypeface(Statics.RobotoCondensedBold);
        textViewSoluciones.setTypeface(Statics.RobotoCondensedLight);

        // Mode 1 is the only mode setLabels fills. The call must come after both TextViews have
        // been found above.
        setLabels(1);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
    }

    private void setLabels(int modo) {
        // Any modo other than 1 leaves both strings empty, so the title and steps are cleared; for
        // example, setLabels(2) shows a blank dialog.
        String titulo = "", texto_soluciones = "";
        if (modo == 1) {
            titulo = "Prueba estas soluciones";
            texto_soluciones = "1. Acércate al router\n" +
                    "\n" +
                    "2. Comprueba si otros dispositivos funcionan correctamente\n" +
                    "\n" +
                    "3. Cerrá la app y el sistema en la pc y volve a abrirlos\n" +
                    "\n" +
                    "4. Desconecta el dispositivo manualmente desde la opción en el menú desplegable";
        }

        textViewTitulo.setText(titulo);
        textViewSoluciones.setText(texto_soluciones);
    }
}
