package com.quadera.popappcuisine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** The server stand-in (stubs/servidor) run beside a test, with its log and its command line. */
public class ServidorDePrueba {

    private final Process proceso;
    private final Writer entrada;
    public final List<String> log = new ArrayList<>();

    public ServidorDePrueba(String... opciones) throws IOException {
        List<String> comando = new ArrayList<>(Arrays.asList("java", "stubs/servidor/ServidorCocina.java"));
        comando.addAll(Arrays.asList(opciones));
        proceso = new ProcessBuilder(comando).redirectErrorStream(true).start();
        entrada = new OutputStreamWriter(proceso.getOutputStream(), StandardCharsets.UTF_8);
        Thread lector = new Thread(() -> {
            try (BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream(), StandardCharsets.UTF_8))) {
                String linea;
                while ((linea = salida.readLine()) != null) {
                    synchronized (log) {
                        log.add(linea);
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        lector.setDaemon(true);
        lector.start();
        long fin = System.currentTimeMillis() + 20000;
        while (!registro("menu ") && System.currentTimeMillis() < fin) pausa(100);
    }

    public void comando(String linea) throws IOException {
        entrada.write(linea + "\n");
        entrada.flush();
    }

    /** Whether a line of the log holds the text. */
    public boolean registro(String texto) {
        synchronized (log) {
            for (String linea : log) if (linea.contains(texto)) return true;
        }
        return false;
    }

    /** How many lines of the log match the regular expression. */
    public int cuenta(String expresion) {
        Pattern patron = Pattern.compile(expresion);
        synchronized (log) {
            return (int) log.stream().filter(linea -> patron.matcher(linea).find()).count();
        }
    }

    /** The index of the first line of the log that holds the text, or -1. */
    public int linea(String texto) {
        synchronized (log) {
            for (int i = 0; i < log.size(); i++) if (log.get(i).contains(texto)) return i;
        }
        return -1;
    }

    /** Stops the stand-in and waits until it has ended, so that its ports are free again. */
    public void detener() {
        proceso.destroy();
        try {
            proceso.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pausa(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
