// Stand-in for the Welvonor gateway REST API (BackendApi), the assets host (languages.json) and the status page (summary.json).
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import hosts.Http;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import signin.SignIn;

public final class Gateway {
    /** A log file sent by uploadLogs. */
    public record LogUpload(String userId, String filename, String deviceId, String partFilename, byte[] content) {}

    private static final class Bad extends RuntimeException {
        final int code;
        Bad(int code, String message) { super(message); this.code = code; }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PRESENTATION_FIELDS = {"title", "accessKey", "attendKey", "accountId", "glossaryId",
            "languageCode", "presenterName", "restriction", "permanent", "requiredMinutes", "saveTranscript",
            "saveTranscriptMode", "startTime", "presentationState"};
    /** englishName, nativeName, welvonorCode, Spanish name, flags (S transcribable, T translatable, R rtl). */
    private static final String[][] LANGUAGES = {
            {"English (US)", "English (US)", "en-US", "Inglés (EE. UU.)", "ST"},
            {"English (UK)", "English (UK)", "en-GB", "Inglés (Reino Unido)", "ST"},
            {"Spanish (ES)", "Español (ES)", "es-ES", "Español (España)", "ST"},
            {"Spanish (MX)", "Español (MX)", "es-MX", "Español (México)", "ST"},
            {"French", "Français", "fr-FR", "Francés", "ST"},
            {"German", "Deutsch", "de-DE", "Alemán", "ST"},
            {"Italian", "Italiano", "it-IT", "Italiano", "ST"},
            {"Portuguese (BR)", "Português (BR)", "pt-BR", "Portugués (Brasil)", "ST"},
            {"Russian", "Русский", "ru-RU", "Ruso", "ST"},
            {"Japanese", "日本語", "ja-JP", "Japonés", "ST"},
            {"Chinese (Simplified)", "普通话", "zh-CN", "Chino (simplificado)", "ST"},
            {"Hindi", "हिन्दी", "hi-IN", "Hindi", "ST"},
            {"Arabic", "العربية", "ar-SA", "Árabe", "TR"},
            {"Polish", "Polski", "pl-PL", "Polaco", "T"}};

    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final List<JsonObject> accounts = new ArrayList<>();
    private static final List<JsonObject> glossaries = new ArrayList<>();
    private static final Map<String, List<JsonObject>> contacts = new HashMap<>();
    private static final Map<String, JsonObject> presentations = new LinkedHashMap<>();
    private static final Map<String, JsonObject> callStatus = new LinkedHashMap<>();
    private static final Map<String, JsonObject> transcripts = new LinkedHashMap<>();
    private static final Map<String, byte[]> transcriptContent = new HashMap<>();
    private static final Map<String, JsonObject> fcmTokens = new LinkedHashMap<>();
    private static final List<JsonObject> analytics = new ArrayList<>();
    private static final List<LogUpload> logUploads = new ArrayList<>();
    private static final List<JsonObject> realms = new ArrayList<>();
    private static final Map<String, JsonObject> incidents = new LinkedHashMap<>();
    private static final JsonObject config = new JsonObject();
    private static String arg;

    static {
        config.addProperty("bucketName", "welvonor-logs");
        config.addProperty("tApiKey", UUID.randomUUID().toString());
    }

    private Gateway() {}

    // ---- harness ----

    public static synchronized void setConfig(String field, String value) { config.addProperty(field, value); }

    public static synchronized void addRealm(String domain, String provider, String realm) {
        JsonObject r = new JsonObject();
        r.addProperty("domain", domain.toLowerCase());
        r.addProperty("provider", provider);
        r.addProperty("realm", realm);
        realms.add(r);
    }

    /** An extra account for a registered user (a new gateway user also gets a "Personal" one of 600 minutes). */
    public static synchronized String addAccount(String email, String title, int minutes) {
        return s(newAccount(SignIn.user(email).sub(), title, minutes), "id");
    }

