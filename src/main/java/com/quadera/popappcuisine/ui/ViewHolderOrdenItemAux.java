/*
 * A RecyclerView row holder for an auxiliary order item that caches the row's sub-views, sets
 * their fonts and toggles the item's selection on tap. The adapter must call bindItem before any
 * click, because onClick reads the stored item. A tap flips the item's flag, then marks the parent
 * order selected, or deselects it once no selected items remain, through the main activity, and
 * finally asks the adapter to refresh every row.
 */
package com.quadera.popappcuisine.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.popappcuisine.Constants;
import com.quadera.popappcuisine.MainActivityPopApp;
import com.quadera.popappcuisine.Orden;
import com.quadera.popappcuisine.OrdenItem;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Statics;
import com.quadera.popappcuisine.Tablas;

public class ViewHolderOrdenItemAux extends RecyclerView.ViewHolder implements View.OnClickListener {
    MainActivityPopApp mainActivity;
    TextView cantidad,
            observacion,
            descripcion,
            textHora;
    ImageView entrada;


    View textFiltrado;
    RelativeLayout relativeRow;
    private OrdenItem itemAux;
    private final AdapterReciclerViewOrdenItemAux adapter;
    /**
     * Registers itself as the click listener of the whole row view, so a tap anywhere on the row
     * reaches onClick.
     */
    ViewHolderOrdenItemAux(View view, MainActivityPopApp mainActivity, AdapterReciclerViewOrdenItemAux adapterCocina){
        super(view);

        adapter = adapterCocina;
        this.mainActivity = mainActivity;
        view.setOnClickListener(this);
        cantidad = (TextView) view.findViewById(R.id.list_nuevo_cant);
        descripcion = (TextView) view.findViewById(R.id.list_nuevo_descripcion);
        observacion = (TextView) view.findViewById(R.id.list_nuevo_observacion);
        textHora = (TextView) view.findViewById(R.id.textHora);
        textFiltrado = view.findViewById(R.id.textFiltrado);
        entrada = (ImageView) view.findViewById(R.id.icono_entrada);
        relativeRow = (RelativeLayout) view.findViewById(R.id.relative_row_nuevo_pedido);

        cantidad.setTypeface(Statics.RobotoCondensedBold);
        descripcion.setTypeface(Statics.RobotoCondensedRegular);
        textHora.setTypeface(Statics.RobotoCondensedRegular);
        observacion.setTypeface(Statics.RobotoCondensedBold);
    }

    /**
     * Only stores the item for later clicks; it fills none of the text views.
     */
    public void bindItem(OrdenItem item) {
        itemAux = item;

    }

    @Override
    public void onClick(View v) {
        // Items in the Listo state toggle only when the constant allows it; otherwise the tap is
        // ignored and nothing is refreshed.
        if(Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS || !itemAux.getEstado().equals(Statics.Estado.Listo) ){
            Orden order = Tablas.busca_ordenaux_por_idOrdenAux(itemAux.getIdOrden());
            // When no order matches the item's order id, the selection stays unchanged, but the
            // adapter is still notified below.
            if(order != null){
                itemAux.setSeleccionado(!itemAux.isSeleccionado());
                if(itemAux.isSeleccionado()){
                    // Java evaluates arguments left to right, so isSeleccionada() runs after
                    // setSeleccionada(true) and passes the new value.
                    mainActivity.cambioSeleccionOrden(order.setSeleccionada(true), order.isSeleccionada(),order);
                }else{
                    // The order is deselected only once none of its items remain selected
                    if(order.getCantidadDeItemsSeleccionados(order.getPedidoAMostrar()) == 0)
                        mainActivity.cambioSeleccionOrden(order.setSeleccionada(false), order.isSeleccionada(),order);
                    else
                        mainActivity.actualizaTextViewSelecciones();
                }
            }
            // Refreshes the whole list rather than only this row's position.
            adapter.notifyDataSetChanged();
        }


    }
}
