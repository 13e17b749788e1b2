// Stand-in for the Welvonor speech WebSocket server (/present, /session, /attend, /transcribe), on Java-WebSocket over
// the hosts' run-time TLS: presentations checked against the gateway stand-in, their users, plain recognition computed
// from the audio bytes, plain translation and a plain tone synthesiser, the presenter's phrases relayed to the others.
package speech;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gateway.Gateway;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import signin.SignIn;

public final class SpeechServer extends WebSocketServer {
    /** Languages the stand-in synthesiser speaks. */
    public static final List<String> VOICES = List.of("en-US", "en-GB", "es-ES", "es-MX", "fr-FR", "de-DE", "it-IT", "pt-BR");
    private static final String[] SYLLABLES = {"ka", "lo", "mi", "ne", "ru", "ta", "vo", "si", "de", "ba", "po", "le", "gu", "fa", "zi", "ho"};

    /** One connection: who it is, which presentation, and its recognition stream. */
    private static final class Peer {
        final String path;
        String code, name = "", login = "", tag = "", speakerId = "", language = "", identifier = "";
        String timestamp;
        boolean joined, voice;
        int sampleRate;
        String streamLanguage;
        boolean streaming;
        long streamStart, samples, phraseStart;
        final StringBuilder words = new StringBuilder();
        int phraseNo;

        Peer(String path) { this.path = path; }
    }

    private static SpeechServer server;
    private static volatile boolean refusing;
    private final Map<WebSocket, Peer> peers = new LinkedHashMap<>();
    private final Map<String, Long> reserved = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    /** Numbers the phrases of all connections, so phrase ids stay unique across reconnects. */
    private int phrases;

