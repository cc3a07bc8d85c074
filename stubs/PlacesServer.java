// A stand-in for the Places Text Search service, which can't be reached from here. It answers
// POST /v1/places:searchText on 127.0.0.1 from its data file stubs/places.tsv (name, address,
// plus code), as PlacesClient asks it. Start it from the project's root with
// `java stubs/PlacesServer.java [port]` and point the app's `places.url` at the address it prints.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlacesServer {
    private static final Pattern TEXT_QUERY = Pattern.compile("\"textQuery\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Places stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v1/places:searchText");
    }

    // Starts the stand-in on the given port of 127.0.0.1; port 0 takes a free one.
    public static HttpServer start(int port) throws IOException {
        List<String> places = Files.readAllLines(Path.of("stubs", "places.tsv"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/places:searchText", exchange -> {
            // Any non-empty key is accepted here, whereas the real service checks the key and
            // refuses one it does not know.
            String key = exchange.getRequestHeaders().getFirst("X-Goog-Api-Key");
            if (key == null || key.isEmpty()) {
                send(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\",\"status\":\"PERMISSION_DENIED\"}}");
                return;
            }
            Matcher query = TEXT_QUERY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] words = (query.find() ? unescape(query.group(1)) : "").toLowerCase(Locale.ROOT).split("\\s+");
            // Without a field mask header the mask becomes the text null, which names no field, so
            // every match comes back as an empty object; the real service refuses a request that
            // has no field mask.
            String mask = String.valueOf(exchange.getRequestHeaders().getFirst("X-Goog-FieldMask"));
            StringBuilder found = new StringBuilder();
            for (String line : places) {
                String[] place = line.split("\t", -1);
                String text = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
                boolean matches = true;
                // Matching only asks that every lowercased query word occur in the name or
                // address, and matches come back in file order, unlike the real service, which
                // ranks results by relevance.
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    StringBuilder fields = new StringBuilder();
                    field(fields, mask, "displayName", "{\"text\":" + quote(place[0]) + "}");
                    field(fields, mask, "formattedAddress", quote(place[1]));
                    if (!place[2].isEmpty()) {
                        field(fields, mask, "plusCode", "{\"globalCode\":" + quote(place[2]) + "}");
                    }
                    found.append(found.length() == 0 ? "{" : ",{").append(fields).append('}');
                }
            }
            // Like the real service, no match answers an empty object.
            send(exchange, 200, found.length() == 0 ? "{}" : "{\"places\":[" + found + "]}");
        });
        server.start();
        return server;
    }

    // Adds the field when the mask names it or one of its members, as "places.plusCode.globalCode".
    private static void field(StringBuilder fields, String mask, String name, String value) {
        for (String path : mask.split(",")) {
            if (path.trim().equals("places." + name) || path.trim().startsWith("places." + name + ".")) {
                fields.append(fields.length() == 0 ? "" : ",").append(quote(name)).append(':').append(value);
                return;
            }
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // Reads a JSON string's escapes; escaped control characters only part words here.
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = ' ';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
