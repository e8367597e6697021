/*
 * Static store for the kitchen app's loaded tables: categories, dishes, portions, waiters, orders,
 * order items, notifications and the tablet record. Lookups scan these lists linearly, so each
 * list must be set before it is searched. Category visibility (dianoche 1 shown, 0 hidden) builds
 * rubrosAMostrar, which the item and order filters read, and each flag is written back through
 * DatabaseHelper. Incoming order data is compared with the previous order to keep item states and
 * build notification text, and elapsed times are worked out from yyyyMMddHHmmss stamps.
 */
package com.quadera.popappcuisine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.DataFormatException;

public class Tablas {

    /**
     * Created when the class loads, so getLogs never returns null; the other lists stay null until
     * their setters run.
     */
    private static ArrayList<LogEnPantalla> logs = new ArrayList<>();
    private static ArrayList<Notificacion> notificaciones;
    /**
     * Rebuilt from rubros by carga_rubros_a_mostrar and rescataLasCategoriasAMostrar; the item
     * filters test membership in it.
     */
    private static ArrayList<Rubro> rubrosAMostrar;                              //var_global
    /**
     * Category list from before a reload, read by rescataLasCategoriasAMostrar to carry hidden
     * flags over.
     */
    private static ArrayList<Rubro> rubrosViejos = new ArrayList<>();
    private static int dniMozoActual;                                            //var_global
    private static Tablet tablet = null;
    private static ArrayList<Comida> comidas = null;
    private static ArrayList<Mozo> mozos = null;
    private static ArrayList<Rubro> rubros = null;
    private static ArrayList<OrdenItem> itemsAux = null;
    private static ArrayList<Fraccion> fracciones = null;
    private static ArrayList<Orden> ordenesAux = null;
    private static ArrayList<Orden> ordenesMostradas = null;                     //var_global

    static ArrayList<Notificacion> getNotificaciones() {
        return notificaciones;
    }

    static void setNotificaciones(ArrayList<Notificacion> notificaciones) {
        Tablas.notificaciones = notificaciones;
    }

    static ArrayList<LogEnPantalla> getLogs() {
        return logs;
    }

    static ArrayList<Rubro> getRubrosAMostrar() {
        return rubrosAMostrar;
    }

    static int getDniMozoActual() {
        return dniMozoActual;
    }

    public static void setDniMozoActual(int dniMozoActual) {
        Tablas.dniMozoActual = dniMozoActual;
    }

    public static Tablet getTablet() {
        return tablet;
    }

    public static void setTablet(Tablet tablet) {
        Tablas.tablet = tablet;
    }

    public static void setComidas(ArrayList<Comida> comidas) {
        Tablas.comidas = comidas;
    }

    public static void setMozos(ArrayList<Mozo> mozos) {
        Tablas.mozos = mozos;
    }

    public static ArrayList<Rubro> getRubros() {
        return rubros;
    }

    public static void setRubros(ArrayList<Rubro> rubros) {
        Tablas.rubros = rubros;
    }

    static ArrayList<OrdenItem> getItemsAux() {
        return itemsAux;
    }

    static void setItemsAux(ArrayList<OrdenItem> itemsAux) {
        Tablas.itemsAux = itemsAux;
    }

    public static void setFracciones(ArrayList<Fraccion> fracciones) {
        Tablas.fracciones = fracciones;
    }

    /**
     * Linear scan of the stored rubros, returning the first match or null; rubros must have been
     * set.
     */
    static Rubro busca_rubro_por_idrubro(int idrubro) {
        int i = 0;

        while (i < rubros.size() && rubros.get(i).getIdrubro() != idrubro) {
            i++;
        }

        if (i < rubros.size()) {
            return rubros.get(i);
        } else {
            return null;
        }
    }

    /**
     * Same scan over a caller-given list, so it works on lists other than the stored one.
     */
    public static Rubro busca_rubro_por_idrubro(int idrubro, ArrayList<Rubro> rubros) {
        int i = 0;

        while (i < rubros.size() && rubros.get(i).getIdrubro() != idrubro) {
            i++;
        }

        if (i < rubros.size()) {
            return rubros.get(i);
        } else {
            return null;
        }
    }

