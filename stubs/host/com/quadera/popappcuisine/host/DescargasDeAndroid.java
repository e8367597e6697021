package com.quadera.popappcuisine.host;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Part of the stand-in for the device: Android's download service, which Robolectric only queues.
 * Each queued download is fetched on a thread of its own to its destination, its status turns
 * successful (failed when the address can't be read), and ACTION_DOWNLOAD_COMPLETE is sent with its
 * id, as Android does. Named in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class DescargasDeAndroid extends ShadowDownloadManager {

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest pedido = Shadow.extract(request);
        Thread descarga = new Thread(() -> descarga(id, pedido));
        descarga.setDaemon(true);
        descarga.start();
        return id;
    }

    private static void descarga(long id, ShadowRequest pedido) {
        File destino = new File(pedido.getDestination().getPath());
        try (InputStream entrada = new URL(pedido.getUri().toString()).openStream()) {
            long bytes = Files.copy(entrada, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            pedido.setTotalSize(bytes);
            pedido.setBytesSoFar(bytes);
            pedido.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            pedido.setStatus(DownloadManager.STATUS_FAILED);
        }
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
    }
}
