package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the school's web API (Constant.BASE_URL + "/api/Admin/..."), which can't be had
 * here. It serves the paths that the app calls on localhost:25756, working for real on the data
 * of a JSON file (users, sessions, batches, homework, notifications, the current and the lowest
 * supported version and the update link), and the homework files of stubs/server/files over GET.
 * Each form value arrives encrypted with EncryptDecrypt.aesEnc_CBC; each answer is a JSON object
 * encrypted the same way and sent as a quoted string. Login prints the OTP that it makes,
 * standing in for the mail that would carry it.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=webapi.WebApiServer
 * (-Dexec.args=other-data.json for another data file).
 */
public class WebApiServer {
    public static final int PORT = 25756;
    static final int PAGE_SIZE = 10;
    static final String API = "/api/Admin/";

    final File dataFile;
    public JsonObject data;
    /**
     * The OTP that Login made for each user_id, until Verifyotp accepts it.
     */
    public final Map<String, String> otps = new HashMap<>();
    final Random random = new Random();
    HttpServer server;

    public WebApiServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    public static void main(String[] args) throws IOException {
        new WebApiServer(new File(args.length > 0 ? args[0] : "stubs/server/data.json")).start();
        System.out.println("Web API on http://localhost:" + PORT + API);
    }

    /**
     * (Re)reads the data file, dropping every change made since.
     */
    public void load() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext(API, this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], EncryptDecrypt.aesDec_CBC(URLDecoder.decode(nameValue[1], "UTF-8")));
            }
        }
        JsonObject answer = answer(exchange.getRequestURI().getPath().substring(API.length()), form);
        if (answer == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, ('"' + EncryptDecrypt.aesEnc_CBC(answer.toString()) + '"').getBytes(StandardCharsets.UTF_8));
        }
    }

    void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataFile.getParentFile(), "files"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The answer to one call of the API, or null for a path that it does not serve.
     */
    synchronized JsonObject answer(String path, Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        switch (path) {
            case "versionNo":
                return version(form.getOrDefault("versionNo", ""));
            case "Login": {
                JsonObject user = find("users", "email", email);
                if (user == null) {
                    return reply(false, "This email is not registered");
                }
                String userId = user.get("user_id").getAsString();
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(userId, otp);
                System.out.println("OTP for " + email + ": " + otp);
                JsonObject answer = reply(true, "An OTP has been sent to " + email);
                answer.addProperty("data", userId);
                return answer;
            }
            case "Verifyotp": {
                String userId = form.getOrDefault("user_id", "");
                if (!form.getOrDefault("otp", "").equals(otps.get(userId))) {
                    return reply(false, "Invalid OTP");
                }
                otps.remove(userId);
                JsonObject answer = reply(true, "OTP verified");
                answer.addProperty("data", userId);
                return answer;
            }
            case "ChangeFcmId": {
                JsonObject user = find("users", "user_id", form.getOrDefault("user_id", ""));
                if (user == null) {
                    return reply(false, "User not found");
                }
                user.addProperty("gcmid", form.getOrDefault("gcmid", ""));
                return reply(true, "Id updated");
            }
            case "Notification":
            case "getHomework": {
                JsonObject user = find("users", "email", email);
                if (user == null) {
                    return reply(false, "User not found");
                }
                String list = path.equals("getHomework") ? "homework" : "notifications";
                return list(where(list, "user_id", user.get("user_id").getAsString()), form.getOrDefault("pageNo", ""));
            }
            case "getSessions":
                if (find("users", "email", email) == null) {
                    return reply(false, "User not found");
                }
                return list(data.getAsJsonArray("sessions"), "");
            case "getBatches":
                return list(where("batches", "sessionID", form.getOrDefault("sessionID", "")), "");
            case "DeleteHomework": {
                JsonObject homework = find("homework", "homeworkID", form.getOrDefault("homeworkid", ""));
                if (homework == null) {
                    return reply(false, "Homework not found");
                }
                data.getAsJsonArray("homework").remove(homework);
                return reply(true, "Homework deleted successfully");
            }
            case "AssignHomework":
                return assign(form, find("users", "email", email));
            default:
                return null;
        }
    }

    /**
     * Lower than the lowest supported version: a mandatory update; lower than the current one: an
     * optional update; higher than the current one, or no number: a version that it doesn't know.
     */
    JsonObject version(String versionNo) {
        int current = data.get("currentVersion").getAsInt();
        int sent;
        try {
            sent = Integer.parseInt(versionNo);
        } catch (NumberFormatException e) {
            sent = Integer.MAX_VALUE;
        }
        if (sent > current) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "Fail");
            answer.addProperty("message", "Version " + versionNo + " is not known");
            return answer;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        answer.addProperty("UpdateAvailable", sent < current ? "Yes" : "No");
        answer.addProperty("mandatory", sent < data.get("lowestVersion").getAsInt() ? "Yes" : "No");
        answer.addProperty("message", sent < current ? data.get("updateLink").getAsString() : "Up to date");
        return answer;
    }

    JsonObject assign(Map<String, String> form, JsonObject user) {
        JsonObject session = find("sessions", "sessionID", form.getOrDefault("sessionID", ""));
        JsonObject batch = find("batches", "batchID", form.getOrDefault("batchID", ""));
        if (user == null || session == null || batch == null) {
            return reply(false, user == null ? "User not found" : "Session or batch not found");
        }
        int lastId = 0;
        for (JsonElement homework : data.getAsJsonArray("homework")) {
            lastId = Math.max(lastId, homework.getAsJsonObject().get("homeworkID").getAsInt());
        }
        JsonObject homework = new JsonObject();
        homework.addProperty("homeworkID", String.valueOf(lastId + 1));
        homework.add("CmpID", user.get("CmpID"));
        homework.add("user_id", user.get("user_id"));
        homework.add("sessionID", session.get("sessionID"));
        homework.add("sessionName", session.get("sessionName"));
        homework.add("batchID", batch.get("batchID"));
        homework.add("batch", batch.get("batch"));
        homework.addProperty("Title", form.getOrDefault("title", ""));
        homework.addProperty("description", form.getOrDefault("description", ""));
        homework.addProperty("date", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
        homework.addProperty("Path", "");
        data.getAsJsonArray("homework").add(homework);
        return reply(true, "Homework assigned successfully");
    }

    /**
     * One page of the items (all of them up to PAGE_SIZE), with the count of all; none: "No
     * record found".
     */
    static JsonObject list(JsonArray items, String pageNo) {
        int first = pageNo.isEmpty() ? 0 : Integer.parseInt(pageNo) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = first; i < Math.min(items.size(), first + PAGE_SIZE); i++) {
            page.add(items.get(i));
        }
        JsonObject answer = reply(page.size() > 0, page.size() > 0 ? "Record found" : "No record found");
        answer.addProperty("count", items.size());
        answer.add("data", page);
        return answer;
    }

    static JsonObject reply(boolean status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    JsonObject find(String list, String key, String value) {
        JsonArray found = where(list, key, value);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    JsonArray where(String list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                found.add(item);
            }
        }
        return found;
    }
}
