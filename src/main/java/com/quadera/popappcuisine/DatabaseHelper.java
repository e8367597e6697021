/*
 * Keeps the app's local SQLite database behind one static handle, myDataBase, which every read,
 * write and migration method here goes through. The file is copied from the bundled asset of the
 * same name into the app's databases folder, then opened read-write by openDataBase. openDataBase
 * must succeed before any other method runs, since they all dereference the handle. Schema changes
 * are applied by actualizacionesBD, driven by the version number stored in the file rather than by
 * the helper's onUpgrade. Static write methods build ContentValues and pass through insertFabric,
 * updateFabric or deleteFabric, which compare affected row counts with what was expected and
 * report mismatches through ClassFabric; the query methods turn whole tables into model lists,
 * several of them resolving references through lookups in Tablas.
 */
package com.quadera.popappcuisine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.quadera.popappcuisine.clases.ClassFabric;
import com.quadera.popappcuisine.clases.HealthStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used as the asset name read by copyDataBase, as the file name under DB_PATH and as the name
     * given to SQLiteOpenHelper, so the bundled asset and the installed file must share this name.
     */
    public static String DB_NAME = "BaseCocina3.db";
    /**
     * Fixed absolute folder from which checkDataBase, copyDataBase and openDataBase all build the
     * same full path.
     */
    private static String DB_PATH = "/data/data/com.quadera.popappcuisine/databases/";
    private static String DB_NAME2 = "BDServidorCopiaCocina.db";
    private final Context myContext;
    /**
     * Static so the static write methods can use it without an instance; it stays null until
     * openDataBase succeeds and is set back to null when an open fails.
     */
    private static SQLiteDatabase myDataBase;
    /**
     * Passed to SQLiteOpenHelper and compared by isNuevaVersionDisponible; actualizacionesBD
     * stamps VERSION_FECHA_EN_ITEM, which currently equals this value, so after a migration the
     * check reports nothing new.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * Stamped by actualizaBD right after the asset copy, so the fresh file counts as older than
     * both migrations and actualizacionesBD then applies every step.
     */
    private static final int VERSION_INSTALACION = 8;
    private static final int VERSION_REPORTES = 9;
    private static final int VERSION_DELIVERY_OBSERVACION = 10;
    private static final int VERSION_FECHA_EN_ITEM = 11;

    public static SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