    /** A glossary for a registered user, or for everyone when email is null. */
    public static synchronized String addGlossary(String email, String title) {
        JsonObject g = new JsonObject();
        g.addProperty("id", UUID.randomUUID().toString());
        g.addProperty("title", title);
        if (email != null) g.addProperty("ownerId", SignIn.user(email).sub());
        glossaries.add(g);
        return g.get("id").getAsString();
    }

    /** Adds or updates an incident; resolved and postmortem ones leave the summary. */
    public static synchronized void setIncident(String id, String name, String status, String impact, String body) {
        JsonObject i = incidents.computeIfAbsent(id, k -> new JsonObject());
        i.addProperty("id", id);
        i.addProperty("created_at", i.has("created_at") ? s(i, "created_at") : iso());
        if (!i.has("incident_updates")) i.add("incident_updates", new JsonArray());
        i.addProperty("name", name);
        i.addProperty("status", status);
        i.addProperty("impact", impact);
        i.addProperty("updated_at", iso());
        JsonObject u = new JsonObject();
        u.addProperty("body", body);
        u.addProperty("status", status);
        i.getAsJsonArray("incident_updates").add(u);
    }

    public static synchronized void clearIncidents() { incidents.clear(); }

    public static synchronized void setPresentationState(String code, String state) {
        presentation(code).addProperty("presentationState", state);
    }

    /** A presentation of a registered user, stored as createPresentation stores one; returns it (with its code). */
    public static synchronized JsonObject addPresentation(String email, JsonObject fields) {
        return storePresentation(SignIn.user(email).sub(), fields).deepCopy();
    }

    public static synchronized List<JsonObject> presentations() { return copies(presentations.values()); }

    /** A copy of the presentation with this code, or null (read by the speech-server stand-in). */
    public static synchronized JsonObject presentationOf(String code) {
        JsonObject p = presentations.get(code);
        return p == null ? null : p.deepCopy();
    }

    /** A presentation code as the app types and checks it: four letters, a dash, four digits (AAAA-9999). */
    private static String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append("ABCDEFGHJKLMNPRTUVWXY".charAt(RANDOM.nextInt(21)));
        return code.append(String.format("-%04d", RANDOM.nextInt(10000))).toString();
    }

    public static synchronized JsonObject user(String id) {
        JsonObject u = users.get(id);
        return u == null ? null : u.deepCopy();
    }

    public static synchronized List<JsonObject> analytics() { return copies(analytics); }

    public static synchronized List<LogUpload> logUploads() { return new ArrayList<>(logUploads); }

    public static synchronized List<JsonObject> callMessages() { return copies(transcripts.values()); }

    /** The latest status of the last call on a queue ("<caller>_<callee>"), or null. */
    public static synchronized JsonObject callOnQueue(String queue) {
        return callStatus.values().stream().filter(c -> queue.equals(s(c, "queue"))).reduce((first, last) -> last).map(JsonObject::deepCopy).orElse(null);
    }

    /** The FCM token a user's device sent with postFcmToken, or null. */
    public static synchronized JsonObject fcmToken(String email, String deviceId) {
        JsonObject t = fcmTokens.get(SignIn.user(email).sub() + "|" + deviceId);
        return t == null ? null : t.deepCopy();
    }

    public static synchronized JsonObject callStatus(String callId) {
        JsonObject s = callStatus.get(callId);
        return s == null ? null : s.deepCopy();
    }

    // ---- hosts ----

