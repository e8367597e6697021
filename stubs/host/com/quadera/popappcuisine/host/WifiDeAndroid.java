package com.quadera.popappcuisine.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Part of the stand-in for the device: Wi-Fi turned on rejoins the last network at the last
 * address, as a tablet does, and turned off leaves it; Robolectric's only keeps the flag. Named in
 * robolectric.properties.
 */
@Implements(WifiManager.class)
public class WifiDeAndroid extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean prendido) {
        boolean cambio = super.setWifiEnabled(prendido);
        if (prendido) Dispositivo.reconectarWifi();
        else Dispositivo.desconectarWifi();
        return cambio;
    }
}
