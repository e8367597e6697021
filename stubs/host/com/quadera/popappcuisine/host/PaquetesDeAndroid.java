package com.quadera.popappcuisine.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Part of the stand-in for the device: Android's package parser reads an APK's signers, which
 * Robolectric can't (its StrictJarFile has no native zip). Robolectric parses the archive's
 * manifest; its v1 (jar) signature is read and checked here with the JDK's JarFile, and an APK with
 * an unsigned or altered entry has no signatures. Named in robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PaquetesDeAndroid extends ShadowApplicationPackageManager {

    @Implementation
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) info.signatures = firmantes(archiveFilePath);
        return info;
    }

    private static Signature[] firmantes(String apk) {
        Certificate[] certificados = null;
        try (JarFile jar = new JarFile(apk, true)) {
            Enumeration<JarEntry> entradas = jar.entries();
            while (entradas.hasMoreElements()) {
                JarEntry entrada = entradas.nextElement();
                if (entrada.isDirectory() || entrada.getName().startsWith("META-INF/")) continue;
                try (InputStream datos = jar.getInputStream(entrada)) {
                    datos.readAllBytes();
                }
                if (entrada.getCertificates() == null) return null;
                certificados = entrada.getCertificates();
            }
            if (certificados == null) return null;
            Signature[] firmas = new Signature[certificados.length];
            for (int i = 0; i < firmas.length; i++) firmas[i] = new Signature(certificados[i].getEncoded());
            return firmas;
        } catch (IOException | SecurityException | CertificateEncodingException e) {
            return null;
        }
    }
}
