/*
 * Shows read-only network details: the tablet's stored IP and subnet mask, the stored server IP,
 * and the IP the device currently has on Wi-Fi. cargar_datos fills the three views from
 * Tablas.getTablet() and WifiConfig. It runs once when the view is created and again on each
 * button tap, after which a green "Actualizado" toast appears.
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

public class DialogInformacion extends AppCompatDialogFragment {
	TextView ipTablet;
	EditText ipServidor;
	Button ipActual;
	/**
	 * The activity captured in onCreateView; the Wi-Fi lookups and the toast both use it.
	 */
	Context context;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_cambia_datos, null);
		context = getActivity();
		ipActual = (Button) view.findViewById(R.id.buttonok);
		ipServidor = (EditText) view.findViewById(R.id.editText);
		ipTablet = (TextView) view.findViewById(R.id.titulo);

		ipActual.setTypeface(Statics.HelveticaNN);
		ipServidor.setTypeface(Statics.HelveticaNN);
		ipTablet.setTypeface(Statics.HelveticaNN);

		// The field is display only; disabling it prevents edits to the text that cargar_datos
		// writes.
		ipServidor.setEnabled(false);

		cargar_datos();
		ipActual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cargar_datos();
				SingleToast.show(context,"Actualizado", Toast.LENGTH_SHORT, R.dimen.sp_18, Color.GREEN);
			}
		});

		return view;
	}

	private void cargar_datos() {
		// An empty stored IP is shown as SIN ASIGNAR. The mask is printed as stored in both cases,
		// and the line is padded with spaces.
		if(Tablas.getTablet().getIptablet().equals("")) {
			ipTablet.setText("       ip Tablet: SIN ASIGNAR - Máscara: " + Tablas.getTablet().getSubred() + "       ");
		}else {
			ipTablet.setText("       ip Tablet: " + Tablas.getTablet().getIptablet() + " - Máscara: " + Tablas.getTablet().getSubred() + "       ");
		}

		if(Tablas.getTablet().getIpServidor().equals("")) {
			ipServidor.setText("ip Servidor: SIN ASIGNAR");
		}else {
			ipServidor.setText("ip Servidor: " + Tablas.getTablet().getIpServidor());
		}

		// The button's own label shows the live address, or SIN CONEXION A WIFI when WifiConfig
		// reports no Wi-Fi connection, so the stored and current IPs appear side by side.
		if(WifiConfig.isConnectedToWifi(context)) {
			ipActual.setText("ip Actual: " + WifiConfig.obtieneIpTablet(context));
		}else {
			ipActual.setText("SIN CONEXION A WIFI");
		}

	}
}
