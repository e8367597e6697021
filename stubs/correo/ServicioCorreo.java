// Stand-in for the mail service that the help form (DialogFuncionamiento) POSTs its JSON to: an HTTP
// server on the given port that takes each POST, prints its path and its body on two lines, and
// answers 200; anything else gets 405. The code's host name is pointed at this machine by the
// hosts file stubs/host/hosts (-Djdk.net.hosts.file). Run: java stubs/correo/ServicioCorreo.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServicioCorreo {

    public static void main(String[] args) throws IOException {
        int puerto = Integer.parseInt(args[0]);
        HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext("/", intercambio -> {
            byte[] cuerpo = intercambio.getRequestBody().readAllBytes();
            int codigo = 405;
            if ("POST".equals(intercambio.getRequestMethod())) {
                System.out.println("POST " + intercambio.getRequestURI());
                System.out.println(new String(cuerpo, StandardCharsets.UTF_8));
                codigo = 200;
            }
            intercambio.sendResponseHeaders(codigo, -1);
            intercambio.close();
        });
        servidor.start();
        System.out.println("escuchando en el puerto " + puerto);
    }
}
