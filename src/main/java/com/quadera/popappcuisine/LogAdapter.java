/*
 * ArrayAdapter over the list returned by Tablas.getLogs(), drawing each LogEnPantalla into the
 * row_notificaciones layout. getView lets ArrayAdapter inflate or reuse the row. On first
 * inflation it caches the row's three TextViews in a HolderLog tag. It then sets the title,
 * description and time from the entry at that position.
 */
package com.quadera.popappcuisine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class LogAdapter extends ArrayAdapter<LogEnPantalla> {
	MainActivityPopApp mainActivity;

	public LogAdapter(MainActivityPopApp mainActivity) {
		super(mainActivity, R.layout.row_notificaciones, R.id.textViewTituloNotif, Tablas.getLogs());
		this.mainActivity = mainActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		HolderLog holderLog;

		// A null convertView means super.getView inflated a fresh row, so the holder and fonts are
		// set up only once; recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			holderLog = new HolderLog();
			holderLog.titulo = (TextView) view.findViewById(R.id.textViewTituloNotif);
			holderLog.descripcion = (TextView) view.findViewById(R.id.textViewDescripcionNotif);
			holderLog.hora = (TextView) view.findViewById(R.id.textViewHoraNotif);

			holderLog.titulo.setTypeface(Statics.RobotoCondensedBold);
			holderLog.descripcion.setTypeface(Statics.RobotoCondensedLight);
			holderLog.hora.setTypeface(Statics.RobotoCondensedLight);

			view.setTag(holderLog);
		} else {
			holderLog = (HolderLog) view.getTag();
		}

		LogEnPantalla logEnPantalla = Tablas.getLogs().get(position);
		holderLog.titulo.setText(logEnPantalla.getTitulo());
		holderLog.descripcion.setText(logEnPantalla.getDescripcion());
		holderLog.hora.setText(logEnPantalla.getHora());

		return view;
	}

	class HolderLog {
		TextView titulo, descripcion, hora;
	}
}
