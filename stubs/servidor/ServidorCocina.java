/*
 * ServidorCocina: a plain stand-in for the restaurant's server, which is a program of its own
 * and is not rebuilt. It lets the kitchen app pair, receive a menu and orders, and send its
 * changes, following what the app's code sends and reads (conexion/LibreriaConexion.java,
 * conexion/Conexion.java, ConexionDHCP.java):
 *  - answers the search on UDP 8888;
 *  - takes the tablets' messages on UDP 4444 and replies on UDP 4445 to the address a tablet
 *    reports at login or IP change (else the one it sends from);
 *  - sends the menu file (SQL lines ending with "fin") to the tablet's TCP 3333;
 *  - sends the server's requests typed by the operator on stdin, again until answered.
 * It sends only to the addresses it is reached from or told by the tablets. Run it with the JDK alone, from the
 * project's folder:  java stubs/servidor/ServidorCocina.java [options]   (type "help")
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServidorCocina {

    static final int PUERTO_BUSQUEDA = 8888, PUERTO_SERVIDOR = 4444, PUERTO_TABLET = 4445, PUERTO_ARCHIVO = 3333;
    static final long TIEMPO_REENVIO = 2500;
    static final List<String> ESTADOS = Arrays.asList("cerrado", "porpreparar", "preparando", "listo", "atencion");
    static final List<String> TIPOS = Arrays.asList("EXP", "PYA", "RAP", "UBE", "DEL");

    static final String USO = String.join("\n",
            "ServidorCocina: stand-in for the restaurant's server (search UDP 8888, messages UDP 4444 -> tablets UDP 4445, menu TCP 3333).",
            "Options: --menu FILE (stubs/servidor/menu.sql)  --api N (19)",
            "         --modo 1|2|3 (2; 1 static IP, which the app turns into 2 on Android 6+, 2 DHCP, 3 DHCP and search again when lost)",
            "         --listos 0|1 (1, may change ready items)  --cerrar 0|1 (1, may close orders)  --mac MAC (02:00:00:00:00:01)",
            "         --rechazo N (0 accepts; else the login refusal code)  --mensaje TEXT (refusal text shown for code 9)",
            "Commands, sent to every tablet that asked for the orders (121) and has not logged out; texts may not hold '|' or '-':",
            "  order ORDER TABLE WAITER [NOTE] ; FRACTION QTY [NOTE] ; ...  new or changed order: 160, or 168 when TABLE is EXP PYA RAP UBE DEL",
            "  state ORDER STATE [ITEM...]   161, STATE 0-4 or cerrado porpreparar preparando listo atencion; no ITEM: all",
            "  close ORDER    162        delete ORDER   163        message TEXT   164",
            "  table ORDER N  165        waiter ORDER WAITER 166   note ORDER TEXT 167",
            "  heartbeat      7          drop TABLET    answer that tablet with 148 until it logs in again",
            "  tablets        orders     help           quit",
            "  e.g.  order 1 12 Juan ; 4 2 sin sal ; 8 1      order 2 DEL Ana llamar ; 7 1      state 1 listo 1",
            "        table 1 10    waiter 1 Ana    note 1 apurar    message falta pan    drop 1");

    static String archivoMenu = "stubs/servidor/menu.sql", mac = "02:00:00:00:00:01", mensajeRechazo = "0";
    static int versionApi = 19, modoConexion = 2, permiteListos = 1, permiteCerrar = 1, rechazo = 0;
    static int proximoId = 1, proximoItem = 1;        // item ids are unique over all orders
    static DatagramSocket socketMensajes;
    static final Map<Integer, Tableta> tabletas = new TreeMap<>();
    static final Map<Integer, Pedido> pedidos = new TreeMap<>();

    static class Tableta {
        int id;
        InetAddress ip;
        boolean enSesion, desconectar;
        String ultimaSolicitud = "", ultimaRespuesta = "";
        int contServidor;                                 // last server counter the app answered
        long ultimoEnvio;
        final ArrayDeque<String> cola = new ArrayDeque<>(); // server requests without their counter
    }

    static class Item {
        int id, fraccion, cantidad, estado = 1;
        String nota;
        long desde = System.currentTimeMillis();
    }

    static class Pedido {
        int id;
        String mesa, mozo, nota;
        long desde = System.currentTimeMillis();
        List<Item> items = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String valor = args[i + 1];
            switch (args[i]) {
                case "--menu": archivoMenu = valor; break;
                case "--api": versionApi = Integer.parseInt(valor); break;
                case "--modo": modoConexion = Integer.parseInt(valor); break;
                case "--listos": permiteListos = Integer.parseInt(valor); break;
                case "--cerrar": permiteCerrar = Integer.parseInt(valor); break;
                case "--mac": mac = valor; break;
                case "--rechazo": rechazo = Integer.parseInt(valor); break;
                case "--mensaje": mensajeRechazo = valor; break;
                default: System.out.println(USO); return;
            }
        }
        if (args.length % 2 != 0) { System.out.println(USO); return; }
        System.out.println(USO);
        System.out.println("menu " + archivoMenu + ", API " + versionApi + ", mode " + modoConexion
                + ", ready " + permiteListos + ", close " + permiteCerrar + ", refusal " + rechazo);

        DatagramSocket socketBusqueda = new DatagramSocket(new InetSocketAddress("0.0.0.0", PUERTO_BUSQUEDA));
        socketMensajes = new DatagramSocket(new InetSocketAddress("0.0.0.0", PUERTO_SERVIDOR));
        new Thread(() -> atiendeBusqueda(socketBusqueda)).start();
        new Thread(ServidorCocina::atiendeMensajes).start();
        new Thread(ServidorCocina::reenvia).start();

        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String linea;
        while ((linea = entrada.readLine()) != null) {
            try {
                comando(linea.trim());
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + "  (type help)");
            }
        }
    }

    static void log(String sentido, InetAddress ip, int puerto, String texto) {
        System.out.printf("%tT %s %s:%d %s%n", System.currentTimeMillis(), sentido, ip.getHostAddress(), puerto, texto);
    }

    static void atiendeBusqueda(DatagramSocket socket) {
        byte[] respuesta = "DISCOVER_FUIFSERVER_RESPONSE".getBytes(StandardCharsets.UTF_8);
        while (true) {
            try {
                DatagramPacket paquete = new DatagramPacket(new byte[1024], 1024);
                socket.receive(paquete);
                String texto = new String(paquete.getData(), 0, paquete.getLength(), StandardCharsets.UTF_8).trim();
                log("<-", paquete.getAddress(), paquete.getPort(), texto);
                if (texto.equals("DISCOVER_FUIFSERVER_REQUEST")) {
                    socket.send(new DatagramPacket(respuesta, respuesta.length, paquete.getSocketAddress()));
                    log("->", paquete.getAddress(), paquete.getPort(), "DISCOVER_FUIFSERVER_RESPONSE");
                }
            } catch (IOException e) {
                System.out.println("search: " + e);
            }
        }
    }

    static void atiendeMensajes() {
        while (true) {
            try {
                DatagramPacket paquete = new DatagramPacket(new byte[5000], 5000);
                socketMensajes.receive(paquete);
                String texto = new String(paquete.getData(), 0, paquete.getLength(), StandardCharsets.UTF_8);
                log("<-", paquete.getAddress(), paquete.getPort(), texto);
                recibe(texto, paquete.getAddress());
            } catch (IOException | RuntimeException e) {
                System.out.println("message not understood: " + e);
            }
        }
    }

    static void reenvia() {
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (ServidorCocina.class) {
                for (Tableta t : tabletas.values()) {
                    if (!t.cola.isEmpty() && System.currentTimeMillis() - t.ultimoEnvio >= TIEMPO_REENVIO) enviaSolicitud(t);
                }
            }
        }
    }

    static void envia(Tableta t, String texto) {
        byte[] datos = texto.getBytes(StandardCharsets.UTF_8);
        try {
            socketMensajes.send(new DatagramPacket(datos, datos.length, t.ip, PUERTO_TABLET));
            log("->", t.ip, PUERTO_TABLET, texto);
        } catch (IOException e) {
            System.out.println("send to " + t.ip.getHostAddress() + ": " + e);
        }
    }

    /** Sends the head of the tablet's queue with the counter the app expects next. */
    static void enviaSolicitud(Tableta t) {
        t.ultimoEnvio = System.currentTimeMillis();
        envia(t, (t.contServidor + 1) + "|" + t.cola.peek() + "-");
    }

    static void encola(Tableta t, String cuerpo) {
        t.cola.add(cuerpo);
        if (t.cola.size() == 1) enviaSolicitud(t);
    }

    static void aTodas(String cuerpo) {
        int cuantas = 0;
        for (Tableta t : tabletas.values()) {
            if (t.enSesion && !t.desconectar) {
                encola(t, cuerpo);
                cuantas++;
            }
        }
        if (cuantas == 0) System.out.println("(no tablet in session: " + cuerpo + ")");
    }

    static synchronized void recibe(String texto, InetAddress ip) {
        String[] f = texto.split("\\|", -1);
        if (f.length < 3) return;
        int n = Integer.parseInt(f[0]), codigo = Integer.parseInt(f[1]), id = Integer.parseInt(f[2]);
        if (codigo == 7 || codigo >= 150) {
            respuestaDeLaApp(tabletas.get(id), n);
            return;
        }
        Tableta t = tabletas.get(id);
        if (id == 0) {
            t = null;
            for (Tableta otra : tabletas.values()) {
                if (otra.ultimaSolicitud.equals(texto)) t = otra;
            }
        }
        if (t == null) {
            t = new Tableta();
            t.id = id > 0 ? id : proximoId;
            t.enSesion = codigo != 110; // a session opened before this stand-in started
            proximoId = Math.max(proximoId, t.id + 1);
            tabletas.put(t.id, t);
        }
        if (t.ip == null) t.ip = ip;
        // the address the tablet listens on, which it reports at login and when it changes
        if ((codigo == 110 || codigo == 3) && f.length > 3 && !f[3].isEmpty()) {
            try {
                t.ip = InetAddress.getByName(f[3]);
            } catch (IOException e) {
                System.out.println("bad address " + f[3]);
            }
        }
        if (t.desconectar && codigo != 110) {
            envia(t, n + "|148|-");
            return;
        }
        if (texto.equals(t.ultimaSolicitud)) {
            envia(t, t.ultimaRespuesta);
            return;
        }
        t.desconectar = false;
        String respuesta;
        switch (codigo) {
            case 110:
                t.enSesion = false; // until it asks for the orders (121)
                t.contServidor = 0;
                t.cola.clear();
                String ipAsignar = f.length > 3 && !f[3].isEmpty() ? f[3] : ip.getHostAddress();
                respuesta = n + "|110|" + t.id + "|" + ipAsignar + "|" + rechazo + "|" + versionApi + "|" + mac + "|"
                        + modoConexion + "|0|" + mensajeRechazo + "|" + permiteListos + "|" + permiteCerrar + "|-";
                break;
            case 111:
                t.enSesion = false;
                t.cola.clear();
                respuesta = n + "|111|-";
                break;
            case 120:
                cambiaEstado(f);
                respuesta = n + "|120|-";
                break;
            case 121:
                t.enSesion = true;
                respuesta = n + "|121|-";
                break;
            case 1: case 112:
                respuesta = n + "|" + codigo + "|-";
                break;
            case 3: // the counter of the last reply (0 when none): the app reads it, and as it is not its
                    // next one, it takes the 3 off its queue
                respuesta = (t.ultimaRespuesta.isEmpty() ? "0" : t.ultimaRespuesta.split("\\|")[0]) + "|3|-";
                break;
            case 2:
                respuesta = "1|2|-";
                break;
            default:
                System.out.println("(unknown code " + codigo + ")");
                return;
        }
        t.ultimaSolicitud = texto;
        t.ultimaRespuesta = respuesta;
        envia(t, respuesta);
        if (codigo == 112 && f.length > 3 && f[3].equals("1")) enviaMenu(t.ip);
        if (codigo == 121) {
            for (Pedido p : pedidos.values()) encola(t, cuerpoPedido(p));
        }
    }

    static void respuestaDeLaApp(Tableta t, int n) {
        if (t == null || t.cola.isEmpty()) return;
        if (n == t.contServidor + 1) {
            t.contServidor = n;
            t.cola.poll();
            if (!t.cola.isEmpty()) enviaSolicitud(t);
        } else {
            // the app sends its last answer again when a counter is not above its own
            t.contServidor = n;
            enviaSolicitud(t);
        }
    }

    static void cambiaEstado(String[] f) {
        Pedido p = pedidos.get(Integer.parseInt(f[3]));
        if (p == null) return;
        int estado = Integer.parseInt(f[4]);
        for (int i = 5; i < f.length; i++) {
            for (Item item : p.items) {
                if (!f[i].isEmpty() && item.id == Integer.parseInt(f[i])) item.estado = estado;
            }
        }
        if (p.items.stream().allMatch(item -> item.estado == 0)) {
            pedidos.remove(p.id);
            System.out.println("(order " + p.id + " closed by the kitchen)");
        }
    }

    static void enviaMenu(InetAddress ip) {
        new Thread(() -> {
            for (int intento = 1; intento <= 5; intento++) {
                try (Socket socket = new Socket()) {
                    byte[] datos = Files.readAllBytes(Paths.get(archivoMenu));
                    socket.connect(new InetSocketAddress(ip, PUERTO_ARCHIVO), 3000);
                    OutputStream salida = socket.getOutputStream();
                    salida.write(datos);
                    salida.write(new byte[4]); // the app drops the last 4 bytes
                    salida.flush();
                    log("->", ip, PUERTO_ARCHIVO, archivoMenu + " (" + datos.length + " bytes + 4)");
                    return;
                } catch (IOException e) {
                    System.out.println("menu to " + ip.getHostAddress() + ", try " + intento + ": " + e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    static long segundos(long desde) {
        return (System.currentTimeMillis() - desde) / 1000;
    }

    static String cuerpoPedido(Pedido p) {
        StringBuilder s = new StringBuilder(TIPOS.contains(p.mesa) ? "168|" : "160|");
        if (versionApi >= 2) s.append(segundos(p.desde)).append('|');
        s.append(p.mesa).append('|').append(p.id).append('|').append(p.mozo).append('|');
        if (versionApi >= 7) s.append(p.nota).append('|');
        for (Item item : p.items) {
            s.append(item.id).append('|').append(item.fraccion).append('|').append(item.cantidad).append('|')
                    .append(item.nota).append('|').append(item.estado).append('|');
            if (versionApi >= 13) s.append(segundos(item.desde)).append('|');
        }
        return s.toString();
    }

    /** The app splits on '|' and stops at the first '-'; "0" is its empty text. */
    static String limpio(String texto) {
        if (texto.contains("|") || texto.contains("-")) throw new IllegalArgumentException("no '|' or '-' in texts");
        return texto.isEmpty() ? "0" : texto;
    }

    static String texto(String[] palabras, int desde) {
        return limpio(String.join(" ", Arrays.copyOfRange(palabras, Math.min(desde, palabras.length), palabras.length)));
    }

    static Pedido pedido(String numero) {
        Pedido p = pedidos.get(Integer.parseInt(numero));
        if (p == null) throw new IllegalArgumentException("unknown order " + numero);
        return p;
    }

    static synchronized void comando(String linea) {
        String[] w = linea.split("\\s+");
        switch (w[0]) {
            case "": return;
            case "order": pedidoNuevo(linea); return;
            case "state": {
                Pedido p = pedido(w[1]);
                int estado = ESTADOS.indexOf(w[2].toLowerCase());
                if (estado < 0) estado = Integer.parseInt(w[2]);
                if (estado < 0 || estado > 4) throw new IllegalArgumentException("state 0 to 4");
                StringBuilder s = new StringBuilder("161|" + p.mesa + "|" + p.id + "|" + estado + "|");
                for (Item item : p.items) {
                    if (w.length == 3 || Arrays.asList(w).subList(3, w.length).contains("" + item.id)) {
                        item.estado = estado;
                        s.append(item.id).append('|');
                    }
                }
                aTodas(s.toString());
                return;
            }
            case "close": case "delete": {
                Pedido p = pedido(w[1]);
                pedidos.remove(p.id);
                aTodas((w[0].equals("close") ? "162|" : "163|") + p.mesa + "|" + p.id + "|");
                return;
            }
            case "message": aTodas("164|" + texto(w, 1) + "|"); return;
            case "table": {
                Pedido p = pedido(w[1]);
                if (Integer.parseInt(w[2]) <= 0) throw new IllegalArgumentException("the app reads a table number");
                p.mesa = w[2];
                aTodas("165|" + p.id + "|" + p.mesa + "|");
                return;
            }
            case "waiter": {
                Pedido p = pedido(w[1]);
                p.mozo = limpio(w[2]);
                aTodas("166|" + p.id + "|" + p.mozo + "|");
                return;
            }
            case "note": {
                Pedido p = pedido(w[1]);
                p.nota = texto(w, 2);
                aTodas("167|" + p.id + "|" + p.nota + "|");
                return;
            }
            case "heartbeat": aTodas("7|"); return;
            case "drop": {
                Tableta t = tabletas.get(Integer.parseInt(w[1]));
                if (t == null) throw new IllegalArgumentException("unknown tablet " + w[1]);
                t.desconectar = true;
                t.enSesion = false;
                t.cola.clear();
                return;
            }
            case "tablets":
                for (Tableta t : tabletas.values()) {
                    System.out.println("tablet " + t.id + " " + t.ip.getHostAddress() + (t.enSesion ? " in session" : "")
                            + (t.desconectar ? " dropped" : "") + ", server counter " + t.contServidor + ", waiting " + t.cola);
                }
                return;
            case "orders":
                for (Pedido p : pedidos.values()) System.out.println(cuerpoPedido(p));
                return;
            case "help": System.out.println(USO); return;
            case "quit": System.exit(0); return;
            default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** order ORDER TABLE WAITER [NOTE] ; FRACTION QTY [NOTE] ; ... */
    static void pedidoNuevo(String linea) {
        String[] partes = linea.split(";");
        String[] w = partes[0].trim().split("\\s+");
        if (w.length < 4 || partes.length < 2) throw new IllegalArgumentException("order ORDER TABLE WAITER [NOTE] ; FRACTION QTY [NOTE] ; ...");
        int id = Integer.parseInt(w[1]);
        String mesa = w[2].toUpperCase();
        if (!TIPOS.contains(mesa) && Integer.parseInt(mesa) <= 0) throw new IllegalArgumentException("table number or EXP PYA RAP UBE DEL");
        Pedido viejo = pedidos.get(id), p = new Pedido();
        p.id = id;
        p.mesa = mesa;
        p.mozo = limpio(w[3]);
        p.nota = texto(w, 4);
        if (viejo != null) p.desde = viejo.desde;
        List<Item> sinUsar = viejo == null ? new ArrayList<>() : new ArrayList<>(viejo.items);
        for (int i = 1; i < partes.length; i++) {
            String[] c = partes[i].trim().split("\\s+");
            Item item = new Item();
            item.fraccion = Integer.parseInt(c[0]);
            item.cantidad = Integer.parseInt(c[1]);
            item.nota = texto(c, 2);
            for (Item anterior : sinUsar) {
                if (anterior.fraccion == item.fraccion) { // a changed order keeps the id and state of its items
                    item.id = anterior.id;
                    item.estado = anterior.estado;
                    item.desde = anterior.desde;
                    sinUsar.remove(anterior);
                    break;
                }
            }
            if (item.id == 0) item.id = proximoItem++;
            p.items.add(item);
        }
        pedidos.put(id, p);
        aTodas(cuerpoPedido(p));
    }
}
