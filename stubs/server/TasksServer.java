/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on the JDK's own
 * HttpServer and Gson that answers the requests RESTClient sends, keeping users, sessions, tasks and
 * events in memory, seeded from the class-path resource /server/seed.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server: all state lives in the instance, so every start() begins from the seed.
 */
public class TasksServer {

    /**
     * Used by main when no port argument is given; the server binds to localhost only, so other
     * machines cannot reach it.
     */
    public static final int DEFAULT_PORT = 18089;

    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain; charset=UTF-8";
    private static final long HOUR = 3600 * 1000L;

    /** A user of the tree; bossId 0 means none. */
    private static class User {
        int id;
        String name;
        String phone;
        String pin;
        boolean canAddUsers;
        int bossId;
        String deviceId;
    }

    /** What lists show newest first: tasks and events. */
    private static class Dated {
        int id;
        long createdAt;
    }

    /** Newest first; of two made at once, the later id first. */
    private static final Comparator<Dated> NEWEST_FIRST = new Comparator<Dated>() {
        @Override
        public int compare(Dated a, Dated b) {
            if (a.createdAt != b.createdAt) {
                return a.createdAt > b.createdAt ? -1 : 1;
            }
            return b.id - a.id;
        }
    };

    private static class Task extends Dated {
        String title;
        String description;
        String status;
        long deadline;
        int ownerId;
        int creatorId;
        boolean personal;
    }

    /** One line of a user's notifications. */
    private static class Event extends Dated {
        int userId;
        String text;
        int taskId;
    }

    /** A status answer: code, body (null for none) and its content type. */
    private static class Reply {
        int code;
        String body;
        String type;
        String cookie;

