/*
 * Stands in for the app's server, which cannot be had: a small working replacement on the JDK's
 * HTTP server. It listens on 127.0.0.1 at the port of the app's setting server_url
 * (res/values/strings.xml) and answers from its data file stubs/appserver/data.json (path from
 * the project root):
 *   POST /app_data        the app data (settings, meta_data as a JSON string, more apps); the
 *                         request's form parameters, the device's report, are kept as the last one
 *   POST /shayari         the shayari of the form parameter category_id
 *   GET  /images/<name>   the PNG files of stubs/appserver/images/
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/** The replacement of the app's server: app data, shayari by category and the images meta_data names. */
public class AppServer {
    public static final String HOST = "127.0.0.1";
    /** The port of server_url. */
    public static final int PORT = 8089;
    public static final String IMAGES_URL = "http://" + HOST + ":" + PORT + "/images/";
    static final File DATA_FILE = new File("stubs/appserver/data.json");
    static final File IMAGES_DIR = new File("stubs/appserver/images");

    /** Set once started: test sandboxes load this class apart, and the port is one per JVM. */
    private static final String RUNNING_PROPERTY = "appserver.running";
    /** The last app-data request's form parameters as JSON, kept per JVM like the running mark. */
    private static final String APP_DATA_REQUEST_PROPERTY = "appserver.app_data_request";

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void ensureRunning() {
        if (System.getProperty(RUNNING_PROPERTY) != null) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            created.createContext("/app_data", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    System.setProperty(APP_DATA_REQUEST_PROPERTY, new Gson().toJson(formParams(exchange)));
                    send(exchange, 200, "application/json; charset=utf-8", appData().getBytes(StandardCharsets.UTF_8));
                }
            });
            created.createContext("/shayari", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String categoryId = formParams(exchange).get("category_id");
                    send(exchange, 200, "application/json; charset=utf-8", shayari(categoryId).getBytes(StandardCharsets.UTF_8));
                }
            });
            created.createContext("/images/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String name = exchange.getRequestURI().getPath().substring("/images/".length());
                    File file = new File(IMAGES_DIR, name);
                    if (file.isFile()) {
                        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            });
            created.start();
            System.setProperty(RUNNING_PROPERTY, "true");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The README's start command: starts the server and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        ensureRunning();
        System.out.println("App server on http://" + HOST + ":" + PORT + "/");
        Thread.currentThread().join();
    }

    /** The form parameters of the last app-data request received, or null before the first. */
    public static JsonObject lastAppDataRequest() {
        String request = System.getProperty(APP_DATA_REQUEST_PROPERTY);
        return request == null ? null : JsonParser.parseString(request).getAsJsonObject();
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The "app" object of the data file, with meta_data as text and image names turned into URLs of this server. */
    static String appData() throws IOException {
        JsonObject data = data();
        JsonObject app = data.getAsJsonObject("app");
        JsonObject meta = data.getAsJsonObject("meta_data");
        for (Entry<String, JsonElement> entry : meta.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                JsonArray urls = new JsonArray();
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    urls.add(item.isJsonPrimitive() ? new JsonPrimitive(IMAGES_URL + item.getAsString()) : item);
                }
                entry.setValue(urls);
            }
        }
        for (JsonElement moreApp : app.getAsJsonArray("more_apps")) {
            JsonObject appObject = moreApp.getAsJsonObject();
            appObject.addProperty("app_icon", IMAGES_URL + appObject.get("app_icon").getAsString());
        }
        app.addProperty("meta_data", new Gson().toJson(meta));
        return app.toString();
    }

    /** The shayari of a category; statuscode 0 without an id. */
    static String shayari(String categoryId) throws IOException {
        JsonObject answer = new JsonObject();
        if (categoryId == null) {
            answer.addProperty("statuscode", 0);
            return answer.toString();
        }
        answer.addProperty("statuscode", 1);
        JsonArray list = new JsonArray();
        JsonArray texts = data().getAsJsonObject("shayari").getAsJsonArray(categoryId);
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("title", texts.get(i).getAsString());
                list.add(item);
            }
        }
        answer.add("data", list);
        return answer.toString();
    }

    private static Map<String, String> formParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
