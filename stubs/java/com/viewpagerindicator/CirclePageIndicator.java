// Stand-in for ViewPagerIndicator's CirclePageIndicator: one circle per page of a ViewPager, the
// current page's circle filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paintLleno = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBorde = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int paginaActual;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View here; the library also reads its styleable colours, radius
     * and orientation from them.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        paintLleno.setStyle(Paint.Style.FILL);
        paintLleno.setColor(Color.WHITE);
        paintBorde.setStyle(Paint.Style.STROKE);
        paintBorde.setStrokeWidth(density);
        paintBorde.setColor(Color.LTGRAY);
    }

    /**
     * A ViewPager without an adapter is accepted here and shows no circles, whereas the library
     * throws IllegalStateException.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        paginaActual = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /**
     * The listener gets the page changes of the ViewPager given to setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int cantidadPaginas() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cantidad = cantidadPaginas();
        float borde = paintBorde.getStrokeWidth();
        int ancho = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + borde
                + cantidad * 2 * radius + Math.max(cantidad - 1, 0) * radius);
        int alto = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + borde + 2 * radius);
        setMeasuredDimension(resolveSize(ancho, widthMeasureSpec), resolveSize(alto, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cantidad = cantidadPaginas();
        if (cantidad == 0) {
            return;
        }
        // Circles 3 radii apart, centred in the view.
        float paso = 3 * radius;
        float anchoTotal = cantidad * 2 * radius + (cantidad - 1) * radius;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - anchoTotal) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < cantidad; i++) {
            canvas.drawCircle(x + i * paso, y, radius, i == paginaActual ? paintLleno : paintBorde);
        }
    }

    /**
     * Scrolling is only forwarded here, so the filled circle jumps on selection; the library also
     * redraws it along the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        paginaActual = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