        Reply(int code, String body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new TreeMap<Integer, User>();
    private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
    private final List<Event> events = new ArrayList<Event>();
    /** Session id → user id. */
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private int nextUserId = 1;
    private int nextTaskId = 1;
    private int nextEventId = 1;

    private TasksServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts on localhost:port with the seeded data and returns the running server.
     */
    public static TasksServer start(int port) throws IOException {
        TasksServer server = new TasksServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TasksServer server = start(port);
        System.out.println("Tasks server stand-in at http://localhost:" + port + "/api/");
        System.out.println("Accounts (id, name, phone, PIN, may add users):");
        // Lists every seeded account with its PIN on standard output, so a tester can log in
        // without any SMS being sent.
        synchronized (server) {
            for (User u : server.users.values()) {
                System.out.println("  " + u.id + "  " + u.name + "  " + u.phone + "  " + u.pin
                        + "  " + (u.canAddUsers ? "yes" : "no"));
            }
        }
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        InputStream in = TasksServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("/server/seed.json not on the class path");
        }
        JsonObject seed;
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = o.get("name").getAsString();
            u.phone = o.get("phone").getAsString();
            u.pin = o.get("pin").getAsString();
            u.canAddUsers = o.get("canAddUsers").getAsBoolean();
            u.bossId = o.get("bossId").getAsInt();
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject o = e.getAsJsonObject();
            Task t = new Task();
            t.id = o.get("id").getAsInt();
            t.title = o.get("title").getAsString();
            t.description = o.get("description").getAsString();
            t.status = o.get("status").getAsString();
            // Seed times are offsets in hours from the moment of loading, not fixed instants: a
            // createdHours of -3 makes a task three hours old at each start, so lists keep the
            // same order and relative ages on every run.
            t.createdAt = now + o.get("createdHours").getAsLong() * HOUR;
            t.deadline = o.has("deadlineHours") ? now + o.get("deadlineHours").getAsLong() * HOUR : 0;
            t.ownerId = o.get("ownerId").getAsInt();
            t.creatorId = o.get("creatorId").getAsInt();
            t.personal = o.get("personal").getAsBoolean();
            tasks.put(t.id, t);
            nextTaskId = Math.max(nextTaskId, t.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            Event ev = new Event();
            // Seeded events take fresh sequential ids in file order; any id in the seed is
            // ignored.
            ev.id = nextEventId++;
            ev.userId = o.get("userId").getAsInt();
            ev.taskId = o.get("taskId").getAsInt();
            ev.text = o.get("text").getAsString();
            ev.createdAt = now + o.get("createdHours").getAsLong() * HOUR;
            events.add(ev);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            Reply reply;
            synchronized (this) {
                reply = route(method, path, query, body, sessionId(exchange));
            }
            if (reply.cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + reply.cookie + "; Path=/");
            }
            if ("GET".equals(method) && reply.code == 200) {
                String etag = "\"" + hash(reply.body) + "\"";
                exchange.getResponseHeaders().set("ETag", etag);
                if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    reply = new Reply(304, null, null);
                }
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.code, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String body,
            String session) {
        if (!path.startsWith("/api/")) {
            return status(404);
        }
        String[] parts = path.substring("/api/".length()).split("/");
        String head = parts[0];

        if (parts.length == 1 && head.equals("login")) {
            if (method.equals("POST")) {
                return login(body);
            }
            if (method.equals("DELETE")) {
                if (session != null) {
                    sessions.remove(session);
                }
                return text(200, "OK");
            }
            return status(404);
        }

        Integer callerId = session == null ? null : sessions.get(session);
        if (callerId == null || !users.containsKey(callerId)) {
            return status(401);
        }
        User me = users.get(callerId);

        if (head.equals("tasks")) {
            if (parts.length == 1 && method.equals("GET")) {
                return json(200, taskList(me.id, query));
            }
            if (parts.length == 1 && method.equals("POST")) {
                return createTask(me, body);
            }
            Task task = parts.length > 1 ? tasks.get(toInt(parts[1])) : null;
            if (task == null || !maySee(me, task)) {
                return status(404);
            }
            if (parts.length == 2 && method.equals("GET")) {
                return json(200, taskJson(task));
            }
            if (parts.length == 3 && method.equals("POST")) {
                return action(me, task, parts[2], body);
            }
            return status(404);
        }

        if (head.equals("events") && parts.length == 1 && method.equals("GET")) {
            List<Event> mine = new ArrayList<Event>();
            for (Event e : events) {
                if (e.userId == me.id) {
                    mine.add(e);
                }
            }
            Collections.sort(mine, NEWEST_FIRST);
            JsonArray array = new JsonArray();
            for (Event e : page(mine, query)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("text", e.text);
                o.addProperty("createdAt", e.createdAt);
                o.addProperty("taskId", e.taskId);
                array.add(o);
            }
            return json(200, array);
        }

        if (head.equals("users")) {
            if (parts.length == 1 && method.equals("GET")) {
                return json(200, subordinates(me.id));
            }
            if (parts.length == 1 && method.equals("POST")) {
                return addUser(me, body);
            }
            User user = parts.length > 1 ? users.get(toInt(parts[1])) : null;
            if (user == null || !isBelow(user, me)) {
                return status(404);
            }
            if (parts.length == 2 && method.equals("DELETE")) {
                deleteUser(user);
                return text(200, "OK");
            }
            if (parts.length == 3 && parts[2].equals("tasks") && method.equals("GET")) {
                return json(200, taskList(user.id, query));
            }
            if (parts.length == 3 && parts[2].equals("users") && method.equals("GET")) {
                return json(200, subordinates(user.id));
            }
            if (parts.length == 3 && parts[2].equals("pin") && method.equals("PUT")) {
                user.pin = newPin(user);
                return text(200, "OK");
            }
            return status(404);
        }

        if (head.equals("profile") && parts.length == 1) {
            if (method.equals("GET")) {
                return json(200, userJson(me));
            }
            if (method.equals("PUT")) {
                JsonObject o = parse(body);
                String name = o == null ? null : string(o, "name");
                if (name == null || name.trim().isEmpty()) {
                    return status(400);
                }
                me.name = name.trim();
                return json(200, userJson(me));
            }
        }
        return status(404);
    }

