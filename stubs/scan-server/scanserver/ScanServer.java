package scanserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the scan server that the privacy text names (https://scanner.example/antivirus/check),
 * which can't be had here. The app posts each installed app to /antivirus/check as form fields
 * (name, package, uri, size, version, system); this answers "true" when the package stands in its
 * list of flagged package names, a file with one name a line given at start, and "false" otherwise.
 * A post without a package gets 400.
 *
 * Run on a port of this machine: java stubs/scan-server/scanserver/ScanServer.java PORT FLAGGED_LIST
 */
public class ScanServer {

    public static HttpServer start(int port, Path flaggedList) throws IOException {
        final Set<String> flagged = new HashSet<>();
        for (String line : Files.readAllLines(flaggedList)) {
            if (!line.trim().isEmpty()) {
                flagged.add(line.trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/antivirus/check", exchange -> {
            String pack = null;
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("package=")) {
                    pack = URLDecoder.decode(field.substring("package=".length()), "UTF-8");
                }
            }
            byte[] answer = (pack == null ? "no package" : String.valueOf(flagged.contains(pack))).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(pack == null ? 400 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Scan server on http://127.0.0.1:" + server.getAddress().getPort() + "/antivirus/check");
    }
}
