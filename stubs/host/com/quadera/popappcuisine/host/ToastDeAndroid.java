package com.quadera.popappcuisine.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Part of the stand-in for the device: Android gives an app that targets SDK 29 or lower a text
 * toast with a view whose android.R.id.message shows the text (SingleToast styles it), where
 * Robolectric's toast has none. Named in robolectric.properties.
 */
@Implements(Toast.class)
public class ToastDeAndroid extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView mensaje = new TextView(context);
        mensaje.setId(android.R.id.message);
        mensaje.setText(text);
        toast.setView(mensaje);
        return toast;
    }
}