    // ---- requests ----

    private Reply login(String body) {
        JsonObject o = parse(body);
        if (o == null) {
            return status(400);
        }
        String phone = string(o, "phone");
        String pin = string(o, "pin");
        for (User u : users.values()) {
            if (u.phone.equals(phone) && u.pin.equals(pin)) {
                u.deviceId = string(o, "deviceId");
                // The session exists only in this process's memory as 32 hex characters from 16
                // random bytes, so stop() or a restart logs everyone out.
                String session = randomHex(16);
                sessions.put(session, u.id);
                Reply reply = json(200, userJson(u));
                reply.cookie = session;
                return reply;
            }
        }
        return status(401);
    }

    private Reply createTask(User me, String body) {
        JsonObject o = parse(body);
        String title = o == null ? null : string(o, "title");
        if (title == null || title.trim().isEmpty()) {
            return status(400);
        }
        int ownerId = o.has("ownerId") ? o.get("ownerId").getAsInt() : 0;
        User owner = ownerId == 0 ? me : users.get(ownerId);
        if (owner == null || (owner != me && !isBelow(owner, me))) {
            return status(404);
        }
        Task t = new Task();
        t.id = nextTaskId++;
        t.title = title;
        String description = string(o, "description");
        t.description = description == null ? "" : description;
        t.status = "ACTIVE";
        t.createdAt = System.currentTimeMillis();
        t.deadline = o.has("deadline") && !o.get("deadline").isJsonNull() ? o.get("deadline").getAsLong() : 0;
        t.ownerId = owner.id;
        t.creatorId = me.id;
        t.personal = o.has("personal") && o.get("personal").getAsBoolean();
        tasks.put(t.id, t);
        String text = me.name + " создал задачу «" + t.title + "»";
        if (owner != me) {
            text += " (исполнитель: " + owner.name + ")";
        }
        record(t, text, t.ownerId, t.creatorId);
        return json(201, taskJson(t));
    }

    private Reply action(User me, Task task, String action, String body) {
        String text;
        if (action.equals("complite")) {
            task.status = "DONE";
            text = " выполнил задачу «" + task.title + "»";
        } else if (action.equals("close")) {
            task.status = "CLOSED";
            text = " закрыл задачу «" + task.title + "»";
        } else if (action.equals("reopen")) {
            task.status = "ACTIVE";
            text = " возобновил задачу «" + task.title + "»";
        } else if (action.equals("reject")) {
            task.status = "CLOSED";
            text = " отклонил задачу «" + task.title + "»";
        } else if (action.equals("assign")) {
            JsonObject o = parse(body);
            User owner = o == null || !o.has("userId") ? null : users.get(o.get("userId").getAsInt());
            if (owner == null || (owner != me && !isBelow(owner, me))) {
                return status(404);
            }
            int oldOwnerId = task.ownerId;
            task.ownerId = owner.id;
            record(task, me.name + " передал задачу «" + task.title + "»: новый исполнитель — "
                    + owner.name, oldOwnerId, task.ownerId, task.creatorId);
            return text(200, "OK");
        } else {
            return status(400);
        }
        record(task, me.name + text, task.ownerId, task.creatorId);
        return text(200, "OK");
    }

