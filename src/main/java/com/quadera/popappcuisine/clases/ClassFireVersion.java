/*
 * Keeps the installed build's update information in a static POJOFireVersion cache and in a single
 * row of the FIREVERSION SQLite table. getFireVersionBD reads that row and records a first run for
 * each new push id. Its result must be stored with setFireVersion before inicioFireVersion or
 * actualizaBotonesPorFire run, because both use the cache directly. inicioFireVersion reads the
 * ultimaVersionUrgente and ultimaVersion nodes under appcocina in Firebase Realtime Database. It
 * rewrites the row and the cache when they change, drives the Ingreso screen and the iniciar
 * button, and arms a 4-second fallback in case the version read does not answer.
 */
package com.quadera.popappcuisine.clases;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quadera.popappcuisine.DatabaseHelper;
import com.quadera.popappcuisine.Ingreso;
import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.SingleToast;
import com.quadera.popappcuisine.Statics;
import com.quadera.popappcuisine.Tablas;
import com.quadera.popappcuisine.pojos.POJOFireVersion;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;

public class ClassFireVersion {

    /**
     * Version number of this build, compared with the remote values. For example, a remote
     * ultimaVersion of 36 is greater than 35, so an update exists.
     */
    public static final int FIREVERSIONINSTALADA = 35;

    /**
     * Shared by every static method and by the Firebase callbacks. clickListenerBtnActualizar is
     * the only reader here that handles null.
     */
    private static POJOFireVersion fireVersion;
    // strings
    public final static String FIREVERSION= "FIREVERSION";
    public final static String PUSHIDFIRE = "pushidfire"; //string
    public final static String VERSION = "version"; //int
    public final static String LINKDESCARGA = "linkdescarga";   // string
    public final static String URGENTE = "urgente";  //int
    public final static String ULTIMAURGENTE = "ultimaurgente"; //int

    public static POJOFireVersion getFireVersion() {
        return fireVersion;
    }

    public static void setFireVersion(POJOFireVersion fireVersionNEW) {
        ClassFireVersion.fireVersion = fireVersionNEW;
    }

    /**
     * Builds a POJOFireVersion from the first row and turns the stored urgente int back into a
     * boolean through Tablas.false0true1. It does not store the result in the static cache, and it
     * returns null when the table is empty.
     */
    public static POJOFireVersion getFireVersionBD() throws Exception {
        Cursor cursor;
        cursor = DatabaseHelper.getMyDataBase().query(FIREVERSION, null,
                null, null, null,
                null, null);

        if (cursor.moveToFirst()) {
            String pushidfire = cursor.getString(cursor.getColumnIndex(PUSHIDFIRE));
            int version = cursor.getInt(cursor.getColumnIndex(VERSION));
            int urgente = cursor.getInt(cursor.getColumnIndex(URGENTE));
            String linkdescarga = cursor.getString(cursor.getColumnIndex(LINKDESCARGA));
            int ultimaurgente = cursor.getInt(cursor.getColumnIndex(ULTIMAURGENTE));

            POJOFireVersion fireVersionGet = new POJOFireVersion
                    (pushidfire, version, linkdescarga, Tablas.false0true1(urgente), ultimaurgente);

            // Extra rows are only reported, and the first row is still returned. inicioFireVersion
            // keeps the table at one row by deleting before each insert.
            if(cursor.moveToNext()){
                ClassFabric.crashlyticsERROR(1, ClassFabric.ANSWER_ERROR, "Mas de 1 FireVersion en BD en getFireVersionBD");
                ClassFabric.registraEventoConexion(ClassFabric.ANSWER_ERROR, ClassFabric.ANSWER_ERROR,
                        "Mas de 1 FireVersion en BD en getFireVersionBD");
            }

            cursor.close();

            // Runs after the cursor is closed, because it only needs the push id that was read.
            revisaPrimeraVez(fireVersionGet.getPushIdFire());
            return fireVersionGet;
        }else{
            cursor.close();
            ClassFabric.crashlyticsERROR(1, ClassFabric.ANSWER_ERROR, "No hay ni 1 FireVersion en BD en getFireVersionBD");
            ClassFabric.registraEventoConexion(ClassFabric.ANSWER_ERROR, ClassFabric.ANSWER_ERROR,
                    "No hay ni 1 FireVersion en BD en getFireVersionBD");
            return null;
        }

    }

