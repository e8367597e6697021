/*
 * Holds the state of one module for one local: whether it is active, whether it turns off at an
 * end date, the trial end, the current and next discount with their descriptions, and the price.
 * There are no setters, so fields are set only by the ten-argument constructor or by reflection.
 * The empty constructor leaves every field at its default.
 */
package com.quadera.popappcuisine.pojos.modulos;

public class ModuloActivoPOJO {
    private boolean activo;
    private boolean desactEnFechaFin;
    private String descrDto;
    private int dto;
    private String finPrueba;
    private String id;
    private  String idLocal;
    private int precio;
    private String proxDescrDto;
    private int proxDto;

    public ModuloActivoPOJO() {
    }

    /**
     * The parameters follow the declaration order, which is also alphabetical. Several Strings and
     * ints sit next to each other, so swapped arguments still compile.
     */
    public ModuloActivoPOJO(boolean activo, boolean desactEnFechaFin, String descrDto, int dto, String finPrueba, String id, String idLocal, int precio, String proxDescrDto, int proxDto) {
        this.activo = activo;
        this.desactEnFechaFin = desactEnFechaFin;
        this.descrDto = descrDto;
        this.dto = dto;
        this.finPrueba = finPrueba;
        this.id = id;
        this.idLocal = idLocal;
        this.precio = precio;
        this.proxDescrDto = proxDescrDto;
        this.proxDto = proxDto;
    }

    public boolean isActivo() {
        return activo;
    }

    public boolean isDesactEnFechaFin() {
        return desactEnFechaFin;
    }

    public String getDescrDto() {
        return descrDto;
    }

    public int getDto() {
        return dto;
    }

    public String getFinPrueba() {
        return finPrueba;
    }

    public String getId() {
        return id;
    }


    public String getIdLocal() {
        return idLocal;
    }

    public int getPrecio() {
        return precio;
    }

    public String getProxDescrDto() {
        return proxDescrDto;
    }

    public int getProxDto() {
        return proxDto;
    }
}
