/*
 * Shows a dialog listing the parent categories returned by Tablas, one radio button each, and lets
 * the user check or uncheck them. Changes go onto copies of the categories, so nothing shared
 * changes until Guardar is pressed. Saving writes each copy's dianoche flag back onto the matching
 * original by index, then rebuilds Tablas' list of shown orders and refreshes the activity before
 * closing. onCreate sets a no-title style before onCreateView builds the view. The adapter is
 * created after the button listeners are attached, but it is in place before any click can reach
 * them.
 */
package com.quadera.popappcuisine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class DialogElegirCategorias extends AppCompatDialogFragment {


    /**
     * The hosting activity; the cast in onCreateView requires the dialog to be shown from
     * MainActivityPopApp.
     */
    private MainActivityPopApp mainActivityPopApp;
    /**
     * The parent categories from Tablas, which receive the chosen flags on save.
     */
    private ArrayList<Rubro> categorias;
    /**
     * Editable copies, kept in the same order as categorias, so index i in one list matches index
     * i in the other.
     */
    private ArrayList<Rubro> categoriasAux;
    /**
     * Backed by categoriasAux; the select-all, deselect-all and row listeners call it to redraw
     * after changing flags.
     */
    public ListViewRubrosAdapter rubrosAdapter;

    public DialogElegirCategorias() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_categorias, container);

        mainActivityPopApp =((MainActivityPopApp) getActivity());

        categoriasAux = new ArrayList<>();
        categorias = Tablas.getRubrosPadres();

        // A new Rubro is built for each category, so toggling in the dialog leaves the originals
        // alone; closing without saving keeps their old flags.
        for(Rubro rubro: categorias){
            categoriasAux.add(new Rubro(rubro.getIdrubro(), rubro.getNomrubro(), rubro.getFotorubro(), rubro.getOrdenlista(), rubro.getIdrubropadre(),rubro.getDianoche()));
        }


        Button button = (Button) view.findViewById(R.id.boton_guardar_chooser);
        button.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                // This runs before the size check, so it happens even when saving then fails.
                mainActivityPopApp.deseleccionaTodoDesdeElegirCategorias();

                // If the category list changed size while the dialog was open, the indices no
                // longer line up. A red toast is shown instead and the dialog stays open.
                if(categorias.size() != categoriasAux.size()) {
                    SingleToast.show(mainActivityPopApp,"Hubo un problema", Toast.LENGTH_LONG, R.dimen.sp_18,Color.RED);
                }else{
                    // Copying by index relies on both lists keeping the order they had when the
                    // dialog opened.
                    for (int i = 0; i < categoriasAux.size(); i++) {
                        categorias.get(i).setDianoche(categoriasAux.get(i).getDianoche());
                    }

                    Tablas.carga_rubros_a_mostrar();
                    // Clearing first means the loop refills the shown list from scratch without
                    // duplicates.
                    Tablas.getOrdenesMostradas().clear();
                    for (Orden o : Tablas.getOrdenesAux()) {
                        Statics.cargaPedidoAmostrarGAM11(o);
                        o.actualizaEstado();
                        // Actualizo la mostracion de item en categoria
                        if(o.getPedidoAMostrar().size()>0&&Tablas.seMuestraLaOrden(o)) {
                            Tablas.getOrdenesMostradas().add(o);
                        }
                    }
                    // The sort uses Orden's natural ordering.
                    Collections.sort(Tablas.getOrdenesMostradas());
                    Tablas.actualizaSoloCantidadDeColoresDeFooter();
                    // The screen is refreshed before dismiss, so it already reflects the new
                    // filter when the dialog closes.
                    mainActivityPopApp.actualizaPantallaGAM11(true,null);
                    dismiss();
                }
            }
        });

        Button botonSelecTodo = (Button) view.findViewById(R.id.boton_selecTodo);
        botonSelecTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i = 0; i< categoriasAux.size();i++) {
                    // 1 means checked in this dialog, as the row binding shows; this button checks
                    // every copy, and the one below sets all of them to 0.
                    categoriasAux.get(i).setDianoche(1);
                }
                rubrosAdapter.notifyDataSetChanged();
            }
        });

        Button botonDeSelecTodo = (Button) view.findViewById(R.id.boton_deSelecTodo);
        botonDeSelecTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i = 0; i< categoriasAux.size();i++) {
                    categoriasAux.get(i).setDianoche(0);
                }
                rubrosAdapter.notifyDataSetChanged();
            }
        });

        ListView listView = (ListView)view.findViewById(R.id.lista_categorias_elegidas) ;
        rubrosAdapter = new ListViewRubrosAdapter();
        listView.setAdapter(rubrosAdapter);



        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    class ListViewRubrosAdapter extends ArrayAdapter<Rubro> {

        ListViewRubrosAdapter() {
            // The text view id is the radio button, so ArrayAdapter first fills it from the item's
            // toString(); getView then replaces that text with the category name.
            super(getActivity(), R.layout.row_dialog_choose_cat, R.id.radioButton, categoriasAux);
        }

        @Override
        public View getView (final int position, View convertView, ViewGroup parent) {
            final View row = super.getView(position, convertView, parent);
            final ViewHolder holder;

            // A new row gets a holder stored in its tag; a recycled row reuses the holder already
            // in its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                holder.rdbutton = (RadioButton) row.findViewById(R.id.radioButton);
                holder.rdbutton.setTypeface(Statics.RobotoRegular);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) row.getTag();
            }

            holder.rdbutton.setText(categoriasAux.get(position).getNomrubro());
            // Only a dianoche value of exactly 1 shows as checked.
            holder.rdbutton.setChecked(categoriasAux.get(position).getDianoche() == 1);
            holder.rdbutton.setVerticalScrollbarPosition(position);

            // The listener is set on every bind, so a recycled row toggles the category at its
            // current position.
            holder.rdbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A value of 0 becomes 1, and any other value becomes 0; for example, 1
                    // becomes 0.
                    if (categoriasAux.get(position).getDianoche() == 0) {
                        categoriasAux.get(position).setDianoche(1);
                    } else {
                        categoriasAux.get(position).setDianoche(0);
                    }
                    rubrosAdapter.notifyDataSetChanged();
                }
            });
            return row;
        }
    }

    /**
     * Caches the row's radio button so it is not looked up again when the row is reused.
     */
    class ViewHolder {

        RadioButton rdbutton;
    }
}
