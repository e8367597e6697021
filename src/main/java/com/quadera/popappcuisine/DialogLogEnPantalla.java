/*
 * Dialog that lists the on-screen log entries from Tablas.getLogs() through a LogAdapter.
 * actualizaLista lets the caller redraw the list after entries change. It needs onCreateView to
 * have run first, because the adapter is created there.
 */
package com.quadera.popappcuisine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class DialogLogEnPantalla extends AppCompatDialogFragment{

	private ListView listViewLog;

	private LogAdapter adapter;
	private MainActivityPopApp mainActivityPopApp;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_log,null);

		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));

		// The host must be MainActivityPopApp; any other activity makes this cast throw
		// ClassCastException.
		mainActivityPopApp = (MainActivityPopApp) getActivity();

		listViewLog = (ListView) view.findViewById(R.id.listViewLog);

		adapter = new LogAdapter(mainActivityPopApp);
		listViewLog.setAdapter(adapter);

		return view;
	}

	public void actualizaLista() {
		adapter.notifyDataSetChanged();
	}

}
