/*
 * Lists the items of one order inside that order's cell, with a background by item state and
 * selection, a starter marker, quantity, name, observation, and a time label for items added later
 * than the order. The constructor picks the mode. A null list shows only pedidoAMostrar, with no
 * filtered marks. A non-null list shows that list and marks each item missing from pedidoAMostrar.
 */
package com.quadera.popappcuisine.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.popappcuisine.MainActivityPopApp;
import com.quadera.popappcuisine.OrdenItem;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.TallyMethods;

import java.util.ArrayList;

public class AdapterReciclerViewOrdenItemAux extends RecyclerView.Adapter<ViewHolderOrdenItemAux> {

    /**
     * Only set when a full list is given; isFiltrado checks membership against it.
     */
    ArrayList<OrdenItem> pedidoAmostrar; // filtrado
    ArrayList<OrdenItem> list; // items que se muestran en la lista
    Context context;
    String fechaOrden;
    /**
     * True only when a full list was given, and only then are filtered marks shown.
     */
    boolean mostrarFiltrados;

    public AdapterReciclerViewOrdenItemAux(ArrayList<OrdenItem> pedidoAMostrar, Context context, String fechaOrden, ArrayList<OrdenItem> list) {
        super();

        this.context = context;
        this.fechaOrden = fechaOrden;

        if (list != null) {
            mostrarFiltrados = true;
            this.pedidoAmostrar = pedidoAMostrar;
            this.list = list;
        } else {

            this.list = pedidoAMostrar;
            this.pedidoAmostrar = null;
            mostrarFiltrados = false;
        }
    }

    @Override
    public ViewHolderOrdenItemAux onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(
                context).inflate(R.layout.fila_nuevo_adapter_pedido, viewGroup, false);
        // The context must be a MainActivityPopApp, or this cast throws.
        return new ViewHolderOrdenItemAux(itemView, (MainActivityPopApp) context, this);
    }

    @Override
    public void onBindViewHolder(ViewHolderOrdenItemAux viewHolder, int i) {

        if (i >= list.size())
            return;

        OrdenItem oi = list.get(i);

        // INVISIBLE keeps the marker's space, so the text columns stay aligned across rows.
        if (oi.isEntrada()) {
            if (viewHolder.entrada.getVisibility() != View.VISIBLE) {
                viewHolder.entrada.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.entrada.getVisibility() != View.INVISIBLE) {
                viewHolder.entrada.setVisibility(View.INVISIBLE);
            }
        }

        // Each state has a darker color when the item is selected. Background resource 0 removes
        // any color a recycled row had.
        switch (oi.getEstado()) {
            case PorPreparar:
                if (oi.isSeleccionado()) {
                    viewHolder.relativeRow.setBackgroundColor(Color.parseColor("#aaaaaa"));
                } else {
                    viewHolder.relativeRow.setBackgroundResource(0); // "0" es para sacarle el color de fondo que tenia
                }
                break;
            case Preparando:
                if (oi.isSeleccionado()) {
                    viewHolder.relativeRow.setBackgroundColor(Color.parseColor("#aaaa55"));
                } else {
                    viewHolder.relativeRow.setBackgroundColor(Color.parseColor("#ffff55"));
                }
                break;
            case Listo:
                if (oi.isSeleccionado()) {
                    viewHolder.relativeRow.setBackgroundColor(Color.parseColor("#5AC43C"));
                } else {
                    viewHolder.relativeRow.setBackgroundColor(Color.parseColor("#7ce65e"));
                }
                break;
        }

        viewHolder.cantidad.setText(oi.getCantidad() + "");
        viewHolder.descripcion.setText(oi.getFraccion().getNombreComidaComp());

        // An observation of "0" means none, and the view is collapsed.
        if (oi.getObservacion().equals("0")) {
            if (viewHolder.observacion.getVisibility() != View.GONE)
                viewHolder.observacion.setVisibility(View.GONE);

        } else {
            if (viewHolder.observacion.getVisibility() != View.VISIBLE) {
                viewHolder.observacion.setVisibility(View.VISIBLE);
            }
            viewHolder.observacion.setText(oi.getObservacion());
        }
        // Items whose date equals the order's date need no separate time. Later additions show
        // their own time since entry.
        if (fechaOrden.equals(oi.getFecha())) {
            TallyMethods.changeVisibilityView(viewHolder.textHora, View.GONE);
        } else {
            TallyMethods.changeVisibilityView(viewHolder.textHora, View.VISIBLE);
            viewHolder.textHora.setText(TallyMethods.tiempoDesdeQueEntro(oi.getFecha()));
        }

        if (mostrarFiltrados && isFiltrado(oi)) {
            viewHolder.textFiltrado.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textFiltrado.setVisibility(View.GONE);
        }
        viewHolder.bindItem(oi);

    }

    public boolean isFiltrado(OrdenItem item) {
        // contains compares with equals. A null filtered list counts every item as filtered.
        return (pedidoAmostrar == null || !pedidoAmostrar.contains(item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public void notifyTodos() {
        if (list != null) {
            int numCell = 0;
            for (OrdenItem p : list) {
                notifyItemChanged(numCell);
                numCell++;
            }
        }
    }
}
