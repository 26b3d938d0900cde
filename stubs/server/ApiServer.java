// Stand-in for the marketplace API server, on this machine (the JDK's HTTP server): serves the
// organizations, the pages and the orders by id from a JSON data file, records a call to a rating
// request's received URL (orders/{id}/received) so later loads show it received, and, as a billing
// stand-in, answers every card payment unpaid ("declined").
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApiServer {

    /** The data as read from the file; what the calls change stays in memory. */
    public final JsonObject data;

    private final HttpServer server;

    public ApiServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement answer;
        synchronized (data) {
            answer = answer(exchange.getRequestURI().getPath().substring(1).split("/"), exchange);
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonElement answer(String[] path, HttpExchange exchange) {
        switch (path[0]) {
            case "organizations":
            case "pages":
                return data.get(path[0]);
            case "orders":
                JsonObject order = path.length > 1 ? data.getAsJsonObject("orders").getAsJsonObject(path[1]) : null;
                if (order == null || path.length == 2) {
                    return order;
                }
                if (path.length == 3 && path[2].equals("received") && order.has("rateRequest")) {
                    order.getAsJsonObject("rateRequest").addProperty("received", true);
                    return new JsonObject();
                }
                return null;
            case "payments":
                JsonObject form = JsonParser.parseReader(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject result = new JsonObject();
                result.addProperty("status", "declined");
                result.add("invoice", form.get("invoice"));
                return result;
            default:
                return null;
        }
    }
}
