/*
 * Dialog for viewing and changing the tablet's numeric id, using the shared dialog_cambia_datos
 * layout with the current id as the hint. On confirm, an empty field just toasts the current id
 * and closes. Otherwise the typed number is written through DatabaseHelper first, then to the
 * in-memory tablet from Tablas, and the new id is toasted.
 */
package com.quadera.popappcuisine;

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

public class DialogTablet extends AppCompatDialogFragment implements View.OnClickListener {

	Button confirma;
	EditText nuevatablet;
	TextView titulo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_cambia_datos, null);

		confirma = (Button) view.findViewById(R.id.buttonok);
		confirma.setOnClickListener(this);

		nuevatablet = (EditText) view.findViewById(R.id.editText);
		nuevatablet.setHint(Tablas.getTablet().getIdtablet() + "");

		titulo = (TextView) view.findViewById(R.id.titulo);
		titulo.setText("Id Tablet");

		return view;
	}

	@Override
	public void onClick(View view) {
		if(nuevatablet.getText().length() == 0) {
			SingleToast.show(getActivity(),"Id: " + Tablas.getTablet().getIdtablet(), Toast.LENGTH_SHORT, R.dimen.sp_18, Color.TRANSPARENT);
			dismiss();
		}else{
			// The field text is parsed separately for each store. For input "7", both stores
			// receive 7 and the toast reads "Nuevo IdTablet: 7".
			DatabaseHelper.updateIdTablet(Integer.parseInt(nuevatablet.getText().toString()));
			Tablas.getTablet().setIdtablet(Integer.parseInt(nuevatablet.getText().toString()));
			SingleToast.show(getActivity(),"Nuevo IdTablet: " + Tablas.getTablet().getIdtablet(), Toast.LENGTH_SHORT, R.dimen.sp_18, Color.TRANSPARENT);
			dismiss();
		}
	}

}
