-- BaseCocina3.db: the database DatabaseHelper copies from the app's assets on first start.
-- The build makes it with: sqlite3 target/assets/BaseCocina3.db < src/main/sql/BaseCocina3.sql
--
-- It is the schema of DatabaseHelper's installation version (VERSION_INSTALACION = 8): on first
-- start actualizaBD copies it, sets version 8, and actualizacionesBD then brings it to 11 by
-- creating HEALTHSTATUS and HEALTHINFOADICIONAL and adding ORDENITEMAUX.fecha.
PRAGMA user_version = 8;

-- The device itself: a single row, here an unpaired tablet (id 0, no waiter signed in = 999,
-- no subnet = -1).
CREATE TABLE TABLET (
    idtablet INTEGER,
    cont_envio INTEGER,
    cont_envio_ok INTEGER,
    cont_respuesta INTEGER,
    ult_respuesta TEXT,
    ip_servidor TEXT,
    sin_conexion INTEGER,
    dnimozo INTEGER,
    ip_tablet TEXT,
    subred INTEGER,
    puerta_enlace TEXT,
    actualizada INTEGER,
    nombre_red TEXT
);
INSERT INTO TABLET (idtablet, cont_envio, cont_envio_ok, cont_respuesta, ult_respuesta, ip_servidor,
                    sin_conexion, dnimozo, ip_tablet, subred, puerta_enlace, actualizada, nombre_red)
VALUES (0, 0, 0, 0, '0', '', 0, 999, '', -1, '', 0, '');

-- Messages waiting to be sent to the server.
CREATE TABLE COLAENVIOS (
    idcola INTEGER PRIMARY KEY AUTOINCREMENT,
    texto_a_enviar TEXT,
    contador INTEGER
);

-- Orders on screen and their items, kept across restarts.
CREATE TABLE ORDENAUX (
    idorden INTEGER,
    idmesa INTEGER,
    nombremozoocliente TEXT,
    idtablet INTEGER,
    fecha TEXT,
    observacion TEXT,
    posicion INTEGER,
    estado INTEGER
);

CREATE TABLE ORDENITEMAUX (
    idorden INTEGER,
    idfraccion INTEGER,
    cantidad INTEGER,
    estado INTEGER,
    observacion TEXT,
    iditem INTEGER
);

CREATE TABLE NOTIFICACION (
    idnotificacion INTEGER PRIMARY KEY AUTOINCREMENT,
    icono INTEGER,
    titulo TEXT,
    descripcion TEXT,
    hora TEXT,
    visto INTEGER
);

-- Update info (ClassFireVersion): one row, for the installed version 35.
CREATE TABLE FIREVERSION (
    pushidfire TEXT,
    version INTEGER,
    linkdescarga TEXT,
    urgente INTEGER,
    ultimaurgente INTEGER
);
INSERT INTO FIREVERSION (pushidfire, version, linkdescarga, urgente, ultimaurgente)
VALUES ('version35', 35, '', 0, 0);

-- The menu: empty until the server's menu file drops and recreates these tables.
CREATE TABLE RUBRO (idrubro INTEGER PRIMARY KEY, nombre TEXT, fotorubro TEXT, ordenlista INTEGER, idrubropadre INTEGER, dianoche INTEGER);
CREATE TABLE COMIDA (idcomida INTEGER PRIMARY KEY, codcomida INTEGER, ordenlista INTEGER, descrip_chica TEXT, descrip_gde TEXT, nombrecomida TEXT, fotochica TEXT, fotogde TEXT, rating INTEGER, idrubro INTEGER, ingredientes INTEGER, medida INTEGER, activo INTEGER);
CREATE TABLE COMIDAFRACCION (idfraccion INTEGER PRIMARY KEY, codfraccion INTEGER, idcomida INTEGER, nombrefraccion TEXT, precio REAL, escombo INTEGER, activo INTEGER);
CREATE TABLE SECTOR (idsector INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE MESA (idmesa INTEGER PRIMARY KEY, nombre TEXT, idsector INTEGER);
CREATE TABLE MOZO (dnimozo INTEGER PRIMARY KEY, nombremozo TEXT, apellidomozo TEXT, nummozo INTEGER, contrasenia TEXT, nomusuario TEXT);
