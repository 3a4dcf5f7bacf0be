/*
 * Stand-in for the update server, which can't be had here. It listens on the port of the app's string
 * resource "port" and answers GET /<pid>.apk with the bytes of the file <pid>.apk in the folder given on
 * the command line, or with an empty reply when that folder holds none for the pid.
 * Start: java stubs/UpdateServer.java <folder>   (from the project's root)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
        int port = Integer.parseInt(strings.replaceAll("(?s).*name=\"port\">(\\d+)<.*", "$1"));
        start(new File(args[0]), port);
        System.out.println("UpdateServer: " + args[0] + " on port " + port);
    }

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File apk = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                byte[] body = apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0];
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
