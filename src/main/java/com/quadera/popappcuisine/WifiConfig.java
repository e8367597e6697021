package com.quadera.popappcuisine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Configuracion del wifi de la tablet, sobre WifiManager y ConnectivityManager.
 * Android no deja que una app le fije una ip estatica al wifi: la red le da a la tablet su ip,
 * su puerta de enlace y su mascara, y aca se guardan en el tablet (Tablas y base de datos).
 * La mascara se guarda como largo de prefijo (24 para 255.255.255.0).
 */
public class WifiConfig {

    private static WifiManager.WifiLock wifiLock;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Ip del wifi en texto, "0.0.0.0" si no tiene.
     */
    public static String obtieneIpTablet(Context context) {
        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        if (wifiInfo == null) return "";
        return intAIp(wifiInfo.getIpAddress());
    }

    /**
     * SSID sin comillas. Sin red Android da "<unknown ssid>".
     */
    public static String obtieneNombreRed(Context context) {
        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) return "";
        String nombreRed = wifiInfo.getSSID();
        if (nombreRed.length() > 1 && nombreRed.startsWith("\"") && nombreRed.endsWith("\"")) {
            nombreRed = nombreRed.substring(1, nombreRed.length() - 1);
        }
        return nombreRed;
    }

    /**
     * Mantiene el wifi despierto mientras dura la sesion, hasta releaseLockWifi.
     */
    public static void lockWifi(Context context) {
        if (wifiLock == null) {
            wifiLock = getWifiManager(context).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "popappcuisine");
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld()) wifiLock.acquire();
    }

    public static void releaseLockWifi() {
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    public static void prendeWifiSiEstaApagado(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
    }

    /**
     * Modo DHCP: la tablet usa la ip que le da la red.
     */
    public static void setConfigDHCP(Context context) {
        if (isConnectedToWifi(context)) {
            Tablas.getTablet().setIptablet(obtieneIpTablet(context));
            DatabaseHelper.updateIpTablet(Tablas.getTablet().getIptablet());
        }
    }

    /**
     * Deja en el tablet (Tablas y base) la ip, la puerta de enlace y la mascara con que tiene que
     * quedar. Android no deja aplicar una ip estatica al wifi: la ip rige cuando la red se la da.
     */
    public static void protocolo_cambio_de_ip(Context context, String ip, String puertaEnlace, int mascara) {
        Tablet tablet = Tablas.getTablet();
        tablet.setIptablet(ip);
        tablet.setPuerta_enlace(puertaEnlace);
        tablet.setSubred(mascara);
        DatabaseHelper.updateIpTablet(ip);
        DatabaseHelper.updatePuertaEnlace(puertaEnlace);
        DatabaseHelper.updateSubred(mascara);
    }

    /**
     * Aplica la configuracion que mando el servidor al emparejar (ip a asignar y modo de conexion:
     * Constants.CONFIG_CONEXION_*). La puerta de enlace y la mascara son las de la red.
     */
    public static void actualizarConfigWifiDesdeServidor(Context context, String ip, int configConexion) {
        DhcpInfo dhcpInfo = getWifiManager(context).getDhcpInfo();
        String puertaEnlace = intAIp(dhcpInfo.gateway);
        int mascara = Integer.bitCount(dhcpInfo.netmask);
        if (configConexion == Constants.CONFIG_CONEXION_ESTATICA) {
            protocolo_cambio_de_ip(context, ip, puertaEnlace, mascara);
        } else {
            setConfigDHCP(context);
            protocolo_cambio_de_ip(context, Tablas.getTablet().getIptablet(), puertaEnlace, mascara);
        }
    }

    /**
     * Las direcciones de WifiInfo y DhcpInfo vienen con el primer byte en los bits bajos.
     */
    private static String intAIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
