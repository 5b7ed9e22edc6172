/*
 * Stand-in for the payment company's config and resource server, which can't be reached from here.
 * Not part of the SDK. Start it from the project root with: java stubs/ConfigServer.java [port]
 * (port 0 takes a free one; the first line printed names the address, then one line a request).
 * It listens on 127.0.0.1 only:
 *   GET /sdkServer/download.do  {"h5": {"version": <SHA-256 of the files of stubs/h5>,
 *                                "url": "http://127.0.0.1:<port>/h5.zip"}}, with a session cookie
 *   GET /h5.zip                 the files of stubs/h5, zipped as they are now
 * Point the SDK at it with -Dsumapay.configServerUrl=http://127.0.0.1:<port>/sdkServer/download.do
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigServer {

    static final Path H5 = Paths.get("stubs", "h5");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int boundPort = server.getAddress().getPort();
        server.createContext("/sdkServer/download.do", exchange -> {
            String config = "{\"h5\": {\"version\": \"" + version() + "\", \"url\": \"http://127.0.0.1:"
                    + boundPort + "/h5.zip\"}}";
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + UUID.randomUUID() + "; Path=/");
            send(exchange, config.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/h5.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
            send(exchange, zip());
        });
        server.start();
        System.out.println("ConfigServer listening on http://127.0.0.1:" + boundPort);
    }

    static List<Path> files() throws IOException {
        try (Stream<Path> walk = Files.walk(H5)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static String version() throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Path file : files()) {
                digest.update(H5.relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files()) {
                zip.putNextEntry(new ZipEntry(H5.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
