/*
 * Connects the tablet's message protocol to the kitchen screen. Messages from the server come in
 * through recibeMensajeRespuesta and recibeMensajeSolicitud and are routed by their numeric code.
 * Each handler acknowledges the message, then updates the in-memory tables in Tablas, the local
 * database, and, on the UI thread, the grid. Outgoing requests are pipe-delimited strings handed
 * to the queueing methods inherited from LibreriaConexion. Login is a chain: request 110, then on
 * its answer either a catalogue download (112, file reception, confirmation, then 121) or, on a
 * rejection code, a 111 disconnect whose answer tears the session down. Static state such as
 * VERSION_API_SERVIDOR and MainActivityPopApp.rechazoInicio set early in that chain decides field
 * positions and outcomes for later handlers.
 */
package com.quadera.popappcuisine.conexion;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

import com.quadera.popappcuisine.Constants;
import com.quadera.popappcuisine.DatabaseHelper;
import com.quadera.popappcuisine.Fraccion;
import com.quadera.popappcuisine.Ingreso;
import com.quadera.popappcuisine.LogEnPantalla;
import com.quadera.popappcuisine.MainActivityPopApp;
import com.quadera.popappcuisine.Orden;
import com.quadera.popappcuisine.OrdenItem;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Statics;
import com.quadera.popappcuisine.Statics.Estado;
import com.quadera.popappcuisine.Tablas;
import com.quadera.popappcuisine.WifiConfig;
import com.quadera.popappcuisine.clases.ClassFabric;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Supplies the context, toast, log and connection-bar callbacks that the base class calls, each
 * one delegated to the main activity.
 */
public class Conexion extends LibreriaConexion {

    /**
     * Activity that receives the UI callbacks and owns the database helper; it can be replaced
     * through setMain and, if null when a disconnect answer arrives, is recovered from
     * Statics.context.
     */
    private MainActivityPopApp mainActivity;
    /**
     * Login screen used for progress dialogs and toasts while connecting; the login answer and the
     * file reception dereference it without a null check, so it has to be set before those arrive.
     */
    private Ingreso ingreso;
    /**
     * Local time, in yyyyMMddHHmmss, at which a new reason for having no connection was recorded;
     * an empty string means nothing is recorded.
     */
    String horaCMAL ="";

    public Ingreso getIngreso() {
        return ingreso;
    }

    public void setIngreso(Ingreso ingreso) {
        this.ingreso = ingreso;
    }

