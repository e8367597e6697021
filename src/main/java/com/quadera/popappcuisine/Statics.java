package com.quadera.popappcuisine;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;

import com.quadera.popappcuisine.pojos.modulos.FxsPOJO;
import com.quadera.popappcuisine.pojos.modulos.Modulo;

import java.util.ArrayList;

/**
 * Clase que mantiene variables estáticas.
 */
public class Statics {
    /**--------- Variables Y objetos globales a la app -------------*/
    public static Context context;
    //Indica que se ha estado en cualquier subActivity y no en la MainActivity
    public static boolean desde_subactivity;
    public static int cantActivitiesVisibles = 0;
    public static float dpHeight, dpWidth;
    public static float widthHolderDescripcion;
    public static NotificationManager notificationmanager;
    public static int times_que_espera_respuesta = -2; //-2 al iniciar app
    public static Modulo modulo;
    public static FxsPOJO fxsPOJO;
    //Filtros
    public static String filtroQuery;
    public static boolean filtroMesa, filtroDelivery, filtroMostrador, filtroPya, filtroRap, filtroUbe;
    public static boolean mostrarItemsVerdes;
    public static boolean verPieMostrandoItems;
    private static int TIEMPO_PEDIDOS = 250;
    //Typeface a usar en la app
    public static Typeface HelveticaNN;
    public static Typeface RobotoCondensedBold;
    public static Typeface RobotoCondensedRegular;
    public static Typeface RobotoCondensedLight;
    public static Typeface RobotoRegular;

    /**
     *  Estos estados son ordenados de mayor a menor prioridad
     */
    public enum Estado {
        /**
         * Ordinals drive sorting and are saved to the database through ordinal(), so reordering
         * these changes both the priorities and the meaning of stored values.
         */
        Cerrado, PorPreparar, Preparando, Listo, Atencion
    }

    /**
     * Para GAM11, carga en pedidoAMostrar solo los items de la orden que deben mostrarse.
     */
    public static void cargaPedidoAmostrarGAM11(Orden ord) {
        // The same item objects as pedido are added here, not copies.
        ArrayList<OrdenItem> itemsAmostrar = new ArrayList<>();
        for (OrdenItem oi : ord.getPedido()){
            if(Tablas.verificaItemAMostrarGAM11(oi)){
                itemsAmostrar.add(oi);
            }
        }
        // Replaces the visible list outright; it does not add to it.
        ord.setPedidoAMostrar(itemsAmostrar);
    }
}
