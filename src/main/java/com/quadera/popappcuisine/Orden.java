package com.quadera.popappcuisine;

import java.util.ArrayList;

/**
 * Orders are equal by idorden alone, and they sort by estado and then by the date of their most
 * urgent visible item.
 */
public class Orden implements Comparable {

    private int idorden;
    private int mesa;
    private String mozo;
    private Tablet tablet;
    private ArrayList<OrdenItem> pedido;
    private String fecha;
    private Statics.Estado estado; //Estado de la orden. En el caso prioritario sera el del item con estado mas prioritario
    private String observacion;
    private int posicion;   //Posicion en la lista
    private boolean seleccionada; //cuando se selecciona una orden por click largo se le marca como seleccionada, esto es que todos sus items en encuentran seleccionados
    private String tipoPedido;
    private ArrayList<OrdenItem> pedidoAMostrar; //Aqui se cargan solo los items que seran visibles o a mostrar en la pantalla


    /**
     * pedidoAMostrar is not set here and stays null until setPedidoAMostrar runs, so anything that
     * walks it (copying, sorting, filtering) needs that call first.
     */
    public Orden(
            int idorden,
            int mesa,
            String mozo,
            Tablet tablet,
            ArrayList<OrdenItem> pedido,
            String fecha ,
            String observacion, int posicion,
            Statics.Estado estado,
            String tipoPedido) {
        this.idorden = idorden;
        this.mesa = mesa;
        this.mozo = mozo;
        this.tablet = tablet;
        this.pedido = pedido;
        this.fecha = fecha;
        this.estado = estado;
        this.observacion = observacion;
        this.posicion = posicion;
        this.seleccionada = false;
        this.tipoPedido = tipoPedido;
    }

    /**
     * Constructor de copia
     */
    public Orden(Orden otra){
        this.idorden = otra.getIdorden();
        this.mesa = otra.getMesa();
        this.mozo = otra.getMozo();
        this.tablet = otra.getTablet();
        // Items are copied one by one, so changing a field on the copy's items does not touch the
        // source's items.
        this.pedido = new ArrayList<>();
        OrdenItem oi;
        for (OrdenItem pedi : otra.getPedido()){
            oi = new OrdenItem(pedi);
            pedido.add(oi);
        }
        // These copies are separate objects from the ones made for pedido, so in the copy the two
        // lists never share items, even if the source's lists did.
        this.pedidoAMostrar = new ArrayList<>();
        for (OrdenItem pedi : otra.getPedidoAMostrar()){
            oi = new OrdenItem(pedi);
            pedidoAMostrar.add(oi);
        }
        this.fecha = otra.getFecha();
        this.estado = otra.getEstado();
        this.observacion = otra.getObservacion();
        this.posicion = otra.getPosicion();
        this.seleccionada = false; //Asi estan todos al crearlos
        this.tipoPedido = otra.getTipoPedido();
    }


    /**
     * Getters y Setters
     */
    public Statics.Estado getEstado() {
        return estado;
    }

    /**
     * estado must not be null. The database is written before the field, and only when the value
     * actually changes.
     */
    public void setEstado(Statics.Estado estado) {
        if (!estado.equals(this.estado)) {
            DatabaseHelper.updateEstadoOrdenAux(this.idorden, estado.ordinal());
            this.estado = estado;
        }
    }

    public boolean isSeleccionada() {
        return seleccionada;
    }

    /**
     *
     * @param seleccionada
     * @return el valor anterior de seleccionada
     */
    public boolean setSeleccionada(boolean seleccionada) {
        // The caller gets the old value back, so it can tell whether the flag really flipped.
        boolean seleccionadaOld = this.seleccionada;
        this.seleccionada = seleccionada;
        return seleccionadaOld;
    }

    /**
     * Metodo para deseleccionar: Si la orden está seleccionada es porque todos sus items estan seleccionados.
     */
    public void deseleccionaTodo() {
        // Only an order marked as selected clears its visible items. Each setSeleccionado(false)
        // also lowers the global selected-item count.
        if(isSeleccionada()) {
            for (OrdenItem oi : pedidoAMostrar) {
                oi.setSeleccionado(false);
            }
            this.setSeleccionada(false);
        }
    }

    int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public ArrayList<OrdenItem> getPedidoAMostrar() {
        return pedidoAMostrar;
    }

    void setPedidoAMostrar(ArrayList<OrdenItem> pedidoAMostrar) {
        this.pedidoAMostrar = pedidoAMostrar;
    }

    public String getObservacion() {
        return observacion;
    }

