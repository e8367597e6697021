package com.quadera.popappcuisine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Stand-in for the device that hosts the app, which runs under Robolectric: the Wi-Fi that Android
 * reports (connected, with the address of the private network namespace made by red-privada.sh and
 * a network name), the folder Android gives the app's database, its notification sound, and the
 * user who answers the storage permission request or takes it back in the settings. The tests and
 * Lanzador start the app on it.
 */
public class Dispositivo {

    public static final String CARPETA_BD = "/data/data/com.quadera.popappcuisine/databases";
    /** veth0 of red-privada.sh; the property dispositivo.ip points it elsewhere. */
    public static final String IP = System.getProperty("dispositivo.ip", "10.77.0.2");
    public static final String RED = "CocinaWifi";

    private static ShadowActivity.PermissionsRequest ultimoPedidoRespondido;
    private static String ultimaIp = IP, ultimaRed = RED;

    /**
     * A device as it comes: no database of the app yet, Android's UDP sockets, Wi-Fi connected, a
     * notification sound.
     */
    public static void preparar() {
        File carpeta = new File(CARPETA_BD);
        carpeta.mkdirs();
        for (File archivo : carpeta.listFiles()) archivo.delete();
        UdpDeAndroid.instalar();
        conectarWifi(IP, RED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public static void conectarWifi(String ip, String red) {
        ultimaIp = ip;
        ultimaRed = red;
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        } catch (Exception e) {
            throw new IllegalArgumentException(ip, e);
        }
        shadowOf(info).setSSID(red); // getSSID gives it back in quotes, as Android does
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = aEntero(ip);
        dhcp.gateway = aEntero(ip.substring(0, ip.lastIndexOf('.')) + ".1");
        dhcp.netmask = aEntero("255.255.255.0");
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Wi-Fi turned on again: the device rejoins its last network at its last address. */
    public static void reconectarWifi() {
        conectarWifi(ultimaIp, ultimaRed);
    }

    public static void desconectarWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
    }

    /** The app as installed on the device is signed with this certificate; Robolectric's has no signer. */
    public static void instalarFirmada(byte[] certificado) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(certificado)};
    }

    /**
     * The user's answer to the app's latest permission request, if one is waiting. Returns whether
     * there was one.
     */
    public static boolean respondePermiso(Activity activity, boolean concede) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        if (pedido == null || pedido == ultimoPedidoRespondido) return false;
        ultimoPedidoRespondido = pedido;
        if (concede) shadowOf(activity.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] resultados = new int[pedido.requestedPermissions.length];
        Arrays.fill(resultados, concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Android hands the answer back as the result of its permission dialog, which ends the request
        // (while one is open, the activity answers a new one at once with nothing granted).
        Intent resultado = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, pedido.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, resultados);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, pedido.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, resultado));
        return true;
    }

    /**
     * The user takes back in the settings the permissions the app asks for. Returns whether it held
     * one: then Android ends the app's process.
     */
    public static boolean quitarPermisos() throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        String[] permisos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        boolean tenia = false;
        for (String permiso : permisos) tenia |= context.checkSelfPermission(permiso) == PackageManager.PERMISSION_GRANTED;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permisos);
        return tenia;
    }

    /** Android's form of an IPv4 address in an int: the first byte in the low bits. */
    private static int aEntero(String ip) {
        String[] partes = ip.split("\\.");
        int entero = 0;
        for (int i = 3; i >= 0; i--) entero = (entero << 8) | Integer.parseInt(partes[i]);
        return entero;
    }
}
