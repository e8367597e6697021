/*
 * Binds the notification list from Tablas to rows, and the first time an unseen notification is
 * drawn it marks it seen in memory and through DatabaseHelper by id, then asks MainActivityPopApp
 * to refresh its unseen counter. Rows are recycled through a holder cached in each view's tag.
 */
package com.quadera.popappcuisine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotificacionesAdapter extends ArrayAdapter<Notificacion> {
    MainActivityPopApp mainActivity;

    public NotificacionesAdapter(MainActivityPopApp mainActivity) {
        super(mainActivity,R.layout.row_notificaciones,R.id.textViewTituloNotif, Tablas.getNotificaciones());
        this.mainActivity = mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        HolderNotificacion holder;
        // Only a freshly inflated row has its views looked up and fonts applied; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new HolderNotificacion();
            holder.titulo = (TextView) row.findViewById(R.id.textViewTituloNotif);
            holder.descripcion = (TextView) row.findViewById(R.id.textViewDescripcionNotif);
            holder.hora = (TextView) row.findViewById(R.id.textViewHoraNotif);
            holder.icono = (ImageView) row.findViewById(R.id.imageViewIconoNotificacion);
            holder.relative = (RelativeLayout) row.findViewById(R.id.relativeNotificaciones);
            holder.titulo.setTypeface(Statics.RobotoCondensedBold);
            holder.descripcion.setTypeface(Statics.RobotoRegular);
            holder.hora.setTypeface(Statics.RobotoRegular);
            row.setTag(holder);
        }else{
            holder = (HolderNotificacion) row.getTag();
        }
        Notificacion notif = Tablas.getNotificaciones().get(position);

        holder.titulo.setText(notif.getTitulo());

        // An empty description is hidden with GONE so it takes no space in the row.
        if (notif.getDescripcion().equals("")){
            holder.descripcion.setVisibility(View.GONE);
        }else{
            holder.descripcion.setVisibility(View.VISIBLE);
            holder.descripcion.setText(notif.getDescripcion());
        }

        // The seen check runs before the flag is set, so a notification gets the light background
        // on the draw that marks it and the dark one on every later draw.
        if (notif.isVisto()){
            holder.relative.setBackgroundResource(android.R.drawable.screen_background_dark_transparent);
        }else{
            holder.relative.setBackgroundResource(android.R.drawable.screen_background_light_transparent);
            notif.setVisto(true);
            // Because this runs inside getView and the flag is now true, the database update and
            // counter refresh happen once per notification, when its row is first drawn while
            // unseen.
            DatabaseHelper.updateVistoNotificacion(notif.getId(),true);
            mainActivity.actualizaTotalNotificacionesSinVer();
        }

        holder.icono.setImageResource(notif.getIcono());
        holder.hora.setText(notif.getHora());

        return row;
    }
    class HolderNotificacion{
        TextView titulo;
        TextView descripcion;
        TextView hora;
        ImageView icono;
        RelativeLayout relative;
    }
}
