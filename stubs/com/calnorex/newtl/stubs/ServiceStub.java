/*
 * Stand-in for the app's web service, which can't be had here. It answers every path that the app
 * calls, on a free 127.0.0.1 port, and start() points the app at it through the newtl.server
 * property that TLHelper.GetUrl reads. Users, and the records of registered users only, live in
 * memory; the books, chapters, script lines and time packages come from stubs/catalogue.json, and
 * the subtitles of a chapter are its script lines with their times.
 *
 * Billing is not rebuilt: CheckCredit answers unpaid and OnlinePayments lists no orders, unless a
 * test's own call to giveCredit or addPayment says otherwise. Without credit, GetScripts and
 * getsubtitles send only the first half of a chapter (the demo part).
 */
package com.calnorex.newtl.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStub {
    private final HttpServer server;
    private final JSONObject catalogue;
    /** A user's id is its place in this list plus one. */
    private final List<JSONObject> users = new ArrayList<>();
    /** User id to "script id/rectype" to {point, second, 1 once converted}. */
    private final Map<Long, Map<String, double[]>> records = new HashMap<>();
    private final Set<Long> credit = new HashSet<>();
    private final Map<Long, JSONArray> payments = new HashMap<>();

    private ServiceStub() throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in and points the app's requests at it. */
    public static ServiceStub start() throws IOException, JSONException {
        ServiceStub stub = new ServiceStub();
        stub.server.start();
        System.setProperty("newtl.server", "http://127.0.0.1:" + stub.server.getAddress().getPort());
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the user has time credit from now on. */
    public synchronized void giveCredit(long uid) {
        credit.add(uid);
    }

    /** A test's own call: the user has paid for a package online. */
    public synchronized void addPayment(long uid, String packagename, int price, String orderdate, long refid) throws JSONException {
        payments.computeIfAbsent(uid, k -> new JSONArray()).put(new JSONObject().put("packagename", packagename)
                .put("price", price).put("orderdate", orderdate).put("refid", refid));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            if (answer == null)
                status = 404;
            body = (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
        JSONObject ok = new JSONObject().put("stat", "ok");
        switch (path) {
            case "/connect":
                return ok;
            case "/Books":
                return new JSONObject().put("items", books(Integer.parseInt(q.get("typeid"))));
            case "/Book":
                return new JSONObject().put("items", book(Long.parseLong(q.get("id"))));
            case "/GetTimePackages":
                return new JSONObject().put("items", catalogue.getJSONArray("packages"));
            case "/registration":
                return register(q);
            case "/login":
                return login(q.get("email"), q.get("password"));
            case "/forgotpassword":
                return user(q.get("email")) == null
                        ? new JSONObject().put("stat", "error").put("mes", "این ایمیل ثبت نشده است")
                        : new JSONObject().put("stat", "emailok").put("mes", "رمز عبور تازه به " + q.get("email") + " فرستاده شد");
            case "/SaveProfile": {
                JSONObject user = user(Long.parseLong(q.get("id")));
                if (user == null)
                    return new JSONObject().put("stat", "error");
                for (String key : new String[]{"name", "lastname", "mobile", "password"})
                    user.put(key, q.get(key));
                return ok;
            }
            case "/GetScripts":
                return scripts(Long.parseLong(q.get("id")), Long.parseLong(q.get("uid")), q.get("rectype"));
            case "/getsubtitles":
                return subtitles(Long.parseLong(q.get("pid")), Long.parseLong(q.get("uid")));
            case "/saverecord":
                if (user(Long.parseLong(q.get("userid"))) == null)
                    return new JSONObject().put("stat", "error");
                records(Long.parseLong(q.get("userid"))).put(q.get("scid") + "/" + q.get("rectype"),
                        new double[]{Double.parseDouble(q.get("point")), Double.parseDouble(q.get("second")), 0});
                return ok;
            case "/GetPoints":
                return points(ok, Long.parseLong(q.get("id")));
            case "/ConvertRecords": {
                long uid = Long.parseLong(q.get("id"));
                for (double[] record : records(uid).values())
                    record[2] = 1;
                return points(ok, uid);
            }
            case "/encoder":
                return ok.put("res", Base64.getUrlEncoder().encodeToString(q.get("content").getBytes(StandardCharsets.UTF_8)));
            case "/CheckCredit":
                return ok.put("res", credit.contains(Long.parseLong(q.get("uid"))));
            case "/OnlinePayments": {
                JSONArray orders = payments.get(Long.parseLong(q.get("uid")));
                return ok.put("orders", orders == null ? new JSONArray() : orders);
            }
            default:
                return null;
        }
    }

    private JSONArray books(int typeid) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray books = catalogue.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getInt("typeid") == typeid)
                items.put(new JSONObject().put("id", book.getLong("id")).put("name", book.getString("name"))
                        .put("level", book.getString("level")));
        }
        return items;
    }

    private JSONObject book(long id) throws JSONException {
        JSONArray books = catalogue.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getLong("id") != id)
                continue;
            JSONObject details = new JSONObject().put("name", book.getString("name")).put("level", book.getString("level"))
                    .put("lang", book.getString("lang")).put("description", book.getString("description"));
            JSONArray chapters = new JSONArray();
            JSONArray all = book.getJSONArray("chapters");
            for (int j = 0; j < all.length(); j++) {
                JSONObject chapter = all.getJSONObject(j);
                chapters.put(new JSONObject().put("id", chapter.getLong("id")).put("name", chapter.getString("name"))
                        .put("length", chapter.getString("length")).put("sentences", chapter.getJSONArray("scripts").length())
                        .put("hasparaphrase", chapter.getBoolean("hasparaphrase")).put("hasquiz", chapter.getBoolean("hasquiz")));
            }
            return new JSONObject().put("bookdetails", new JSONArray().put(details)).put("chapters", chapters);
        }
        return new JSONObject().put("bookdetails", new JSONArray()).put("chapters", new JSONArray());
    }

    /** The chapter with its book's name and the audio address that ChapterActivity builds too. */
    private JSONObject chapter(long id) throws JSONException {
        JSONArray books = catalogue.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONArray chapters = books.getJSONObject(i).getJSONArray("chapters");
            for (int j = 0; j < chapters.length(); j++) {
                JSONObject chapter = chapters.getJSONObject(j);
                if (chapter.getLong("id") == id)
                    return chapter.put("audio", "https://audiolearn.example/Audio/Packages/"
                            + books.getJSONObject(i).getString("name") + "/" + chapter.getString("name") + ".mp3");
            }
        }
        throw new JSONException("no chapter " + id);
    }

    /** How many of a chapter's lines are sent: all with credit, the first half without. */
    private int sent(int lines, long uid) {
        return credit.contains(uid) ? lines : Math.max(1, lines / 2);
    }

    private JSONObject scripts(long id, long uid, String rectype) throws JSONException {
        JSONObject chapter = chapter(id);
        JSONArray all = chapter.getJSONArray("scripts");
        JSONArray scripts = new JSONArray();
        for (int i = 0; i < sent(all.length(), uid); i++) {
            JSONObject script = new JSONObject(all.getJSONObject(i).toString());
            double[] record = credit.contains(uid) ? records(uid).get(script.getLong("id") + "/" + rectype) : null;
            scripts.put(script.put("name", chapter.getString("name") + " " + (i + 1)).put("tag", rectype)
                    .put("url", chapter.getString("audio")).put("url2", chapter.getString("audio"))
                    .put("point", record == null ? 0 : record[0]).put("second", record == null ? 0 : (int) record[1]));
        }
        return new JSONObject().put("stat", "ok").put("totalscripts", all.length())
                .put("url", chapter.getString("audio")).put("scripts", scripts);
    }

    private JSONObject subtitles(long pid, long uid) throws JSONException {
        JSONArray all = chapter(pid).getJSONArray("scripts");
        JSONArray subtitles = new JSONArray();
        for (int i = 0; i < sent(all.length(), uid); i++) {
            JSONObject script = all.getJSONObject(i);
            subtitles.put(new JSONObject().put("text", script.getString("text"))
                    .put("startposition", script.getString("start")).put("endposition", script.getString("end")));
        }
        return new JSONObject().put("demo", !credit.contains(uid)).put("subtitles", subtitles);
    }

    private Map<String, double[]> records(long uid) {
        return records.computeIfAbsent(uid, k -> new HashMap<>());
    }

    private JSONObject points(JSONObject answer, long uid) throws JSONException {
        double total = 0, convertable = 0;
        for (double[] record : records(uid).values()) {
            total += record[0];
            if (record[2] == 0)
                convertable += record[0];
        }
        return answer.put("totalpoints", total).put("convertable", convertable);
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        if (user(q.get("email")) != null)
            return new JSONObject().put("stat", "attention").put("err", "این ایمیل قبلا ثبت شده است");
        long id = users.size() + 1;
        users.add(new JSONObject().put("id", id).put("name", q.get("un")).put("lastname", q.get("lastname"))
                .put("email", q.get("email")).put("mobile", q.get("mobile")).put("password", q.get("password"))
                .put("code", "TL" + (1000 + id)));
        return new JSONObject().put("stat", "ok").put("email", q.get("email")).put("warning", "no");
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = user(email);
        if (user == null || !user.getString("password").equals(password))
            return new JSONObject().put("stat", "error").put("mes", "ایمیل یا رمز عبور درست نیست");
        JSONObject answer = new JSONObject(user.toString()).put("stat", "ok");
        answer.remove("password");
        return answer;
    }

    private JSONObject user(String email) throws JSONException {
        for (JSONObject user : users)
            if (user.getString("email").equalsIgnoreCase(email))
                return user;
        return null;
    }

    private JSONObject user(long id) {
        return id >= 1 && id <= users.size() ? users.get((int) id - 1) : null;
    }
}
