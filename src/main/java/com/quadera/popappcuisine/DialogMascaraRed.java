/*
 * Dialog for viewing and changing the tablet's subnet mask, using the dialog_cambia_datos layout
 * with its own title and hint. The field starts with the current mask unless that mask is 0. On
 * confirm, an empty field just reports the current value and closes. A number is stored in the
 * in-memory tablet from Tablas and through DatabaseHelper before closing. Text that does not parse
 * keeps the dialog open and shows a red toast.
 */
package com.quadera.popappcuisine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogMascaraRed extends AppCompatDialogFragment implements View.OnClickListener {

	Button confirma;
	EditText nuevaMascara;
	TextView titulo;
	Context context;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_cambia_datos, null);
		context = getActivity();
		confirma = (Button) view.findViewById(R.id.buttonok);
		confirma.setOnClickListener(this);

		nuevaMascara = (EditText) view.findViewById(R.id.editText);
		// A mask of 0 leaves the field empty, so the "Máscara" hint shows instead.
		if(Tablas.getTablet().getSubred() != 0)
			nuevaMascara.setText("" + Tablas.getTablet().getSubred());
		nuevaMascara.setHint("Máscara");

		titulo = (TextView) view.findViewById(R.id.titulo);
		titulo.setText("Cambia Máscara de Red");

		confirma.setTypeface(Statics.HelveticaNN);
		nuevaMascara.setTypeface(Statics.HelveticaNN);
		titulo.setTypeface(Statics.HelveticaNN);

		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));

		return view;
	}

	@Override
	public void onClick(View view) {
		if(nuevaMascara.getText().length() == 0) {
			SingleToast.show(context,"Máscara de red: " + Tablas.getTablet().getSubred(), Toast.LENGTH_SHORT, R.dimen.sp_18, Color.TRANSPARENT);
			dismiss();
		}else{
			try {
				// parseInt accepts any int, including negatives. For example, "24" stores 24,
				// while "24a" or a value beyond the int range goes to the NumberFormatException
				// branch.
				int valor_nueva_mascara = Integer.parseInt(nuevaMascara.getText().toString());

				Tablas.getTablet().setSubred(valor_nueva_mascara);
				DatabaseHelper.updateSubred(valor_nueva_mascara);
				SingleToast.show(context,"Máscara de red: " + valor_nueva_mascara, Toast.LENGTH_LONG, R.dimen.sp_18, Color.GREEN);
				dismiss();
			}catch (NumberFormatException nfe) {
				SingleToast.show(context,"Ingrese un número", Toast.LENGTH_LONG, R.dimen.sp_18, Color.RED);
			}
		}
	}
}
