/*
 * Draws each order in Tablas.getOrdenesMostradas() as a grid cell with a header, mozo label,
 * elapsed time and a nested item list, and handles selection. Tapping an item toggles it and,
 * through Tablas.busca_ordenaux_por_idOrdenAux, the order's selected flag; tapping the header
 * toggles all non-Listo items at once. Both paths report to MainActivityPopApp through
 * cambioSeleccionOrden or actualizaTextViewSelecciones, and Listo items or orders are never
 * toggled.
 */
package com.quadera.popappcuisine;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NuevoGridViewAdapter extends ArrayAdapter<Orden> implements View.OnClickListener {
    MainActivityPopApp mainActivity;
    private int alturaDividerofList=0;

    NuevoGridViewAdapter(MainActivityPopApp mainActivity) {
        super(mainActivity, R.layout.cell_nuevo_grid_pedidos, R.id.numero_mesa, Tablas.getOrdenesMostradas());
        this.mainActivity = mainActivity;

    }

    /**
     * The count is read from Tablas on every call rather than from the superclass, so the grid
     * size follows whatever the shared list holds at that moment.
     */
    @Override
    public int getCount() {
        return Tablas.getOrdenesMostradas().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the current list size returns convertView untouched, with nothing bound.
        if (position>=Tablas.getOrdenesMostradas().size())
            return convertView;

        View row = super.getView(position, convertView, parent);
        ViewHolderGrid holder;

        Orden pItem = Tablas.getOrdenesMostradas().get(position);

        // A new cell builds its nested NuevoListViewAdapter once with an empty list; every later
        // bind, new or recycled, refills that same adapter through setItems below.
        if (convertView == null) {
            holder = new ViewHolderGrid();
            holder.relative_grid = (RelativeLayout) row.findViewById(R.id.relative_nuevo_gridcell);
            holder.mesa = (TextView) row.findViewById(R.id.numero_mesa);
            holder.usuario = (TextView) row.findViewById(R.id.usuario);
            holder.tiempo = (Chronometer) row.findViewById(R.id.tiempo);
            holder.lista_pedido = (ListView) row.findViewById(R.id.list_pedido);
            holder.item = row;
            holder.mesa.setTypeface(Statics.RobotoCondensedRegular);
            holder.mesa.setBackgroundColor(Color.WHITE);
            holder.usuario.setTypeface(Statics.RobotoCondensedRegular);
            holder.tiempo.setTypeface(Statics.RobotoCondensedRegular);
            final ViewHolderGrid finalHolder = holder;
            // On a tap in the nested list, a Listo item is ignored; otherwise the item's selection
            // flips and, if its order is found, the order is marked selected when the item turned
            // on, unmarked only when getCantidadDeItemsSeleccionados reports zero left, or else
            // only the selection text is refreshed.
            holder.lista_pedido.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    OrdenItem item = finalHolder.listAdapter.getItem(i);
                    if (!item.getEstado().equals(Statics.Estado.Listo)) {

                        Orden ord = Tablas.busca_ordenaux_por_idOrdenAux(item.getIdOrden());
                        if (ord!=null) {
                            item.setSeleccionado(!item.isSeleccionado());
                            if (item.isSeleccionado()) {
                                mainActivity.cambioSeleccionOrden(ord.setSeleccionada(true), ord.isSeleccionada(), ord);
                            } else {
                                if (ord.getCantidadDeItemsSeleccionados(ord.getPedidoAMostrar()) == 0) {//no quedo ninguno seleccionado.
                                    mainActivity.cambioSeleccionOrden(ord.setSeleccionada(false), ord.isSeleccionada(), ord);
                                } else
                                    mainActivity.actualizaTextViewSelecciones();
                            }
                        }
                        // Redraws the nested list so the tapped row's background shows the new
                        // selection.
                        finalHolder.listAdapter.notifyDataSetChanged();
                    }
                }
            });
            holder.listAdapter = new NuevoListViewAdapter(new ArrayList<OrdenItem>(), mainActivity, 0);
            holder.lista_pedido.setAdapter(holder.listAdapter);
            holder.mesa.setOnClickListener(this);
        } else {
            holder = (ViewHolderGrid) row.getTag();
        }


        // Rebinding runs on every call, so a recycled cell shows this position's order and items,
        // not the previous occupant's.
        holder.listAdapter.setIdorden(pItem.getIdorden());
        holder.listAdapter.setItems(pItem.getPedidoAMostrar());
        holder.listAdapter.notifyDataSetChanged();
        holder.tiempo.setText(TallyMethods.tiempoDesdeQueEntro(pItem.getFecha()));

        // A mozo of "0" is handled as unassigned: with a mesa number the label reads "Mozo S/A",
        // without one it is hidden with INVISIBLE so the cell keeps its layout space.
        if (!pItem.getMozo().equals("0")) {
            holder.usuario.setText(pItem.getMozo());

            if (holder.usuario.getVisibility() != View.VISIBLE)
                holder.usuario.setVisibility(View.VISIBLE);
        }

        // Example: mesa 12 shows "#12" at size 19; mesa 0 or below shows the order type at size
        // 15.
        if (pItem.getMesa() > 0) {
            holder.mesa.setText("#" + pItem.getMesa());
            holder.mesa.setTextSize(19);
            if (pItem.getMozo().equals("0")) {
                holder.usuario.setText("Mozo S/A");
                if (holder.usuario.getVisibility() != View.VISIBLE)
                    holder.usuario.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mesa.setText(pItem.getTipoPedido());
            holder.mesa.setTextSize(15);
            if (pItem.getMozo().equals("0")) {
                if (holder.usuario.getVisibility() != View.INVISIBLE)
                    holder.usuario.setVisibility(View.INVISIBLE);
            }
        }
        // Header colour follows state: red for PorPreparar, amber for Preparando, green for Listo;
        // any other state keeps the previous colour, which on a recycled cell may belong to
        // another order.
        switch (pItem.getEstado()) {
            case PorPreparar:
                holder.mesa.setBackgroundColor(Color.RED);
                break;
            case Preparando:
                holder.mesa.setBackgroundColor(Color.parseColor("#ffc107"));
                break;
            case Listo:
                holder.mesa.setBackgroundColor(Color.parseColor("#5AC43C"));
                break;
        }
        // la posición se guarda en la vista para recuperarla en onClick
        holder.mesa.setVerticalScrollbarPosition(position);
        holder.mesa.getMinimumHeight();
        if (alturaDividerofList==0 && alturaDividerofList!=holder.lista_pedido.getDividerHeight())
            alturaDividerofList=holder.lista_pedido.getDividerHeight();

        // The tag is set here, after binding, for both new and recycled cells, so the recycled
        // branch above finds a holder.
        row.setTag(holder);

        return row;

    }

    private void resizeRelativeLayout(View rlgridcell, int cantidadOrdenes, int dimensionRow, int paddingenRelativeLayout) {
        ViewGroup.LayoutParams paramsRL = rlgridcell.getLayoutParams();
        paramsRL.height = dimensionRow * cantidadOrdenes + paddingenRelativeLayout;
        rlgridcell.setLayoutParams(paramsRL);
    }

    /**
     * The order is recovered from the position stored on the header view; if that index is gone
     * from the list, the exception is swallowed and the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        Orden pItem;
        try {
            pItem = Tablas.getOrdenesMostradas().get(v.getVerticalScrollbarPosition());
        } catch (Exception e) {
            return;
        }
        switch (v.getId()) {
            case R.id.numero_mesa:
                clickEnComandaNuevo(pItem);

                break;
        }
    }

    /**
     * Toggles a whole order: a selected order has every shown item cleared and is unmarked; an
     * unselected one has each non-Listo item selected and is marked. Listo orders stay unchanged,
     * but the grid is redrawn in every case.
     */
    private void clickEnComandaNuevo(Orden pItem) {
        if (!pItem.getEstado().equals(Statics.Estado.Listo)) {
            if (pItem.isSeleccionada()) {// desetiquetar todos
                for (OrdenItem item : pItem.getPedidoAMostrar()) {
                    item.setSeleccionado(false);
                }
                mainActivity.cambioSeleccionOrden(pItem.setSeleccionada(false), pItem.isSeleccionada(), pItem);
            } else {                           // etiquetar todos
                for (OrdenItem item : pItem.getPedidoAMostrar()) {
                    if (!item.getEstado().equals(Statics.Estado.Listo)) {
                        item.setSeleccionado(true);
                    }
                }
                mainActivity.cambioSeleccionOrden(pItem.setSeleccionada(true), pItem.isSeleccionada(), pItem);
            }
        }
        notifyDataSetChanged();
    }

    private int resizeListView(ListView list, int cantidad) {


        ViewGroup.LayoutParams paramsLV = list.getLayoutParams();
        if (MainActivityPopApp.alturaTvELIMINADO == 0) {

            paramsLV.height = list.getMinimumHeight() * cantidad;
        } else {
            paramsLV.height = (MainActivityPopApp.alturaTvELIMINADO + MainActivityPopApp.alturaPadding+alturaDividerofList) * cantidad;
        }
        list.setLayoutParams(paramsLV);
        return paramsLV.height;
    }

    static class ViewHolderGrid {
        RelativeLayout relative_grid;
        TextView mesa;
        TextView usuario;
        Chronometer tiempo;
        ListView lista_pedido;
        View item;
        NuevoListViewAdapter listAdapter;
    }

}