    private SpeechServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setDaemon(true);
        setReuseAddr(true);
    }

    /** Starts the server once over TLS with the hosts' context and sets welvonor.host.ws to its wss:// URL. */
    public static synchronized void start(SSLContext tls) throws InterruptedException {
        if (server != null) return;
        // Java-WebSocket's SSL channel asserts on a handshake it has already turned away; under -ea that assert would
        // end the server's selector thread, so its package runs without assertions (as a deployed server does).
        SpeechServer.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
        server = new SpeechServer();
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                return new SSLSocketChannel2(channel, engine, exec, key) {
                    // The library's channel keeps the encrypted bytes still to send in one buffer (outCrypt), but
                    // sends it outside its lock, so a close from another thread (a dropped or timed-out connection)
                    // could move the buffer's limit during a long send of speech audio and end the server; and its
                    // writeMore wraps that buffer into itself. Here write, writeMore and close take turns, and
                    // writeMore sends what is left, or lets write finish a handshake.
                    @Override
                    public synchronized int write(ByteBuffer src) throws IOException {
                        return super.write(src);
                    }

                    @Override
                    public synchronized void writeMore() throws IOException {
                        if (outCrypt.hasRemaining()) socketChannel.write(outCrypt);
                        else write(emptybuffer);
                    }

                    @Override
                    public synchronized void close() throws IOException {
                        super.close();
                    }
                };
            }
        });
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Speech server did not start");
        System.setProperty("welvonor.host.ws", "wss://127.0.0.1:" + server.getPort());
    }

    /** Closes every connection of a presentation (all connections when code is null) as a network drop does. */
    public static void drop(String code) {
        synchronized (server) {
            for (Map.Entry<WebSocket, Peer> e : new ArrayList<>(server.peers.entrySet()))
                if (code == null || code.equals(e.getValue().code)) e.getKey().closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    /** While refusing, every opening handshake is cut off (the server is unreachable). */
    public static void refuse(boolean on) { refusing = on; }

    /** The users message the server sends for a presentation. */
    public static JsonObject users(String code) {
        synchronized (server) {
            return server.usersOf(code);
        }
    }

    // ---- the plain stand-ins ----

    /**
     * Plain recognition: one word per 100 ms of audio whose level is above silence; the word's syllables come from the
     * window's zero crossings and its level.
     */
    public static String recognise(byte[] pcm16, int sampleRate) {
        StringBuilder out = new StringBuilder();
        int window = Math.max(2, sampleRate / 10) * 2;
        for (int at = 0; at + window <= pcm16.length; at += window) {
            String w = word(pcm16, at, window);
            if (w != null) out.append(out.length() == 0 ? "" : " ").append(w);
        }
        return out.toString();
    }

    private static String word(byte[] pcm, int at, int len) {
        ShortBufferStats s = new ShortBufferStats(pcm, at, len);
        if (s.rms < 300) return null;
        return SYLLABLES[s.crossings % SYLLABLES.length] + SYLLABLES[(int) (s.rms / 1000) % SYLLABLES.length];
    }

    private static final class ShortBufferStats {
        double rms;
        int crossings;

        ShortBufferStats(byte[] pcm, int at, int len) {
            ByteBuffer b = ByteBuffer.wrap(pcm, at, len).order(ByteOrder.LITTLE_ENDIAN);
            double sum = 0;
            int n = len / 2;
            short last = 0;
            for (int i = 0; i < n; i++) {
                short v = b.getShort();
                sum += (double) v * v;
                if (i > 0 && (last < 0) != (v < 0)) crossings++;
                last = v;
            }
            rms = Math.sqrt(sum / Math.max(1, n));
        }
    }

    /** Plain translation: the text unchanged within one language, else marked with the target language. */
    public static String translate(String text, String from, String to) {
        String a = base(from), b = base(to);
        return a.equals(b) || b.isEmpty() ? text : "[" + b + "] " + text;
    }

    private static String base(String language) {
        return language == null ? "" : language.split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    /** Plain synthesiser: a 16 kHz mono 16-bit WAV with a 60 ms tone per letter (pitch from the letter), silence per space. */
    public static byte[] synthesise(String text) {
        int rate = 16000, per = rate * 60 / 1000;
        ByteBuffer pcm = ByteBuffer.allocate(44 + text.length() * per * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.position(44);
        for (char c : text.toCharArray()) {
            double f = Character.isWhitespace(c) ? 0 : 150 + (Character.toLowerCase(c) % 32) * 25;
            for (int i = 0; i < per; i++) pcm.putShort((short) (f == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * f * i / rate)));
        }
        int data = pcm.position() - 44;
        pcm.position(0);
        pcm.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return pcm.array();
    }

    // ---- the protocol ----

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        String path = request.getResourceDescriptor().split("\\?")[0];
        if (refusing) {
            conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "Server unavailable");
            throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "Server unavailable");
        }
        if (!path.matches("/(present|session|attend|transcribe)")) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Unknown path");
        if (path.equals("/transcribe") && SignIn.owner(request.getFieldValue("Authorization")) == null)
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Unauthorized");
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        Peer p = new Peer(handshake.getResourceDescriptor().split("\\?")[0]);
        p.phraseNo = ++phrases;
        peers.put(conn, p);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer p = peers.remove(conn);
        if (p != null && p.joined) sendUsers(p.code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        Peer p = peers.get(conn);
        if (p == null) return;
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            send(conn, error("Malformed message"));
            return;
        }
        String type = s(m, "type");
        switch (type) {
            case "connect" -> connect(conn, p, m);
            case "change" -> {
                p.language = s(m, "languageCode");
                if (p.joined) sendUsers(p.code);
            }
            case "voice" -> p.voice = m.has("enabled") && m.get("enabled").getAsBoolean();
            case "disconnect" -> disconnect(conn, p, m.has("end") && m.get("end").getAsBoolean());
            case "start" -> {
                if (!p.path.equals("/transcribe") && !(p.joined && isPresenter(p))) {
                    send(conn, error("Not connected to a presentation"));
                    return;
                }
                p.streaming = true;
                p.streamLanguage = s(m, "languageCode");
                p.sampleRate = m.has("sampleRate") ? m.get("sampleRate").getAsInt() : 16000;
                p.streamStart = System.currentTimeMillis();
                p.samples = 0;
                p.words.setLength(0);
            }
            case "stop" -> {
                if (p.streaming && p.words.length() > 0) finalResult(conn, p);
                p.streaming = false;
            }
            default -> send(conn, error("Unknown message type: " + type));
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, ByteBuffer audio) {
        Peer p = peers.get(conn);
        if (p == null || !p.streaming) return;
        byte[] pcm = new byte[audio.remaining()];
        audio.get(pcm);
        int window = Math.max(2, p.sampleRate / 10) * 2;
        for (int at = 0; at + window <= pcm.length; at += window) {
            String w = word(pcm, at, window);
            long time = p.samples * 1000 / p.sampleRate;
            p.samples += window / 2;
            if (w != null) {
                if (p.words.length() == 0) p.phraseStart = time;
                p.words.append(p.words.length() == 0 ? "" : " ").append(w);
                send(conn, result(p, false));
                // A phrase ends at a pause, or after 20 words.
                if (p.words.length() >= 20 * 5) finalResult(conn, p);
            } else if (p.words.length() > 0) {
                finalResult(conn, p);
            }
        }
    }

    private void connect(WebSocket conn, Peer p, JsonObject m) {
        String code = s(m, "presentationCode");
        JsonObject pres = Gateway.presentationOf(code);
        boolean presenter = !p.path.equals("/attend");
        if (p.path.equals("/transcribe")) {
            send(conn, error("Not a presentation endpoint"));
            return;
        }
        String fail = pres == null ? "404 Presentation not found"
                : presenter && !s(m, "token").isEmpty() && SignIn.owner(s(m, "token")) == null ? "401 Unauthorized"
                : presenter && !s(m, "accessKey").equals(s(pres, "accessKey")) ? "403 Invalid access key"
                : !open(pres) ? "410 Presentation has ended"
                : !presenter && "REQUIRE_KEY".equals(s(pres, "restriction")) && !s(m, "accessKey").equals(s(pres, "attendKey"))
                && !s(m, "accessKey").equals(s(pres, "accessKey")) ? "403 Presentation requires an access key" : null;
        if (fail != null) {
            JsonObject st = new JsonObject();
            st.addProperty("type", "status");
            st.addProperty("success", false);
            st.addProperty("code", Integer.parseInt(fail.substring(0, 3)));
            st.addProperty("message", fail.substring(4));
            send(conn, st);
            return;
        }
        boolean again = p.joined;
        p.code = code;
        p.name = s(m, "name");
        p.login = s(m, "login");
        p.tag = s(m, "tag");
        p.speakerId = s(m, "speakerId");
        p.identifier = s(m, "identifier");
        p.language = s(m, "languageCode");
        if (!again) p.timestamp = Instant.now().toString();
        p.joined = true;
        JsonObject st = new JsonObject();
        st.addProperty("type", "status");
        st.addProperty("success", true);
        if (presenter) {
            long minutes = pres.has("requiredMinutes") ? pres.get("requiredMinutes").getAsLong() : 0;
            st.addProperty("reservedUntil", reserved.computeIfAbsent(code,
                    c -> System.currentTimeMillis() + (minutes > 0 ? minutes : 60) * 60_000L));
        } else {
            st.addProperty("allowTranscript", pres.has("saveTranscript") && pres.get("saveTranscript").getAsBoolean());
            st.add("voiceLanguages", voices());
        }
        send(conn, st);
        if (presenter) {
            JsonObject v = new JsonObject();
            v.addProperty("type", "voices");
            v.add("voiceLanguages", voices());
            send(conn, v);
        }
        sendUsers(code);
    }

    private void disconnect(WebSocket conn, Peer p, boolean end) {
        if (!p.joined) return;
        String code = p.code;
        p.joined = false;
        p.streaming = false;
        if (end && isPresenter(p)) {
            JsonObject e = new JsonObject();
            e.addProperty("type", "end");
            e.addProperty("code", 0);
            e.addProperty("message", "Presentation ended by the presenter");
            for (Map.Entry<WebSocket, Peer> o : peers.entrySet())
                if (o.getValue().joined && code.equals(o.getValue().code)) {
                    send(o.getKey(), e);
                    o.getValue().joined = false;
                }
            reserved.remove(code);
            Gateway.setPresentationState(code, "ENDED");
        } else {
            sendUsers(code);
        }
    }

    private void finalResult(WebSocket conn, Peer p) {
        JsonObject r = result(p, true);
        send(conn, r);
        p.words.setLength(0);
        p.phraseNo = ++phrases;
        if (!p.path.equals("/transcribe")) relay(conn, p, r);
    }

    private JsonObject result(Peer p, boolean last) {
        JsonObject r = new JsonObject();
        r.addProperty("type", "result");
        r.addProperty("text", p.words.toString());
        r.addProperty("final", last);
        r.addProperty("startTime", p.streamStart + p.phraseStart);
        r.addProperty("endTime", p.streamStart + p.samples * 1000 / p.sampleRate);
        r.addProperty("language", p.streamLanguage);
        r.addProperty("context", p.code == null ? "" : p.code + "-" + p.phraseNo);
        r.addProperty("phraseId", (p.speakerId.isEmpty() ? Integer.toHexString(System.identityHashCode(p)) : p.speakerId) + "-" + p.phraseNo);
        r.addProperty("speakerId", p.speakerId);
        return r;
    }

    /** The presenter's final phrase, translated for each attendee of the code and each other presenter on /session. */
    private void relay(WebSocket from, Peer p, JsonObject r) {
        String text = s(r, "text");
        for (Map.Entry<WebSocket, Peer> o : peers.entrySet()) {
            Peer to = o.getValue();
            if (o.getKey() == from || !to.joined || !p.code.equals(to.code) || to.path.equals("/present")) continue;
            String translated = translate(text, p.streamLanguage, to.language);
            JsonObject ph = new JsonObject();
            ph.addProperty("type", "phrase");
            ph.addProperty("originalText", text);
            ph.addProperty("originalLanguageCode", p.streamLanguage);
            ph.addProperty("isFinal", true);
            ph.addProperty("index", p.phraseNo);
            ph.addProperty("duration", r.get("endTime").getAsLong() - r.get("startTime").getAsLong());
            ph.addProperty("sourceId", p.speakerId);
            ph.addProperty("translatedText", translated);
            ph.addProperty("translatedLanguageCode", to.language);
            ph.addProperty("name", p.name);
            ph.addProperty("tag", p.tag);
            ph.addProperty("phraseId", s(r, "phraseId"));
            ph.addProperty("speakerId", p.speakerId);
            ph.addProperty("startTime", r.get("startTime").getAsLong());
            ph.addProperty("endTime", r.get("endTime").getAsLong());
            send(o.getKey(), ph);
            if (to.voice && VOICES.contains(to.language)) {
                JsonObject sp = new JsonObject();
                sp.addProperty("type", "speech");
                sp.addProperty("phraseId", s(r, "phraseId"));
                JsonObject audio = new JsonObject();
                JsonArray data = new JsonArray();
                for (byte b : synthesise(translated)) data.add(b);
                audio.add("data", data);
                sp.add("synthesizedSpeech", audio);
                send(o.getKey(), sp);
            }
        }
    }

    private JsonObject usersOf(String code) {
        JsonObject u = new JsonObject();
        u.addProperty("type", "users");
        JsonArray presenters = new JsonArray(), attendees = new JsonArray();
        for (Peer p : peers.values()) {
            if (!p.joined || !code.equals(p.code)) continue;
            JsonObject one = new JsonObject();
            one.addProperty("name", p.name);
            one.addProperty("login", p.login);
            one.addProperty("timestamp", p.timestamp);
            one.addProperty("speakerId", p.speakerId.isEmpty() ? p.identifier : p.speakerId);
            (isPresenter(p) ? presenters : attendees).add(one);
        }
        u.add("presenters", presenters);
        u.add("attendees", attendees);
        u.addProperty("others", 0);
        return u;
    }

    private void sendUsers(String code) {
        JsonObject u = usersOf(code);
        for (Map.Entry<WebSocket, Peer> o : peers.entrySet())
            if (o.getValue().joined && code.equals(o.getValue().code)) send(o.getKey(), u);
    }

    private static boolean isPresenter(Peer p) { return !p.path.equals("/attend"); }

    private static boolean open(JsonObject pres) {
        return pres.has("permanent") && pres.get("permanent").getAsBoolean() || !"ENDED".equals(s(pres, "presentationState"));
    }

    private static JsonArray voices() {
        JsonArray a = new JsonArray();
        VOICES.forEach(a::add);
        return a;
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "error");
        e.addProperty("message", message);
        return e;
    }

    private static void send(WebSocket conn, JsonObject m) {
        if (conn.isOpen()) conn.send(m.toString());
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
