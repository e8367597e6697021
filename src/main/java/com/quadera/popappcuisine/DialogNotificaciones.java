/*
 * Dialog that lists notifications through a NotificacionesAdapter built from the host
 * MainActivityPopApp. The adapter is kept in a public static field, so code outside the dialog can
 * reach the current list's adapter. That field is null until the first onCreateView and is
 * replaced each time the view is rebuilt. A tap on a row only plays the image_click animation on
 * that row.
 */
package com.quadera.popappcuisine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

public class DialogNotificaciones extends AppCompatDialogFragment{
	public static NotificacionesAdapter notificacionesAdapter;
	ListView listViewNotificaciones;
	MainActivityPopApp mainActivity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_notificaciones, null);

		// The cast requires the host to be MainActivityPopApp, or it throws ClassCastException.
		mainActivity = (MainActivityPopApp) getActivity();

		carga_objetos(view);

		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));

		return view;
	}

	private void carga_objetos(View view) {
		listViewNotificaciones = (ListView) view.findViewById(R.id.listViewNotificaciones);

		notificacionesAdapter = new NotificacionesAdapter(mainActivity);
		listViewNotificaciones.setAdapter(notificacionesAdapter);

		listViewNotificaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
			}
		});
	}
}