    public static void assets(HttpExchange x) throws IOException {
        if (!x.getRequestMethod().equals("GET") || !x.getRequestURI().getPath().equals("/language-config/languages.json")) {
            Http.json(x, 404, dr(false, 404, "Not found"));
            return;
        }
        JsonArray list = new JsonArray();
        for (String[] l : LANGUAGES) {
            JsonObject o = new JsonObject();
            o.addProperty("englishName", l[0]);
            o.addProperty("nativeName", l[1]);
            o.addProperty("welvonorCode", l[2]);
            o.addProperty("rtl", l[4].contains("R"));
            o.addProperty("isTranscribable", l[4].contains("S"));
            o.addProperty("isTranslatable", l[4].contains("T"));
            JsonObject names = new JsonObject();
            names.addProperty("es", l[3]);
            o.add("localizedNames", names);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("version", 1);
        r.add("languages", list);
        Http.json(x, 200, r);
    }

    public static void status(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (x.getRequestMethod().equals("GET") && path.equals("/")) {
            statusPage(x);
            return;
        }
        if (!x.getRequestMethod().equals("GET") || !path.equals("/api/v2/summary.json")) {
            Http.json(x, 404, dr(false, 404, "Not found"));
            return;
        }
        synchronized (Gateway.class) {
            JsonArray open = new JsonArray();
            incidents.values().stream().filter(i -> !s(i, "status").matches("resolved|postmortem")).forEach(open::add);
            JsonObject r = new JsonObject();
            r.add("incidents", open.deepCopy());
            r.add("scheduled_maintenances", new JsonArray());
            Http.json(x, 200, r);
        }
    }

    /** The page MotdIncidentDialog opens: each open incident with its latest update. */
    private static void statusPage(HttpExchange x) throws IOException {
        StringBuilder html = new StringBuilder();
        synchronized (Gateway.class) {
            for (JsonObject i : incidents.values()) {
                if (s(i, "status").matches("resolved|postmortem")) continue;
                JsonArray updates = i.getAsJsonArray("incident_updates");
                String latest = s(updates.get(updates.size() - 1).getAsJsonObject(), "body");
                html.append("<h2>").append(esc(s(i, "name"))).append(" (").append(esc(s(i, "status"))).append(")</h2><p>")
                        .append(esc(latest)).append("</p>");
            }
        }
        Http.send(x, 200, "text/html; charset=utf-8", "<html><body><h1>Status</h1>"
                + (html.length() == 0 ? "<p>All systems operational</p>" : html) + "</body></html>");
    }

    private static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    public static void rest(HttpExchange x) throws IOException {
        // The config names the broker: it answers once the broker takes connections.
        if (x.getRequestURI().getPath().endsWith("/welvonor/meta/config")) broker.Broker.await(30000);
        synchronized (Gateway.class) {
            try {
                route(x);
            } catch (Bad b) {
                Http.json(x, b.code, dr(false, b.code, b.getMessage()));
            } catch (RuntimeException e) {
                Http.json(x, 400, dr(false, 400, "Malformed request: " + e.getMessage()));
            }
        }
    }

    private static void route(HttpExchange x) throws IOException {
        String r = x.getRequestMethod() + " " + x.getRequestURI().getPath().substring("/Welvonor/rest".length());
        Map<String, String> q = Http.query(x);
        if (on(r, "GET /realms")) {
            realms(x, q.get("search"));
            return;
        }
        if (on(r, "GET /presentations/([^/]+)")) {
            byCode(x, arg, x.getRequestHeaders().getFirst("X-Welvonor-Passcode"));
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        SignIn.User u = SignIn.owner(token);
        if (u == null) throw new Bad(401, "Unauthorized");
        String device = x.getRequestHeaders().getFirst("x_device");
        if (device == null) throw new Bad(400, "Missing x_device header");
        String me = u.sub();
        if (on(r, "POST /welvonor/user/upload/logs/(.+)")) {
            uploadLog(x, me, arg, q.get("deviceId"));
            return;
        }
        JsonObject b = r.startsWith("POST") || r.startsWith("PUT") ? JsonParser.parseString(Http.body(x)).getAsJsonObject() : null;
        if (on(r, "POST /welvonor/analytics/event")) {
            b.addProperty("userId", me);
            analytics.add(b);
            ok(x, null);
        } else if (on(r, "POST /welvonor/call/message")) callMessage(x, me, b);
        else if (on(r, "GET /welvonor/contact")) {
            JsonObject o = new JsonObject();
            o.add("contactList", Http.GSON.toJsonTree(contacts.getOrDefault(me, List.of())));
            ok(x, o);
        }
        else if (on(r, "POST /welvonor/contact")) addContact(x, u, b);
        else if (on(r, "DELETE /welvonor/contact/(.+)")) {
            List<JsonObject> mine = contacts.getOrDefault(me, new ArrayList<>());
            JsonObject c = mine.stream().filter(o -> s(o, "id").equals(arg)).findFirst().orElseThrow(() -> new Bad(404, "Contact not found"));
            mine.remove(c);
            ok(x, c);
        }
        else if (on(r, "GET /glossaries")) okList(x, filter(glossaries, g -> mine(g, me)), q);
        else if (on(r, "GET /accounts")) okList(x, filter(accounts, a -> mine(a, me)), q);
        else if (on(r, "POST /users")) createUser(x, u, b, device);
        else if (on(r, "PUT /users")) updateUser(x, me, b);
        else if (on(r, "GET /users/(.+)")) {
            if (!arg.equals(me)) throw new Bad(users.containsKey(arg) ? 403 : 404, "User not available");
            Http.json(x, 200, userOf(me));
        } else if (on(r, "POST /welvonor/call/status")) {
            if (blank(s(b, "callId"))) b.addProperty("callId", callOnQueue(b));
            b.addProperty("userId", me);
            b.addProperty("worldlyID", me);
            callStatus.put(s(b, "callId"), b);
            ok(x, b);
        } else if (on(r, "POST /welvonor/user/logout")) {
            SignIn.revoke(token);
            String other = s(b, "userToken");
            if (other != null && u.equals(SignIn.owner(other))) SignIn.revoke(other);
            fcmTokens.remove(me + "|" + s(b, "deviceID"));
            ok(x, new JsonObject());
        } else if (on(r, "POST /welvonor/user/token")) {
            if (blank(s(b, "token"))) throw new Bad(400, "token is required");
            if (!blank(s(b, "userId")) && !s(b, "userId").equals(me)) throw new Bad(403, "Cannot register a token for another user");
            b.addProperty("userId", me);
            fcmTokens.put(me + "|" + s(b, "deviceId"), b);
            ok(x, null);
        } else if (on(r, "DELETE /welvonor/call/deletehistory/(.+)")) {
            JsonObject t = transcriptOf(me, arg);
            transcripts.remove(arg);
            transcriptContent.remove(arg);
            ok(x, t);
        } else if (on(r, "GET /welvonor/meta/config")) ok(x, config.deepCopy());
        else if (on(r, "POST /presentations")) createPresentation(x, me, b);
        else if (on(r, "GET /presentations")) listPresentations(x, me, q);
        else if (on(r, "GET /presentations/joinable/(.+)")) joinable(x, arg);
        else if (on(r, "PUT /presentations/(.+)")) updatePresentation(x, me, arg, b);
        else if (on(r, "DELETE /presentations/(.+)")) {
            JsonObject p = ownPresentation(me, arg);
            presentations.remove(arg);
            Http.json(x, 200, p);
        } else if (on(r, "GET /transcripts")) listTranscripts(x, me, q);
        else if (on(r, "GET /transcripts/content/(.+)")) transcriptContent(x, me, arg);
        else throw new Bad(404, "Not found");
    }

    // ---- translation service (Cloud Translation v2 shape), used by translation.Translator ----

    /**
     * POST /language/translate/v2?key=... {q, source, target, format} answers {data: {translations: [{translatedText}]}}.
     * A plain stand-in, the speech server's plain translation ("[es] hello"); the key must be the config's tApiKey.
     */
    public static void translate(HttpExchange x) throws IOException {
        JsonObject error = new JsonObject();
        if (!x.getRequestMethod().equals("POST") || !x.getRequestURI().getPath().equals("/language/translate/v2")) {
            error.add("error", dr(false, 404, "Not found"));
            Http.json(x, 404, error);
            return;
        }
        String key = Http.query(x).get("key");
        synchronized (Gateway.class) {
            if (key == null || !key.equals(s(config, "tApiKey"))) {
                error.add("error", dr(false, 400, "API key not valid. Please pass a valid API key."));
                Http.json(x, 400, error);
                return;
            }
        }
        JsonObject b = JsonParser.parseString(Http.body(x)).getAsJsonObject();
        if (blank(s(b, "q")) || blank(s(b, "target"))) {
            error.add("error", dr(false, 400, "Required parameters: q, target"));
            Http.json(x, 400, error);
            return;
        }
        JsonObject t = new JsonObject();
        // This answers one translation of a single q string, with no detectedSourceLanguage. Cloud
        // Translation v2 accepts several q values, returns a translation for each and adds
        // detectedSourceLanguage when no source is given.
        t.addProperty("translatedText", speech.SpeechServer.translate(s(b, "q"), s(b, "source"), s(b, "target")));
        JsonArray list = new JsonArray();
        list.add(t);
        JsonObject data = new JsonObject();
        data.add("translations", list);
        JsonObject r = new JsonObject();
        r.add("data", data);
        Http.json(x, 200, r);
    }

    // ---- users, accounts, contacts ----

    private static void createUser(HttpExchange x, SignIn.User u, JsonObject b, String device) throws IOException {
        JsonObject user = users.get(u.sub());
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", u.sub());
            user.addProperty("welvonorID", u.sub());
            user.addProperty("name", blank(s(b, "name")) ? u.name() : s(b, "name"));
            user.addProperty("nickname", blank(s(b, "nickname")) ? u.firstName() : s(b, "nickname"));
            user.addProperty("firstName", u.firstName());
            user.addProperty("lastName", u.lastName());
            JsonArray mail = new JsonArray();
            mail.add(u.email());
            user.add("email", mail);
            user.addProperty("defaultAccountId", s(newAccount(u.sub(), "Personal", 600), "id"));
            user.addProperty("defaultGlossaryId", "");
            user.addProperty("defaultLanguageCode", "en-US");
            user.addProperty("defaultSaveTranscriptMode", "PRESENTER");
            users.put(u.sub(), user);
        }
        user.addProperty("deviceOS", device);
        if (!blank(s(b, "deviceID"))) user.addProperty("deviceID", s(b, "deviceID"));
        user.addProperty("loginTimeStamp", System.currentTimeMillis());
        Http.json(x, 200, user);
    }

    private static void updateUser(HttpExchange x, String me, JsonObject b) throws IOException {
        if (!blank(s(b, "id")) && !s(b, "id").equals(me)) throw new Bad(403, "Cannot update another user");
        JsonObject user = userOf(me).deepCopy();
        for (String k : new String[] {"name", "nickname", "defaultAccountId", "defaultGlossaryId", "defaultLanguageCode", "defaultSaveTranscriptMode"}) {
            if (s(b, k) != null) user.addProperty(k, s(b, k));
        }
        if (blank(s(user, "name"))) throw new Bad(400, "Name is required");
        if (!owns(accounts, s(user, "defaultAccountId"), me)) throw new Bad(400, "Unknown account");
        if (!owns(glossaries, s(user, "defaultGlossaryId"), me)) throw new Bad(400, "Unknown glossary");
        if (!s(user, "defaultSaveTranscriptMode").matches("|NONE|PRESENTER|ALL")) throw new Bad(400, "Unknown transcript mode");
        users.put(me, user);
        Http.json(x, 200, user);
    }

    private static JsonObject userOf(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Bad(404, "User not found");
        return u;
    }

    private static JsonObject newAccount(String ownerId, String title, int minutes) {
        JsonObject a = new JsonObject();
        a.addProperty("id", UUID.randomUUID().toString());
        a.addProperty("ownerId", ownerId);
        a.addProperty("title", title);
        a.addProperty("description", "");
        a.addProperty("availableMinutes", minutes);
        accounts.add(a);
        return a;
    }

    private static void addContact(HttpExchange x, SignIn.User u, JsonObject b) throws IOException {
        String email = s(b, "email") == null ? "" : s(b, "email").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Bad(400, "Invalid email address");
        if (!blank(s(b, "userId")) && !s(b, "userId").equals(u.sub())) throw new Bad(403, "Cannot add a contact for another user");
        List<JsonObject> mine = contacts.computeIfAbsent(u.sub(), k -> new ArrayList<>());
        if (mine.stream().anyMatch(c -> s(c, "email").equals(email))) throw new Bad(409, "Contact already exists");
        SignIn.User other = SignIn.user(email);
        JsonObject c = new JsonObject();
        c.addProperty("id", UUID.randomUUID().toString());
        c.addProperty("email", email);
        c.addProperty("name", other == null ? email : other.name());
        if (other != null) c.addProperty("userId", other.sub());
        mine.add(c);
        ok(x, c);
    }

    private static void realms(HttpExchange x, String search) throws IOException {
        String domain = search == null || !search.contains("@") ? "" : search.substring(search.lastIndexOf('@') + 1).trim().toLowerCase();
        JsonArray list = new JsonArray();
        realms.stream().filter(r -> s(r, "domain").equals(domain)).forEach(list::add);
        Http.json(x, 200, list);
    }

    // ---- calls, transcripts, logs ----

    /** The caller's requests carry no call id: CALLING opens a call on its queue, later ones find the open call there. */
    private static String callOnQueue(JsonObject b) {
        if (blank(s(b, "queue"))) throw new Bad(400, "callId or queue is required");
        String open = "CALLING".equals(s(b, "status")) ? null : callStatus.values().stream()
                .filter(c -> s(b, "queue").equals(s(c, "queue")) && s(c, "status").matches("CALLING|ACCEPTED|INPROGRESS"))
                .map(c -> s(c, "callId")).reduce((first, last) -> last).orElse(null);
        return open != null ? open : UUID.randomUUID().toString();
    }

    private static void callMessage(HttpExchange x, String me, JsonObject b) throws IOException {
        String callId = s(b, "callID");
        if (blank(callId)) throw new Bad(400, "callID is required");
        JsonObject t = transcripts.values().stream().filter(o -> s(o, "ownerId").equals(me) && s(o, "callID").equals(callId))
                .findFirst().orElse(null);
        String id = t == null ? UUID.randomUUID().toString() : s(t, "id");
        JsonArray raw = b.has("transcript") ? b.remove("transcript").getAsJsonArray() : new JsonArray();
        b.addProperty("id", id);
        b.addProperty("ownerId", me);
        b.addProperty("isPresentation", b.has("isPresentation") && b.get("isPresentation").getAsBoolean());
        transcripts.put(id, b);
        byte[] content = new byte[raw.size()];
        for (int i = 0; i < content.length; i++) content[i] = raw.get(i).getAsByte();
        transcriptContent.put(id, content);
        ok(x, b);
    }

    private static void listTranscripts(HttpExchange x, String me, Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", ""), callee = q.get("callee");
        List<JsonObject> list = filter(transcripts.values(), t -> s(t, "ownerId").equals(me)
                && (type.equals("PRESENTATION") ? t.get("isPresentation").getAsBoolean()
                : type.equals("CALL") ? !t.get("isPresentation").getAsBoolean() : blank(type) || type.equals(s(t, "convType")))
                && (blank(callee) || callee.equalsIgnoreCase(s(t, "callee")) || callee.equalsIgnoreCase(s(t, "callInitiator"))));
        list.sort(Comparator.comparingLong((JsonObject t) -> t.has("timeStamp") ? t.get("timeStamp").getAsLong() : 0).reversed());
        Http.json(x, 200, page(list, q));
    }

    /** The stored transcript (gunzipped) with the call's fields added, as CallMessagingDetailActivity reads it. */
    private static void transcriptContent(HttpExchange x, String me, String id) throws IOException {
        JsonObject t = transcriptOf(me, id);
        byte[] raw = transcriptContent.get(id);
        if (raw == null || raw.length == 0) throw new Bad(404, "No transcript content");
        String text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException notGzip) {
            text = new String(raw, StandardCharsets.UTF_8);
        }
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonObject()) t.entrySet().forEach(f -> e.getAsJsonObject().add(f.getKey(), f.getValue()));
        Http.json(x, 200, e);
    }

    private static JsonObject transcriptOf(String me, String id) {
        JsonObject t = transcripts.get(id);
        if (t == null || !s(t, "ownerId").equals(me)) throw new Bad(404, "Transcript not found");
        return t;
    }

    private static void uploadLog(HttpExchange x, String me, String filename, String deviceId) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new Bad(400, "Expected multipart/form-data");
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "");
        String all = new String(Http.bytes(x), StandardCharsets.ISO_8859_1);
        for (int i = all.indexOf(boundary); i >= 0 && !all.startsWith("--", i + boundary.length()); ) {
            int next = all.indexOf("\r\n" + boundary, i);
            if (next < 0) break;
            String part = all.substring(i + boundary.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"file\"(?:; filename=\"([^\"]*)\")?").matcher(part.substring(0, Math.max(split, 0)));
            if (split >= 0 && m.find()) {
                logUploads.add(new LogUpload(me, filename, deviceId, m.group(1),
                        part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1)));
                ok(x, null);
                return;
            }
            i = next + 2;
        }
        throw new Bad(400, "No file part");
    }

    // ---- presentations ----

    private static void createPresentation(HttpExchange x, String me, JsonObject b) throws IOException {
        Http.json(x, 200, storePresentation(me, b));
    }

    /** A new presentation of the owner with the fields given, under a fresh code; checked, stored and returned. */
    private static JsonObject storePresentation(String owner, JsonObject fields) {
        JsonObject p = new JsonObject();
        p.addProperty("presentationState", "CREATED");
        p.addProperty("startTime", System.currentTimeMillis());
        p.addProperty("attendKey", "");
        apply(p, fields);
        String code;
        do {
            code = newCode();
        } while (presentations.containsKey(code));
        p.addProperty("presentationCode", code);
        p.addProperty("ownerId", owner);
        p.addProperty("duration", 0);
        validate(p, owner);
        presentations.put(code, p);
        return p;
    }

    /** An update without a state on an ended presentation restarts it (the app's "restart"). */
    private static void updatePresentation(HttpExchange x, String me, String code, JsonObject b) throws IOException {
        JsonObject p = ownPresentation(me, code).deepCopy();
        boolean restart = "ENDED".equals(s(p, "presentationState")) && s(b, "presentationState") == null;
        apply(p, b);
        if (restart) p.addProperty("presentationState", "CREATED");
        validate(p, me);
        presentations.put(code, p);
        Http.json(x, 200, p);
    }

    private static void apply(JsonObject p, JsonObject b) {
        for (String k : PRESENTATION_FIELDS) {
            JsonElement v = b.get(k);
            if (v == null || v.isJsonNull() || (k.endsWith("Key") && v.getAsString().isEmpty())) continue;
            p.add(k, v);
        }
    }

    private static void validate(JsonObject p, String me) {
        if (blank(s(p, "title"))) throw new Bad(400, "Title is required");
        String key = s(p, "accessKey");
        if (key == null || key.length() < 6 || key.length() > 20) throw new Bad(400, "Access key must be 6 to 20 characters");
        if (!owns(accounts, s(p, "accountId"), me)) throw new Bad(400, "Unknown account");
        if (!s(p, "presentationState").matches("CREATED|STARTED|ENDED")) throw new Bad(400, "Unknown presentation state");
    }

    private static void listPresentations(HttpExchange x, String me, Map<String, String> q) throws IOException {
        boolean pendingOnly = Boolean.parseBoolean(q.get("pendingOnly"));
        List<JsonObject> list = filter(presentations.values(), p -> s(p, "ownerId").equals(me) && (!pendingOnly || open(p)));
        list.sort(Comparator.comparingLong(p -> p.get("startTime").getAsLong()));
        Http.json(x, 200, page(list, q));
    }

    /** Anyone with the code and the presenter's access key (X-Welvonor-Passcode) gets the presentation. */
    private static void byCode(HttpExchange x, String code, String passcode) throws IOException {
        JsonObject p = presentation(code);
        if (passcode == null || !passcode.equals(s(p, "accessKey"))) throw new Bad(403, "Invalid access key");
        Http.json(x, 200, p);
    }

    /** Joinable without a key: not ended (or permanent) and not restricted to key holders; the keys stay hidden. */
    private static void joinable(HttpExchange x, String code) throws IOException {
        JsonObject p = presentation(code).deepCopy();
        if (!open(p)) throw new Bad(403, "Presentation has ended");
        if ("REQUIRE_KEY".equals(s(p, "restriction"))) throw new Bad(403, "Presentation requires an access key");
        p.remove("accessKey");
        p.remove("attendKey");
        Http.json(x, 200, p);
    }

    private static boolean open(JsonObject p) {
        return p.get("permanent") != null && p.get("permanent").getAsBoolean() || !"ENDED".equals(s(p, "presentationState"));
    }

    private static JsonObject presentation(String code) {
        JsonObject p = presentations.get(code);
        if (p == null) throw new Bad(404, "Presentation not found");
        return p;
    }

    private static JsonObject ownPresentation(String me, String code) {
        JsonObject p = presentation(code);
        if (!s(p, "ownerId").equals(me)) throw new Bad(403, "Not the owner of this presentation");
        return p;
    }

    // ---- helpers ----

    private static boolean on(String request, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        if (!m.matches()) return false;
        arg = m.groupCount() > 0 ? m.group(1) : null;
        return true;
    }

    private static JsonObject dr(boolean ok, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("statusCode", code);
        o.addProperty("successful", ok);
        o.addProperty("result", ok ? "success" : message);
        o.addProperty("message", message);
        return o;
    }

    private static void ok(HttpExchange x, JsonElement entity) throws IOException {
        JsonObject o = dr(true, 200, "OK");
        if (entity != null) o.add("entity", entity);
        Http.json(x, 200, o);
    }

    private static void okList(HttpExchange x, List<JsonObject> all, Map<String, String> q) throws IOException {
        JsonObject o = dr(true, 200, "OK");
        o.add("entities", page(all, q).get("entities"));
        Http.json(x, 200, o);
    }

    /** Page numbers start at 1; the shape is ListResponse's. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        if (limit <= 0) limit = 20;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("entities", items);
        o.addProperty("page", page);
        o.addProperty("limit", limit);
        o.addProperty("count", all.size());
        return o;
    }

    private static List<JsonObject> filter(Iterable<JsonObject> all, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (keep.test(o)) out.add(o);
        return out;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> all) { return filter(all, o -> true).stream().map(JsonObject::deepCopy).toList(); }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Unowned items (shared glossaries) belong to everyone. */
    private static boolean mine(JsonObject o, String me) { return !o.has("ownerId") || s(o, "ownerId").equals(me); }

    private static boolean owns(List<JsonObject> list, String id, String me) {
        return blank(id) || list.stream().anyMatch(o -> s(o, "id").equals(id) && mine(o, me));
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String iso() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }
}
