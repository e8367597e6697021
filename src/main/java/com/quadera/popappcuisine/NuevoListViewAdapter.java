/*
 * Renders one order's items as rows with quantity, the fraction's getNombreComidaComp text, an
 * optional observation and an isEntrada icon, choosing the row background from item state and
 * selection. The list given to the constructor is kept as items and also passed to the superclass,
 * so setItems refills it in place and callers then call notifyDataSetChanged to redraw.
 */
package com.quadera.popappcuisine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NuevoListViewAdapter extends ArrayAdapter<OrdenItem> {
    private ArrayList<OrdenItem> items;
    private int idorden;
    Context context;

    public NuevoListViewAdapter(ArrayList<OrdenItem> data, Context context, int idOrden) {
        super(context, R.layout.row_nuevo_pedido, R.id.list_nuevo_cant, data);
        this.items = data;
        this.idorden = idOrden;

        this.context = context;

    }

    public ArrayList<OrdenItem> getItems() {
        return items;
    }

    /**
     * Clears and copies element by element instead of swapping the reference, because the same
     * ArrayList object was given to the superclass, which draws its rows from it.
     */
    public void setItems(ArrayList<OrdenItem> list) {
        items.clear();
        for (int i = 0; i < list.size(); i++)
            items.add(list.get(i));
    }

    public int getIdorden() {
        return idorden;
    }

    public void setIdorden(int idorden) {
        this.idorden = idorden;
    }

    static class ViewHolderList {
        TextView cantidad;
        TextView descripcion;
        TextView observacion;
        ImageView listo;
        ImageView entrada;
        RelativeLayout relativeRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses row_nuevo_pedido and writes the item's toString into
        // list_nuevo_cant; the quantity set further down replaces that text.
        View row = super.getView(position, convertView, parent);
        ViewHolderList holder;
        OrdenItem item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolderList();
            holder.cantidad = (TextView) row.findViewById(R.id.list_nuevo_cant);
            holder.descripcion = (TextView) row.findViewById(R.id.list_nuevo_descripcion);
            holder.observacion = (TextView) row.findViewById(R.id.list_nuevo_observacion);
            holder.entrada = (ImageView) row.findViewById(R.id.icono_entrada);
            holder.relativeRow = (RelativeLayout) row.findViewById(R.id.relative_row_nuevo_pedido);
            holder.cantidad.setTypeface(Statics.RobotoCondensedBold);
            holder.descripcion.setTypeface(Statics.RobotoCondensedRegular);
            holder.observacion.setTypeface(Statics.RobotoCondensedBold);
            row.setTag(holder);}
        else {
            holder = (ViewHolderList)row.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row's text stays in the same
        // place whether or not isEntrada holds.
        if (item.isEntrada()) {
            if (holder.entrada.getVisibility() != View.VISIBLE)
                holder.entrada.setVisibility(View.VISIBLE);
        } else {
            if (holder.entrada.getVisibility() != View.INVISIBLE)
                holder.entrada.setVisibility(View.INVISIBLE);
        }
            // Background by state: PorPreparar grey when selected and none otherwise, Preparando
            // darker yellow when selected and light yellow otherwise, Listo green whatever the
            // selection; any other state leaves the recycled row's previous background.
            switch (item.getEstado()) {
                case PorPreparar:
                    if (item.isSeleccionado()){
                        holder.relativeRow.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    }else{
                        holder.relativeRow.setBackgroundResource(0);
                    }
                    break;
                case Preparando:{
                    if (item.isSeleccionado()){
                        holder.relativeRow.setBackgroundColor(Color.parseColor("#aaaa55"));
                    }else{
                        holder.relativeRow.setBackgroundColor(Color.parseColor("#ffff55"));
                    }
                    break;
                }
                case Listo:
                    holder.relativeRow.setBackgroundColor(Color.parseColor("#7ce65e"));
                    break;
                default:
                    break;
            }
        holder.cantidad.setText(item.getCantidad() + "");
        holder.descripcion.setText(item.getFraccion().getNombreComidaComp());
        // An observation of "0" means none and is hidden with GONE; any other text is shown.
        if (item.getObservacion().equals("0")) {
            if (holder.observacion.getVisibility() != View.GONE)
                holder.observacion.setVisibility(View.GONE);
        } else {
            if (holder.observacion.getVisibility() != View.VISIBLE)
                holder.observacion.setVisibility(View.VISIBLE);
            holder.observacion.setText(item.getObservacion());
        }

        return row;
    }

}
