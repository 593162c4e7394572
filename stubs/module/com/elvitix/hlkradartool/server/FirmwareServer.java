/*
 * Stand-in for the firmware and support server the app talks to (it can't be had here); a test
 * source. It answers the calls HttpVolume and ApiService make, from a folder: index.json lists the
 * firmware ("firmware": file, Module, TypeId, SVersions, OType, CreateTime, Remarks, FirmwareCode),
 * the help documents ("documents": file, file_name, ItemCode) and the app's versions ("app": file,
 * Version), and the files lie beside it, served under /files/. What is posted to it is kept in
 * received, per path. Start it and point the app at it with
 * System.setProperty(ApiConstant.SERVER_PROPERTY, server.url()).
 */
package com.elvitix.hlkradartool.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * index.json is read afresh on every lookup, so a test may change it while the server runs.
 * getFirmware and GetFirmwareCode answer with the last matching entry in index order.
 * GetAppVersion answers with the last app entry whose Version is newer than the posted one, which
 * need not be the newest. Every request runs inside a catch that answers 400 with the exception's
 * text; a missing field, a malformed index or an unparsable version number leads there. Unknown
 * paths, and /files/ paths that resolve outside the folder, get 404.
 */
public class FirmwareServer {
    private final File folder;
    private final HttpServer server;
    /** Each form or JSON body posted, per path. */
    public final Map<String, List<JsonObject>> received = new HashMap<>();

    public FirmwareServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject index() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "index.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private List<JsonObject> entries(String list, String key, String value) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = index().getAsJsonArray(list);
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || (o.has(key) && o.get(key).getAsString().equals(value))) {
                found.add(o);
            }
        }
        return found;
    }

    private String fileUrl(JsonObject entry) {
        return url() + "/files/" + entry.get("file").getAsString();
    }

    private long fileSize(JsonObject entry) {
        return new File(folder, entry.get("file").getAsString()).length();
    }

    /** A firmware entry as FirmwareInfoBean reads it. */
    private JsonObject firmwareInfo(JsonObject entry) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", entry.get("file").getAsString());
        for (String key : new String[]{"SVersions", "Remarks", "OType", "CreateTime"}) {
            o.add(key, entry.get(key));
        }
        o.addProperty("FileSize", fileSize(entry));
        o.addProperty("FilePath", fileUrl(entry));
        return o;
    }

    /** A firmware or app entry as NewAppInfoCache reads it. */
    private JsonObject appInfo(JsonObject entry) {
        JsonObject o = new JsonObject();
        o.addProperty("file_name", entry.get("file").getAsString());
        o.addProperty("file_path", fileUrl(entry));
        o.addProperty("file_size", fileSize(entry));
        o.addProperty("type_id", entry.has("TypeId") ? entry.get("TypeId").getAsString() : "");
        o.addProperty("create_date", entry.has("CreateTime") ? entry.get("CreateTime").getAsString() : "");
        o.addProperty("remark", entry.has("Remarks") ? entry.get("Remarks").getAsString() : "");
        return o;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** 1 when version a is newer than b (dotted numbers), -1 when older, 0 when the same. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("Data", data);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = form(body);
            if (ex.getRequestMethod().equals("POST")) {
                JsonObject posted = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject()
                        : new Gson().toJsonTree(fields).getAsJsonObject();
                synchronized (received) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(posted);
                }
            }
            if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            JsonObject answer;
            switch (path) {
                case "/photoServer/apiv2/getFirmware": {
                    List<JsonObject> found = entries("firmware", "TypeId", query.get("typeId"));
                    answer = new JsonObject();
                    answer.add("result", found.isEmpty() ? null : appInfo(found.get(found.size() - 1)));
                    break;
                }
                case "/photoServer/apiv2/queryFirmwareByType": {
                    JsonArray list = new JsonArray();
                    for (JsonObject e : entries("firmware", "TypeId", query.get("typeId"))) {
                        list.add(appInfo(e));
                    }
                    answer = new JsonObject();
                    answer.addProperty("msg", "OK");
                    answer.add("result", list);
                    break;
                }
                case "/api/v1/http2/GetFirmwareList": {
                    JsonArray list = new JsonArray();
                    for (JsonObject e : entries("firmware", "Module", fields.get("Name"))) {
                        list.add(firmwareInfo(e));
                    }
                    answer = envelope(1, "OK", list);
                    break;
                }
                case "/api/v1/http2/GetFirmwareCode": {
                    answer = envelope(0, "No firmware has this code", null);
                    for (JsonObject e : entries("firmware", "FirmwareCode", fields.get("FirmwareCode"))) {
                        if (e.get("Module").getAsString().equals(fields.get("GuJianModule"))) {
                            answer = envelope(1, "OK", firmwareInfo(e));
                        }
                    }
                    break;
                }
                case "/api/v1/http2/GetAppVersion": {
                    answer = envelope(0, "Already the latest version", null);
                    for (JsonObject e : entries("app", null, null)) {
                        if (compareVersions(e.get("Version").getAsString(), fields.get("Version")) > 0) {
                            answer = envelope(1, "Version " + e.get("Version").getAsString(), appInfo(e));
                        }
                    }
                    break;
                }
                case "/api/v1/http2/sendquestion":
                    answer = envelope(1, "OK", null);
                    break;
                case "/photoServer/apiv2/queryDocumentByCode": {
                    JsonArray list = new JsonArray();
                    for (JsonObject e : entries("documents", "ItemCode", query.get("itemCode"))) {
                        JsonObject o = new JsonObject();
                        o.add("file_name", e.get("file_name"));
                        o.addProperty("showDocumetUrl", fileUrl(e));
                        list.add(o);
                    }
                    answer = new JsonObject();
                    answer.addProperty("msg", "OK");
                    answer.add("result", list);
                    break;
                }
                case "/photoServer/apiv2/addRadarLog":
                    answer = new JsonObject();
                    answer.addProperty("code", 1);
                    answer.addProperty("msg", "OK");
                    break;
                default:
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