    public static ArrayList<Orden> getOrdenesAux() {
        return ordenesAux;
    }

    public static void setOrdenesAux(ArrayList<Orden> ordenesAux) {
        Tablas.ordenesAux = ordenesAux;
    }

    public static ArrayList<Orden> getOrdenesMostradas() {
        return ordenesMostradas;
    }

    public static void setOrdenesMostradas(ArrayList<Orden> ordenesMostradas) {
        Tablas.ordenesMostradas = ordenesMostradas;
    }

    /**
     * Returns the first stored order with this id, or null; ordenesAux must be set.
     */
    public static Orden busca_ordenaux_por_idOrdenAux(int idOrden) {
        int i = 0;
        while (i < ordenesAux.size() && idOrden != ordenesAux.get(i).getIdorden()) {
            i++;
        }

        if (i < ordenesAux.size()) {
            return ordenesAux.get(i);
        } else {
            return null;
        }
    }

    /**
     * Returns the first waiter with this DNI, or null; mozos must be set.
     */
    public static Mozo busca_mozo_por_dnimozo(int dnimozo) {
        int i = 0;
        while (i < mozos.size() && dnimozo != mozos.get(i).getDnimozo()) {
            i++;
        }

        if (i < mozos.size()) {
            return mozos.get(i);
        } else {
            return null;
        }
    }

    /**
     * Maps a stored integer flag to a boolean; any value besides 0 or 1, such as 2, throws
     * DataFormatException instead of being guessed.
     */
    public static boolean false0true1(int valor) throws Exception {
        if (valor == 0) {
            return false;
        } else if (valor == 1) {
            return true;
        }
        throw new DataFormatException("ERROR BOOLEAN != 0 o 1 en BBDD");
    }

    /**
     * Collects every item whose order id matches, in itemsAux order; no match gives an empty list,
     * not null.
     */
    public static ArrayList<OrdenItem> busca_pedido_por_idOrden(int idOrden) {
        int i;
        ArrayList<OrdenItem> ordenItems = new ArrayList<>();

        for (i = 0; i < itemsAux.size(); i++) {
            if (itemsAux.get(i).getIdOrden() == idOrden) {
                ordenItems.add(itemsAux.get(i));
            }
        }
        return ordenItems;
    }