    /**
     * Retorna la observacion a mostrar, en caso de ser null o "0" retorna ""
     * @return
     */
    public String getObservacionParaMostrar() {
        // "0" is the marker for no observation, so it shows as an empty string like null does.
        if(observacion!=null && !observacion.equals("0")){
            return this.observacion;
        }else{
            return "";
        }
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getIdorden() {
        return idorden;
    }

    public int getMesa() {
        return mesa;
    }

    public void setMesa(int mesa) {
        this.mesa = mesa;
    }

    public String getMozo() {
        return mozo;
    }

    public void setMozo(String mozo) {
        this.mozo = mozo;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public ArrayList<OrdenItem> getPedido() {
        return pedido;
    }

    public void setPedido(ArrayList<OrdenItem> pedido) {
        this.pedido = pedido;
    }

    /**
     * Method para ordenar los compareTo
     * @param o
     * @return positivo si va despues, negativo si va antes
     */
    @Override
    public int compareTo(Object o) {
        // With equal estado, equal dates give 0, so a sort keeps their order. Different estados
        // return the ordinal difference, e.g. Preparando (2) against PorPreparar (1) gives 1, so
        // the more urgent order sorts first. The dates are compared as strings, so they must share
        // one fixed-width format.
        Orden otro = (Orden) o;

        //Compruebo jerarquias de estado
        if (this.estado == otro.getEstado()) { // Si tienen el mismo estado
            //Como tienen estados iguales verifico por fecha del item en peor estado
            int comparacionFechas = this.obtieneFechaMayorDeItemEnPeorEstado().compareTo(otro.obtieneFechaMayorDeItemEnPeorEstado());
            if(comparacionFechas > 0){      //La fecha es mayor (ésta es mas nueva)
                return 1;   //la dejo adelante
            }else if(comparacionFechas < 0)
                return -1;  //la dejo atras
            else
                return 0;
        }else{  // Si tienen estados distintos
            //La diferencia entre los mismos me dice cual es mas prioritario
            return this.estado.ordinal()-otro.getEstado().ordinal();
        }
    }

    /**
     * Only items in pedidoAMostrar count. An item with a lower estado ordinal replaces the current
     * pick whatever its date; within the same estado the lower date wins.
     */
    public String obtieneFechaMayorDeItemEnPeorEstado() {
        //Me quedo con la fecha mas antigua de los items en el estado mas prioritario
        Statics.Estado peorEstadoActual = Statics.Estado.Listo; //lo dejo en el peor estado posible porque por defecto es el mas nuevo
        // Starting value that any real item date is expected to sort below. It is returned as is
        // when there are no visible items or all of them are in Atencion.
        String fechaActual = "20501108172600000";
        for (OrdenItem oi :  pedidoAMostrar){
            // Atencion has a higher ordinal than Listo, so Atencion items never pass this check.
            if(oi.getEstado().ordinal() <= peorEstadoActual.ordinal()){ //compara sus posiciones en el enumerator
                if(oi.getEstado()==peorEstadoActual){   //Si tienen el mismo valor
                    //Verifico si la fecha del item es mas antigua (menor) que la almacenada
                    if(oi.getFecha().compareTo(fechaActual) < 0){     //comparo si el item es mas antiguo
                        peorEstadoActual = oi.getEstado();
                        fechaActual = oi.getFecha();
                    }
                }else{
                    peorEstadoActual = oi.getEstado();
                    fechaActual = oi.getFecha();
                }
            }
        }
        return fechaActual;
    }
    
    /**
     * Counts over the list passed in, not over this order's own lists.
     */
    public int getCantidadDeItemsSeleccionados(ArrayList<OrdenItem> lista){
        int cantSelec = 0;
        for (OrdenItem oi : lista){
            if(oi.isSeleccionado()){
                cantSelec++;
            }
        }
        return cantSelec;
    }

    /**
     * Method para un Contains la verificacion se hace por id de orden
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // Only idorden is compared, so contains and indexOf find an order by id even when it is a
        // different copy.
        if(o instanceof Orden){
            int idO = ((Orden) o).getIdorden();
            return this.idorden==idO;
        }
        return false;
    }

    /**
     * True solo si al menos 1 item pertenece a rubro seleccionado
     * @return
     */
    public boolean tieneItemsEnRubroAmostrar() {
        //Si ya hay items a mostrar no hace falta seguir verificando
        if(pedidoAMostrar.size() > 0){
            // A non-empty visible list is taken as proof by itself, without checking the rubros
            // again.
            return true;
        }else
        for (int i = 0; i<this.pedido.size(); i++){
            if(pedido.get(i).perteneceAUnRubroAMostrar()){
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at Listo and keeps only lower ordinals, so an empty list or Atencion-only items end
     * up as Listo. setEstado persists the result only if it changed.
     */
    public void actualizaEstado() {
        Statics.Estado peorEstadoActual = Statics.Estado.Listo;
        for (int i = 0; i<pedidoAMostrar.size(); i++){
            if(pedidoAMostrar.get(i).getEstado().ordinal() < peorEstadoActual.ordinal()){ //compara sus posiciones en el enumerator
                peorEstadoActual = pedidoAMostrar.get(i).getEstado();
                if(peorEstadoActual == Statics.Estado.PorPreparar){
                    break;  //Ya no hay mas prioritario que éste y no hace falta seguir
                }
            }
        }
        setEstado(peorEstadoActual);
    }

    /**
     * False si al menos 1 filtro y busqueda lo impide
     * @return
     */
    boolean contieneElFiltroDeBusqueda() {
        // A null or empty query skips the text search, and only the order-type filter applies.
        if(Statics.filtroQuery!=null && Statics.filtroQuery.length()>0) {
            String query = TallyMethods.reemplazaacentos(Statics.filtroQuery);
            String textoOrdAbuscar = textoParaBuscar();
            // Both sides go through reemplazaacentos, but contains stays case-sensitive.
            if(textoOrdAbuscar.contains(query)){
                return filtroOrdenMesaDeliMost();
            }else{
                return false;
            }
        }else {
            return filtroOrdenMesaDeliMost();
        }
    }

    private MesaDeliMost isMesaDeliMostrador() {
        // A mesa of zero or less means the order is not for a table, and tipoPedido then picks the
        // kind. Null or unknown codes fall back to Delivery.
        if (this.getMesa() <= 0) {
            if (this.getTipoPedido() == null) {
                return MesaDeliMost.Delivery;
            } else {
                if (this.getTipoPedido().equals("PYA")) {
                    return MesaDeliMost.Pya;
                } else if (this.getTipoPedido().equals("RAP")) {
                    return MesaDeliMost.Rap;
                } else if (this.getTipoPedido().equals("UBE")) {
                    return MesaDeliMost.Ube;
                } else if (this.getTipoPedido().equals("EXP")) {
                    return MesaDeliMost.Mostrador;
                } else {
                    return MesaDeliMost.Delivery;
                }
            }
        } else {
            return MesaDeliMost.Mesa;
        }
    }

    /**
     * The final else covers Ube, the only case left.
     */
    private boolean filtroOrdenMesaDeliMost() {
        MesaDeliMost modoOrden = isMesaDeliMostrador();
        if(modoOrden == MesaDeliMost.Mesa){
            return Statics.filtroMesa;
        }else if(modoOrden == MesaDeliMost.Delivery){
            return Statics.filtroDelivery;
        }else if(modoOrden == MesaDeliMost.Mostrador){
            return Statics.filtroMostrador;
        }else if(modoOrden == MesaDeliMost.Pya){
            return Statics.filtroPya;
        }else if(modoOrden == MesaDeliMost.Rap){
            return Statics.filtroRap;
        }else{
            return Statics.filtroUbe;
        }
    }

    /**
     * Retorna un String con el texto sobre el que se efectua la busqueda por filtro
     * @return
     */
    private String textoParaBuscar() {
        StringBuilder ret = new StringBuilder();
        String obs = this.getObservacionParaMostrar();
        String mesaMostradorDelivery = "";
        String mozoSA = "";
        // For a table order the literal "Mozo S/A" goes in instead of the waiter's name. For other
        // orders a null mozo or tipoPedido is appended as the text "null".
        if(this.getMesa() > 0){
            mesaMostradorDelivery = "#"+this.getMesa();
            mozoSA = "Mozo S/A";
        }else{
            mozoSA = this.getMozo();
            mesaMostradorDelivery = this.tipoPedido;
        }
        // Example: mesa 5, no observation, id 12 gives "#5 Mozo S/A  <items> 12", with two spaces
        // where the empty observation sits.
        ret.append(mesaMostradorDelivery).append(" ").append(mozoSA).append(" ").append(obs).append(" ").append(pedidoTextoAmostrar()).append(" ").append(this.idorden);
        return TallyMethods.reemplazaacentos(ret.toString());
    }

    /**
     * Concatena cada item y su observacion a mostrar para que despues se utilice para filtrar las ordenes
     * @return
     */
    private String pedidoTextoAmostrar() {
        StringBuilder textItems = new StringBuilder();
        // Each item ends with a space, and an observation of "0" goes in literally. For example
        // (2, A, "0") then (1, B, "x") gives "2 A 0 1 B x ".
        for (OrdenItem oi : getPedidoAMostrar()){
            textItems.append(oi.getCantidad()).append(" ").append(oi.getFraccion().getNombreComidaComp()).append(" ").append(oi.getObservacion()).append(" ");
        }
        return textItems.toString();
    }

    public String getTipoPedido() {
        return tipoPedido;
    }
}
