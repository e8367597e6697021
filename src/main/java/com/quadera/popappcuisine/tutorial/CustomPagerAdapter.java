/*
 * Supplies tutorial pages to a ViewPager, one page per image resource id. Each page is inflated
 * from a layout and filled with the image and the description at the same index. The page count is
 * the size of the image list, so descripciones needs at least as many entries. The page view
 * itself is the key object: isViewFromObject compares against it, and destroyItem removes it from
 * the container.
 */
package com.quadera.popappcuisine.tutorial;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.popappcuisine.R;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Integer> IMAGES;
    private ArrayList<String> descripciones;

    public CustomPagerAdapter(Context context, ArrayList<Integer> IMAGES, ArrayList<String> descripciones) {
        this.context = context;
        this.IMAGES = IMAGES;
        this.descripciones=descripciones;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false because the view is added to the container by hand below and then
        // returned as the page key.
        View myImageLayout = inflater.inflate(R.layout.contenido_tutorial, view, false);
        TextView textViewDescripcion = (TextView) myImageLayout
                .findViewById(R.id.textViewExplicacionImagenTutorial);
        textViewDescripcion.setText(descripciones.get(position));
        ImageView imageContenidoTutorial = (ImageView) myImageLayout
                .findViewById(R.id.imageContenidoTutorial);
        imageContenidoTutorial.setImageResource(IMAGES.get(position));
        view.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * Returning null keeps no adapter state, and restoreState ignores whatever it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
