package com.quadera.popappcuisine;

/**
 * Entrada items sort before the rest. Two items are merged for display only if entrada, estado,
 * fraccion id and observation all match.
 */
public class OrdenItem implements Comparable {

    private Fraccion fraccion;
    private int cantidad;
    private boolean seleccionado; //Determina si dicho item está seleccionado y debe cambiar su color
    private Statics.Estado estado;
    private int idOrden;
    private String observacion;
    private int idItem;
    private boolean entrada; //Si la observacion contiene "/e/" es una entrada
    private String fecha;
    private int cantLineas;

    public OrdenItem (Fraccion fraccion, int cantidad, boolean seleccionado, Statics.Estado estado, int idOrden, String observacion, int idItem, String fecha){
        this.fraccion = fraccion;
        this.cantidad = cantidad;
        this.seleccionado = seleccionado;
        this.estado = estado;
        this.idOrden = idOrden;
        this.observacion = observacion;
        this.idItem = idItem;
        // observacion must not be null. Only the exact text "/e/" becomes the "0" marker;
        // otherwise every "/e/" is removed, e.g. "sin sal/e/" becomes "sin sal".
        this.entrada = this.observacion.contains("/e/");
        if(this.entrada)
            if(this.observacion.length()==3)
                this.observacion = "0";
            else
                this.observacion = observacion.replace("/e/", "");
        this.fecha = fecha;
    }

    /**
     * The Fraccion is shared, not copied. cantLineas is not copied and starts at 0.
     */
    public OrdenItem(OrdenItem otro) {
        this.fraccion = otro.getFraccion();
        this.cantidad = otro.getCantidad();
        this.seleccionado = otro.isSeleccionado();
        this.estado = otro.getEstado();
        this.idOrden = otro.getIdOrden();
        this.observacion = otro.getObservacion();
        this.idItem = otro.getIdItem();
        this.entrada = otro.isEntrada();
        // seleccionado is copied without touching the global counter.
        this.fecha = otro.getFecha();
    }

    public String getFecha() {
        return fecha;
    }

    public Statics.Estado getEstado() {
        return estado;
    }

    /**
     * estado must not be null. The database is written only on a real change.
     */
    public void setEstado(Statics.Estado estado) {
        if (!estado.equals(this.estado)) {
            DatabaseHelper.updateEstadoItem(this, estado.ordinal());
            this.estado = estado;
        }
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getCantLineas() {
        return cantLineas;
    }

    public void setCantLineas(int cantLineas) {
        this.cantLineas = cantLineas;
    }

    public boolean isEntrada() {
        return entrada;
    }

    public void setEntrada(boolean entrada) {
        this.entrada = entrada;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public int getIdOrden() {
        return idOrden;
    }

    public void setIdOrden(int idOrden) {
        this.idOrden = idOrden;
    }

    public Fraccion getFraccion() {
        return fraccion;
    }

    public void setFraccion(Fraccion fraccion) {
        this.fraccion = fraccion;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     *
     * @return true si está con color verde de selección
     */
    public boolean isSeleccionado() {
        return seleccionado;
    }

    /**
     * Actualiza el seleccionado y la cantidad de items seleccionados a nivel global
     * @param seleccionado
     */
    public void setSeleccionado(boolean seleccionado) {
        // Keeps MainActivityPopApp.itemsSeleccionados in step with this flag. Setting the same
        // value again leaves the count unchanged.
        if(!seleccionado && this.seleccionado){
            MainActivityPopApp.itemsSeleccionados--;
        }else if(seleccionado && !this.seleccionado){
            MainActivityPopApp.itemsSeleccionados++;
        }

        this.seleccionado = seleccionado;
    }

    /**
     * Method para ordenar los compareTo: las entradas van primero
     * @param o
     * @return -1 si va antes, 1 si va despues o 0 si son del mismo tipo
     */
    @Override
    public int compareTo(Object o) {
        // Returns 0 for two items of the same type, so a stable sort keeps their original order.
        OrdenItem otro = (OrdenItem) o;

        //Compruebo si son entradas
        if (this.entrada && !otro.entrada) {//Si el item es entrada y el de la lista no, entonces el item va antes de la lista
            return -1;
        }else
            if (!this.entrada && otro.entrada){//Si el item no es entrada y el de la lista si, entonces el item va después de la lista
            return 1;
        }else               // Si son del mismo tipo
            return 0;

    }

    /**
     *
     * @return cantidad = fraccion(nombrecomida) y observacion
     */
    @Override
    public String toString() {
        // An observation of "0" is left out. For example an entrada with cantidad 2 and food name
        // N prints as "-E- 2 N".
        if(entrada)
            if(observacion.equals("0"))
                return "-E- "+cantidad+" "+fraccion.getNombreComidaComp();
            else
                return "-E- "+cantidad+" "+fraccion.getNombreComidaComp()+" "+observacion;
        else
            if(observacion.equals("0"))
                return cantidad+" "+fraccion.getNombreComidaComp();
            else
                return cantidad+" "+fraccion.getNombreComidaComp()+" "+observacion;
    }

    /**
     * Defino que fraccion y observacion y estado y entrada sean iguales como requisito
     * para concatenarlas a la hora de mostrar la orden en listview
     * @param otro
     * @return
     */
    public boolean esIgualEnEntradaCocinandoListoFraccionObservacion(OrdenItem otro) {
        // The observations compared here are the ones already stripped of "/e/" in the
        // constructor.
        return this.entrada==otro.isEntrada()
                && this.estado.equals(otro.getEstado())
                && this.fraccion.getIdfraccion()==otro.getFraccion().getIdfraccion()
                && this.observacion.equals(otro.getObservacion());
    }

    /**
     * Matching sizes are read as "all rubros shown", which assumes the shown rubros are a subset
     * of all rubros.
     */
    public boolean perteneceAUnRubroAMostrar() {
        //Si cantidad de rubro a mostrar es igual a todos significa que se muestran todos
        if(Tablas.getRubrosAMostrar().size() == Tablas.getRubros().size()){
            return true;
        }else {    //Verifica si su id está entre las ids seleccionadas de la tabla de valores
            //busco el rubro del item en la lista de rubros a Mostrar
            int idrubro = this.getFraccion().getComida().getRubro().getIdrubro();
            // Linear search by idrubro.
            for (int i = 0; i< Tablas.getRubrosAMostrar().size(); i++){
                Rubro r = Tablas.getRubrosAMostrar().get(i);
                if(idrubro==r.getIdrubro()){
                    return true;
                }
            }
            return false;
        }
    }
}
