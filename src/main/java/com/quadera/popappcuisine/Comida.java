/*
 * Models a dish with its codes, texts, photo names, rating, category, flags and a list of
 * portions, and gives dishes a natural order for sorting menus. Sorting compares the display
 * position of each dish's Rubro first and the dish's own ordenlista only inside the same Rubro. A
 * sorted list therefore groups dishes by category, in category order.
 */
package com.quadera.popappcuisine;

import java.util.ArrayList;

public class Comida implements Comparable<Object> {

    private int idcomida;
    private int codcomida;
    /**
     * Position of the dish within its Rubro; compareTo consults it only when both Rubros share the
     * same position.
     */
    private int ordenlista;
    private String descrip_chica;
    private String descrip_gde;
    private String nombrecomida;
    private String fotochica, fotogde;
    private int rating;
    private Rubro rubro;
    private boolean ingredientes;
    private boolean medida;
    private boolean activo;
    /**
     * Starts empty in the constructor and is handed out by reference, so callers fill it through
     * getFracciones or replace it with setFracciones.
     */
    private ArrayList<Fraccion> fracciones;

    public Comida(int idcomida, int codcomida, int ordenlista, String descrip_chica, String descrip_gde, String nombrecomida,  String fotochica, String fotogde, int rating, Rubro rubro, boolean ingredientes, boolean medida, boolean activo  ) {
        this.idcomida = idcomida;
        this.codcomida = codcomida;
        this.ordenlista=ordenlista;
        this.descrip_chica=descrip_chica;
        this.descrip_gde=descrip_gde;
        this.nombrecomida=nombrecomida;
        this.fotochica=fotochica;
        this.fotogde=fotogde;
        this.rating=rating;
        this.rubro=rubro;
        this.ingredientes=ingredientes;
        this.medida=medida;
        this.activo=activo;

        this.fracciones = new ArrayList<Fraccion>();
    }

    public int getCodcomida(){ return codcomida;}
    public void setCodcomida(int codcomida){ this.codcomida=codcomida;}
    public boolean isIngredientes(){return ingredientes;}
    public void setIngredientes(boolean ingredientes){this.ingredientes=ingredientes;}
    public boolean isActivo(){return activo;}
    public void setActivo(boolean activo){this.activo=activo;}
    public ArrayList<Fraccion> getFracciones(){return this.fracciones;}
    public void setFracciones(ArrayList<Fraccion> fracciones){this.fracciones=fracciones;}
    public boolean isMedida(){return  this.medida;}
    public void setMedida(boolean medida){this.medida=medida;}
    public int getIdcomida(){return idcomida;}
    public void setIdcomida(int idcomida){this.idcomida=idcomida;}
    public String getNombrecomida() {return nombrecomida;}
    public void setNombrecomida(String nombrecomida) {this.nombrecomida = nombrecomida; }
    public int getOrdenlista(){return ordenlista;}
    public void setOrdenlista(int ordenlista){this.ordenlista=ordenlista;}
    public String getDescrip_chica(){return descrip_chica;}
    public void setDescrip_chica(String descrip_chica){this.descrip_chica=descrip_chica;}
    public String getDescrip_gde(){return descrip_gde;}
    public void setDescrip_gde(String descrip_gde){this.descrip_gde=descrip_gde;}
    public String getFotochica(){return fotochica;}
    public void setFotochica(String fotochica){this.fotochica=fotochica;}
    public String getFotogde(){return fotogde;}
    public void setFotogde(String fotogde){this.fotogde=fotogde;}
    public int getRating(){return rating;}
    public void setRating(int rating){this.rating=rating;}
    public Rubro getRubro(){return rubro;}
    public void setRubro(Rubro rubro){this.rubro=rubro;}

    //Para que ordene las comidas por rubros
    @Override
    public int compareTo(Object o) {
        // Casts without a type check, so comparing with anything other than a Comida throws
        // ClassCastException; both dishes need a Rubro set.
        Comida otra= (Comida)o;
        // Example: Rubro positions 2 and 2 with dish positions 5 and 3 return 1; Rubro positions 1
        // and 4 return -1, whatever the dish positions are.
        if (this.rubro.getOrdenlista()==otra.getRubro().getOrdenlista()){
            if ( this.ordenlista>otra.ordenlista){
                return 1;
            }else if ( this.ordenlista<otra.ordenlista){return -1;}else {return 0;}
        }else if (this.rubro.getOrdenlista()>otra.getRubro().getOrdenlista()){ return 1;}else{return -1;}
    }
}