//-----------------CREACIÓN DE LA BD

    public void newcreateDataBase() {
        // Opening through SQLiteOpenHelper creates the databases folder and a database file if
        // they are absent, so copyDataBase can open its output stream at that path; the file is
        // then overwritten with the asset bytes.
        this.getReadableDatabase().close();
        copyDataBase();
    }

    /**
     * Existence is tested by attempting a read-only open; any exception, such as a missing or
     * unreadable file, is swallowed and reported as false.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Overwrites DB_PATH + DB_NAME with the asset in 1 KB chunks; on IOException it prints the
     * trace and closes both streams, leaving whatever bytes were already written, and the caller
     * is not told.
     */
    private void copyDataBase() {
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        byte[] buffer = new byte[1024];
        int length;
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = myContext.getAssets().open(DB_NAME);

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.close();
            myOutput.flush();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (myOutput != null) myOutput.close();
                if (myInput != null) myInput.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * An already open handle is reused and only a null or closed one is reopened, so repeated
     * calls share one connection. When the file is missing this copies the asset but leaves
     * myDataBase as it was, so a second call is what actually opens it.
     */
    protected Boolean openDataBase() {
        if (checkDataBase()) {
            //checkDataBase() devuelve true si la base ya existe y false sino.
            //La base se copia desde las carpetas assets a la carpeta de la app automáticamente si no existe.
            //La primera llamada mediante este método genera false.

            String path = DB_PATH + DB_NAME;
            try {
                if (myDataBase != null) {
                    if (!myDataBase.isOpen())
                        myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                } else {
                    myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                }
                return true;
            } catch (Exception sqle) {
                // Clearing the handle makes the next call attempt a fresh open instead of reusing
                // a failed connection.
                myDataBase = null;
                return false;
            }
        } else {
            copyDataBase();
            return false;
        }
    }

    /**
     * The order matters: the copy replaces the file, openDataBase binds the static handle to it,
     * and stamping version 8 last makes the next actualizacionesBD run all migrations on the fresh
     * copy.
     */
    public void actualizaBD() {
        newcreateDataBase();
        openDataBase();
        updateVersion(VERSION_INSTALACION);
    }

    /**
     * The steps are cumulative on the stored version. From 8 both blocks run; from 9 or 10 only
     * the column is added; from 11 nothing runs and false is returned. In every case the version
     * ends at 11, and the result tells the caller whether the schema changed.
     */
    public boolean actualizacionesBD() {
        int versionBD = myDataBase.getVersion();
        boolean res = false;
        if (versionBD < VERSION_REPORTES) {
            String queryCrear = "CREATE TABLE `HEALTHSTATUS`(" +
                    "`idhealth`INTEGER NOT NULL," +
                    "`nombre`TEXT," +
                    "`generadopor`TEXT," +
                    "`fechainicio`TEXT," +
                    "`evento`BOOLEAN," +
                    "`tipo`INTEGER," +
                    "PRIMARY KEY(idhealth)" +
                    ");";
            // Plain CREATE TABLE without IF NOT EXISTS, so this block must run only on a file that
            // lacks these tables, which the version check above ensures.
            myDataBase.execSQL(queryCrear);
            queryCrear = "CREATE TABLE `HEALTHINFOADICIONAL`(" +
                    "`idinfo`INTEGER NOT NULL," +
                    "`idhealth`INTEGER," +
                    "`informacion`TEXT," +
                    "PRIMARY KEY(idinfo)" +
                    ");";
            myDataBase.execSQL(queryCrear);
            res = true;
        }
        // The new fecha column has no default, so the UPDATE below gives every existing row the
        // same fixed value instead of NULL.
        if (versionBD < VERSION_FECHA_EN_ITEM) {
            String sql = "ALTER TABLE ORDENITEMAUX ADD fecha TEXT;";
            myDataBase.execSQL(sql);
            myDataBase.execSQL("UPDATE ORDENITEMAUX SET fecha = ?;", new Object[]{"19000101000000000"});

            res = true;
        }
        updateVersion(VERSION_FECHA_EN_ITEM);
        return res;
    }

    public void updateVersion(int nueva) {
        myDataBase.setVersion(nueva);
    }

    public boolean isNuevaVersionDisponible() {
        // Any difference counts, including a stored version higher than DATABASE_VERSION.
        return myDataBase.getVersion() != DATABASE_VERSION;
    }

    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

//-----------------MÉTODOS PARA WRITE, UPDATE Y DELETE

    public static int getIdLastColaDeEnvios() {
        // The query has no ORDER BY, so the result is the idcola of the last row it happens to
        // return, or -1 when the queue table is empty.
        Cursor cursor = myDataBase.query("COLAENVIOS", null, null, null, null, null, null);
        int res = -1;
        if (cursor.moveToLast()) {
            res = cursor.getInt(cursor.getColumnIndex("idcola"));
        }
        cursor.close();
        return res;
    }

    public static void deleteCabezaColaEnvios(int ultCola) {
        // Expects exactly one row; any other count is reported by deleteFabric but not thrown.
        deleteFabric("COLAENVIOS", "idcola = " + ultCola, null, 1);


    }

    public static void deleteAllOrdenesAux() {
        // The where clause "1" matches every row; the expected counts come from Tablas' in-memory
        // lists, so a reported mismatch means memory and table held different numbers of rows.
        deleteFabric("ORDENAUX", "1", null, Tablas.getOrdenesAux().size());
        deleteFabric("ORDENITEMAUX", "1", null, Tablas.getItemsAux().size());
    }

    public static void deleteVaciaCola() {
        // Empties the whole queue, expecting as many rows as the in-memory queue holds.
        deleteFabric("COLAENVIOS", "1", null, Tablas.getTablet().getCola_de_envios().size());
    }

    public static void insertEnColaEnvios(String ultEnvio, int cont) {
        // idcola is not put into values, so its value comes from the table's own definition.
        ContentValues values = new ContentValues();
        values.put("texto_a_enviar", ultEnvio);
        values.put("contador", cont);
        insertFabric("COLAENVIOS", null, values);

    }

    public static void updateContadorCola(int idCola, int contadorPorEnviar) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("contador", contadorPorEnviar);
        updateFabric("COLAENVIOS", UpCargos, "idcola = " + idCola + ";", null);
    }

    public static void updateContEnvio(int contadorPorEnviar) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("cont_envio", contadorPorEnviar);
        // Every TABLET update matches on the id of the Tablet currently held by Tablas, so that
        // object must be loaded before these setters run.
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateTabletActualizada(boolean actualizada) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("actualizada", Tablas.false0true1(actualizada));
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateContReceptor(int contadorReceptor) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("cont_envio_ok", contadorReceptor);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateContRespuesta(int contadorRespuesta) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("cont_respuesta", contadorRespuesta);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    /**
     * Reports any update that touched other than exactly one row, which covers both a missing row
     * and a where clause matching several; the count is returned either way. For example, TABLET
     * with two rows and a null where clause returns 2 and is reported.
     */
    private static int updateFabric(String tabla, ContentValues UpCargos, String where, String[] vacio) {
        int res = myDataBase.update(tabla, UpCargos, where, vacio);
        if (res != 1) {
            ClassFabric.crashlyticsERROR(1, "ErrorDB_UPDATE", tabla + " " + where + " Cantidad Filas " + res);
            ClassFabric.registraEvento("DB_UPDATE", "Error", tabla + " " + where, "Cantidad Filas", res);
        }
        return res;
    }

    /**
     * i is the expected row count; the delete always runs, and only a difference between i and the
     * actual count is reported.
     */
    private static int deleteFabric(String tabla, String where, String[] vacio, int i) {
        int res = myDataBase.delete(tabla, where, vacio);
        if (res != i) {
            ClassFabric.crashlyticsERROR(1, "DB_DELETE", "Error " + tabla + " " + where + " Cantidad Filas Esperadas " + i + " cantidad Filas Borradas " + res);
            ClassFabric.registraEvento("DB_DELETE", "Error", tabla + " " + where, "Cantidad Filas Esperadas", i, "cantidad Filas Borradas", res);
        }
        return res;
    }

    public static void updateUltimaRespuesta(String s) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("ult_respuesta", s);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateIpServidor(String s) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("ip_servidor", s);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateIdTablet(int i) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("idtablet", i);
        // The where clause still uses the id held in Tablas, which finds the current row;
        // afterwards, later TABLET updates match only if the in-memory Tablet also carries the new
        // id.
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateIpTablet(String s) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("ip_tablet", s);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateSubred(int i) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("subred", i);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updatePuertaEnlace(String s) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("puerta_enlace", s);
        updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static void updateNombreRed(String s) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("nombre_red", s);
        // With a null where clause every TABLET row receives this name, and updateFabric reports
        // it unless exactly one row exists.
        updateFabric("TABLET", UpCargos, null, null);
    }

    public static void updateOrdenAux(Orden nueva) {
        // Deleting first keeps the re-insert of the same idorden from leaving the previous header
        // and items beside the new ones. The item delete expects the new order's item count, so an
        // order whose item count changed produces a mismatch report.
        deleteOrdenAux(nueva);
        insertOrdenAux(nueva);
    }

    public static void insertOrdenAux(Orden nueva) {
        // Writes the header row, then one ORDENITEMAUX row per pedido entry, reusing the same
        // ContentValues after clear(). Enum states are stored by ordinal, so reordering the
        // Statics.Estado constants would change the meaning of rows already saved.
        ContentValues values = new ContentValues();
        values.put("idorden", nueva.getIdorden());
        values.put("idmesa", nueva.getMesa());
        values.put("nombremozoocliente", nueva.getMozo());
        values.put("idtablet", nueva.getTablet().getIdtablet());
        values.put("fecha", nueva.getFecha());
        values.put("observacion", nueva.getObservacion());
        values.put(Constants.POSICION, nueva.getPosicion());
        values.put("estado", nueva.getEstado().ordinal());

        insertFabric("ORDENAUX", null, values);
        for (int i = 0; i < nueva.getPedido().size(); i++) {
            values.clear();
            values.put("idorden", nueva.getIdorden());//Este y las 2 de abajo para crear de vuelta
            values.put("idfraccion", nueva.getPedido().get(i).getFraccion().getIdfraccion());
            values.put("cantidad", nueva.getPedido().get(i).getCantidad());
            values.put("estado", nueva.getPedido().get(i).getEstado().ordinal());
            values.put("iditem", nueva.getPedido().get(i).getIdItem());
            values.put("fecha", nueva.getPedido().get(i).getFecha());
            // Entry items are marked by prefixing "/e/" to observacion; getItemsAuxList reads the
            // text back exactly as stored.
            if (nueva.getPedido().get(i).isEntrada()) {
                values.put("observacion", "/e/" + nueva.getPedido().get(i).getObservacion());
            } else {
                values.put("observacion", nueva.getPedido().get(i).getObservacion());
            }
            insertFabric("ORDENITEMAUX", null, values);
        }

        values.clear();

    }

    private static long insertFabric(String tabla, String nullColumnHack, ContentValues values) {
        // Returns the new rowid or -1; a failure is logged together with the values but not
        // thrown, so callers carry on.
        long res = myDataBase.insert(tabla, nullColumnHack, values);
        if (res == -1) {
            ClassFabric.crashlyticsERROR(1, "DB_INSERT", "Error " + tabla + " " + values.toString());
            ClassFabric.registraEventoConexion("DB_INSERT", "Error", tabla + " " + values.toString());
        }
        return res;
    }

    public static void updateEstadoOrdenAux(int id, int nuevo) {

        ContentValues UpCargos = new ContentValues();
        UpCargos.put("estado", nuevo);
        updateFabric("ORDENAUX", UpCargos, "idorden = " + id + ";", null);


    }

    public static void updateMesaOrdenAux(int id, int nuevo) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("idmesa", nuevo);
        updateFabric("ORDENAUX", UpCargos, "idorden = " + id + ";", null);
    }


    public static void updateObservacionOrdenAux(int id, String nuevo) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("observacion", nuevo);
        updateFabric("ORDENAUX", UpCargos, "idorden = " + id + ";", null);
    }

    public static void updateMozoOrdenAux(int id, String nuevo) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("nombremozoocliente", nuevo);
        updateFabric("ORDENAUX", UpCargos, "idorden = " + id + ";", null);
    }

    public static void deleteOrdenAux(Orden nueva) {
        // The header delete expects one row, and the item delete expects as many rows as the
        // in-memory order has items.
        deleteFabric("ORDENAUX", "idorden = " + nueva.getIdorden(), null, 1);
        deleteFabric("ORDENITEMAUX", "idorden = " + nueva.getIdorden(), null, nueva.getPedido().size());

    }


    public static int updateMozoActualSinConexionTablet(int dniMozoAqui, int mozoSinConexionAqui) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("dnimozo", dniMozoAqui);
        UpCargos.put("sin_conexion", mozoSinConexionAqui);
        // Returns updateFabric's count so the caller can check that exactly one row changed.
        return updateFabric("TABLET", UpCargos, "idtablet = " + Tablas.getTablet().getIdtablet() + ";", null);
    }

    public static int updateDiaNocheRubro(int idRubro, int nueva) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("dianoche", nueva);
        return updateFabric("RUBRO", UpCargos, "idrubro = " + idRubro + ";", null);
    }

    //-----------------MÉTODOS PARA QUERY---------> SE ASUME QUE SIEMPRE HAY UN ÚNICO REGISTRO

    public Tablet getTablet() throws Exception {

        // Only the first row is read; a second row is detected afterwards and only shown in a
        // Toast.
        Cursor cursor = myDataBase.query("TABLET", null, null, null, null, null, null);
        Tablet res;
        if (cursor.moveToFirst()) {
            int idtablet = cursor.getInt(cursor.getColumnIndex("idtablet"));
            int cont_envio = cursor.getInt(cursor.getColumnIndex("cont_envio"));
            int cont_envio_ok = cursor.getInt(cursor.getColumnIndex("cont_envio_ok"));
            int cont_respuesta = cursor.getInt(cursor.getColumnIndex("cont_respuesta"));
            String ult_respuesta = cursor.getString(cursor.getColumnIndex("ult_respuesta"));
            String ip_servidor = cursor.getString(cursor.getColumnIndex("ip_servidor"));
            int sin_conexion = cursor.getInt(cursor.getColumnIndex("sin_conexion"));
            int dnimozo = cursor.getInt(cursor.getColumnIndex("dnimozo"));
            String ipTablet = cursor.getString(cursor.getColumnIndex("ip_tablet"));
            int subred = cursor.getInt(cursor.getColumnIndex("subred"));
            String puerta_enlace = cursor.getString(cursor.getColumnIndex("puerta_enlace"));
            int actualizada = cursor.getInt(cursor.getColumnIndex("actualizada"));
            String nombreRed = cursor.getString(cursor.getColumnIndex("nombre_red"));

            // Side effect: loading the tablet also makes the dnimozo read from the row the current
            // value in Tablas.
            Tablas.setDniMozoActual(dnimozo);

            res = new Tablet(idtablet, ip_servidor, cont_respuesta, cont_envio, cont_envio_ok, ult_respuesta, ipTablet, subred, puerta_enlace, Tablas.false0true1(actualizada), nombreRed);
            boolean masDeUnaTablet = cursor.moveToNext();
            cursor.close();

            cursor = myDataBase.query("COLAENVIOS", null, null, null, null, null, null);
            ArrayList<ColaEnvios> nueva_cola = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    int idCola = cursor.getInt(cursor.getColumnIndex("idcola"));
                    int contador = cursor.getInt(cursor.getColumnIndex("contador"));
                    String texto_a_enviar = cursor.getString(cursor.getColumnIndex("texto_a_enviar"));
                    nueva_cola.add(new ColaEnvios(idCola, texto_a_enviar, contador));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Sorted by ColaEnvios' natural order, because the query imposes none.
            Collections.sort(nueva_cola);
            res.setCola_de_envios(nueva_cola);
            if (masDeUnaTablet) {
                Toast.makeText(myContext, "MAS DE UNA TABLET CARGADA EN BBDD", Toast.LENGTH_LONG).show();
                // ESTO SE PUEDE QUITAR DE ACA. NO TIENE SENTIDO HACER LA CONSULTA PARA VER SI HAY MAS DE UNA TABLET.
            }
        } else {
            cursor.close();
            Toast.makeText(myContext, "NO HAY TABLET CARGADA EN BBDD", Toast.LENGTH_LONG).show();
            // When the table is empty the caller receives null and must handle it.
            res = null;
        }

        return res;
    }