    public Conexion(MainActivityPopApp mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMain(MainActivityPopApp mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Called with true when a session starts and with false when the activity resumes; the shared
     * timer is created only when timerEstaEnEjecucion says none is running, so repeated calls do
     * not stack timers.
     */
    public void inicioApp(boolean esInicio) {
        // At start, servers whose API is below VERSION_FULL_UDP also need the TCP message server
        // next to the main one, and the file server is started only when the stored catalogue is
        // not marked up to date.
        if (esInicio){
            //api menor a 17
            if (VERSION_API_SERVIDOR<Constants.VERSION_FULL_UDP) altaServidorMensajesTCP(false);
            mainActivity.altaServidor(false);

            if (!Tablas.getTablet().isActualizada()) altaServidorArchivos(false);
        }
        if (!timerEstaEnEjecucion){
            createStartTimer(mainActivity, ingreso);
        }
        if (esInicio){
            ingreso.muestraProgressConectando();
        } else {
            // On resume the heartbeat flag is set and the send queue is checked again, so messages
            // queued while paused are looked at before the Wi-Fi lock is retaken.
            MENSAJE_HEARTBEAT_ENVIADO =true;
            verificaColaDeEnvios();
            WifiConfig.lockWifi(mainActivity);
        }
    }

    @Override
    public void showToast(String texto) {
        mainActivity.showToast(texto);
    }

    @Override
    public void actualizaSinConexionBarra(boolean nuevoHayConexion, String motivo) {
        // A loss is recorded only when its reason differs from the stored one, so repeated reports
        // of the same reason keep the first timestamp and do not touch HAY_CONEXION again.
        if (!nuevoHayConexion){
            if (!motivo.equals(MOTIVO_SIN_CONEXION)) {
                MOTIVO_SIN_CONEXION = motivo;
                HAY_CONEXION = false;
                horaCMAL= new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            }
        } else if (!HAY_CONEXION){
            HAY_CONEXION = true;
            if (!horaCMAL.equals("")) {
                if (Tablas.segundosDesdeQueEmpezo(horaCMAL)>30){
                    horaCMAL = "";
                }
            }
            MOTIVO_SIN_CONEXION = "";
        }
        // The activity's bar is told on every call, even when none of the fields above changed.
        mainActivity.actualizaSinConexionBarra(nuevoHayConexion);
    }

    /**
     * Entry point for replies to messages this tablet sent; the switch on the code is in
     * recibeMensajeRespuesta2.
     */
    @Override
    public void recibeMensajeRespuesta(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar) {
        recibeMensajeRespuesta2(mensajeRecibido,contEnvio,codigoAEjecutar);
    }

    /**
     * Entry point for messages the server starts; the switch on the code is in
     * recibeMensajeSolicitud2.
     */
    @Override
    public void recibeMensajeSolicitud(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar) {
        recibeMensajeSolicitud2(mensajeRecibido,contEnvio,codigoAEjecutar);
    }

    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void actualizaLog(LogEnPantalla logEnPantalla) {
        mainActivity.actualizaListaLogs(logEnPantalla);
    }

    /**
     * Code 161: the server changed the state of an order. Index 1 holds the order id and index 2
     * the state ordinal; after index 2 is removed, the remaining list, index 1 and any later
     * fields included, goes to actualizaEstadoItems.
     */
    private void recibeSolicitudCambioEstado(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaCambioEstado(contEnvio);

        // The lookup runs on the calling thread before anything is posted; an unknown order id is
        // acknowledged but otherwise ignored.
        final Orden ord = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(1)));

        if (ord != null){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An out-of-range ordinal returns before any change, while non-numeric text
                    // throws inside the runnable; in both cases the acknowledgement has already
                    // gone out.
                    Estado nuevoEstado = estadoDesdeCodigo(mensajeRecibido.get(2));
                    if (nuevoEstado == null) return;
                    // A selected order is deselected before its items change state, and the
                    // activity is told of the new selection.
                    if (MainActivityPopApp.ordenSeleccionadas.contains(ord)) {
                        ord.deseleccionaTodo();
                        mainActivity.cambioSeleccionOrden(true, false, ord);
                    }
                    // The state is captured before the update because actualizaEstadoItems
                    // receives the old and the new value together.
                    Estado estadoAnterior = ord.getEstado();

                    // The state code is removed before the list is handed on; this mutates the
                    // received list itself.
                    mensajeRecibido.remove(2);
                    mainActivity.actualizaEstadoItems(ord, estadoAnterior, mensajeRecibido, nuevoEstado);

                    mainActivity.actualizaPantallaGAM11(false, ord);
                }
            });
        }
    }

    /**
     * Code 164: index 0 carries free text, shown as a notification stamped with the local time
     * after the acknowledgement.
     */
    private void recibeSolicitudMensaje(ArrayList<String> mensajeRecibido, int contEnvio) {
        envioRespuestaMensaje(contEnvio);
        String mensaje = mensajeRecibido.get(0);
        mainActivity.notificar(0,R.drawable.icono_notificaciones,"Mensaje desde servidor", mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
    }

    /**
     * Code 165: index 0 holds the order id and index 1 the new table number.
     */
    private void recibeSolicitudCambioMesa(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaCambioMesa(contEnvio);

        final Orden aux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(0)));
        if (aux !=null){
            String aviso = "";
            // The notice is built before the update so it carries the old table; an order with
            // nothing displayed changes silently. Example: table 4 moved to 9 gives the title
            // "Cambio Mesa 4 ahora es Mesa 9".
            if (aux.getPedidoAMostrar().size()>0) {
                aviso = "Mesa "+aux.getMesa();
            }
            //actualiza mesa en database
            DatabaseHelper.updateMesaOrdenAux(aux.getIdorden(), Integer.parseInt(mensajeRecibido.get(1)));

            // The database is written on this thread and the in-memory order on the UI thread, so
            // for a short time the two can differ.
            final String finalAviso = aviso;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //actualiza mesa en array list en memoria
                    aux.setMesa(Integer.parseInt(mensajeRecibido.get(1)));
                    if (!finalAviso.equals("")){
                        String aux2 = finalAviso+" ahora es Mesa "+aux.getMesa();
                        mainActivity.notificar(0,R.mipmap.ic_alerta,"Cambio "+aux2,
                                "", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                        mainActivity.actualizaGrid(aux);
                    }
                }
            });
        }
    }

    /**
     * Code 167: index 0 holds the order id and index 1 the new observation. The observation can
     * decide whether the order is displayed, so the display list and the color counters are
     * recomputed.
     */
    private void recibeSolicitudCambioObservacion(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaCambioObservacion(contEnvio);

        final Orden aux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(0)));
        if (aux !=null){
            // Snapshot taken before any change; colors are subtracted using this old copy and
            // added using the updated order, so each order is counted once.
            final Orden ordenVieja = new Orden(aux);
            String aviso = "";
            if (aux.getPedidoAMostrar().size()>0) {
                aviso = "Observación mesa "+aux.getMesa()+" era \""+aux.getObservacionParaMostrar()+"\"";
            }
            //actualiza observacion en database
            DatabaseHelper.updateObservacionOrdenAux(aux.getIdorden(), mensajeRecibido.get(1));

            final String finalAviso = aviso;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //actualiza observacion en array list en memoria
                    aux.setObservacion(mensajeRecibido.get(1));

                    //se debe calcular si queda fuera del array list, o entra al mismo por el cambio de observacion
                    if (aux.getPedidoAMostrar().size()>0){
                        // An order that was already displayed stays only if seMuestraLaOrden still
                        // accepts it, and the list is then sorted again.
                        if (Tablas.getOrdenesMostradas().contains(aux)) {
                            // estaba incluido en ordenes mostradas
                            if (!Tablas.seMuestraLaOrden(aux)) {
                                //paso a estar fuera de la lista, debe ser removido de la lista.
                                Tablas.getOrdenesMostradas().remove(aux);
                            }
                            Collections.sort(Tablas.getOrdenesMostradas());
                        } else {
                            //no estaba incluido en ordenes mostradas
                            if (Tablas.seMuestraLaOrden(aux)) {
                                // A newly shown order is added and sorted. Its old color share is
                                // withdrawn only if the old copy had items in a shown category,
                                // and then the new share is added.
                                Tablas.getOrdenesMostradas().add(aux);
                                Collections.sort(Tablas.getOrdenesMostradas());
                                //se recalculan colores
                                if (ordenVieja.tieneItemsEnRubroAmostrar()) {
                                    mainActivity.resta1AlCirculoDeColores(ordenVieja);
                                }
                                mainActivity.suma1AlColordeLosCirculosDeLaOrden(aux);
                            } else {
                                // An order that stays hidden moves its colors only when its
                                // overall state changed.
                                if (!ordenVieja.getEstado().equals(aux.getEstado())) {
                                    //se recalculan colores
                                    mainActivity.resta1AlCirculoDeColores(ordenVieja);
                                    mainActivity.suma1AlColordeLosCirculosDeLaOrden(aux);
                                }
                            }
                        }
                    } else {
                        //se debe calcular si queda fuera de los colores, o si queda fuera del array list por el cambio de observacion
                        if (aux.tieneItemsEnRubroAmostrar()) {
                            // With no displayed items, the order counts toward the colors only if
                            // it still has items in a shown category. The old copy, if still in
                            // the display list, gives back its share and is removed.
                            mainActivity.suma1AlColordeLosCirculosDeLaOrden(aux);
                        }
                        if (Tablas.getOrdenesMostradas().contains(ordenVieja)) {
                            //estaba incluido en ordenes mostradas, debe ser removido de la lista.
                            mainActivity.resta1AlCirculoDeColores(ordenVieja);
                            Tablas.getOrdenesMostradas().remove(ordenVieja);
                        }
                    }
                    // Unlike the table and waiter handlers, this notice is sent even when
                    // finalAviso is empty, so it then starts with " ahora es".
                    String aux2 = finalAviso+" ahora es \""+aux.getObservacionParaMostrar()+"\"";
                    mainActivity.notificar(0,R.mipmap.ic_alerta,"Cambio "+aux2,
                            "", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);

                    mainActivity.actualizaGrid(aux);
                }
            });
        }
    }

    /**
     * Code 166: index 0 holds the order id and index 1 the new waiter. The value "0" means no
     * waiter and is shown as "Mozo Sin Asignar".
     */
    private void recibeSolicitudCambioMozo(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaCambioMozo(contEnvio);

        final Orden aux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(0)));
        if (aux !=null){
            String aviso = "";
            if (aux.getPedidoAMostrar().size()>0) {
                aviso = "Pedido Mesa " + aux.getMesa()+" Cambio de mozo";
            }
            // The previous waiter is read before the database write. With old "12" and new "0" the
            // body is "Mozo anterior: 12" followed by a line "Nuevo mozo: Mozo Sin Asignar".
            String aux2;
            if (aux.getMozo().equals("0")){
                aux2 = "Mozo anterior: Mozo Sin Asignar";
            } else {
                aux2 = "Mozo anterior: "+aux.getMozo();
            }
            //actualiza mozo en database
            DatabaseHelper.updateMozoOrdenAux(aux.getIdorden(), mensajeRecibido.get(1));

            final String finalAux2 = aux2;
            final String finalAviso = aviso;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //actualiza mozo en array list en memoria
                    aux.setMozo(mensajeRecibido.get(1));
                    String aux3 = finalAux2;
                    if (aux.getMozo().equals("0")){
                        aux3 += "\nNuevo mozo: Mozo Sin Asignar";
                    } else {
                        aux3 += "\nNuevo mozo: "+aux.getMozo();
                    }
                    // The notification and the grid refresh happen only when the order had
                    // displayed items when the message arrived.
                    if (!finalAviso.equals("")){
                        mainActivity.notificar(0,R.mipmap.ic_alerta, finalAviso,
                                aux3, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                        mainActivity.actualizaGrid(aux);
                    }
                }
            });
        }
    }

    /**
     * Code 162: index 1 holds the order id. Unlike the other order handlers, the lookup itself
     * runs inside the UI runnable.
     */
    private void recibeSolicitudCierraPedido(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaCierraPedido(contEnvio);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Orden aux = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(1)));
                if (aux != null) {
                    // Clearing the selection first keeps the activity's selection from pointing at
                    // an order that is about to be removed.
                    if (MainActivityPopApp.ordenSeleccionadas.contains(aux)){
                        aux.deseleccionaTodo();
                        mainActivity.cambioSeleccionOrden(true, false, aux);
                    }
                    // A displayed order leaves the display list and gives back its color share. An
                    // undisplayed one gives back a share only if it had items in a shown category.
                    if (aux.getPedidoAMostrar().size()>0) {
                        String mensaje = "";
                        for (OrdenItem item : aux.getPedidoAMostrar()) {
                            if (mensaje.equals("")) mensaje += item.toString();
                            else mensaje += "\n" + item.toString();
                        }
                        Tablas.getOrdenesMostradas().remove(aux);
                        mainActivity.resta1AlCirculoDeColores(aux);

                    } else if (aux.tieneItemsEnRubroAmostrar()){
                        mainActivity.resta1AlCirculoDeColores(aux);
                    }

                    // The database row goes first. The position from getPos is stored on the order
                    // before it leaves ordenesAux, and the redraw gets true, as in the other
                    // removal handler, while update paths pass false.
                    DatabaseHelper.deleteOrdenAux(aux);
                    aux.setPosicion(mainActivity.getPos(aux));
                    Tablas.getOrdenesAux().remove(aux);

                    mainActivity.actualizaPantallaGAM11(true, aux);
                }
            }
        });
    }

    /**
     * Code 163: index 1 holds the order id. The cleanup is like closing an order, plus a
     * notification listing the displayed items, one per line.
     */
    private void recibeSolicitudEliminarPedido(final ArrayList<String> mensajeRecibido, int contEnvio) {
        //envio respuesta inmediatamente
        envioRespuestaEliminarPedido(contEnvio);

        final Orden ord = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(1)));

        if (ord != null){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainActivityPopApp.ordenSeleccionadas.contains(ord)){

                        ord.deseleccionaTodo();

                        mainActivity.cambioSeleccionOrden(true, false, ord);
                    }
                    if (ord.getPedidoAMostrar().size()>0) {
                        String mensaje = "";
                        for (OrdenItem item : ord.getPedidoAMostrar()) {
                            if (mensaje.equals("")) mensaje += item.toString();
                            else mensaje += "\n" + item.toString();
                        }
                        // Orders with no positive table are titled by their type, such as DEL or
                        // EXP, instead of a table number.
                        if (ord.getMesa()<=0){
                            mainActivity.notificar(0, android.R.drawable.ic_delete,"Se Eliminó pedido "+ord.getTipoPedido(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                        } else {
                            mainActivity.notificar(0, android.R.drawable.ic_delete,"Se Eliminó pedido Mesa "+ord.getMesa(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                        }

                        mainActivity.resta1AlCirculoDeColores(ord);
                        // The position is read before the order leaves ordenesMostradas and is
                        // stored on it so the redraw can use it.
                        int posViejo = mainActivity.getPos(ord);

                        Tablas.getOrdenesMostradas().remove(ord);

                        ord.setPosicion(posViejo);

                        mainActivity.actualizaPantallaGAM11(true, ord);
                    } else if (ord.tieneItemsEnRubroAmostrar()){
                        mainActivity.resta1AlCirculoDeColores(ord);
                    }

                    // Every order that was found is removed from the database and from ordenesAux,
                    // whether or not it was displayed.
                    DatabaseHelper.deleteOrdenAux(ord);

                    Tablas.getOrdenesAux().remove(ord);
                }
            });
        }
    }

    /**
     * Codes 160 and 168 share this handler and differ only in vieneConDelivYPya. From server API 2
     * on, index 0 is a count of seconds, which moves the order id from index 1 to index 2.
     */
    private void recibeSolicitudPedidoModificacion(final ArrayList<String> mensajeRecibido, int contEnvio, final boolean vieneConDelivYPya) {
        //envio respuesta inmediatamente
        envioRespuestaPedidoModificacion(contEnvio, mensajeRecibido);

        final Orden orden;
        if (VERSION_API_SERVIDOR >= 2) {
            orden = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(2)));
        } else {
            orden = Tablas.busca_ordenaux_por_idOrdenAux(Integer.parseInt(mensajeRecibido.get(1)));
        }
        // The acknowledgement and the lookup happen before posting. An id with no local order is
        // treated as a new order.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(orden==null)) {
                    // For an existing order the seconds field is dropped, so modificacionDePedido
                    // sees the same layout as from an older server; pedidoNuevo removes that field
                    // itself.
                    if (VERSION_API_SERVIDOR >= 2) mensajeRecibido.remove(0);
                    modificacionDePedido(orden, mensajeRecibido, vieneConDelivYPya);
                } else {
                    //si no existia la orden, se crea como pedido nuevo
                    pedidoNuevo(mensajeRecibido,vieneConDelivYPya);
                }
            }
        });
    }

    /**
     * Builds an order from a message. Once the optional seconds field is gone, index 0 is the
     * table or type, 1 the order id, 2 the waiter, and 3 the observation when the server is new
     * enough; that field is removed too, so item blocks start at index 3.
     */
    private void pedidoNuevo(ArrayList<String> mensajeRecibido, boolean vieneConDelivYPya) {
        int mesa, idorden;
        String mozo;

        String fecha;

        // The creation time is the current time minus the seconds the server reports, so a value
        // of 120 dates the order two minutes back. Older servers send no such value and the local
        // time is used instead.
        if (VERSION_API_SERVIDOR >= 2) {
            long aux = Long.parseLong(mensajeRecibido.get(0));
            mensajeRecibido.remove(0);
            fecha = calculaFechaPorSegundos(aux);
        } else {
            fecha = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
        }
        idorden = Integer.parseInt(mensajeRecibido.get(1));
        mozo = mensajeRecibido.get(2);
        // "0" is the observation kept when the server version does not send one.
        String observacion = "0";
        if (VERSION_API_SERVIDOR >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) {
            observacion = mensajeRecibido.get(3);
            mensajeRecibido.remove(3);
        }
        String tipoPedido;
        // A numeric first field is a table number, and any value not above zero makes a DEL order.
        // Text names a type stored with a negative table code, for example "PYA" becomes table -2;
        // unknown text gets table 0 and keeps the text as its type.
        try {
            mesa = Integer.parseInt(mensajeRecibido.get(0));
            if (mesa>0){
                tipoPedido = "MESA";
            } else {
                tipoPedido = "DEL";
            }
        } catch (NumberFormatException e) {
            tipoPedido = mensajeRecibido.get(0);
            if (tipoPedido.equals("EXP")){
                mesa = -1;
            } else if (tipoPedido.equals("PYA")){
                mesa = -2;
            } else if (tipoPedido.equals("RAP")){
                mesa = -3;
            } else if (tipoPedido.equals("UBE")){
                mesa = -4;
            } else {
                mesa = 0;
            }
        }
        Orden orden;
        if (vieneConDelivYPya) {
            orden = new Orden(idorden, mesa, mozo, Tablas.getTablet(), null, fecha, observacion, idorden, Estado.PorPreparar, tipoPedido);
        } else {
            orden = new Orden(idorden, mesa, mozo, Tablas.getTablet(), null, fecha, observacion, idorden, Estado.PorPreparar, tipoPedido);
        }
        // Items are set before cargaPedidoAmostrarGAM11 and actualizaEstado run, because both are
        // called only after setPedido has filled the order.
        orden.setPedido(arma_pedido_desde_lista(mensajeRecibido, orden));
        Statics.cargaPedidoAmostrarGAM11(orden);
        orden.actualizaEstado();
        // Every parsed order is kept in ordenesAux. Only orders with displayed items that
        // seMuestraLaOrden accepts join ordenesMostradas and raise a notification.
        Tablas.getOrdenesAux().add(orden);
        if (orden.getPedidoAMostrar().size()>0){
            if (Tablas.seMuestraLaOrden(orden)) {
                Tablas.getOrdenesMostradas().add(orden);
                // The notification body has one line per displayed item; the first item starts the
                // text and each later one is appended after a line break.
                String mensaje = orden.getPedidoAMostrar().get(0).toString();
                for (int i = 1; i < orden.getPedidoAMostrar().size(); i++) {
                    mensaje = mensaje + "\n" + orden.getPedidoAMostrar().get(i).toString();
                }
                if (orden.getMesa()<=0){
                    mainActivity.notificar(0, R.drawable.circle_boton_mas,"Nueva Orden "+orden.getTipoPedido(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                } else {
                    mainActivity.notificar(0, R.drawable.circle_boton_mas,"Nueva Orden Mesa "+orden.getMesa(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
                }
                Collections.sort(Tablas.getOrdenesMostradas());
            }
        }
        // Colors and the screen are updated whenever the order has items in a shown category, even
        // if it did not join the display list.
        if (orden.tieneItemsEnRubroAmostrar()){
            mainActivity.suma1AlColordeLosCirculosDeLaOrden(orden);
            mainActivity.actualizaPantallaGAM11(false, orden);
        }

        // The order is stored in the database last, after the in-memory state is complete.
        DatabaseHelper.insertOrdenAux(orden);
    }

    /**
     * Turns a seconds-ago value into an absolute timestamp: 90 gives the current time minus 90
     * seconds, formatted back as 17 digits whose millisecond part is 000.
     */
    private String calculaFechaPorSegundos(long segundosDiferencia) {
        long fecha = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime()));
        long segundosFecha = fechaASegundos(fecha);

        segundosFecha = segundosFecha - segundosDiferencia;

        return segundosAFecha(segundosFecha);
    }

    /**
     * Reads a yyyyMMddHHmmssSSS number by dropping the milliseconds and then taking two digits at
     * a time from the right. A number ending in 143015123 gives 15 + 30*60 + 14*3600 = 52215
     * seconds before its date is added.
     */
    public long fechaASegundos(long fechaaabrir){
        long cmal = fechaaabrir/1000;
        long segundos = 0;

        segundos+=cmal%100;
        cmal = cmal/100;

        segundos+=(cmal%100)*60;
        cmal = cmal/100;

        segundos+=(cmal%100)*3600;
        cmal = cmal/100;

        // Day and month come next, and whatever remains after them is the year.
        long dia=cmal%100;
        cmal = cmal/100;

        long mes=cmal%100;
        cmal = cmal/100;

        // The date adds the seconds from the epoch to that day's midnight, with real month lengths.
        segundos+=new GregorianCalendar((int) cmal, (int) mes-1, (int) dia).getTimeInMillis()/1000;

        return segundos;
    }

    /**
     * Inverse of fechaASegundos, using the same default time zone so that a round trip keeps the
     * clock time; sub-second precision is lost.
     */
    public String segundosAFecha(long segundos){
        // The seconds from the epoch in the yyyyMMddHHmmss layout of the default time zone
        String fecha = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(segundos*1000));

        // Three zeros restore the 17-character form of order dates, which the prefix check in
        // arma_pedido_desde_lista relies on.
        fecha+="000";

        return fecha;
    }

    /**
     * Parses item blocks starting at index 3. At offset 0 is an integer passed last to OrdenItem,
     * at 1 the fraction id, at 2 an integer, at 3 a text and at 4 the state ordinal. From
     * VERSION_TIEMPO_MODIFICACION_PEDIDO on, offset 5 holds a seconds-ago value.
     */
    private ArrayList<OrdenItem> arma_pedido_desde_lista(ArrayList<String> mensajeRecibido, Orden orden) {
        ArrayList<OrdenItem> respuesta = new ArrayList<>();
        Fraccion fr =null;
        OrdenItem oit =null;

        int incremento =5;
        if (VERSION_API_SERVIDOR >= Constants.VERSION_TIEMPO_MODIFICACION_PEDIDO) incremento =6;

        // Only whole blocks are read. With 5-field blocks and 13 entries, blocks start at 3 and 8,
        // the loop stops at 13, and a trailing partial block would be ignored.
        for (int i = 3; i + incremento <= mensajeRecibido.size(); i +=incremento){

            fr = Tablas.busca_fraccion_por_idfraccion(Integer.parseInt(mensajeRecibido.get(i+1)));
            Estado estadoItem = estadoDesdeCodigo(mensajeRecibido.get(i+4));
            //si da null = no se encontro fraccion
            if (!(fr==null) && estadoItem != null){
                String fechaParaItem = "";
                if (VERSION_API_SERVIDOR >= Constants.VERSION_TIEMPO_MODIFICACION_PEDIDO) {
                    fechaParaItem = calculaFechaPorSegundos(Long.parseLong(mensajeRecibido.get(i+5)));
                    // When the item time matches the order date on everything but the last four
                    // characters, that is, within the same ten-second window, the order date is
                    // reused so the two compare equal.
                    if (fechaParaItem.startsWith(orden.getFecha().substring(0, orden.getFecha().length()-4))){
                        fechaParaItem = orden.getFecha();
                    }
                } else {
                    fechaParaItem = orden.getFecha();
                }
                oit = new OrdenItem(fr, Integer.parseInt(mensajeRecibido.get(i+2)),false,
                        estadoItem, orden.getIdorden(), mensajeRecibido.get(i+3), Integer.parseInt(mensajeRecibido.get(i)), fechaParaItem);

                respuesta.add(oit);
            }
        }
        return respuesta;
    }

    /**
     * Maps a numeric code to Estado by ordinal. -1 or a value past the last constant gives null,
     * and non-numeric text throws NumberFormatException.
     */
    private static Estado estadoDesdeCodigo(String codigo) {
        int indice = Integer.parseInt(codigo);
        Estado[] estados = Estado.values();
        if (indice < 0 || indice >= estados.length) return null;
        return estados[indice];
    }

    /**
     * Replaces the items of an existing order. The message is laid out as from an older server,
     * with any seconds field already removed: index 2 is the waiter, an observation at index 3 is
     * removed when present, and item blocks start at index 3.
     */
    private void modificacionDePedido(final Orden orden, final ArrayList<String> mensajeRecibido, boolean vieneConDelivYPya) {
        if (MainActivityPopApp.ordenSeleccionadas.contains(orden)){
            orden.deseleccionaTodo();
            mainActivity.cambioSeleccionOrden(true,false,orden);
        }

        // Copy taken before any change; it feeds the change summary and gives back the old color
        // share.
        Orden ordenAnterior = new Orden(orden);

        if (VERSION_API_SERVIDOR >= Constants.VERSION_DELIVERY_Y_OBSERVACION_APP) mensajeRecibido.remove(3);

        orden.setPedido(arma_pedido_desde_lista(mensajeRecibido, orden));

        Statics.cargaPedidoAmostrarGAM11(orden);

        orden.setMozo(mensajeRecibido.get(2));

        String mensaje ="";
        //el mensaje resume los cambios entre el pedido anterior y el nuevo
        mensaje += Tablas.mantieneLosListosYModificadosViejos(ordenAnterior, orden);

        // A line break separates the two parts of the summary only when the first part produced
        // text.
        mensaje += Tablas.revisaAgregacionesOEliminaciones(!mensaje.equals("") ? "\n" : ""
                , ordenAnterior.getPedidoAMostrar(), orden.getPedidoAMostrar());

        // When nothing visible changed, the summary is empty and there is no notification, display
        // or color update, but the database is still written below.
        if (!mensaje.equals("")) {
            if (orden.getMesa()<=0){
                mainActivity.notificar(0, android.R.drawable.ic_delete, "Modificación Orden "+orden.getTipoPedido(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
            } else {
                mainActivity.notificar(0, R.mipmap.ic_alerta, "Modificación Mesa "+orden.getMesa(), mensaje, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()), false);
            }

            if (orden.getPedidoAMostrar().size()>0){
                // A displayed order moves its colors only when its overall state changed, and it
                // leaves the list if seMuestraLaOrden no longer accepts it.
                if (Tablas.getOrdenesMostradas().contains(orden)) {
                    if (!ordenAnterior.getEstado().equals(orden.getEstado())){
                        mainActivity.resta1AlCirculoDeColores(ordenAnterior);
                        mainActivity.suma1AlColordeLosCirculosDeLaOrden(orden);
                        if (!Tablas.seMuestraLaOrden(orden)) {
                            Tablas.getOrdenesMostradas().remove(orden);
                        }
                        Collections.sort(Tablas.getOrdenesMostradas());
                    }
                } else {
                    // An order that was not displayed and now qualifies is added and sorted, and
                    // its color share moves from the old copy to the new one.
                    if (Tablas.seMuestraLaOrden(orden)) {
                        Tablas.getOrdenesMostradas().add(orden);
                        Collections.sort(Tablas.getOrdenesMostradas());
                        if (ordenAnterior.tieneItemsEnRubroAmostrar()){
                            mainActivity.resta1AlCirculoDeColores(ordenAnterior);
                        }
                        mainActivity.suma1AlColordeLosCirculosDeLaOrden(orden);
                    } else {
                        if (!ordenAnterior.getEstado().equals(orden.getEstado())){
                            mainActivity.resta1AlCirculoDeColores(ordenAnterior);
                            mainActivity.suma1AlColordeLosCirculosDeLaOrden(orden);
                        }
                    }
                }
            } else {
                //aca se debe calcular si queda fuera de los colores, o si queda fuera del array list por la modificacion
                if (orden.tieneItemsEnRubroAmostrar()) {
                    // With no displayed items left, the order counts toward the colors only if it
                    // still has items in a shown category, and the old copy leaves the display
                    // list with its share.
                    mainActivity.suma1AlColordeLosCirculosDeLaOrden(orden);
                }
                if (Tablas.getOrdenesMostradas().contains(ordenAnterior)) {
                    //estaba incluido en ordenes mostradas, debe ser removido de la lista.
                    mainActivity.resta1AlCirculoDeColores(ordenAnterior);
                    Tablas.getOrdenesMostradas().remove(ordenAnterior);
                }
            }

            mainActivity.actualizaPantallaGAM11(false, orden);
        }
        // The stored order is rewritten on every call, including when the summary was empty.
        DatabaseHelper.updateOrdenAux(orden);
    }

    /**
     * Code 111 answer: ends the session and either closes the app or returns to the login screen,
     * depending on MainActivityPopApp.rechazoInicio.
     */
    public void recibeRespuestaDesconectarse() { //111
        if (mainActivity == null){
            mainActivity = (MainActivityPopApp) Statics.context;
        }
        // A missing database helper is recreated first, because cierreTablet and the deletes below
        // need it.
        if (mainActivity.getMyDbHelper()==null) {
            mainActivity.iniciarBDDeEmergencia(mainActivity);
        }
        if(Statics.notificationmanager != null){
            Statics.notificationmanager.cancelAll();
        }

        //flag cerrado desconectado en DataBase
        DatabaseHelper myDbHelper = mainActivity.getMyDbHelper();
        myDbHelper.cierreTablet();

        //se borran colas en base de datos
        DatabaseHelper.deleteVaciaCola();
        // The stored orders, the send queue and the notifications are emptied before the in-memory
        // tables, so none of them is reloaded at the next start.
        DatabaseHelper.deleteAllOrdenesAux();
        DatabaseHelper.deleteVaciaNotificaciones();

        //se borran los array lists
        Tablas.borrar_tablas();
        WifiConfig.releaseLockWifi();

        //detencion de servidores
        bajaServidorMensajes();

        //se elimina el directorio "enuso" dentro EXTERNAL_DIR
        File enuso = new File(Statics.context.getExternalFilesDir(null), "enuso");
        if (enuso.isDirectory()){
            enuso.delete();
        }

        //se apagan los flags de sesion
        SharedPrefsGAM.escribeSharedBool("cerrandoSesion", false);
        // Clearing versionServidor to 0 makes the next login start with no remembered server
        // version.
        SharedPrefsGAM.escribeSharedBool("conectandose", false);
        SharedPrefsGAM.escribeSharedInt("versionServidor", 0);

        // A positive code means a rejected or restarted login. Codes 2, 7, RECHAZO_CON_MSJ and 5
        // show a red toast; other positive codes, such as 4 set after a first catalogue download,
        // show nothing but still reset the login screen. Zero means a normal logout, and the app
        // closes.
        if (MainActivityPopApp.rechazoInicio > 0){
            switch (MainActivityPopApp.rechazoInicio){
                case 2:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_servidor_incompatible), Toast.LENGTH_LONG, Color.RED);
                    break;
                case 7:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_servidor_incompatible_marshmallow), Toast.LENGTH_LONG, Color.RED);
                    break;
                case Constants.RECHAZO_CON_MSJ:
                    if (MainActivityPopApp.mensajeRechazoInicio != null){
                        mainActivity.toastShow(MainActivityPopApp.mensajeRechazoInicio, Toast.LENGTH_LONG, Color.RED);
                    } else {
                        mainActivity.toastShow(mainActivity.getString(R.string.version_app_incompatible), Toast.LENGTH_LONG, Color.RED);
                    }
                    break;
                case 5:
                    mainActivity.toastShow(mainActivity.getString(R.string.version_app_incompatible), Toast.LENGTH_LONG, Color.RED);
                    break;
                // REINICIAR_APP returns early and leaves rechazoInicio as it is, so the
                // login-screen reset below is skipped.
                case Constants.REINICIAR_APP:
                    enProcesoDeDesconexion =false;
                    Statics.desde_subactivity =false;
                    Tablas.setDniMozoActual(Constants.NUMERO_MOZO_CIERRE_JORNADA);
                    mainActivity.Loading(true);
                    return;
            }
            // The code is cleared so that the next login answer starts from 0; the checks in
            // recibeRespuestaInicioSesionNuevo only use the server's code when it is still 0.
            MainActivityPopApp.rechazoInicio =0;
            enProcesoDeDesconexion =false;
            Tablas.setDniMozoActual(Constants.NUMERO_MOZO_CIERRE_JORNADA);
            Statics.desde_subactivity =false;

            ingreso.cierraProgress();
            mainActivity.Loading(false);
            ingreso.mensajesInicio();
            ingreso.dibujaViews();
        } else {
            mainActivity.cierreApp();
        }
    }

    private void recibeRespuestaInicioSesion(ArrayList<String> recibido, int contEnvio) { //110  OBSOLETO
        if (Tablas.getTablet().getIdtablet()==0){
            MainActivityPopApp.ipaAsignar = recibido.get(3);

            //se cambia id tablet en data base
            DatabaseHelper.updateIdTablet(Integer.parseInt(recibido.get(2)));
            Tablas.getTablet().setIdtablet(Integer.parseInt(recibido.get(2)));
        }

        try {
            ingreso.toastShow("Conectado", Toast.LENGTH_SHORT, Color.GREEN);
        } catch (Exception e) {
            ClassFabric.registraEventoConexion("Crashes3", "Ingreso NULL", mainActivity.redYTablet()
                    +new SimpleDateFormat(" dd/MM HH:mm:ss").format(Calendar.getInstance().getTime()));
        }

        //se crea el directorio "ENUSO" dentro EXTERNAL_DIR
        File enuso = new File(Statics.context.getExternalFilesDir(null), "ENUSO");
        enuso.mkdirs();

        WifiConfig.lockWifi(mainActivity);
        Tablas.getTablet().setCont_envio(contEnvio);
        DatabaseHelper.updateContEnvio(contEnvio);

        //se verifica si esta en cola, se saca de cola y se toma como recibido
        protocoloRecibeMensajeRespuesta(contEnvio);

        actualizarPrecios(true);
    }

    /**
     * Starts a catalogue download. The tablet is marked not up to date, in memory and in the
     * database, so inicioApp starts the file server again while that mark remains. It then sends
     * 112 with flag 1, and the file arrives through recibeArchivoBD.
     */
    private void actualizarPrecios(boolean quiereAltaArchivos) {
        //tablet desactualizada
        Tablas.getTablet().setActualizada(false);
        DatabaseHelper.updateTabletActualizada(false);
        //se prende servidor archivos
        if (quiereAltaArchivos) altaServidorArchivos(false);

        if (ingreso!=null) ingreso.muestraProgressActualizando();

        envioSolicitudPedidoDePrecios();
    }

    /**
     * A heartbeat reply sets the flag and removes the sent message from the queue.
     */
    private void recibeRespuestaHeartBeat(int contEnvio) {//1
        MENSAJE_HEARTBEAT_ENVIADO =true;
        protocoloRecibeMensajeRespuesta(contEnvio);
    }

    /**
     * A reconnection reply shows a toast and removes the sent message from the queue.
     */
    private void recibeRespuestaReinicioConexion(int contEnvio) {//2
        mainActivity.toastShow("Conexion reiniciada", Toast.LENGTH_LONG,0);
        protocoloRecibeMensajeRespuesta(contEnvio);
    }

    /**
     * Sets enProcesoDeDesconexion before queuing; on the login-rejection path the answer clears
     * it. With tablet id 7 the message is "|111|7|".
     */
    public void envioSolicitudDesconectarse() {
        enProcesoDeDesconexion =true;
        String mensaje ="|";
        mensaje += "111|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Code 112 with a final flag of 1 asks for the catalogue; the same code with 0 confirms it was
     * applied.
     */
    private void envioSolicitudPedidoDePrecios() {//112
        String mensaje ="|";
        mensaje += "112|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";
        mensaje += "1|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Sent only after a successful import, so the confirmation never precedes the database update.
     */
    private void envioSolicitudConfirmaPreciosRecibidos() {//112
        String mensaje ="|";
        mensaje += "112|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";
        mensaje += "0|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Code 121 with just the tablet id; it is sent after the catalogue is current on a non-first
     * login.
     */
    private void envioSolicitudPedidos() {//121
        String mensaje ="|";
        mensaje += "121|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Login request. The send counter is reset to 0 before building it; the fields after the
     * tablet id and IP are fixed literals, followed by the stored server MAC.
     */
    public void envioSolicitudInicioSesion() { //110
        Tablas.getTablet().setCont_envio(0);

        String mensaje ="|";
        mensaje += "110|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";
        mensaje += Tablas.getTablet().getIptablet()+"|";
        mensaje += "19|";
        mensaje += "1|";
        mensaje += "1.6.9|";
        mensaje += Conexion.DIR_MAC_SERVIDOR+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Code 120: sends the order id, the target state ordinal and the ids of the selected displayed
     * items. Each sent item is deselected and given the new state locally before the server
     * answers. For tablet 7, order 15, ordinal 2 and items 4 and 9 the message is
     * "|120|7|15|2|4|9|".
     */
    public void envioSolicitudMensajeCambioEstadoNuevoGrid(Orden aux, Estado nuevoEstado) {//120
        String mensaje ="|";
        mensaje += "120|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";
        mensaje += aux.getIdorden()+"|";
        mensaje += nuevoEstado.ordinal()+"|";
        for (int i = 0; i<aux.getPedidoAMostrar().size(); i++){
            OrdenItem item = aux.getPedidoAMostrar().get(i);
            if (item.isSeleccionado()){
                mensaje += item.getIdItem()+"|";
                item.setSeleccionado(false);
                item.setEstado(nuevoEstado);
            }
        }

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioSolicitudSync(mensaje);
    }

    /**
     * Acknowledgements start with the server's counter instead of "|" and go through
     * protocoloEnvioRespuesta with that counter; counter 42 and tablet 7 give "42|164|7|".
     */
    private void envioRespuestaMensaje(int contEnvio) {//164
        String mensaje = ""+contEnvio+"|";
        mensaje += "164|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 165.
     */
    private void envioRespuestaCambioMesa(int contEnvio) {//165
        String mensaje = ""+contEnvio+"|";
        mensaje += "165|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 167.
     */
    private void envioRespuestaCambioObservacion(int contEnvio) {//167
        String mensaje = ""+contEnvio+"|";
        mensaje += "167|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 166 built in a single concatenation.
     */
    private void envioRespuestaCambioMozo(int contEnvio) {//166
        String mensaje = ""+contEnvio+"|"+"166|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 162.
     */
    private void envioRespuestaCierraPedido(int contEnvio) {//162
        String mensaje = ""+contEnvio+"|";
        mensaje += "162|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 163.
     */
    private void envioRespuestaEliminarPedido(int contEnvio) {//163
        String mensaje = ""+contEnvio+"|";
        mensaje += "163|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Echoes index 1 as received, before any handler removes fields. From server API 2 that is the
     * table or type field; before that it is the order id.
     */
    private void envioRespuestaPedidoModificacion(int contEnvio, ArrayList<String> mensajeRecibido) {//160
        String mensaje = ""+contEnvio+"|";
        mensaje += "160|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";
        mensaje += mensajeRecibido.get(1)+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Same acknowledgement layout, with code 161.
     */
    private void envioRespuestaCambioEstado(int contEnvio) {//161
        String mensaje = ""+contEnvio+"|";
        mensaje += "161|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Receives the downloaded catalogue. On a transfer error or a failed import it requests the
     * download again without restarting the file server, which is stopped only after a success.
     */
    @Override
    public void recibeArchivoBD(boolean error) {

        if (error){
            if (ingreso!=null) ingreso.toastShow("Retransmitiendo por demora", Toast.LENGTH_SHORT, Color.RED);
            actualizarPrecios(false);
            return;
        }

        String errorExe="";
        boolean errorSql=false;
        DatabaseHelper myDbHelper = mainActivity.getMyDbHelper();
        try {
            //actualiza la BD desde el archivo recibido
            if (!DatabaseHelper.actualizaBDdesdeArchivo()) throw new Exception("No llego a fin");

            //recarga Tablas desde la base de datos
            if (Tablas.getRubrosViejos().size() ==0) Tablas.setRubrosViejos(Tablas.getRubros());
            // Before these reloads, the earlier categories are kept in rubrosViejos, but only
            // while that list is empty, so later downloads do not overwrite it.
            Tablas.setRubros(myDbHelper.getRubrosList());
            Tablas.setComidas(myDbHelper.getComidasList());
            Tablas.setFracciones(myDbHelper.getFraccionesList());
            Tablas.setMozos(myDbHelper.getMozosList());
            Tablas.rescataLasCategoriasAMostrar();

        } catch (Exception e) {
            errorSql=true;
            errorExe = e.getMessage();
            e.printStackTrace();
        }
        if (errorSql){
            // The exception message is shown in the toast, and a new 112 request follows.
            if (ingreso!=null) ingreso.toastShow("Retransmitiendo "+errorExe, Toast.LENGTH_SHORT, Color.RED);
            actualizarPrecios(false);
        } else {
            //tablet actualizada
            Tablas.getTablet().setActualizada(true);
            DatabaseHelper.updateTabletActualizada(true);

            //se confirma recepcion y actualizacion
            envioSolicitudConfirmaPreciosRecibidos();

            // After the confirmation is queued, the file server is stopped and the tablet stays
            // marked up to date.
            bajaServidorArchivos();

            // On a later login the login screen finishes and orders are requested with 121. On the
            // very first start the session restarts: code 4 leads through 111 to
            // recibeRespuestaDesconectarse, which resets the login screen without a toast.
            if (!MainActivityPopApp.inicioPrimeraVez){
                if (!SharedPrefsGAM.escribeSharedBool("conectandose", false)) {
                    ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 717 Constants.EN_PROCESO_DE_CONEXION,false");
                }
                ingreso.toastShow("Actualizado", Toast.LENGTH_SHORT, Color.GREEN);
                ingreso.cierraProgress();
                MENSAJE_HEARTBEAT_ENVIADO =true;
                ingreso.finish();
                envioSolicitudPedidos();
            } else {
                MainActivityPopApp.rechazoInicio =4;
                ingreso.muestraProgressReiniciando();
                //envio 111 y espero su respuesta para resetear todo y empezar secuencia de conexion
                envioSolicitudDesconectarse();
            }
        }
    }

    /**
     * Handles replies to messages this tablet sent; most cases end by removing the matching entry
     * from the send queue.
     */
    public void recibeMensajeRespuesta2(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar) {
        switch (codigoAEjecutar){
            case MSJ_HEARTBEAT:
                recibeRespuestaHeartBeat(contEnvio);
                break;
            case MSJ_REINICIO_CONEXION:
                recibeRespuestaReinicioConexion(contEnvio);
                break;
            case 110:
                recibeRespuestaInicioSesionNuevo(mensajeRecibido, contEnvio);
                break;
            case 111:
                recibeRespuestaDesconectarse();
                break;
            // Both 112 replies, the request and the confirmation, only dequeue here, and so does
            // 121.
            case 112:
                protocoloRecibeMensajeRespuesta(contEnvio);
                break;
            case 120:
                mainActivity.toastShow("Cambio enviado exitosamente", Toast.LENGTH_SHORT, Color.GREEN);
                protocoloRecibeMensajeRespuesta(contEnvio);
                break;
            case 121:
                //RESPUESTA SOLICITUD PEDIDOS
                protocoloRecibeMensajeRespuesta(contEnvio);
                break;
            // 148 marks the tablet as disconnected by the server, and 149 only dequeues.
            case 148:
                recibeRespuestaTabletDesconectada();
                break;
            case 149:
                recibeRespuestaMensajeDeprecado(mensajeRecibido, contEnvio);
                break;
            // Unknown codes are logged twice through ClassFabric, and nothing is dequeued for
            // them.
            default:
                ClassFabric.crashlyticsERROR(1, "Operacion a Ejecutar Invalida", String.valueOf(codigoAEjecutar));
                ClassFabric.registraEventoConexion("Error", "Operacion a Ejecutar Invalida",String.valueOf(codigoAEjecutar));
                break;
        }
    }

    /**
     * Handles messages the server starts; each order handler sends its acknowledgement before it
     * does anything else.
     */
    public void recibeMensajeSolicitud2(ArrayList<String> mensajeRecibido, int contEnvio, int codigoAEjecutar) {
        switch (codigoAEjecutar){
            case MSJ_HEARTBEAT_SERVIDOR:
                envioRespuestaHeartBeatServidor(contEnvio);
                break;
            // 160 and 168 share a handler and differ only in the vieneConDelivYPya flag.
            case 160:
                recibeSolicitudPedidoModificacion(mensajeRecibido, contEnvio, false);
                break;
            case 161:
                recibeSolicitudCambioEstado(mensajeRecibido, contEnvio);
                break;
            case 162:
                recibeSolicitudCierraPedido(mensajeRecibido, contEnvio);
                break;
            case 163:
                recibeSolicitudEliminarPedido(mensajeRecibido, contEnvio);
                break;
            case 164:
                recibeSolicitudMensaje(mensajeRecibido, contEnvio);
                break;
            case 165:
                recibeSolicitudCambioMesa(mensajeRecibido, contEnvio);
                break;
            case 166:
                recibeSolicitudCambioMozo(mensajeRecibido, contEnvio);
                break;
            case 167:
                recibeSolicitudCambioObservacion(mensajeRecibido, contEnvio);
                break;
            case 168:
                recibeSolicitudPedidoModificacion(mensajeRecibido, contEnvio, true);
                break;
            // Unknown codes are logged and no acknowledgement is sent.
            default:
                ClassFabric.crashlyticsERROR(1, "Operacion a Ejecutar Invalida", String.valueOf(codigoAEjecutar));
                ClassFabric.registraEventoConexion("Error", "Operacion a Ejecutar Invalida",String.valueOf(codigoAEjecutar));
                break;
        }
    }

    /**
     * Login answer fields: 2 is the tablet id and 3 the IP to assign, both used only while the
     * tablet id is 0. Then 4 is the rejection code, 5 the server API version, 6 the server MAC
     * from API 4, 7 the connection mode, 9 the rejection text, and 10 and 11 permission flags.
     */
    private void recibeRespuestaInicioSesionNuevo(ArrayList<String> recibido, int contEnvio) { //110
        if (Tablas.getTablet().getIdtablet()==0){
            MainActivityPopApp.ipaAsignar = recibido.get(3);

            //se cambia id tablet en data base
            DatabaseHelper.updateIdTablet(Integer.parseInt(recibido.get(2)));
            Tablas.getTablet().setIdtablet(Integer.parseInt(recibido.get(2)));
        }

        ingreso.toastShow("Conectado", Toast.LENGTH_SHORT, Color.GREEN);

        //se crea el directorio "ENUSO" dentro EXTERNAL_DIR
        File enuso = new File(Statics.context.getExternalFilesDir(null), "ENUSO");
        enuso.mkdirs();

        WifiConfig.lockWifi(mainActivity);
        // The version is stored before any later field is read, because the checks below and every
        // later handler pick field positions by it.
        VERSION_API_SERVIDOR = Integer.parseInt(recibido.get(5));
        SharedPrefsGAM.escribeSharedInt("versionServidor", Conexion.VERSION_API_SERVIDOR);
        if (VERSION_API_SERVIDOR >=4){
            DIR_MAC_SERVIDOR = recibido.get(6);
            SharedPrefsGAM.escribeSharedString("macServidor", Conexion.DIR_MAC_SERVIDOR);
        }
        if (VERSION_API_SERVIDOR >=Constants.VERSION_CONEXION_DHCP){
            int configConexion = Integer.parseInt(recibido.get(7));
            // On Android above API 22, a static-address setting is turned into DHCP before it is
            // compared.
            if (Build.VERSION.SDK_INT>22&&configConexion==Constants.CONFIG_CONEXION_ESTATICA){
                configConexion=Constants.CONFIG_CONEXION_DHCP;
            }
            // A changed mode is saved. If no IP assignment is pending, login is rejected with
            // CAMBIO_DE_CONFIG_CONEXION, and the address to apply becomes either index 3 or
            // "DHCP".
            if (configConexion!=SharedPrefsGAM.leeSharedInt("configConexion", VALOR_DEFECTO_CONFIG_CONEXION)){
                SharedPrefsGAM.escribeSharedInt("configConexion", configConexion);
                if (MainActivityPopApp.ipaAsignar.equals("")){
                    MainActivityPopApp.rechazoInicio =Constants.CAMBIO_DE_CONFIG_CONEXION;
                    if (configConexion==Constants.CONFIG_CONEXION_ESTATICA){
                        MainActivityPopApp.ipaAsignar = recibido.get(3);
                    } else {
                        MainActivityPopApp.ipaAsignar = "DHCP";
                    }
                }
            }

            // For these optional flags, a missing or non-numeric field is swallowed by the empty
            // catch and leaves the previous value and dialog untouched.
            if (VERSION_API_SERVIDOR >=18){
                try {
                    if (Integer.parseInt(recibido.get(10))==0) Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS = false;
                    else Constants.PERMITE_CAMBIAR_DE_ESTADO_A_LOS_LISTOS = true;
                    mainActivity.updateDialogPermitirManipularListos(false);
                }catch (Exception e){}
            }
            if (VERSION_API_SERVIDOR >=Constants.VERSION_CERRAR_PEDIDO_COCINA){
                try {
                    if (Integer.parseInt(recibido.get(11))==0) Constants.PERMITE_CERRAR_PEDIDOS = false;
                    else Constants.PERMITE_CERRAR_PEDIDOS = true;
                    mainActivity.updateDialogPermitirCerrarPedidos(false);
                }catch (Exception e){}
            }
        } else {
            // Servers too old to send the connection mode are refused with code 7 on Android above
            // API 22.
            if (Build.VERSION.SDK_INT>22){
                MainActivityPopApp.rechazoInicio =7;
            }
        }
        // The tablet adopts the server's counter, in memory and in the database, before the reply
        // is dequeued.
        Tablas.getTablet().setCont_envio(contEnvio);
        DatabaseHelper.updateContEnvio(contEnvio);

        //se verifica si esta en cola, se saca de cola y se toma como recibido
        protocoloRecibeMensajeRespuesta(contEnvio);

        // A version below VERSION_MINIMA_COMPATIBLE forces code 2 over any earlier code. Otherwise
        // the server's code at index 4 is used only if nothing set a code earlier, and 0 starts
        // the catalogue download.
        if (VERSION_API_SERVIDOR < VERSION_MINIMA_COMPATIBLE){
            //NO SUPORTADA
            MainActivityPopApp.rechazoInicio =2;
        } else if (MainActivityPopApp.rechazoInicio ==0){
            if (Integer.parseInt(recibido.get(4))==0){
                actualizarPrecios(true);
            } else {
                MainActivityPopApp.rechazoInicio = Integer.parseInt(recibido.get(4));
                if (MainActivityPopApp.rechazoInicio ==Constants.RECHAZO_CON_MSJ){
                    MainActivityPopApp.mensajeRechazoInicio = recibido.get(9);
                }
            }
        }
        // Any rejection goes through a full disconnect with 111, whose answer shows the reason and
        // resets the login screen.
        if (MainActivityPopApp.rechazoInicio >0) {
            ingreso.muestraProgressReiniciando();
            //envio 111 y espero su respuesta para resetear todo y empezar secuencia de conexion
            envioSolicitudDesconectarse();
        }
    }

    /**
     * Code 149 carries nothing used here; the reply is only removed from the queue.
     */
    private void recibeRespuestaMensajeDeprecado(ArrayList<String> recibido, int contEnvio){
        protocoloRecibeMensajeRespuesta(contEnvio);
    }

    /**
     * Acts once: while the stored flag is true, further 148 replies do nothing. A failed write is
     * logged, but the activity is still told.
     */
    private void recibeRespuestaTabletDesconectada() {
        if (!SharedPrefsGAM.leeSharedBool("tabletDesconectada", false)){
            if (!SharedPrefsGAM.escribeSharedBool("tabletDesconectada", true)) {
                ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 868 Constants.TABLET_DESCONECTADA, true");
            }
            mainActivity.tabletDesconectadaDesdeServidor();
        }
    }

    private void envioRespuestaMensajeDeprecado(int contEnvio) {//199
        String mensaje = ""+contEnvio+"|";
        mensaje += "199|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }

    /**
     * Answer to a server heartbeat, code 7, in the usual acknowledgement layout.
     */
    private void envioRespuestaHeartBeatServidor(int contEnvio) {//7
        String mensaje = ""+contEnvio+"|";
        mensaje += "7|";
        mensaje += Tablas.getTablet().getIdtablet()+"|";

        //agrego a cola de mensajes, y envio el mensaje inmediatamente si es posible.
        protocoloEnvioRespuesta(mensaje, contEnvio);
    }
}