    /**
     * Uses the push id as a SharedPreferences boolean key. The first time an id is seen, the flag
     * reads false, so the event is recorded and the flag is set to true. A later call with the
     * same id does nothing, while a new id starts over. If the write fails, the next call records
     * the event again.
     */
    private static void revisaPrimeraVez(String firebaseIdenUltima) {
        if (!SharedPrefsGAM.leeSharedBool(firebaseIdenUltima, false)) {
            ClassFabric.registraEvento("Ejecuta Version Por 1era Vez", "version", FIREVERSIONINSTALADA);
            if(!SharedPrefsGAM.escribeSharedBool(firebaseIdenUltima, true)){
                ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 220 \"Ejecuta Version Por 1era Vez\", \"version\", FIREVERSIONINSTALADA");
            }
        }
    }

    public static void deleteVaciaFireVersion() {
        // The where clause "1" matches every row, so the whole table is cleared. Exactly one
        // deleted row is expected. An empty table gives i = 0, which is reported.
        int i = DatabaseHelper.getMyDataBase().delete(FIREVERSION, "1", null);
        if (i != 1) {
            ClassFabric.crashlyticsERROR(1, "Se borro mal FireVersion en deleteVaciaFireVersion", "i " + String.valueOf(i));
            ClassFabric.registraEvento(ClassFabric.ANSWER_ERROR, ClassFabric.ANSWER_ERROR,
                    "Se borro mal FireVersion en deleteVaciaFireVersion", "i", String.valueOf(i));
        }
    }

    /**
     * Stores the link already decoded, and writes urgente as an int through Tablas.false0true1,
     * the reverse of the read in getFireVersionBD. insert returns -1 on failure, which is
     * reported.
     */
    public static void insertFireVersion(POJOFireVersion fireVersion) {
        SQLiteDatabase db = DatabaseHelper.getMyDataBase();
        ContentValues cv = new ContentValues();
        cv.put(PUSHIDFIRE, fireVersion.getPushIdFire());    //string
        cv.put(LINKDESCARGA, decodeSimbolos(fireVersion.getLinkDescarga()));
        cv.put(VERSION, fireVersion.getVersion());
        cv.put(URGENTE, Tablas.false0true1(fireVersion.isUrgente()));
        cv.put(ULTIMAURGENTE, fireVersion.getUltimaUrgente());

        long error = db.insert(FIREVERSION, null, cv);
        if (error == -1) {
            ClassFabric.crashlyticsERROR(1, ClassFabric.ANSWER_ERROR, "error==-1 en insertFireVersion");
            ClassFabric.registraEventoConexion(ClassFabric.ANSWER_ERROR, ClassFabric.ANSWER_ERROR, "error==-1 en insertFireVersion");
        }
        cv.clear();
    }

    /**
     * Replaces every comma with a period and every semicolon with a slash. For example, "a,b;c"
     * becomes "a.b/c". A decoded link has neither character left, so decoding a stored link again
     * changes nothing. linkDescarga must not be null.
     */
    public static String decodeSimbolos(String linkDescarga) {
        return linkDescarga.replace(",", ".").replace(";", "/"); // , = .   ; = /
    }

    /**
     * Starts two independent one-shot reads plus a timeout. The callbacks can arrive in any order,
     * so each one reads fireVersion at the moment it runs.
     */
    public static void inicioFireVersion(final TextView iniciar, final Ingreso ingreso) {

        DatabaseReference databaseReferenceAppCocina = FirebaseDatabase.getInstance().getReference("appcocina");
        DatabaseReference databaseReferenceUltimaVersionUrgente = databaseReferenceAppCocina.child("ultimaVersionUrgente");
        databaseReferenceUltimaVersionUrgente.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node value is turned into text and parsed, so the node must hold an integer.
                int vurgente = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                // For example, with a stored ultimaUrgente of 30 and a remote value of 36, the
                // cache is rebuilt with 36 and the single row is replaced.
                if(vurgente != fireVersion.getUltimaUrgente() ) { // SI HAY CAMBIOS EN LA ULTIMA URGENTE SE ACTUALIZA
                    fireVersion = new POJOFireVersion
                            (fireVersion.getPushIdFire(), fireVersion.getVersion(),
                                    ClassFireVersion.decodeSimbolos(fireVersion.getLinkDescarga()),
                                    fireVersion.isUrgente(), vurgente);
                    ClassFireVersion.deleteVaciaFireVersion();
                    ClassFireVersion.insertFireVersion(fireVersion);
                }
                // For example, a vurgente of 36 is greater than 35, so actualizaBotonesPorFire
                // runs. It hides iniciar only if the cached version is also above 35.
                if (vurgente > FIREVERSIONINSTALADA) {
                    // porque hay una actualización urgente pendiente
                    ClassFireVersion.actualizaBotonesPorFire(iniciar);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read ends the update check with an empty message. The other onCancelled
                // handlers do the same.
                ingreso.actualizaActualizacion("", false);
            }
        });

        // SINO VA CON LA VERSION

        DatabaseReference ref = databaseReferenceAppCocina.child("ultimaVersion");
        final DatabaseReference databaseReferenceListaVersiones = databaseReferenceAppCocina.child("listaVersiones");

        // Reset before the read so that this call's timeout sees only this call's result. Only the
        // ultimaVersion callback sets it.
        leyoAlgoDeFirebase = false;

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Set before parsing, so the timeout stays quiet once the node has answered.
                leyoAlgoDeFirebase = true;
                int ultimaversion = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                if (ultimaversion > FIREVERSIONINSTALADA) {
                    // For example, an ultimaversion of 37 reads listaVersiones/version37.
                    DatabaseReference refVersion =
                            databaseReferenceListaVersiones.child("version" + String.valueOf(ultimaversion));

                    refVersion.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            POJOFireVersion fireVersionGet = dataSnapshot.getValue(POJOFireVersion.class);
                            // The row and the cache are replaced only when POJOFireVersion.equals
                            // reports a difference. In either case, ingreso is told that the
                            // download step has finished.
                            if (!fireVersionGet.equals(fireVersion)) {
                                deleteVaciaFireVersion();
                                insertFireVersion(fireVersionGet);
                                fireVersion = fireVersionGet;
                            }

                            ingreso.alertDescargaTerminada();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            ingreso.actualizaActualizacion("", false);
                        }
                    });
                } else {
                    // The installed build is current or newer, so the update message is shown and
                    // leftover APK files are removed.
                    ingreso.actualizaActualizacion("No hay actualizaciones", false);
                    ingreso.borraArchivosApkActualizacion();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                ingreso.actualizaActualizacion("", false);
            }
        });

        // Armed after both listeners are registered. After 4000 ms without an ultimaVersion
        // answer, ingreso gets the same empty-message call as a cancelled read.
        startHandlerTimeout(ingreso);
    }

    /**
     * Created on the first call and bound to that thread's Looper, so later calls post to the same
     * thread.
     */
    static Handler handlerTimeout;
    static Runnable runnableTimeout;
    /**
     * Shared between the ultimaVersion callback, which sets it, and the timeout runnable, which
     * reads it. Each inicioFireVersion call resets it.
     */
    private static boolean leyoAlgoDeFirebase;

    private static void startHandlerTimeout(final Ingreso ingreso) {
        // The Handler is reused across calls, and only the pending runnable is replaced.
        if (handlerTimeout == null) {
            handlerTimeout = new Handler();
        }
        // Each call makes a Runnable for its own ingreso, and the one still pending from an
        // earlier screen is removed. A Runnable that has run lets go of its ingreso.
        if (runnableTimeout != null) {
            handlerTimeout.removeCallbacks(runnableTimeout);
        }
        runnableTimeout = new Runnable() {
            @Override
            public void run() {
                runnableTimeout = null;
                if(!leyoAlgoDeFirebase) {
                    ingreso.actualizaActualizacion("", false);
                }
            }
        };
        handlerTimeout.postDelayed(runnableTimeout, 4000);
    }

    /**
     * Hides iniciar only when both the latest version and the latest urgent version are above 35.
     * For example, version 37 with ultimaUrgente 36 is hidden, and version 37 with ultimaUrgente
     * 30 is visible.
     */
    public static void actualizaBotonesPorFire(final TextView iniciar) {
        if (fireVersion.getVersion() > FIREVERSIONINSTALADA) {
            if (FIREVERSIONINSTALADA < fireVersion.getUltimaUrgente()) {
                // esconder sesion normal
                iniciar.setVisibility(View.INVISIBLE);
            } else {
                iniciar.setVisibility(View.VISIBLE);
            }
        } else {
            iniciar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the cache, not the database. When a version is cached, it shows a green toast and
     * opens the decoded link through ACTION_VIEW on Statics.context. Otherwise, it shows a red
     * error toast.
     */
    public static void clickListenerBtnActualizar() {
        POJOFireVersion fireVersion = ClassFireVersion.getFireVersion();
        if (fireVersion != null) {
            SingleToast.show(Statics.context, "Descargando version: " + fireVersion.getVersion() + "...cuando termine, ejecuta el instalador", Toast.LENGTH_LONG, R.dimen.sp_25, Color.GREEN);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ClassFireVersion.decodeSimbolos(fireVersion.getLinkDescarga())));
            Statics.context.startActivity(myIntent);
        } else {
            SingleToast.show(Statics.context, "Hubo un error con la actualizacion...revise su conexión a internet", Toast.LENGTH_LONG, R.dimen.sp_25, Color.RED);
        }
    }

}