//-----------------MÉTODOS PARA QUERY----->SIEMPRE DEVUELVE LISTA DE LO PEDIDO, PUDIENDO SER VACÍA

    public ArrayList<Mozo> getMozosList() {
        Mozo nuevo_mozo;
        ArrayList<Mozo> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("MOZO", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop rather than once per row.
            int i_dnimozo = cursor.getColumnIndex("dnimozo");
            int i_nombremozo = cursor.getColumnIndex("nombremozo");
            int i_apellidomozo = cursor.getColumnIndex("apellidomozo");
            int i_nummozo = cursor.getColumnIndex("nummozo");
            int i_contrasenia = cursor.getColumnIndex("contrasenia");
            int i_nomusuario = cursor.getColumnIndex("nomusuario");

            do {
                int dnimozo = cursor.getInt(i_dnimozo);
                String nombremozo = cursor.getString(i_nombremozo);
                String apellidomozo = cursor.getString(i_apellidomozo);
                int nummozo = cursor.getInt(i_nummozo);
                String contrasenia = cursor.getString(i_contrasenia);
                String nomusuario = cursor.getString(i_nomusuario);

                nuevo_mozo = new Mozo(dnimozo, nombremozo, apellidomozo, nummozo, contrasenia, nomusuario);
                res.add(nuevo_mozo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    public ArrayList<Rubro> getRubrosList() {
        Rubro nuevo_rubro;
        ArrayList<Rubro> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("RUBRO", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idrubro = cursor.getInt(cursor.getColumnIndex("idrubro"));
                String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
                String fotorubro = cursor.getString(cursor.getColumnIndex("fotorubro"));
                int ordenlista = cursor.getInt(cursor.getColumnIndex("ordenlista"));
                int idrubropadre = cursor.getInt(cursor.getColumnIndex("idrubropadre"));
                int dianoche = cursor.getInt(cursor.getColumnIndex("dianoche"));

                nuevo_rubro = new Rubro(idrubro, nombre, fotorubro, ordenlista, idrubropadre, dianoche);
                res.add(nuevo_rubro);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Sorted by Rubro's natural order before returning.
        Collections.sort(res);
        return res;


    }

    /**
     * Each item's fraction is looked up in Tablas, so the fractions must already be loaded there
     * for the lookup to resolve.
     */
    public ArrayList<OrdenItem> getItemsAuxList() throws Exception {
        OrdenItem nuevo_item;
        ArrayList<OrdenItem> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("ORDENITEMAUX", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idorden = cursor.getInt(cursor.getColumnIndex("idorden"));
                int idfraccion = cursor.getInt(cursor.getColumnIndex("idfraccion"));
                int cantidad = cursor.getInt(cursor.getColumnIndex("cantidad"));
                int estado = cursor.getInt(cursor.getColumnIndex("estado"));
                String observacion = cursor.getString(cursor.getColumnIndex("observacion"));
                int iditem = cursor.getInt(cursor.getColumnIndex("iditem"));
                String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
                // A stored state outside the enum's range throws ArrayIndexOutOfBoundsException,
                // which propagates to the caller.
                Statics.Estado nuevoEstado = Statics.Estado.values()[estado];

                nuevo_item = new OrdenItem(Tablas.busca_fraccion_por_idfraccion(idfraccion), cantidad, false, nuevoEstado, idorden, observacion, iditem, fecha);
                res.add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }

    /**
     * Each order's tablet and pedido come from Tablas, so the tablet and the auxiliary items must
     * be loaded there first.
     */
    public ArrayList<Orden> getOrdenesAuxList() throws Exception {
        Orden nuevo_item;
        ArrayList<Orden> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("ORDENAUX", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idorden = cursor.getInt(cursor.getColumnIndex("idorden"));
                int idmesa = cursor.getInt(cursor.getColumnIndex("idmesa"));
                String mozo = cursor.getString(cursor.getColumnIndex("nombremozoocliente"));
                int estado = cursor.getInt(cursor.getColumnIndex("estado"));
                String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
                String observacion = cursor.getString(cursor.getColumnIndex("observacion"));
                int posicion = cursor.getInt(cursor.getColumnIndex(Constants.POSICION));
                Statics.Estado nuevoEstado = Statics.Estado.values()[estado];
                String ubicacion;

                // idmesa picks the location code: a positive value such as 5 gives MESA, 0 gives
                // DEL, -1 EXP, -2 PYA, -3 RAP, and anything below -3, such as -7, gives UBE.
                if (idmesa > 0) {
                    ubicacion = "MESA";
                } else if (idmesa == 0) {
                    ubicacion = "DEL";
                } else if (idmesa == -1) {
                    ubicacion = "EXP";
                } else if (idmesa == -2) {
                    ubicacion = "PYA";
                } else if (idmesa == -3) {
                    ubicacion = "RAP";
                } else {
                    ubicacion = "UBE";
                }
                nuevo_item = new Orden(idorden, idmesa, mozo, Tablas.getTablet(), Tablas.busca_pedido_por_idOrden(idorden), fecha, observacion, posicion, nuevoEstado, ubicacion);
                res.add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }

    /**
     * The statements run one at a time without a transaction, so if one fails, the tables dropped
     * here stay dropped and only the statements executed before the failure remain applied.
     */
    public static boolean actualizaBDdesdeArchivo() throws Exception {
        File actualizacion = new File(Statics.context.getExternalFilesDir(null), "baseentxtcocina.txt");
        // Opened before the tables are dropped, so a missing file leaves them as they are
        new FileReader(actualizacion).close();
        myDataBase.execSQL("DROP TABLE IF EXISTS COMIDA;");
        myDataBase.execSQL("DROP TABLE IF EXISTS RUBRO;");
        myDataBase.execSQL("DROP TABLE IF EXISTS COMIDAFRACCION;");
        myDataBase.execSQL("DROP TABLE IF EXISTS MESA;");
        myDataBase.execSQL("DROP TABLE IF EXISTS SECTOR;");
        myDataBase.execSQL("DROP TABLE IF EXISTS MOZO;");
        return readFile(actualizacion);
    }

    /**
     * Each line must hold one complete statement. The result is true only when a line equal to
     * "fin" stops the run; reaching the end of the file first, including with an empty file,
     * returns false even though every line ran. For example, lines A, B, fin, C run A and B, skip
     * C and return true.
     */
    public static boolean readFile(File f) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(f));
        String s;
        try {
            s = reader.readLine();
            // Se ejecuta cada línea hasta encontrar "fin" o el final del archivo
            while (s != null && !s.equals("fin")) {
                myDataBase.execSQL(s);
                Log.i("TAG", "EJECUTADO: " + s);
                s = reader.readLine();
            }
        } finally {
            try {
                // Runs in finally, so the reader is closed even when execSQL throws and the SQL
                // error propagates to the caller.
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return "fin".equals(s);
    }

    public ArrayList<Comida> getComidasList() throws Exception {
        Comida nuevo_item;
        ArrayList<Comida> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("COMIDA", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idcomida = cursor.getInt(cursor.getColumnIndex("idcomida"));
                int codcomida = cursor.getInt(cursor.getColumnIndex("codcomida"));
                int ordenlista = cursor.getInt(cursor.getColumnIndex("ordenlista"));
                String descrip_chica = cursor.getString(cursor.getColumnIndex("descrip_chica"));
                String descrip_gde = cursor.getString(cursor.getColumnIndex("descrip_gde"));
                String nombrecomida = cursor.getString(cursor.getColumnIndex("nombrecomida"));
                String fotochica = cursor.getString(cursor.getColumnIndex("fotochica"));
                String fotogde = cursor.getString(cursor.getColumnIndex("fotogde"));
                int rating = cursor.getInt(cursor.getColumnIndex("rating"));
                int idrubro = cursor.getInt(cursor.getColumnIndex("idrubro"));
                int ingredientes = cursor.getInt(cursor.getColumnIndex("ingredientes"));
                int medida = cursor.getInt(cursor.getColumnIndex("medida"));
                int activo = cursor.getInt(cursor.getColumnIndex("activo"));

                nuevo_item = new Comida(idcomida, codcomida, ordenlista, descrip_chica, descrip_gde, nombrecomida, fotochica, fotogde, rating, Tablas.busca_rubro_por_idrubro(idrubro), Tablas.false0true1(ingredientes), Tablas.false0true1(medida), Tablas.false0true1(activo));
                res.add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Besides being returned, each fraction is appended to its comida's own list, so the comidas
     * must already be loaded in Tablas.
     */
    public ArrayList<Fraccion> getFraccionesList() throws Exception {
        Comida comida;
        Fraccion nuevo_item;
        ArrayList<Fraccion> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("COMIDAFRACCION", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idfraccion = cursor.getInt(cursor.getColumnIndex("idfraccion"));
                int codfraccion = cursor.getInt(cursor.getColumnIndex("codfraccion"));
                int idcomida = cursor.getInt(cursor.getColumnIndex("idcomida"));
                String nombrefraccion = cursor.getString(cursor.getColumnIndex("nombrefraccion"));
                float precio = cursor.getFloat(cursor.getColumnIndex("precio"));
                int escombo = cursor.getInt(cursor.getColumnIndex("escombo"));
                int activo = cursor.getInt(cursor.getColumnIndex("activo"));


                comida = Tablas.busca_comida_por_idcomida(idcomida);
                nuevo_item = new Fraccion(idfraccion, codfraccion, comida, nombrefraccion, precio, Tablas.false0true1(escombo), Tablas.false0true1(activo));
                res.add(nuevo_item);
                comida.getFracciones().add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return res;
    }

    public ArrayList<Notificacion> getNotificacionesList() throws Exception {
        Notificacion nuevo_item;
        ArrayList<Notificacion> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("NOTIFICACION", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idnotificacion = cursor.getInt(cursor.getColumnIndex("idnotificacion"));
                int icono = cursor.getInt(cursor.getColumnIndex("icono"));
                String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                String descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
                String hora = cursor.getString(cursor.getColumnIndex("hora"));
                int visto = cursor.getInt(cursor.getColumnIndex("visto"));

                nuevo_item = new Notificacion(idnotificacion, icono, titulo, descripcion, hora, Tablas.false0true1(visto));
                res.add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Reverses the order in which the query returned the rows.
        Collections.reverse(res);
        return res;
    }

    public ArrayList<HealthStatus> getReportesList() throws Exception {
        HealthStatus nuevo_item;
        ArrayList<HealthStatus> res = new ArrayList<>();
        Cursor cursor = myDataBase.query("HEALTHSTATUS", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idhealth = cursor.getInt(cursor.getColumnIndex("idhealth"));
                String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
                String generadopor = cursor.getString(cursor.getColumnIndex("generadopor"));
                String fechainicio = cursor.getString(cursor.getColumnIndex("fechainicio"));
                boolean evento = Tablas.false0true1(cursor.getInt(cursor.getColumnIndex("evento")));
                int tipo = cursor.getInt(cursor.getColumnIndex("tipo"));

                nuevo_item = new HealthStatus(idhealth, nombre, generadopor, fechainicio, evento, tipo);
                res.add(nuevo_item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Each extra-info row is attached to the first report with the same idhealth; rows whose
        // idhealth matches no report are dropped.
        cursor = myDataBase.query("HEALTHINFOADICIONAL", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int idhealth = cursor.getInt(cursor.getColumnIndex("idhealth"));
                String info= cursor.getString(cursor.getColumnIndex("informacion"));
                for (HealthStatus healthStatus : res) {
                    if (healthStatus.getId()==idhealth) {
                        healthStatus.getInfoAdicional().add(info);
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }


    //-----------------MÉTODOS PARA INSERT
    public static void insertNotificacion(Notificacion nueva) {
        ContentValues values = new ContentValues();
        values.put("icono", nueva.getIcono());
        values.put("titulo", nueva.getTitulo());
        values.put("descripcion", nueva.getDescripcion());
        values.put("hora", nueva.getHora());
        values.put("visto", Tablas.false0true1(nueva.isVisto()));
        // The rowid returned by insert becomes the notification's id, so after a failed insert the
        // id is -1.
        nueva.setId((int) insertFabric("NOTIFICACION", null, values));

        values.clear();
    }

    //-----------------MÉTODOS PARA UPDATE
    public static void updateVistoNotificacion(int id, boolean nuevo) {
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("visto", Tablas.false0true1(nuevo));
        updateFabric("NOTIFICACION", UpCargos, "idnotificacion = " + id + ";", null);
    }

    //----------------- MÉTODOS PARA DELETE

    public static void deleteVaciaNotificaciones() {
        // Expects to remove as many rows as Tablas currently holds notifications.
        deleteFabric("NOTIFICACION", "1", null, Tablas.getNotificaciones().size());
    }


    public static void updateEstadoItem(OrdenItem item, int nuevo) {//ESTADO DE UN ITEM DE UNA COMANDA
        ContentValues UpCargos = new ContentValues();
        UpCargos.put("estado", nuevo);
        // Matches on iditem alone, regardless of which order the item belongs to.
        updateFabric("ORDENITEMAUX", UpCargos, "iditem = " + item.getIdItem() + ";", null);
    }

    /**
     * Resets the counters, the last reply, the connection flag and dnimozo. With no where clause
     * every TABLET row is reset, and updateFabric reports it unless exactly one row exists.
     */
    public void cierreTablet() {
        ContentValues values = new ContentValues();
        values.put("cont_envio_ok", 0);
        values.put("cont_respuesta", 0);
        values.put("cont_envio", 0);
        values.put("ult_respuesta", "");
        values.put("dnimozo", 999);
        values.put("sin_conexion", 0);
        updateFabric("TABLET", values, null, null);
    }
}
