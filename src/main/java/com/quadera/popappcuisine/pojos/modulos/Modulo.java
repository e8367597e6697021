/*
 * Wraps a ModuloPOJO with an icon resource and price helpers, and keeps a static list of modules
 * that can be searched by id. Equality, hashing and lookup all use the wrapped ModuloPOJO's id, so
 * two wrappers around POJOs with the same id count as the same module. A price is chosen by
 * currency code, and any code other than ARS or CLP falls back to USD.
 */
package com.quadera.popappcuisine.pojos.modulos;

import com.quadera.popappcuisine.R;

import java.util.ArrayList;

public class Modulo {

    public final static String FIRE_URL_Modulos = "/modulos/v0/";
    public final static String FIRE_URL_Version= "/modulosv0/";
    public final static String FIRE_VERSION_MODULOS = "v0/";
    public final static String FIRE_URL_OWNER = "https://owner-db.example/";

    private  final static String PRECIO_ARGENTINA = "ARS";
    private  final static String PRECIO_CHILE = "CLP";
    private  final static String PRECIO_OTROS = "USD";

    public static int vModulo ;
    /**
     * This list is static and shared by every caller. buscaModuloById scans it in list order.
     */
    public static ArrayList<Modulo> modulos = new ArrayList<>();

    //nombre id modulos que se usa para leer firebase OWNER
    private final static String MODULO_PEDIDOS_SALON = "salon";
    private final static String MODULO_PEDIDOS_EXPRESS = "express";
    private final static String MODULO_PEDIDOS_DELIVERY = "delivery";
    private final static String MODULO_RRHH = "rrhh";
    private final static String MODULO_CAJA = "caja";
    private final static String MODULO_IMPRESIONES = "impres";
    private final static String MODULO_STOCK_CENTRALIZADO = "centralizado";
    private final static String MODULO_GASTOS = "gastos";
    private final static String MODULO_FISCAL = "fiscal";
    private final static String MODULO_GRATIS = "gratis";
    private final static String MODULO_SOPORTE = "soporte";
    private final static String MODULO_SEGURIDAD = "seguridad";
    private final static String MODULO_MYPOPAPP = "mypopapp";
    private final static String MODULO_CONEXION = "conexion";
    private final static String MODULO_USUARIOS = "usuarios";
    private final static String MODULO_STOCK= "stock";

    private ModuloPOJO moduloPOJO;
    /**
     * This stays 0 when the POJO or its id is null, because the constructor then skips
     * drawableForModule.
     */
    private int drawableAndroid;


    /**
     * Only the connection id gets its own icon. The free-module id and every other id get the info
     * icon. The case labels are compile-time constants, which a String switch requires.
     */
    private static int drawableForModule(String id) {
        switch (id) {
            case MODULO_CONEXION:
                return R.drawable.ic_tutorial;
            case MODULO_GRATIS:
                return R.drawable.ic_info;
            default:
                return R.drawable.ic_info;
        }
    }

    public Modulo(ModuloPOJO moduloPOJO) {
        this.moduloPOJO = moduloPOJO;
        if(moduloPOJO != null && moduloPOJO.getId()!=null) {
            drawableAndroid = drawableForModule(moduloPOJO.getId());
        }
    }

    /**
     * Returns the first module whose id equals the argument. It returns null when no module
     * matches or when the list is null. Every entry must have a non-null POJO and id, because the
     * id is read without a check.
     */
    public static Modulo buscaModuloById(String id) {
        if(modulos != null) {
            for (Modulo modulo : modulos) {
                if (modulo.getModuloPOJO().getId().equals(id)) return modulo;
            }
        }
        return null;
    }


    public int getDrawableAndroid() {
        return drawableAndroid;
    }

    public ModuloPOJO getModuloPOJO() {
        return moduloPOJO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Modulo modulo = (Modulo) o;
        return this.moduloPOJO.getId().equals(modulo.moduloPOJO.getId());
    }

    @Override
    public int hashCode() {

        return moduloPOJO.getId().hashCode();
    }

    /**
     * pais is a currency code and must be non-null, since equals is called on it. For example,
     * "ARS" returns the ARS price, while "EUR" matches neither check and returns the USD price.
     */
    public int getPrecio(String pais) {
        if(pais.equals (PRECIO_ARGENTINA))return getModuloPOJO().getPrecios().getARS();
        if(pais.equals (PRECIO_CHILE))return getModuloPOJO().getPrecios().getCLP();
            return getModuloPOJO().getPrecios().getUSD();
    }

    /**
     * Builds one line per currency. With prices 100, 900 and 2 the text is "ARS $100", "CLP $900"
     * and "USD $2", separated by newlines.
     */
    public String getPreciosText() {
        return "ARS $"+getModuloPOJO().getPrecios().getARS()+
                "\nCLP $"+getModuloPOJO().getPrecios().getCLP()+
                "\nUSD $"+getModuloPOJO().getPrecios().getUSD();
    }

}
