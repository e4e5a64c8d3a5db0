/*
 * Stand-in for the simapel server, which can't be had here: it answers the app's POSTs under
 * /simapel/ from its own state, seeded from stubs/seed.json, and serves the photos it was sent
 * under /simapel/images/. Not the real server; run it with `mvn -q test-compile exec:java@stub`.
 */
package simapel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimapelServer extends NanoHTTPD {

    static class Seed {
        List<Map<String, String>> departments, accounts, events, employees;
    }

    private final Gson gson = new Gson();
    private final File images;
    private final Seed seed;
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    /** Attendance by event id, then employee id: hadir and keterangan. */
    private final Map<String, Map<String, Map<String, String>>> attendance = new HashMap<>();
    /** Minutes by event id: notulen and foto. */
    private final Map<String, Map<String, String>> minutes = new HashMap<>();
    private int uploads;

    public SimapelServer(int port) throws IOException {
        super("127.0.0.1", port);
        images = Files.createTempDirectory("simapel-images").toFile();
        try (Reader in = new FileReader("stubs/seed.json")) {
            seed = gson.fromJson(in, Seed.class);
        }
    }

    /** Back to the seed data: no sessions, attendance or minutes. */
    public synchronized void reset() {
        tokens.clear();
        attendance.clear();
        minutes.clear();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (session.getMethod() == Method.GET && uri.startsWith("/simapel/images/")) {
                File file = new File(images, new File(uri).getName());
                if (!file.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(file), file.length());
            }
            if (session.getMethod() != Method.POST || !uri.startsWith("/simapel/")) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, String> p = new HashMap<>();
            session.getParameters().forEach((k, v) -> p.put(k, v.get(0)));
            // NanoHTTPD saves every part with a Content-Type as a file; those without a file name
            // are fields, as the app's own text parts are.
            for (Map.Entry<String, String> part : files.entrySet()) {
                if (p.get(part.getKey()) == null && !part.getKey().equals("postData")) {
                    p.put(part.getKey(), new String(Files.readAllBytes(new File(part.getValue()).toPath()), StandardCharsets.UTF_8));
                }
            }
            boolean multipart = String.valueOf(session.getHeaders().get("content-type")).startsWith("multipart/");
            return json(handle(uri.substring("/simapel/".length()), p, files, multipart));
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private JsonObject handle(String action, Map<String, String> p, Map<String, String> files, boolean multipart) throws IOException {
        if (action.equals("login.php")) return login(p.get("username"), p.get("password"));
        Map<String, String> account = tokens.get(p.get("token"));
        if (account == null) return status("401", null);
        switch (action) {
            case "list_acara.php": return listAcara(account);
            case "list_pegawai.php": return listPegawai(p.get("dept"), p.get("apel"));
            case "absen.php": return absen(p);
            case "get_notulen.php": return getNotulen(p.get("apel"));
            case "post_notulen.php": return postNotulen(p, files, multipart);
            default: return status("404", "Tidak ditemukan");
        }
    }

    private JsonObject login(String username, String password) {
        for (Map<String, String> a : seed.accounts) {
            if (a.get("username").equals(username) && a.get("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, a);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("nama", a.get("nama"));
                data.put("id_dept", a.get("id_dept"));
                data.put("dept", find(seed.departments, a.get("id_dept")).get("nama"));
                data.put("auth", token);
                return ok(data);
            }
        }
        return status("401", null);
    }

    private JsonObject listAcara(Map<String, String> account) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : seed.events) {
            if (e.get("id_dept").equals(account.get("id_dept"))) list.add(e);
        }
        return list.isEmpty() ? status("404", null) : ok(list);
    }

    private JsonObject listPegawai(String dept, String apel) {
        Map<String, Map<String, String>> taken = attendance.getOrDefault(apel, new HashMap<>());
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : seed.employees) {
            if (!e.get("id_dept").equals(dept)) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id_pegawai", e.get("id"));
            row.put("nama", e.get("nama"));
            Map<String, String> t = taken.get(e.get("id"));
            row.put("status", t == null ? "0" : "1");
            row.put("hadir", t == null ? "0" : t.get("hadir"));
            row.put("keterangan", t == null ? "" : t.get("keterangan"));
            list.add(row);
        }
        return list.isEmpty() ? status("404", null) : ok(list);
    }

    private JsonObject absen(Map<String, String> p) {
        if (find(seed.events, p.get("apel")) == null || find(seed.employees, p.get("id_pegawai")) == null) {
            return status("404", "Apel atau pegawai tidak ditemukan");
        }
        Map<String, String> t = new HashMap<>();
        t.put("hadir", p.get("status"));
        t.put("keterangan", p.getOrDefault("alasan", ""));
        attendance.computeIfAbsent(p.get("apel"), k -> new HashMap<>()).put(p.get("id_pegawai"), t);
        return ok("Absensi berhasil disimpan");
    }

    private JsonObject getNotulen(String apel) {
        Map<String, String> m = minutes.get(apel);
        return m == null ? status("404", null) : ok(m);
    }

    private JsonObject postNotulen(Map<String, String> p, Map<String, String> files, boolean multipart) throws IOException {
        String apel = p.get("apel");
        if (find(seed.events, apel) == null) return status("404", "Apel tidak ditemukan");
        if (!multipart) {
            Map<String, String> m = minutes.get(apel);
            if (m == null) return status("404", "Notulen belum ada, lampirkan foto");
            m.put("notulen", p.get("deskripsi"));
            return ok("Notulen berhasil diperbarui");
        }
        List<String> names = new ArrayList<>();
        // NanoHTTPD keeps the parts of one name, in order, as attachment[], attachment[]1, ...
        for (int i = 0; files.containsKey(i == 0 ? "attachment[]" : "attachment[]" + i); i++) {
            String path = files.get(i == 0 ? "attachment[]" : "attachment[]" + i);
            String name = "apel" + apel + "_" + (++uploads) + ".jpg";
            Files.copy(new File(path).toPath(), new File(images, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            names.add(name);
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("notulen", p.get("deskripsi"));
        m.put("foto", String.join(",", names));
        minutes.put(apel, m);
        return ok("Notulen berhasil dikirim");
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String id) {
        for (Map<String, String> r : rows) if (r.get("id").equals(id)) return r;
        return null;
    }

    private JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        o.add("data", gson.toJsonTree(data));
        return o;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("data", message);
        return o;
    }

    private Response json(JsonObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(body));
    }

    public static void main(String[] args) throws Exception {
        SimapelServer server = new SimapelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("simapel stand-in: http://127.0.0.1:" + server.getListeningPort() + "/simapel/");
        Thread.currentThread().join();
    }
}
