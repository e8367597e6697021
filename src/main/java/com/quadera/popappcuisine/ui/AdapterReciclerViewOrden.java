/*
 * Shows a list of orders as cells, each with a header (table or order type, waiter, elapsed time,
 * state color), a nested list of its items, an optional observation, and an optional item-count
 * footer. The static actualizaOrden does all the filling of a ViewHolderOrden, so it can also be
 * called outside this adapter. Its isModoExpandido flag switches the nested list from showing only
 * the filtered items to showing the whole order with the filtered ones marked.
 */
package com.quadera.popappcuisine.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadera.popappcuisine.Orden;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Statics;
import com.quadera.popappcuisine.TallyMethods;

import java.util.ArrayList;

public class AdapterReciclerViewOrden extends
        RecyclerView.Adapter<ViewHolderOrden> {

    ArrayList<Orden> list;
    Context context;

    public AdapterReciclerViewOrden(ArrayList<Orden> list, Context context) {
        super();

        this.list = list;
        this.context = context;

    }

    @Override
    public ViewHolderOrden onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.celda_nuevo_adapter_grid_pedidos, viewGroup, false);
        return new ViewHolderOrden(itemView, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderOrden viewHolder, int i) {

        // Guards against a bind for a position beyond the current list.
        if (i >= list.size())
            return;

        actualizaOrden(viewHolder, list.get(i), context, false);

    }

    // Este metodo actualiza grupos (Ordenes)
    public static void actualizaOrden(ViewHolderOrden viewHolder, final Orden orden, final Context context, boolean isModoExpandido) {
        viewHolder.tiempo.setText(TallyMethods.tiempoDesdeQueEntro(orden.obtieneFechaMayorDeItemEnPeorEstado()));

        // A waiter value of "0" means none, and the name view is hidden with INVISIBLE so it keeps
        // its space.
        if (!orden.getMozo().equals("0")) {
            viewHolder.usuario.setText(orden.getMozo());
            if (viewHolder.usuario.getVisibility() != View.VISIBLE)
                viewHolder.usuario.setVisibility(View.VISIBLE);
        } else {
            viewHolder.usuario.setVisibility(View.INVISIBLE);
        }
        // A positive table number is shown as "#" plus the number at 19sp. Otherwise the order
        // type is shown at 15sp.
        if (orden.getMesa() > 0) {
            viewHolder.mesa.setText("#" + orden.getMesa());
            viewHolder.mesa.setTextSize(19);
            if (orden.getMozo().equals("0"))
                viewHolder.usuario.setText("Mozo S/A");
        } else {
            viewHolder.mesa.setText(orden.getTipoPedido());
            viewHolder.mesa.setTextSize(15);

        }
        // Any other state leaves the header background as it was.
        switch (orden.getEstado()) {
            case PorPreparar:
                viewHolder.mesa.setBackgroundColor(Color.RED);
                break;
            case Preparando:
                viewHolder.mesa.setBackgroundColor(Color.parseColor("#ffc107"));
                break;
            case Listo:
                viewHolder.mesa.setBackgroundColor(Color.parseColor("#5AC43C"));
                break;
        }


        // In expanded mode the full pedido is passed, so the item adapter lists every item and
        // marks the filtered-out ones. Otherwise null makes it list only pedidoAMostrar.
        if (isModoExpandido) {
            viewHolder.lista_pedido.setAdapter(new AdapterReciclerViewOrdenItemAux(orden.getPedidoAMostrar(), context, orden.getFecha(), orden.getPedido()));
        } else {

            viewHolder.lista_pedido
                    .setAdapter(new AdapterReciclerViewOrdenItemAux(orden.getPedidoAMostrar(), context, orden.getFecha(), null));
        }


        // The observation is hidden when it is null or its display text is empty.
        if (orden.getObservacion() == null
                || orden.getObservacionParaMostrar().equals("")) {
            viewHolder.tvObservacion.setVisibility(View.GONE);
        } else {
            viewHolder.tvObservacion.setVisibility(View.VISIBLE);
            viewHolder.tvObservacion.setText("Obs: "
                    + orden.getObservacionParaMostrar());
        }
        if (Statics.verPieMostrandoItems) {
            viewHolder.tvItemsFiltrados.setVisibility(View.VISIBLE);
            // The lists differ in size when some items are filtered out. For example, 5 items with
            // 3 shown gives "Mostrando 3 de 5" on cyan in normal mode, and "5 items" in expanded
            // mode.
            if (orden.getPedido() != null && orden.getPedidoAMostrar() != null
                    && orden.getPedido().size() != orden.getPedidoAMostrar().size()) {
                if (isModoExpandido) {
                    if (orden.getPedido().size() > 1) {
                        viewHolder.tvItemsFiltrados.setText(orden.getPedido().size() + " items");
                    } else {
                        viewHolder.tvItemsFiltrados.setText(orden.getPedido().size() + " item");
                    }
                } else {
                    viewHolder.tvItemsFiltrados.setText("Mostrando " + orden.getPedidoAMostrar().size() + " de " + orden.getPedido().size());
                    viewHolder.tvItemsFiltrados.setBackgroundColor(Color.CYAN);
                }
            } else {
                // With nothing filtered, the count of shown items is displayed, using "item" only
                // for a count of one or less.
                if (orden.getPedidoAMostrar().size() > 1) {
                    viewHolder.tvItemsFiltrados.setText(orden.getPedidoAMostrar().size() + " items");
                } else {
                    viewHolder.tvItemsFiltrados.setText(orden.getPedidoAMostrar().size() + " item");
                }
                viewHolder.tvItemsFiltrados.setBackgroundColor(Color.LTGRAY);
            }
        } else {
            viewHolder.tvItemsFiltrados.setVisibility(View.GONE);
        }

        // Bound last so the holder's click handlers act on the order just drawn.
        viewHolder.bindOrden(orden);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * An index out of range does not crash. The whole list is refreshed instead and the exception
     * is printed.
     */
    public void deleteItem(int num) {
        try {
            list.remove(num);
            notifyItemRemoved(num);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
            e.printStackTrace();
        }

    }

    public void notifyTodos() {
        if (list != null) {
            int numCell = 0;
            // Sends one change per position (3 orders notify 0, 1 and 2), so every cell is
            // rebound.
            for (Orden p : list) {
                notifyItemChanged(numCell);
                numCell++;
            }
        }
    }

    public int getPosition(Orden orden) {
        int i = -1;
        if (list != null && orden != null)
            i = list.indexOf(orden);
        return i;
    }
}