    private Reply addUser(User me, String body) {
        JsonObject o = parse(body);
        String name = o == null ? null : string(o, "name");
        String phone = o == null ? null : string(o, "phone");
        if (!me.canAddUsers || name == null || phone == null || phone.isEmpty()) {
            return status(400);
        }
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return status(409);
            }
        }
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.phone = phone;
        u.canAddUsers = o.has("canAddUsers") && o.get("canAddUsers").getAsBoolean();
        u.bossId = me.id;
        u.pin = newPin(u);
        users.put(u.id, u);
        return json(201, userJson(u));
    }

    /** Removes the user, ends their sessions and moves their subordinates up to their boss. */
    private void deleteUser(User user) {
        users.remove(user.id);
        for (User u : users.values()) {
            if (u.bossId == user.id) {
                u.bossId = user.bossId;
            }
        }
        Iterator<Integer> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next() == user.id) {
                it.remove();
            }
        }
    }

    // ---- data ----

    /** True when user is somewhere below boss in the tree. */
    private boolean isBelow(User user, User boss) {
        User u = users.get(user.bossId);
        while (u != null) {
            if (u.id == boss.id) {
                return true;
            }
            u = users.get(u.bossId);
        }
        return false;
    }

    private boolean maySee(User me, Task task) {
        User owner = users.get(task.ownerId);
        return task.ownerId == me.id || task.creatorId == me.id
                || (owner != null && isBelow(owner, me));
    }

    /** The owner's tasks of the status asked (all when absent), newest first, paged. */
    private JsonArray taskList(int ownerId, Map<String, String> query) {
        String status = query.get("status");
        List<Task> list = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            if (t.ownerId == ownerId && (status == null || status.equals(t.status))) {
                list.add(t);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        JsonArray array = new JsonArray();
        for (Task t : page(list, query)) {
            array.add(taskJson(t));
        }
        return array;
    }

    /** Page p of size n: up to n + 1 items from p * n, so more than n means another page exists. */
    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        int page = query.containsKey("page") ? toInt(query.get("page")) : 0;
        int size = query.containsKey("size") ? toInt(query.get("size")) : list.size();
        int from = Math.max(0, Math.min(list.size(), page * size));
        int to = Math.max(from, Math.min(list.size(), from + size + 1));
        return list.subList(from, to);
    }

    private JsonArray subordinates(int bossId) {
        JsonArray array = new JsonArray();
        for (User u : users.values()) {
            if (u.bossId == bossId) {
                array.add(userJson(u));
            }
        }
        return array;
    }

    /** Adds the event for each user concerned, once per user. */
    private void record(Task task, String text, int... userIds) {
        List<Integer> done = new ArrayList<Integer>();
        long now = System.currentTimeMillis();
        for (int id : userIds) {
            if (!done.contains(id) && users.containsKey(id)) {
                done.add(id);
                Event e = new Event();
                e.id = nextEventId++;
                e.userId = id;
                e.text = text;
                e.createdAt = now;
                e.taskId = task.id;
                events.add(e);
            }
        }
    }

    /** A new 4-digit PIN, other than the old one, printed as the SMS would carry it. */
    private String newPin(User user) {
        String pin;
        do {
            pin = String.format("%04d", random.nextInt(10000));
        } while (pin.equals(user.pin));
        System.out.println("SMS to " + user.phone + ": ваш PIN " + pin);
        return pin;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("canAddUsers", u.canAddUsers);
        return o;
    }

    private JsonObject taskJson(Task t) {
        User owner = users.get(t.ownerId);
        User creator = users.get(t.creatorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("description", t.description);
        o.addProperty("status", t.status);
        o.addProperty("createdAt", t.createdAt);
        o.addProperty("deadline", t.deadline);
        o.addProperty("ownerId", t.ownerId);
        o.addProperty("ownerName", owner == null ? "" : owner.name);
        o.addProperty("createdByName", creator == null ? "" : creator.name);
        o.addProperty("personal", t.personal);
        return o;
    }

    // ---- helpers ----

    private static Reply status(int code) {
        return new Reply(code, null, null);
    }

    private static Reply text(int code, String text) {
        return new Reply(code, text, TEXT_TYPE);
    }

    private static Reply json(int code, JsonElement json) {
        return new Reply(code, json.toString(), JSON_TYPE);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("SESSION=")) {
                    return c.substring("SESSION=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String hash(String body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(body.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : digest) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
