package com.quadera.popappcuisine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quadera.popappcuisine.pojos.modulos.FxsPOJO;
import com.quadera.popappcuisine.pojos.modulos.Modulo;
import com.quadera.popappcuisine.tutorial.CustomPagerAdapter;
import com.quadera.popappcuisine.ui.AdapterModulosFxs;

import java.util.ArrayList;

/**
 * Tutorial de los modulos: la lista de Modulo.modulos con sus fxs (AdapterModulosFxs) y las
 * slides del fx elegido.
 */
public class ActivityTutorial extends AppCompatActivity {

    private TextView tvTituloFx;
    private ViewPager viewpagerSlides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        tvTituloFx = (TextView) findViewById(R.id.tvTituloFx);
        viewpagerSlides = (ViewPager) findViewById(R.id.viewpagerSlides);

        RecyclerView recyclerModulosFxs = (RecyclerView) findViewById(R.id.recyclerModulosFxs);
        recyclerModulosFxs.setLayoutManager(new LinearLayoutManager(this));
        recyclerModulosFxs.setAdapter(new AdapterModulosFxs(Modulo.modulos, this));
    }

    /**
     * Guarda el fx elegido y su modulo en Statics y muestra sus slides: cada pagina lleva el
     * icono del modulo y el texto de la slide.
     */
    public void eligeFxs(FxsPOJO fxs) {
        Statics.fxsPOJO = fxs;
        Statics.modulo = Modulo.buscaModuloById(fxs.getIdModulo());
        ArrayList<Integer> imagenes = new ArrayList<>();
        for (int i = 0; i < fxs.getSlides().size(); i++) {
            imagenes.add(Statics.modulo.getDrawableAndroid());
        }
        tvTituloFx.setText(fxs.getNom());
        viewpagerSlides.setAdapter(new CustomPagerAdapter(this, imagenes, fxs.getSlides()));
    }

    public void goPos0() {
        viewpagerSlides.setCurrentItem(0);
    }
}
