/*
 * Stand-in for the app's backend server (deal.do, shoppassService.do, getVersionInfo.do, the shop and
 * list APIs and the pages its web views load), which can't be had here. It is an HTTP server on loopback
 * that answers from a data folder that the run or test gives it, and keeps every request it got.
 *
 * - deal.do (a JSON body, a form or a multipart body): the answer is {flag, message, sysdate, result} with
 *   result read from "<COMMAND>.json", COMMAND being the name of the BeauticianCommand (or ReaderCommands)
 *   constant; where the folder has no such file, flag is false and message says so, and where it has a
 *   "<COMMAND>.fail", flag is false and message is that file's text (e.g. 001, a session the server no
 *   longer holds). The licence stays in force: the answer to GO_LOGIN always carries an extDate that the
 *   app refuses.
 * - shoppassService.do: the Base64 of "shoppass/<command>.json", or of an error reply when it is missing.
 * - any other path (getVersionInfo.do, api/..., pages): the file of that path, or "<path>.json"; 404 without.
 * Requests reach it on loopback directly, or through it as the JVM's HTTP proxy for the hosts the code names.
 * Listeners are told of each request of the last kind once it is answered (the chat hub stand-in, ChatHub).
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** The extDate the licence check refuses ("no licence term set"). */
    public static final int REFUSED_EXT_DATE = -100001;

    private static final String[] COMMAND_CLASSES = {
            "com.syvaren.constant.beautician.BeauticianCommand", "com.syvaren.constant.ReaderCommands"};

    private static final ObjectMapper JSON = new ObjectMapper();

    /** One request as the stand-in received it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public String query;
        public String body;
        /** Form and multipart fields, and the JSON body's top-level values as text. */
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        /** The name of the deal.do command, or null. */
        public String command;
        /** The deal.do datamap, or null. */
        public JsonNode datamap;
        /** The bearer token of the Authorization header, or null. */
        public String token;

        @Override
        public String toString() {
            return method + " " + (host == null ? "" : host) + path + (command == null ? "" : " " + command)
                    + (datamap == null ? "" : " " + datamap);
        }
    }

    private volatile File data;
    private final Map<Integer, String> commandNames = new HashMap<Integer, String>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;
    private final java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
    private final List<Listener> listeners = new java.util.concurrent.CopyOnWriteArrayList<Listener>();

    /** Told of a request for a file once its answer has been sent. */
    public interface Listener {
        void answered(Request request, byte[] answer);
    }

    public void listen(Listener listener) {
        listeners.add(listener);
    }

    public Backend(File data) {
        this.data = data;
        for (String name : COMMAND_CLASSES) {
            try {
                for (Field f : Class.forName(name).getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                        commandNames.put(f.getInt(null), f.getName());
                    }
                }
            } catch (ReflectiveOperationException e) {
                // the app's constants are not on this class path: commands keep their numbers
            }
        }
    }

    /** Answers from another data folder from now on. */
    public void data(File data) {
        this.data = data;
        requests.clear();
        answered.set(0);
    }

    /** Starts on a loopback port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** True when every request kept has had its answer. */
    public boolean answeredAll() {
        return answered.get() >= requests.size();
    }

    /** The last deal.do request for the command, or null. */
    public Request last(String command) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (command.equals(all.get(i).command)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = read(ex);
            // a request is kept whole, command and datamap read, before anyone can see it
            String dealt = req.path.endsWith("/deal.do") ? deal(req) : null;
            requests.add(req);
            if (dealt != null) {
                StandInServer.reply(ex, 200, "application/json;charset=utf-8", dealt);
            } else if (req.path.endsWith("/shoppassService.do")) {
                String command = req.fields.get("command");
                byte[] file = load("shoppass/" + command + ".json");
                String json = file != null ? new String(file, StandardCharsets.UTF_8)
                        : "{\"responseType\":\"2\",\"errorMsg\":\"no data for command " + command + "\"}";
                StandInServer.reply(ex, 200, "text/plain;charset=utf-8",
                        Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            } else {
                String name = req.path.substring(1);
                byte[] file = load(name);
                if (file == null) {
                    file = load(name + ".json");
                    name = name + ".json";
                }
                if (file == null) {
                    StandInServer.reply(ex, 404, "text/plain", "not found: " + req.path);
                } else {
                    StandInServer.reply(ex, 200, contentType(name), file);
                    for (Listener listener : listeners) {
                        listener.answered(req, file);
                    }
                }
            }
        } catch (Exception e) {
            StandInServer.reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
            answered.incrementAndGet();
        }
    }

    private String deal(Request req) throws IOException {
        String number = req.fields.get("command");
        String command = null;
        try {
            command = commandNames.get(Integer.valueOf(number));
        } catch (NumberFormatException e) {
            // no number: no command
        }
        req.command = command != null ? command : number;
        String datamap = req.fields.get("datamap");
        if (datamap != null && datamap.startsWith("{")) {
            req.datamap = JSON.readTree(datamap);
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.put("sysdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        byte[] file = load(req.command + ".json");
        byte[] fail = load(req.command + ".fail");
        if (file == null || fail != null) {
            answer.put("flag", false);
            answer.put("message", fail != null ? new String(fail, StandardCharsets.UTF_8).trim()
                    : "no data for command " + req.command);
            answer.put("result", "");
            return answer.toString();
        }
        JsonNode result = JSON.readTree(file);
        if ("GO_LOGIN".equals(req.command) && result.isObject()) {
            ((ObjectNode) result).put("extDate", REFUSED_EXT_DATE);
        }
        answer.put("flag", true);
        answer.put("message", "");
        answer.set("result", result);
        return answer.toString();
    }

    private Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.host = ex.getRequestURI().getHost();
        req.path = ex.getRequestURI().getPath();
        req.query = ex.getRequestURI().getRawQuery();
        byte[] raw = StandInServer.readAll(ex.getRequestBody());
        req.body = new String(raw, StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        req.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.contains("application/json") && req.body.trim().startsWith("{")) {
            JsonNode node = JSON.readTree(req.body);
            node.fields().forEachRemaining(e -> req.fields.put(e.getKey(),
                    e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
        } else if (type.contains("multipart/form-data")) {
            multipart(req, raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            form(req, req.body);
        }
        if (req.query != null) {
            form(req, req.query);
        }
        return req;
    }

    private static void form(Request req, String body) throws IOException {
        req.fields.putAll(StandInServer.form(body));
        collectDatamap(req);
    }

    /** Fields named datamap[key] (how a form encodes a map) become one datamap JSON object. */
    private static void collectDatamap(Request req) {
        ObjectNode map = null;
        for (Map.Entry<String, String> e : req.fields.entrySet()) {
            if (e.getKey().startsWith("datamap[") && e.getKey().endsWith("]")) {
                map = map == null ? JSON.createObjectNode() : map;
                map.put(e.getKey().substring(8, e.getKey().length() - 1), e.getValue());
            }
        }
        if (map != null && !req.fields.containsKey("datamap")) {
            req.fields.put("datamap", map.toString());
        }
    }

    private static void multipart(Request req, byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            if (head.contains("filename=\"")) {
                int f = head.indexOf("filename=\"") + 10;
                req.fields.put(name, "file:" + head.substring(f, head.indexOf('"', f)) + ":" + value.length());
            } else {
                req.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        collectDatamap(req);
    }

    private byte[] load(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json") || name.endsWith(".do")) {
            return "application/json;charset=utf-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return name.endsWith(".html") || name.endsWith(".htm") ? "text/html;charset=utf-8" : "application/octet-stream";
    }
}
