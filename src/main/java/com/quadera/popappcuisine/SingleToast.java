/*
 * Shows a toast with a chosen text size and optional color, first cancelling the toast this class
 * last showed, so at most one of its toasts is on screen.
 */
package com.quadera.popappcuisine;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class SingleToast extends Activity {

    private static Toast mToast;

    public static void show(Context context, String txt, int duration, int defaultSizeDimenRes, int color) {
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(context, txt, duration);
        TextView toastTv = (TextView) mToast.getView().findViewById(android.R.id.message);
        toastTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(defaultSizeDimenRes));
        // Zero keeps the toast's default text color.
        if(color != 0)
            toastTv.setTextColor(color);
        mToast.show();
    }
}
