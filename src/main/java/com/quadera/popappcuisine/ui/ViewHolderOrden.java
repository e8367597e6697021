/*
 * Holds the views of one order cell and turns clicks into selection changes on the order or into a
 * details dialog. The constructor sets fonts and gives the nested item list a vertical
 * LinearLayoutManager with auto-measure, so it sizes to its content inside the cell. Callers fill
 * the views (as AdapterReciclerViewOrden.actualizaOrden does) and must call bindOrden before
 * clicks can act on the right order.
 */
package com.quadera.popappcuisine.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.popappcuisine.Constants;
import com.quadera.popappcuisine.MainActivityPopApp;
import com.quadera.popappcuisine.Orden;
import com.quadera.popappcuisine.OrdenItem;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Statics;

public class ViewHolderOrden extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    TextView mesa, usuario;
    Chronometer tiempo;
    AppCompatTextView tvObservacion, tvItemsFiltrados;
    RecyclerView lista_pedido;
    Context context;

    RelativeLayout relative_grid; // donde esta compuesto toda la celda

    private Orden mOrden;

    public ViewHolderOrden(View itemView, Context context) {
        super(itemView);
        this.context = context;
        relative_grid = (RelativeLayout) itemView.findViewById(R.id.relative_nuevo_gridcell);
        mesa = (TextView) itemView.findViewById(R.id.numero_mesa);
        tvObservacion = (AppCompatTextView) itemView.findViewById(R.id.observacionOrden);
        tvItemsFiltrados = (AppCompatTextView) itemView.findViewById(R.id.tvItemsFiltrados);
        usuario = (TextView) itemView.findViewById(R.id.usuario);
        tiempo = (Chronometer) itemView.findViewById(R.id.tiempo);

        lista_pedido = (RecyclerView) itemView.findViewById(R.id.list_pedido);

        // pasamos las fuentes...
        mesa.setTypeface(Statics.RobotoCondensedRegular);
        // White is only the starting color; actualizaOrden replaces it with the state color.
        mesa.setBackgroundColor(Color.WHITE);
        usuario.setTypeface(Statics.RobotoCondensedRegular);
        tiempo.setTypeface(Statics.RobotoCondensedRegular);

        mesa.setOnClickListener(this);

        tvItemsFiltrados.setOnClickListener(this);

        // Linear Layout Manager para la lista de items
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setAutoMeasureEnabled(true);
        lista_pedido.setLayoutManager(layoutManager);
    }

    public void bindOrden(Orden orden) {
        mOrden = orden;
    }

    @Override
    public void onClick(View v) {
        // Both listeners share this method, which tells them apart by view id.
        if (v.getId() == mesa.getId()) {

            clickEnComandaNuevo(mOrden);

        } else if (v.getId() == tvItemsFiltrados.getId()) {
            ((MainActivityPopApp) context).showDialogDetalleItems(mOrden, (MainActivityPopApp) context, itemView);
        }

    }


    // Selecciona o deselecciona la orden y sus items visibles
    private void clickEnComandaNuevo(Orden orden) {

        // Unless the constant allows it, orders that are already Listo cannot be selected or
        // deselected.
        if (Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS
                || !orden.getEstado().equals(Statics.Estado.Listo)) {

            if (orden.isSeleccionada()) {
                // Lo deseleccionamos en todos los items vistos...
                for (OrdenItem ordenItem : orden.getPedidoAMostrar()) {
                    // Only items in pedidoAMostrar are changed, so filtered-out items keep their
                    // selection.
                    ordenItem.setSeleccionado(false);
                }
                ((MainActivityPopApp) context).cambioSeleccionOrden(orden
                        .setSeleccionada(false), orden.isSeleccionada(), orden);

            } else {

                for (OrdenItem ordenItem : orden.getPedidoAMostrar()) {
                    // When selecting, items already Listo are skipped unless the constant allows
                    // it.
                    if (Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS
                            || !ordenItem.getEstado().equals(Statics.Estado.Listo)) {
                        // se seleccionan los items que pueden cambiar de estado
                        ordenItem.setSeleccionado(true);
                    }
                }
                ((MainActivityPopApp) context).cambioSeleccionOrden(orden
                        .setSeleccionada(true), orden.isSeleccionada(), orden);
            }
        }
        // The nested list is refreshed even when the guard made no change, so item backgrounds
        // always reflect the current selection flags.
        lista_pedido.getAdapter().notifyDataSetChanged();
    }
}
