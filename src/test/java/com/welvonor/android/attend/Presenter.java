/*
 * Acts as the presenter's device, connected to the same services as the app. The constructor signs
 * in through the identity host's browser flow, exchanges the returned authorization code for an
 * access token, opens a websocket to the speech server's /present endpoint and sends a connect
 * message with code, key, language and token. Text messages from the server collect in got. say
 * streams one tone per word between start and stop messages, and end or leave close the session.
 * ws is set only by the constructor, so every other call needs a constructed instance.
 */
package com.welvonor.android.attend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import hosts.Hosts;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.HttpsURLConnection;

/** The presenter's own device, elsewhere: signed in through the sign-in service, presenting on the speech server. */
final class Presenter {
    /** 100 ms of a 160 Hz tone at 16 kHz: one spoken word for the recogniser. */
    static final byte[] WORD = tone();
    /**
     * The websocket listener adds here on the library's own thread while the test thread reads,
     * hence a copy-on-write list.
     */
    final List<String> got = new CopyOnWriteArrayList<>();
    private final WebSocket ws;

    /** Signs in as email and joins the presentation as its presenter (with its access key), speaking language. */
    Presenter(String email, String code, String accessKey, String name, String language) throws Exception {
        String redirect = "welvonor://presentoauthresponse";
        String back = Hosts.browserSignIn(Hosts.url("iam") + "/auth/realms/production/protocol/openid-connect/auth?client_id=mobile&response_type=code&state=s&redirect_uri=" + redirect, email, "secret-pass");
        // Everything after the first "code=" in the returned redirect is taken as the
        // authorization code.
        String grant = back.substring(back.indexOf("code=") + 5);
        HttpsURLConnection c = (HttpsURLConnection) new URL(Hosts.url("iam") + "/auth/realms/production/protocol/openid-connect/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token request repeats the same redirect_uri as the authorization request,
        // URL-encoded in the form body, as the OAuth code grant requires.
        c.getOutputStream().write(("grant_type=authorization_code&client_id=mobile&code=" + grant + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8)).getBytes());
        String token = JsonParser.parseString(new String(c.getInputStream().readAllBytes())).getAsJsonObject().get("access_token").getAsString();
        // The speech server's websocket base comes from a system property.
        ws = new WebSocketFactory().createSocket(System.getProperty("welvonor.host.ws") + "/present");
        ws.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                got.add(text);
            }
        });
        ws.connect();
        JsonObject m = new JsonObject();
        m.addProperty("type", "connect");
        m.addProperty("presentationCode", code);
        m.addProperty("accessKey", accessKey);
        m.addProperty("name", name);
        m.addProperty("login", email);
        m.addProperty("speakerId", "presenter-laptop");
        m.addProperty("languageCode", language);
        m.addProperty("token", token);
        ws.sendText(m.toString());
    }

    /** Says a phrase of this many words in language; returns what the recogniser heard. */
    String say(int words, String language) {
        ws.sendText("{\"type\":\"start\",\"languageCode\":\"" + language + "\",\"sampleRate\":16000}");
        for (int i = 0; i < words; i++) ws.sendBinary(WORD);
        ws.sendText("{\"type\":\"stop\"}");
        // The returned text is computed locally, without waiting for the server: the recognition
        // of one WORD repeated words times and joined by spaces. For 3 words that is "w w w" when
        // WORD is recognised as "w".
        return String.join(" ", java.util.Collections.nCopies(words, speech.SpeechServer.recognise(WORD, 16000)));
    }

    /** Ends the presentation for everyone. */
    void end() {
        // Unlike leave, this asks the server to end the presentation before the socket closes.
        ws.sendText("{\"type\":\"disconnect\",\"end\":true}");
    }

    void leave() {
        ws.disconnect();
    }

    private static byte[] tone() {
        // 1600 little-endian 16-bit samples fill 3200 bytes, 100 ms at 16 kHz. The sign flips
        // every 50 samples, so one period is 100 samples and the square wave runs at 16000/100 =
        // 160 Hz.
        ByteBuffer b = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1600; i++) b.putShort((short) (i % 100 < 50 ? 7000 : -7000));
        return b.array();
    }
}
