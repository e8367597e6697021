/*
 * Shows a tutorial's navigation list in which each module with fxs gets a header row, and
 * expanding a module inserts rows for its fxs that have slides directly below it. Rows are held as
 * plain Objects, and their type (Modulo or FxsPOJO) decides how they are drawn and what a click
 * does. The expanded map holds each module's open state by id, and fxSelected holds the
 * highlighted fx. Both are read at bind time, so every change to either is followed by a notify
 * call that rebinds the affected rows.
 */
package com.quadera.popappcuisine.ui;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadera.popappcuisine.ActivityTutorial;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.TallyMethods;
import com.quadera.popappcuisine.pojos.modulos.FxsPOJO;
import com.quadera.popappcuisine.pojos.modulos.Modulo;
import com.quadera.popappcuisine.tallyutil.AbstractListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter de las filas de la navegacion del tutorial. Muestra los modulos y,
 * al expandir un modulo, sus fxs con slides debajo de el.
 */
public class AdapterModulosFxs extends
        AbstractListAdapter<Object, AdapterModulosFxs.ViewHolderModulosFxs> {

    ActivityTutorial activity;
    /**
     * Keyed by the module's id; a missing or null entry counts as collapsed.
     */
    private HashMap<String, Boolean> expanded; // marca que modulos estan
    // expandidos

    private FxsPOJO fxSelected;

    public AdapterModulosFxs(ArrayList<Modulo> modulos, ActivityTutorial activity) {
        super();
        this.activity = activity;
        expanded = new HashMap<String, Boolean>();
        setDataModulos(modulos);
    }

    /**
     * Only modules with at least one fx get a row. A module already marked as expanded is passed
     * to collapseOrExpand once the new rows are set, so that its fx rows are shown again.
     */
    public void setDataModulos(List<Modulo> modulos) {
        ArrayList<Object> mModulosFxs = new ArrayList<Object>();
        ArrayList<Modulo> mExpandidos = new ArrayList<Modulo>();
        int i = 0;
        for (; i < modulos.size(); i++) {
            if (modulos.get(i).getModuloPOJO().getFxs() != null
                && modulos.get(i).getModuloPOJO().getFxs().size() > 0) {
                mModulosFxs.add(modulos.get(i));
                if (isExpanded(modulos.get(i))) {
                    // The flag is set back to false so the collapseOrExpand call below takes the
                    // insert branch and then flips it to true again.
                    expanded.put(modulos.get(i).getModuloPOJO().getId(), false);
                    mExpandidos.add(modulos.get(i));
                }
            }
        }
        // Fx rows can only be inserted after the module rows are in the adapter, because
        // collapseOrExpand finds the insertion point from the module's position.
        super.setData(mModulosFxs);
        for (Modulo modulo : mExpandidos) {
            collapseOrExpand(modulo, true);
        }

    }

    @Override
    public ViewHolderModulosFxs onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_nav_mod_fxs, parent,
                false);
        return new ViewHolderModulosFxs(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderModulosFxs viewHolder, int position) {
        // If no item is found for the position, the holder is left as it was.
        Object modFx = getItemByPosition(position);
        if (modFx != null) {
            viewHolder.bindModuloFxs(modFx);
        }
    }

    class ViewHolderModulosFxs extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private final FrameLayout frameRow; // donde esta la vista completa
        private final ImageView imgCollapse;
        private final AppCompatTextView tvTitulo;

        private Object moduloFxs;

        public ViewHolderModulosFxs(View itemView) {
            super(itemView);
            frameRow = (FrameLayout) itemView.findViewById(R.id.frameRow);
            imgCollapse = (ImageView) itemView.findViewById(R.id.imgCollapse);
            tvTitulo = (AppCompatTextView) itemView.findViewById(R.id.tvTitulo);

            // The whole row is the click target, and a single listener serves both row types.
            frameRow.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // With no activity, clicks are ignored.
            if (activity != null) {
                if (moduloFxs instanceof Modulo) {
                    collapseOrExpand((Modulo) moduloFxs, true);
                } else if (moduloFxs instanceof FxsPOJO) {
                    seleccionaFx((FxsPOJO) moduloFxs);
                    // The selection is passed to the activity inside seleccionaFx before goPos0 is
                    // called.
                    activity.goPos0();
                }
            }
        }

        public void bindModuloFxs(Object modFx) {
            moduloFxs = modFx;
            // Every branch sets the title, arrow visibility, background and text color, because
            // recycled holders keep what the previous row set.
            if (modFx instanceof Modulo) {
                // es un Modulo
                tvTitulo.setText(((Modulo) modFx).getModuloPOJO().getTitulo());
                TallyMethods.changeVisibilityView(imgCollapse, View.VISIBLE);

                frameRow.setBackgroundColor(activity.getResources().getColor(R.color.gris_claro));
                tvTitulo.setTextColor(Color.BLACK);
                tvTitulo.setTextSize(16);

                if (isExpanded(modFx)) {
                    // esta expandido
                    imgCollapse.setImageResource(android.R.drawable.arrow_up_float);
                } else {
                    imgCollapse.setImageResource(android.R.drawable.arrow_down_float);
                }
            } else if (modFx instanceof FxsPOJO) {
                // es un Fx
                tvTitulo.setText("     " + ((FxsPOJO) modFx).getNom());
                TallyMethods.changeVisibilityView(imgCollapse, View.GONE);
                tvTitulo.setTextSize(12);
                // equals is used, so an fx counts as selected if it equals fxSelected even when it
                // is a different instance.
                if (fxSelected != null && modFx.equals(fxSelected)) {
                    frameRow.setBackgroundColor(Color.CYAN);
                    tvTitulo.setTextColor(Color.BLUE);
                } else {
                    frameRow.setBackgroundColor(Color.WHITE);
                    tvTitulo.setTextColor(Color.DKGRAY);
                }

            }

        }
    }

    @SuppressWarnings("unchecked")
    public boolean isExpanded(Object o) {
        if (o != null) {
            if (o instanceof Modulo) {
                Boolean aBoolean = expanded
                        .get(((Modulo) o).getModuloPOJO().getId());
                return aBoolean != null && aBoolean;
            } else if (o instanceof FxsPOJO) {
                // An fx counts as expanded when its parent module does. The parent is found by id,
                // and a module that is not found gives null, which returns false.
                return isExpanded(Modulo.buscaModuloById(((FxsPOJO) o).getIdModulo()));
            }
        }
        return false;
    }

    @SuppressWarnings("Duplicates")
    public void collapseOrExpand(Modulo modulo, boolean isChangedExpand) {
        // A module that is not among the rows is ignored entirely, including its expanded flag.
        int indexModulo = getPosition(modulo);
        if (indexModulo != -1) {
            boolean isExpanded = isExpanded(modulo);
            // colapsamos o expandimos
            if (isExpanded) {
                // borra los fxs porque estaba expandido
                if (modulo.getModuloPOJO().getFxs() != null) {
                    for (String idFxs : modulo.getModuloPOJO().getFxs().keySet()) {
                        FxsPOJO fx = modulo.getModuloPOJO().getFxs().get(idFxs);
                        if (fx != null) {
                            // Each fx is looked up separately, so fxs that were never inserted
                            // (for example, those without slides) are skipped.
                            int indexFx = getPosition(fx);
                            if (indexFx != -1) {
                                deleteEntity(indexFx);
                            }
                        }
                    }
                }
            } else {
                // agregamos los fxs porque no estaba expandido
                if (modulo.getModuloPOJO().getFxs() != null) {
                    ArrayList<FxsPOJO> fxs = new ArrayList<FxsPOJO>();
                    for (String idFxs : modulo.getModuloPOJO().getFxs().keySet()) {
                        fxs.add(modulo.getModuloPOJO().getFxs().get(idFxs));
                    }
                    // The map's values are sorted so the fx order does not depend on map
                    // iteration. Only fxs with slides are inserted, at consecutive positions after
                    // the module. For example, a module at 3 with sorted fxs A (no slides), B and
                    // C puts B at 4 and C at 5.
                    Collections.sort(fxs);
                    int cont = indexModulo;
                    for (FxsPOJO fx : fxs) {
                        if (fx != null && fx.getSlides() != null
                            && fx.getSlides().size() > 0) {
                            ++cont;
                            addEntity(cont, fx);
                        }
                    }
                }
            }
            // With false, rows are added or removed but the flag and the module's arrow stay
            // unchanged, so a later call takes the same branch again.
            if (isChangedExpand) {
                expanded.put(modulo.getModuloPOJO().getId(), !isExpanded);
                // Rebinds the module row so its arrow matches the new state.
                notifyItemChanged(indexModulo);
            }
        }
    }

    public int getPos(Object obj) {
        return getPosition(obj);
    }

    public void seleccionaFx(FxsPOJO fx) {
        activity.eligeFxs(fx);
        // The old selection is kept so its row can be rebound without the highlight. Rows that are
        // not shown (-1) are skipped.
        FxsPOJO old = fxSelected;
        fxSelected = fx;
        if (old != null) {
            int indexOld = getPos(old);
            if (indexOld != -1) {
                notifyItemChanged(indexOld);
            }
        }
        int indexNew = getPos(fx);
        if (indexNew != -1) {
            notifyItemChanged(indexNew);
        }

    }
}
