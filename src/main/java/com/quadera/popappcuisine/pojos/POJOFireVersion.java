/*
 * Holds one version record (push id, version number, download link, urgent flag and last-urgent
 * number) and compares records field by field. The empty constructor leaves every field at its
 * default value, and the five-argument constructor fills all five.
 */
package com.quadera.popappcuisine.pojos;

import java.util.Arrays;

public class POJOFireVersion {
    String pushIdFire;
    int version;
    String linkDescarga;
    boolean urgente;
    int ultimaUrgente;

    public POJOFireVersion(){

    }

    public POJOFireVersion(String pushIdFire, int version,
                           String linkDescarga, boolean urgente,
                           int ultimaUrgente) {
        this.pushIdFire = pushIdFire;
        this.version = version;
        this.linkDescarga = linkDescarga;
        this.urgente = urgente;
        this.ultimaUrgente = ultimaUrgente;
    }

    public int getUltimaUrgente() {
        return ultimaUrgente;
    }

    public String getPushIdFire() {
        return pushIdFire;
    }

    public int getVersion() {
        return version;
    }

    public String getLinkDescarga() {
        return linkDescarga;
    }

    public boolean isUrgente() {
        return urgente;
    }

    /**
     * Returns true only when all five fields match. The two strings are compared with equals, and
     * the numbers and the flag with ==. The hashCode below uses the same five fields, so the two
     * methods stay in step.
     */
    @Override
    public boolean equals(Object o){

        final  POJOFireVersion version = (POJOFireVersion) o;

        return  (pushIdFire.equals(version.getPushIdFire())
                &&ultimaUrgente == version.getUltimaUrgente()
                && this.version == version.getVersion()
                && linkDescarga.equals(version.getLinkDescarga())
                && urgente == version.isUrgente())
                ;
    }

    @Override
    public int hashCode(){
        // The same five fields as equals, so equal objects hash alike.
        return Arrays.hashCode(new Object[]{pushIdFire, version, linkDescarga, urgente, ultimaUrgente});
    }
}