    /**
     * Keeps comida one step behind i so that it still holds the match when the loop exits; an
     * empty list or no match returns null.
     */
    public static Comida busca_comida_por_idcomida(int idcomida) {
        Comida comida;

        if (comidas.size() > 0) {

            comida = comidas.get(0);
            int i = 0;
            while (i < comidas.size() && idcomida != comida.getIdcomida()) {
                i++;
                if (i < comidas.size()) {
                    comida = comidas.get(i);
                }
            }

            if (i < comidas.size()) {
                return comida;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Clears the loaded tables but leaves fracciones, logs, rubrosAMostrar, rubrosViejos,
     * ordenesMostradas and dniMozoActual as they were.
     */
    public static void borrar_tablas() {
        mozos = null;
        comidas = null;
        rubros = null;
        itemsAux = null;
        ordenesAux = null;
        tablet = null;
        notificaciones = null;
    }

    /**
     * Entries from index 2 of mensaje on are item ids; the first two entries are skipped. A
     * non-numeric entry throws NumberFormatException.
     */
    public static String actualizaEstadoItemsRecibidoDesdeElServidor(ArrayList<OrdenItem> ordenItems, ArrayList<String> mensaje,
                                                                     ArrayList<OrdenItem> ordenesViejos, Statics.Estado estado) {
        String string = "";
        int idOrdenItem;
        OrdenItem ordenItem;

        for (int i = 2; i < mensaje.size(); i++) {
            idOrdenItem = Integer.parseInt(mensaje.get(i));
            // The state is changed on the item in ordenItems, but the text reported comes from the
            // item with the same id in ordenesViejos.
            ordenItem = buscaItemEnPedido(idOrdenItem, ordenItems);
            // Items already in the target state add nothing, so the result lists only real
            // changes, one per line with no trailing newline.
            if (ordenItem != null && !ordenItem.getEstado().equals(estado)) {
                ordenItem.setEstado(estado);
                ordenItem = buscaItemEnPedido(idOrdenItem, ordenesViejos);
                if (ordenItem != null) {
                    if (string.equals("")) {
                        string = string + ordenItem.toString();
                    } else {
                        string = string + "\n" + ordenItem.toString();
                    }
                }
            }
        }

        return string;
    }

    /**
     * First item whose getIdItem matches, or null when none does.
     */
    public static OrdenItem buscaItemEnPedido(int idOrdenItem, ArrayList<OrdenItem> ordenesItems) {
        int pos = 0;

        while (pos < ordenesItems.size() && ordenesItems.get(pos).getIdItem() != idOrdenItem) {
            pos++;
        }

        if (pos < ordenesItems.size()) {
            return ordenesItems.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Top-level categories are those with parent id 0.
     */
    static ArrayList<Rubro> getRubrosPadres() {
        ArrayList<Rubro> rubros = new ArrayList<>();
        for (int i = 0; i < Tablas.rubros.size(); i++) {
            if (Tablas.rubros.get(i).getIdrubropadre() == 0) {
                rubros.add(Tablas.rubros.get(i));
            }
        }
        return rubros;
    }

    /**
     * The break leaves i pointing at the match, so i < size tells a hit from a full scan with no
     * match.
     */
    public static Fraccion busca_fraccion_por_idfraccion(int idfraccion) {
        Fraccion fraccion = null;

        int i = 0;
        while (i < fracciones.size()) {
            fraccion = fracciones.get(i);
            if (idfraccion == fraccion.getIdfraccion()) {
                break;
            }

            i++;
        }

        if (i < fracciones.size()) {
            return fraccion;
        } else {
            return null;
        }
    }

    /**
     * Appends each child to its parent's subcategorias without checking for presence, so running
     * it twice on the same objects lists each child twice.
     */
    static void carga_rubro_en_lista_rubropadre() {

        Rubro rubroPadre;
        for (Rubro rubro : Tablas.getRubros()) {
            if (rubro.getIdrubropadre() > 0) {
                rubroPadre = Tablas.busca_rubro_por_idrubro(rubro.getIdrubropadre());
                rubroPadre.getSubcategorias().add(rubro);
            }
        }
    }

    /**
     * Collects the categories flagged as shown; if every category is hidden, all are reset to
     * shown so the screen is never empty.
     */
    static void carga_rubros_a_mostrar() {
        rubrosAMostrar = new ArrayList<>();
        for (Rubro rubro : rubros) {
            if (rubro.getDianoche() == 1) {
                rubrosAMostrar.add(rubro);
            }
        }
        if (rubrosAMostrar.size() == 0) {//si todas las categorias estan ocultas, fuerzo a que se muestren todas
            for (Rubro rubro : rubros) {
                rubro.setDianoche(1);
                rubrosAMostrar.add(rubro);
            }
        }
        // paso las ocultadas y las mostradas a la base de datos
        for (Rubro rubro : rubros) {
            DatabaseHelper.updateDiaNocheRubro(rubro.getIdrubro(), rubro.getDianoche());
        }
    }

    @Deprecated
    public static void recarga_items_a_mostrar() {
        for (Orden orden : ordenesAux) {
            carga_items_a_mostrar(orden);
        }
    }

    @Deprecated
    public static void carga_items_a_mostrar(Orden orden) {
        // An existing display list is cleared and refilled in place, so anything holding that list
        // sees the new content; a new list is attached only when none existed.
        ArrayList<OrdenItem> pedidoAmostrar;
        boolean soloUnaVez = false;

        if (orden.getPedidoAMostrar() == null) {
            pedidoAmostrar = new ArrayList<>();
            soloUnaVez = true;
        } else {
            pedidoAmostrar = orden.getPedidoAMostrar();
            pedidoAmostrar.clear();
        }

        for (OrdenItem ordenItem : orden.getPedido()) {
            if (verifica_item_a_mostrar(ordenItem)) {
                pedidoAmostrar.add(ordenItem);
            }
        }

        if (soloUnaVez) {
            orden.setPedidoAMostrar(pedidoAmostrar);
        }

        // The order's state is recomputed after the filtered list changes.
        orden.actualizaEstado();
    }

    /**
     * Only checks whether the item's category id is among the shown categories, ignoring its
     * state.
     */
    @Deprecated
    public static boolean verificaQHayaitemsAmostrar(OrdenItem ordenItem) {
        int i = 0;
        int rub = ordenItem.getFraccion().getComida().getRubro().getIdrubro();

        while (i < rubrosAMostrar.size() && rub != rubrosAMostrar.get(i).getIdrubro()) {
            i++;
        }

        return i < rubrosAMostrar.size();
    }

    @Deprecated
    private static boolean verifica_item_a_mostrar(OrdenItem ordenItem) {
        boolean mostrarItem=false;
        int i = 0;
        int rub = ordenItem.getFraccion().getComida().getRubro().getIdrubro();

        while (i < rubrosAMostrar.size() && rub != rubrosAMostrar.get(i).getIdrubro()) {
            i++;
        }

        if(i < rubrosAMostrar.size()){
            mostrarItem=true;
            if(ordenItem.getEstado().equals(Statics.Estado.Listo) && !Statics.mostrarItemsVerdes){
                mostrarItem=false;
            }
        }

        return mostrarItem;
    }

    static boolean verificaItemAMostrarGAM11(OrdenItem ordenItem) {
        int tam = rubrosAMostrar.size();
        boolean mostrarItem=false;

        // When every category is shown the contains check is skipped; contains compares Rubro
        // objects, so the item must reference the same category instance.
        if(tam==Tablas.getRubros().size() || rubrosAMostrar.contains(ordenItem.getFraccion().getComida().getRubro())){
            mostrarItem=true;
            if(ordenItem.getEstado().equals(Statics.Estado.Listo) && !Statics.mostrarItemsVerdes){
                // con el filtro de verdes seleccionado, los listos se muestran igual
                if(MainActivityPopApp.filtroSeleceted!=2){
                    mostrarItem=false;
                }
            }
        }

        return mostrarItem;
    }

    public static void setRubrosViejos(ArrayList<Rubro> rubros) {
        rubrosViejos = rubros;
    }

    /**
     * Starts with every category shown, then hides only those that were hidden before and still
     * exist with the same id and the same name; a renamed category comes back shown.
     */
    public static void rescataLasCategoriasAMostrar() {// recupera de los rubros viejos cuáles estaban ocultos

        for (Rubro rubro : rubros) {
            rubro.setDianoche(1);
        }

        for (Rubro rubroViejo : rubrosViejos) {

            if (rubroViejo.getDianoche() == 0) {                           //si el rubro viejo estaba a ocultar
                Rubro rubroNuevo = busca_rubro_por_idrubro(rubroViejo.getIdrubro());
                if (rubroNuevo != null && rubroNuevo.getNomrubro().equals(rubroViejo.getNomrubro())) {    //si este rubro sigue existiendo y además el nombre no fue cambiado
                    rubroNuevo.setDianoche(0);
                }
            }
        }

        // Same rebuild as carga_rubros_a_mostrar: shown ones only, all of them if none are shown,
        // then each flag is written to the database.
        rubrosAMostrar = new ArrayList<>();
        for (Rubro rubro : rubros) {
            if (rubro.getDianoche() == 1) {
                rubrosAMostrar.add(rubro);
            }
        }
        if (rubrosAMostrar.size() == 0) {//si todas las categorias estan ocultas, fuerzo a que se muestren todas
            for (Rubro rubro : rubros) {
                rubro.setDianoche(1);
                rubrosAMostrar.add(rubro);
            }
        }
        // paso las ocultadas y las mostradas a la base de datos
        for (Rubro rubro : rubros) {
            DatabaseHelper.updateDiaNocheRubro(rubro.getIdrubro(), rubro.getDianoche());
        }
    }

    /**
     * Counts notifications not yet marked as seen; notificaciones must be set.
     */
    static int cantNotificacionesNoVistas() {
        int cont = 0;
        for (Notificacion notificacion : notificaciones) {
            if (!notificacion.isVisto()) {
                cont++;
            }
        }

        return cont;
    }

    /**
     * Matching is by getIdItem. Removed items are those in ordenItemsAux but missing from
     * itemsNuevos, and added items are the reverse. Each list gets its header once, before its
     * first item.
     */
    public static String revisaAgregacionesOEliminaciones(String mensaje, ArrayList<OrdenItem> ordenItemsAux, ArrayList<OrdenItem> itemsNuevos) {
        OrdenItem ordenItemAux;
        boolean primeroAg = true, primeroEl = true;

        for (OrdenItem ordenItem : ordenItemsAux) {
            ordenItemAux = Tablas.buscaItemEnPedido(ordenItem.getIdItem(), itemsNuevos);
            if (ordenItemAux == null) {
                if (primeroEl) {
                    mensaje += "Se eliminó:\n    " + ordenItem.toString();
                    primeroEl = false;
                } else {
                    mensaje += "\n    " + ordenItem.toString();
                }
            }
        }

        for (OrdenItem itemAux : itemsNuevos) {
            ordenItemAux = Tablas.buscaItemEnPedido(itemAux.getIdItem(), ordenItemsAux);
            if (ordenItemAux == null) {
                if (primeroAg) {
                    if (mensaje.equals("")) {
                        mensaje += "Se agregó:\n    " + itemAux.toString();
                    } else {
                        mensaje += "\nSe agregó:\n    " + itemAux.toString();
                    }
                    primeroAg = false;
                } else {
                    mensaje += "\n    " + itemAux.toString();
                }
            }
        }
        return mensaje;
    }

    /**
     * Matches old and new items by getIdItem and uses toString equality as the test for whether an
     * item changed.
     */
    public static String mantieneLosListosYModificadosViejos(Orden ordenVieja, Orden ordenNueva) {
        ArrayList<OrdenItem> itemsViejos = ordenVieja.getPedido();
        ArrayList<OrdenItem> itemsNuevos = ordenNueva.getPedido();
        OrdenItem itemViejoACambiar;
        OrdenItem itemNuevoAux;
        String notificacion="";
        for (int i = 0; i <itemsViejos.size(); i++) {
            itemViejoACambiar=itemsViejos.get(i);

            // An unchanged item that was cooking or ready keeps that state in the new order
            // instead of falling back to the state the new data carries.
            if(itemViejoACambiar.getEstado()!= Statics.Estado.PorPreparar) {
                itemNuevoAux = Tablas.buscaItemEnPedido(itemViejoACambiar.getIdItem(), itemsNuevos);
                if (itemNuevoAux != null) {
                    if (itemNuevoAux.toString().equals(itemViejoACambiar.toString())) { // si el item no cambió, conserva el estado viejo
                        itemNuevoAux.setEstado(itemViejoACambiar.getEstado());

                    } else {//el item cambió: se avisa que estaba cocinandose o listo
                        // A change is reported only if the item is still in the new order's
                        // display list, so that list must be set when any item has changed.
                        if(Tablas.buscaItemEnPedido(itemViejoACambiar.getIdItem(), ordenNueva.getPedidoAMostrar()) != null ){    //determina si sigue estando en a mostrar
                            if(itemViejoACambiar.getEstado().equals(Statics.Estado.Listo)){
                                notificacion+="\n    "+itemViejoACambiar.toString()+" estaba LISTO y CAMBIÓ a: "+itemNuevoAux.toString();
                            }else{
                                notificacion+="\n    "+itemViejoACambiar.toString()+" estaba COCINANDOSE y CAMBIÓ a: "+itemNuevoAux.toString();
                            }
                        }
                    }
                }
            }else{//el item viejo estaba por preparar
                // Items that were still to be prepared keep the new state; only a change in their
                // text is reported.
                itemNuevoAux = Tablas.buscaItemEnPedido(itemViejoACambiar.getIdItem(), itemsNuevos);

                if (itemNuevoAux != null ) {
                    if (!itemNuevoAux.toString().equals(itemViejoACambiar.toString())) {
                        if(Tablas.buscaItemEnPedido(itemViejoACambiar.getIdItem(), ordenNueva.getPedidoAMostrar()) != null ){    //determina si sigue estando en a mostrar
                            notificacion+="\n    "+itemViejoACambiar.toString()+" CAMBIÓ a: "+itemNuevoAux.toString();
                        }
                    }
                }
            }
        }

        // The state is recomputed after old states were copied, so the order's overall state
        // counts the kept ones.
        ordenNueva.actualizaEstado();
        if(!notificacion.equals("")){
            // Each note line starts with a newline and indent, so after this prefix the list
            // begins on its own line; with no changes an empty string is returned.
            notificacion="Cambios: "+notificacion;
        }
        return notificacion;
    }


    /**
     * recalcula la cantidad de ordenes por color del footer
     */
    public static void actualizaSoloCantidadDeColoresDeFooter() {
        boolean mostrarLaOrden;
        Orden orden;
        // Counters are zeroed first because the loop only increments them.
        MainActivityPopApp.cantCircAmarillo = 0;
        MainActivityPopApp.cantCircRojos = 0;
        MainActivityPopApp.cantCircVerdes = 0;
        MainActivityPopApp.cantCircTotales = 0;

        for (int i = 0; i < Tablas.ordenesAux.size(); i++) {
            orden = Tablas.ordenesAux.get(i);

            // Needs each order's display list to be set; orders in any state other than the three
            // cases count in the total but in no colour.
            if (orden.getPedidoAMostrar().size() > 0) {
                MainActivityPopApp.cantCircTotales++;
                switch (orden.getEstado()) {
                    case PorPreparar:
                        MainActivityPopApp.cantCircRojos++;
                        break;
                    case Preparando:
                        MainActivityPopApp.cantCircAmarillo++;
                        break;
                    case Listo:
                        MainActivityPopApp.cantCircVerdes++;
                        break;
                }
            }else{ //el pedidoAmostrar esta vacio, pero no necesariamente la orden esta vacia, entonces faltaría revisar el pedido si tiene algun item a mostrar

                mostrarLaOrden = true;

                // Despite its name, mostrarLaOrden turns false once an item of a shown category is
                // found, which also stops the loop.
                for (int j = 0; mostrarLaOrden && orden.getPedido() != null && j < orden.getPedido().size(); j++) {  //busco algun item de una categoria a mostrar
                    if(verificaQHayaitemsAmostrar(orden.getPedido().get(j))){
                        mostrarLaOrden=false;
                    }
                }
                if(!mostrarLaOrden) {         // si encontro algun item a mostrar, cuento la orden

                    MainActivityPopApp.cantCircTotales++;

                    switch (orden.getEstado()) {
                        case PorPreparar:
                            MainActivityPopApp.cantCircRojos++;
                            break;
                        case Preparando:
                            MainActivityPopApp.cantCircAmarillo++;
                            break;
                        case Listo:
                            MainActivityPopApp.cantCircVerdes++;
                            break;
                    }

                }
            }
        }
    }

    public static ArrayList<Rubro> getRubrosViejos() {
        return rubrosViejos;
    }

    /**
     * Splits a yyyyMMddHHmmss number by two digits at a time. For a time part of 143005: 5
     * seconds, plus 30 times 60, plus 14 times 3600, gives 52205.
     */
    private static long fechaASegundos(long fecha) {
        long encontrado=0;
        long cociente;

        encontrado+=fecha%100;// seg
        cociente=fecha/100;

        encontrado+=(cociente%100)*60; // min
        cociente/=100;

        encontrado+=(cociente%100)*3600; // hora
        cociente/=100;

        long dia=cociente%100; // dia
        cociente/=100;

        long mes=cociente%100; // mes
        cociente/=100;

        // The date adds the seconds from the epoch to that day's midnight in the default time
        // zone, with real month lengths, so two stamps subtract to the time between them.
        encontrado+=new GregorianCalendar((int) cociente, (int) mes-1, (int) dia).getTimeInMillis()/1000; // año
        return encontrado;
    }

    /**
     * Under 60 seconds gives 00:ss, under an hour gives mm:ss, otherwise hh:mm:ss; 3725 gives
     * 01:02:05 and 75 gives 01:15. Hours above 99 print more than two digits.
     */
    private static String segundosAHHmmss(long segundos){
        String string;

        if(segundos>=60){

            long resto;

            resto=segundos%60; // Obtengo segundos
            if(resto>9){
                string=":"+resto;
            }else{
                string=":0"+resto;
            }

            segundos/=60;
            if(segundos>=60){

                resto=segundos%60; // obtengo minutos
                if(resto>9){
                    string=":"+resto+string;
                }else{
                    string=":0"+resto+string;
                }

                segundos/=60; // obtengo horas
                if(segundos>9){
                    string=segundos+string;
                }else{
                    string="0"+segundos+string;
                }

            }else{
                if(segundos>9){
                    string=segundos+string;
                }else{
                    string="0"+segundos+string;
                }
            }

        }else{
            if(segundos>9){
                string="00:"+segundos;
            }else{
                string="00:0"+segundos;
            }
        }

        return string;
    }

    /**
     * horaInicio must be a yyyyMMddHHmmss stamp; the current time is formatted the same way so
     * both go through fechaASegundos. A start in the future gives a negative result.
     */
    public static int segundosDesdeQueEmpezo(String horaInicio) {
        long segundosActual, segundosComparadores;
        long fechaInicio, fechActual;
        SimpleDateFormat sdf;
        String fechaActualString;

        sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        fechaInicio = Long.parseLong(horaInicio);

        fechaActualString = sdf.format(Calendar.getInstance().getTime());
        fechActual = Long.parseLong(fechaActualString);

        segundosActual = fechaASegundos(fechActual);
        segundosComparadores = fechaASegundos(fechaInicio);

        return (int) (segundosActual - segundosComparadores);
    }

    /**
     * Filter 3 shows every order that matches the search, hiding ready ones unless
     * Statics.mostrarItemsVerdes is set; any other filter value shows orders whose state ordinal
     * is that value plus 1, so filter 0 matches ordinal 1.
     */
    public static boolean seMuestraLaOrden(Orden orden) {
        boolean mostrarLaOrden = false;

        if (orden != null) {
            if (MainActivityPopApp.filtroSeleceted == 3) { // filtro de todas las ordenes
                if (orden.contieneElFiltroDeBusqueda()) {
                    mostrarLaOrden = Statics.mostrarItemsVerdes || !orden.getEstado().equals(Statics.Estado.Listo);
                }
            } else if (MainActivityPopApp.filtroSeleceted + 1 == orden.getEstado().ordinal()
                    && orden.contieneElFiltroDeBusqueda()) {
                mostrarLaOrden = true;
            }
        }

        return mostrarLaOrden;
    }

    /**
     * Inverse of the int overload: true maps to 1, false to 0.
     */
    public static int false0true1(boolean valor) { // saldra 0 o 1, booleano
        if (valor) {
            return 1;
        }
        return 0;
    }

    /**
     * Only the value 1 counts as offline mode; every other value, 0 included, returns false.
     */
    public static boolean funcionandoSinConexion(int estado) {
        return estado == 1;
    }
}
