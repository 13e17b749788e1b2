/*
 * Robolectric tests that run PresentationCallActivity against a scripted microphone, the gateway
 * and the speech server, with extra WebSocket clients acting as other presenters and attendees. A
 * test sets a fresh email first, because signIn and newPresentation use it. It then opens the
 * screen through present or start, which installs the microphone source and queues speech before
 * the activity starts. say sets toneLeft, which the microphone source drains byte by byte, and
 * each peer socket's incoming text goes into a list the test checks. close() then tears down the
 * screen held in live, every socket in sockets, and any refusal set on the speech server.
 */
package com.welvonor.android.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.support.AppConfig;
import app.support.AuthStateManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppPresentDetailsActivity;
import com.welvonor.android.activities.PresentationCallActivity;
import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.presentations.PresentationsTest;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Test;
import hosts.Speaker;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import speech.SpeechServer;

/** The presenter's live presentation screen against the gateway and speech-server stand-ins. */
@Config(shadows = Speaker.class)
public class PresentationCallTest extends AppTest {
    /** 100 ms of a 160 Hz tone at 16 kHz: every window the recogniser sees is the same. */
    private static final byte[] TONE = tone();
    /**
     * Every socket that peer opens is added here, so that close() disconnects them even when an
     * assertion fails partway through a test.
     */
    private final List<WebSocket> sockets = new ArrayList<>();
    /** How many more bytes of the tone the microphone hears before silence. */
    private volatile long toneLeft;

    /**
     * Set by start and by the signed-out test, so that close() can finish whichever screen the
     * test opened.
     */
    private PresentationCallActivity live;

    /** Closes the screen (its recorder and service go with it) and the other devices' sockets. */
    @After
    public void close() throws Exception {
        // The end-for-all test leaves the screen already finishing, so it is only finished here if
        // it is still alive. The 200 ms run gives the destroy callbacks time to run on the
        // simulated device.
        if (live != null && !live.isDestroyed()) {
            live.finish();
            device.run(200);
        }
        // refuse(false) comes after the disconnects so that a test stopped while the server
        // refused connections cannot affect the next test.
        sockets.forEach(WebSocket::disconnect);
        SpeechServer.refuse(false);
    }

    /**
     * present queues 1000 ms of tone before the screen starts, so the presenter's own first row
     * should begin with the recognised word.
     */
    @Test
    public void presenterSeesOwnAndPeerRowsAndHearsPeers() throws Exception {
        email = "live-present@example.org";
        PresentationCallActivity a = present("NONE");
        // This asks the server what it makes of one tone window, so the assertions compare against
        // the server's own output instead of a fixed string.
        String word = SpeechServer.recognise(TONE, 16000);
        assertTrue(device.runUntil(() -> rowTexts(a).stream().anyMatch(t -> t.startsWith(word)), 20000));
        // The presenter turns received speech on.
        a.findViewById(R.id.leftIcon).performClick();
        // The presentation is reserved for 3 minutes: the countdown banner shows.
        assertTrue(device.runUntil(() -> a.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE, 10000));
        // The 3 comes from requiredMinutes in newPresentation.
        assertTrue(((TextView) a.findViewById(R.id.subtitleText)).getText().toString().contains("3"));
        // Another presenter of the same code, speaking German on /session.
        List<String> got = new CopyOnWriteArrayList<>();
        // Peers on /session count as presenters and peers on /attend as attendees, as the users()
        // checks in other tests show.
        WebSocket peer = peer("/session", got);
        peer.sendText(connect(a.getIntent(), "Grace Hopper", "de-DE"));
        peer.sendText("{\"type\":\"start\",\"languageCode\":\"de-DE\",\"sampleRate\":16000}");
        // Five windows sent between start and stop are recognised as five copies of the word
        // joined by spaces. The presenter sees that text translated from German into the
        // presentation's en-US.
        for (int i = 0; i < 5; i++) peer.sendBinary(TONE);
        peer.sendText("{\"type\":\"stop\"}");
        String expected = SpeechServer.translate(word + " " + word + " " + word + " " + word + " " + word, "de-DE", "en-US");
        assertTrue(rowTexts(a).toString(), device.runUntil(() -> rowTexts(a).contains(expected), 10000));
        // Besides the translated text, the row shows the peer's initials and full name as separate
        // texts.
        assertTrue(rowTexts(a).contains("GH"));
        assertTrue(rowTexts(a).contains("Grace Hopper"));
        // Its synthesised speech plays; the row is marked played when the audio ends.
        assertTrue(device.runUntil(() -> row(a, expected).getAlpha() < 1f, 10000));
    }

    /**
     * Here the presenter is registered but never signed in, and the presentation is created
     * directly on the gateway. The screen is reached from the dashboard by code and key, then
     * through the details screen that asks for a name.
     */
    @Test
    public void signedOutPresenterPresentsByCodeAndKeyFromThePresentHome() throws Exception {
        email = "live-signed-out@example.org";
        hosts.Hosts.registerUser(email, password, "Ada", "Lovelace");
        JsonObject f = new JsonObject();
        f.addProperty("title", "Open lecture");
        f.addProperty("accessKey", "key-135790");
        f.addProperty("languageCode", "en-US");
        String code = gateway.Gateway.addPresentation(email, f).get("presentationCode").getAsString();
        // The EULA and the microphone are set up before any screen starts, so the live screen
        // records scripted audio when it opens.
        eulaAccepted();
        microphone();
        Activity home = device.start(new Intent(app, PresentAppDashboardActivity.class), 200);
        ((EditText) PresentationsTest.view(home, "thirdInput")).setText(code);
        ((EditText) PresentationsTest.view(home, "secondInput")).setText("key-135790");
        // Running the device once lets the input watchers reformat the code before the button
        // reads it.
        device.run(0);
        ((View) PresentationsTest.view(home, "thirdButton")).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof PresentAppPresentDetailsActivity, 10000));
        ((EditText) PresentationsTest.view(device.top(), "inputEditText")).setText("Grace");
        ((View) PresentationsTest.view(device.top(), "actionButton")).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationCallActivity, 10000));
        // The screen is kept in live so that close() finishes it.
        live = (PresentationCallActivity) device.top();
        List<String> got = new CopyOnWriteArrayList<>();
        peer("/attend", got).sendText(connect(live.getIntent(), "Alan Turing", "fr-FR"));
        // Speech is only queued once the server lists one presenter and one attendee, so that both
        // phrases are routed to the attendee.
        assertTrue(device.runUntil(() -> SpeechServer.users(code).getAsJsonArray("presenters").size() == 1
                && SpeechServer.users(code).getAsJsonArray("attendees").size() == 1, 10000));
        // Two phrases with a pause between them: each reaches the attendee in French, and is a row.
        String word = SpeechServer.recognise(TONE, 16000);
        // say(500) queues 16000 bytes, which is five tone windows. The pause in the loop splits
        // the speech into separate phrases. The counts are cumulative, so pass n checks for n
        // French messages and n rows.
        for (int n = 1; n <= 2; n++) {
            say(500);
            // The lambdas need an effectively final copy of the loop counter.
            int phrases = n;
            assertTrue(device.runUntil(() -> got.stream().filter(t -> t.contains("\"translatedText\":\"[fr] " + word)).count() == phrases, 20000));
            assertTrue(rowTexts(live).toString(), device.runUntil(() -> rowTexts(live).stream().filter(t -> t.startsWith(word)).count() == phrases, 10000));
        }
    }

    @Test
    public void usersButtonShowsPresentersAndParticipants() throws Exception {
        email = "live-users@example.org";
        PresentationCallActivity a = present("NONE");
        // The presentation code is read back from the extra the screen was started with.
        String code = a.getIntent().getStringExtra(new AppConfig().getPresentationIdKey());
        List<String> got = new CopyOnWriteArrayList<>();
        peer("/attend", got).sendText(connect(a.getIntent(), "Grace Hopper", "fr-FR"));
        peer("/attend", got).sendText(connect(a.getIntent(), "Alan Turing", "de-DE"));
        // Waiting until the second peer's name reaches the first socket means the server has
        // registered both attendees before the sheet is opened.
        assertTrue(device.runUntil(() -> got.stream().anyMatch(m -> m.contains("Alan Turing")), 10000));
        device.run(300);
        // rowSix is the button that opens the users sheet, tagged "session user fragment".
        a.findViewById(R.id.rowSix).performClick();
        assertTrue(device.runUntil(() -> a.getSupportFragmentManager().findFragmentByTag("session user fragment") != null, 5000));
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("session user fragment");
        device.run(300);
        // The texts are collected in view order, so index checks describe the on-screen order.
        List<String> shown = textsIn(sheet.requireDialog().getWindow().getDecorView());
        // The code as title, the presenter, then the participants newest first, each with initials.
        assertEquals(code, shown.get(0));
        // This is the signed-in presenter's first name. Each participant must come after it, the
        // later joiner first.
        int at = shown.indexOf("Ada");
        assertTrue(shown.toString(), at > 0 && shown.indexOf("Alan Turing") > at && shown.indexOf("Grace Hopper") > shown.indexOf("Alan Turing"));
        // Each participant's initials sit in the view immediately before the full name.
        assertEquals("AT", shown.get(shown.indexOf("Alan Turing") - 1));
        assertEquals("GH", shown.get(shown.indexOf("Grace Hopper") - 1));
    }

    /**
     * The owner creates the presentation with save mode ALL, then signs out. A second account
     * opens the same presentation, so the screen acts as a co-presenter's.
     */
    @Test
    public void endForAllEndsForAttendeesAndSavesTheCoPresentersTranscript() throws Exception {
        email = "end-owner@example.org";
        signIn();
        PresentationModel m = newPresentation("ALL");
        AuthStateManager.instance.clear();
        email = "end-copresenter@example.org";
        signIn();
        PresentationCallActivity a = start(m);
        List<String> got = new CopyOnWriteArrayList<>();
        peer("/attend", got).sendText(connect(a.getIntent(), "Grace Hopper", "fr-FR"));
        String word = SpeechServer.recognise(TONE, 16000);
        // Ending is only tried once a recognised phrase has reached the attendee, so there is a
        // transcript to save.
        assertTrue(device.runUntil(() -> got.stream().anyMatch(t -> t.contains("\"phrase\"") && t.contains(word)), 20000));
        // rowThree opens the end dialog. For this presenter it shows leave and cancel as well as
        // OK, unlike the dialog another presenter's end produces.
        a.findViewById(R.id.rowThree).performClick();
        device.run(100);
        Dialog ended = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ended.findViewById(R.id.ended_leave_button).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.ended_cancel_button).getVisibility());
        ended.findViewById(R.id.ended_ok_button).performClick();
        assertTrue(device.runUntil(() -> got.stream().anyMatch(t -> t.contains("\"end\"")), 10000));
        // The gateway marks the presentation ENDED after OK ends it for everyone.
        assertEquals("ENDED", gateway.Gateway.presentationOf(m.getPresentationID()).get("presentationState").getAsString());
        Dialog save = ShadowDialog.getLatestDialog();
        // The save prompt is a second dialog, distinct from the end dialog.
        assertNotSame(ended, save);
        save.findViewById(R.id.timeout_primary_button).performClick();
        // Saving is detected by a gateway call-message record whose callID equals the presentation
        // code.
        assertTrue(device.runUntil(() -> gateway.Gateway.callMessages().stream()
                .anyMatch(t -> t.get("callID").getAsString().equals(m.getPresentationID())), 10000));
        assertTrue(a.isFinishing());
        // The history screen, opened in presenter mode, must list the title newPresentation gave.
        android.app.Activity history = device.start(new android.content.Intent(app, com.welvonor.android.activities.HistoryActivity.class).putExtra("is_presentor", true), 0);
        assertTrue(device.runUntil(() -> textsIn(history.getWindow().getDecorView()).contains("Quarterly review"), 10000));
    }

    /**
     * This test checks three things: the language sheet sets the target language, the two most
     * recent choices stay as shortcuts, and received speech is played or not according to the
     * speaker toggle.
     */
    @Test
    public void languageSheetSwitchesLanguageKeepsRecentOnesAndHeadsetSpeakerPlays() throws Exception {
        email = "live-language@example.org";
        PresentationCallActivity a = present("NONE");
        String word = SpeechServer.recognise(TONE, 16000);
        assertTrue(device.runUntil(() -> rowTexts(a).stream().anyMatch(t -> t.startsWith(word)), 20000));
        // A headset is plugged in: the speaker toggle shows and received speech is on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(device.runUntil(() -> a.findViewById(R.id.leftIcon).getVisibility() == View.VISIBLE, 5000));
        // French is chosen last, so it is the current label, valueTwo holds it as the latest
        // recent choice, and valueThree holds German.
        String german = choose(a, "German"), french = choose(a, "French");
        assertEquals(french, ((TextView) a.findViewById(R.id.labelText)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.valueThree)).getText().toString().contains(german));
        assertTrue(((TextView) a.findViewById(R.id.valueTwo)).getText().toString().contains(french));
        // Tapping the older shortcut switches the label back to German.
        a.findViewById(R.id.valueThree).performClick();
        assertEquals(german, ((TextView) a.findViewById(R.id.labelText)).getText().toString());
        // Another presenter speaks English: the phrase arrives in German and is played.
        WebSocket peer = peer("/session", new CopyOnWriteArrayList<>());
        peer.sendText(connect(a.getIntent(), "Grace Hopper", "en-US"));
        // Three windows spoken in English must arrive translated into German and be marked played.
        String phrase = speak(peer, 3);
        String expected = SpeechServer.translate(phrase, "en-US", "de-DE");
        assertTrue(device.runUntil(() -> rowTexts(a).contains(expected) && row(a, expected).getAlpha() < 1f, 10000));
        // The toggle turns received speech off: the next phrase is shown but not played.
        a.findViewById(R.id.leftIcon).performClick();
        // The pause lets the toggle take effect before the next phrase is sent.
        device.run(300);
        String next = SpeechServer.translate(speak(peer, 2), "en-US", "de-DE");
        assertTrue(device.runUntil(() -> rowTexts(a).contains(next), 10000));
        // The 1.5 s wait gives playback time to happen, so an alpha still at exactly 1 shows the
        // phrase was not played.
        device.run(1500);
        assertEquals(1f, row(a, next).getAlpha(), 0f);
    }

    @Test
    public void droppedSocketReconnectsSilentlyAndPastTheBudgetShowsOffline() throws Exception {
        email = "live-reconnect@example.org";
        PresentationCallActivity a = present("NONE");
        String code = a.getIntent().getStringExtra(new AppConfig().getPresentationIdKey());
        // included_panel is the offline panel, which is GONE while connected.
        View offline = a.findViewById(R.id.included_panel);
        String word = SpeechServer.recognise(TONE, 16000);
        assertTrue(device.runUntil(() -> rowTexts(a).stream().anyMatch(t -> t.startsWith(word)), 20000));
        // The offline panel may show only from 5 s after the start.
        device.run(5000);
        // Row count before the drop; a larger count later proves a phrase was recognised after
        // reconnecting.
        int rows = rowTexts(a).size();
        // The server drops the socket while the presenter speaks: the service reconnects, rejoins and restarts
        // recognition; the screen shows the new phrase and no offline panel.
        say(1500);
        device.run(300);
        SpeechServer.drop(code);
        // Recovery means a new row appears and the server lists the presenter again.
        assertTrue(device.runUntil(() -> rowTexts(a).size() > rows && SpeechServer.users(code).getAsJsonArray("presenters").size() == 1, 15000));
        assertEquals(View.GONE, offline.getVisibility());
        // Unreachable past the retry budget: the screen is told and shows the offline panel, until the server is back.
        SpeechServer.refuse(true);
        SpeechServer.drop(code);
        assertTrue(device.runUntil(() -> offline.getVisibility() == View.VISIBLE, 15000));
        SpeechServer.refuse(false);
        assertTrue(device.runUntil(() -> offline.getVisibility() == View.GONE, 15000));
        // The device loses its network: the offline panel shows until it is back.
        device.online(false);
        assertTrue(device.runUntil(() -> offline.getVisibility() == View.VISIBLE, 5000));
        device.online(true);
        assertTrue(device.runUntil(() -> offline.getVisibility() == View.GONE, 5000));
    }

    /**
     * This test checks that a presenter who has scrolled away from the newest rows gets a button
     * counting the new phrases, which scrolls back down when tapped.
     */
    @Test
    public void scrolledUpPresenterGetsTheNewRowsButton() throws Exception {
        email = "live-jump@example.org";
        PresentationCallActivity a = present("NONE");
        WebSocket peer = peer("/session", new CopyOnWriteArrayList<>());
        peer.sendText(connect(a.getIntent(), "Grace Hopper", "en-US"));
        // Each speak sends one window between start and stop, so this sends 15 separate phrases.
        for (int i = 0; i < 15; i++) speak(peer, 1);
        assertTrue(device.runUntil(() -> rowTexts(a).size() >= 12, 10000));
        android.widget.ScrollView list = a.findViewById(R.id.resultScrollView);
        device.run(300);
        // The list followed the new rows down on its own.
        assertTrue(list.getScrollY() > 0);
        // The presenter scrolls back to the top; two more phrases arrive.
        list.scrollTo(0, 0);
        speak(peer, 1);
        speak(peer, 1);
        TextView jump = a.findViewById(R.id.secondButton);
        // Only the two phrases sent after scrolling to the top are counted.
        assertTrue(device.runUntil(() -> jump.getVisibility() == View.VISIBLE && jump.getText().toString().equals("2 new messages"), 10000));
        jump.performClick();
        assertEquals(View.GONE, jump.getVisibility());
        // Tapping the button hides it and moves the list away from the top.
        assertTrue(list.getScrollY() > 0);
    }

    @Test
    public void anotherPresenterEndingForAllShowsTheEndedDialog() throws Exception {
        email = "live-ended@example.org";
        PresentationCallActivity a = present("NONE");
        WebSocket peer = peer("/session", new CopyOnWriteArrayList<>());
        peer.sendText(connect(a.getIntent(), "Grace Hopper", "en-US"));
        String code = a.getIntent().getStringExtra(new AppConfig().getPresentationIdKey());
        // The end is only sent once the server lists both presenters, so it comes from a
        // registered presenter.
        assertTrue(device.runUntil(() -> SpeechServer.users(code).getAsJsonArray("presenters").size() == 2, 10000));
        // The disconnect with end true carries the signed-in user's token, the same token the peer
        // joined with.
        peer.sendText("{\"type\":\"disconnect\",\"end\":true,\"token\":\"" + token() + "\"}");
        // Once playback is idle, the deferred end dialog says the presentation was ended.
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog ended = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.presentation_lost), ((TextView) ended.findViewById(R.id.ended_title_text)).getText().toString());
        // The dialog shown when another presenter ends the presentation has no leave button.
        assertEquals(View.GONE, ended.findViewById(R.id.ended_leave_button).getVisibility());
    }

    // ---- the user's and the other devices' part ----

    /** Opens the language sheet from the language label and taps the language whose name contains name; returns the label shown. */
    private String choose(PresentationCallActivity a, String name) throws Exception {
        a.findViewById(R.id.labelText).performClick();
        device.run(100);
        // This takes the first ListView inside the language sheet.
        android.widget.ListView list = find(a.findViewById(R.id.languageSelect), android.widget.ListView.class, v -> true);
        int at = -1;
        // The search stops at the first item whose text contains the name; at stays -1 if none
        // matches.
        for (int i = 0; i < list.getAdapter().getCount() && at < 0; i++) if (list.getAdapter().getItem(i).toString().contains(name)) at = i;
        list.performItemClick(null, at, 0);
        device.run(100);
        return ((TextView) a.findViewById(R.id.labelText)).getText().toString();
    }

    /** The peer speaks n windows of the tone in its language and pauses; returns what the recogniser makes of it. */
    private static String speak(WebSocket peer, int n) {
        // The peer always declares en-US, whatever language it joined with.
        peer.sendText("{\"type\":\"start\",\"languageCode\":\"en-US\",\"sampleRate\":16000}");
        for (int i = 0; i < n; i++) peer.sendBinary(TONE);
        peer.sendText("{\"type\":\"stop\"}");
        // The server recognises each window as the same word, so n windows give n copies joined by
        // spaces, matching its phrase text.
        return String.join(" ", java.util.Collections.nCopies(n, SpeechServer.recognise(TONE, 16000)));
    }

    /**
     * The signed-in user creates the presentation and so opens the screen as its owner.
     */
    private PresentationCallActivity present(String saveMode) throws Exception {
        signIn();
        return start(newPresentation(saveMode));
    }

    /** Opens the live screen with the Intent PresentationNowActivity uses, the microphone hearing the tone while speaking. */
    private PresentationCallActivity start(PresentationModel m) throws Exception {
        // The audio source has to be in place before the screen creates its recorder.
        microphone();
        // The second of tone is queued before the screen opens, so the first recording already
        // contains speech.
        say(1000);
        Intent intent = new Intent(app, PresentationCallActivity.class)
                .putExtra(new AppConfig().getPresentationIdKey(), m.getPresentationID())
                .putExtra(new AppConfig().getPresentationNameKey(), m.getPresentationName())
                .putExtra("presentation", m)
                .putExtra("ismanage", true);
        // The screen is remembered in live for close().
        live = (PresentationCallActivity) device.start(intent, 0);
        return live;
    }

    /** The microphone, allowed, hears the tone while the presenter speaks (see say) and silence otherwise. */
    private void microphone() {
        device.clock(true);
        // RECORD_AUDIO is granted so the screen can record without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // The read position lasts across calls, so the tone keeps its phase from one read to
            // the next.
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 16-bit audio at 16 kHz is 32000 bytes a second, so a read sleeps as long as its
                // audio lasts; a 3200-byte read sleeps 100 ms.
                sleep(size * 1000L / 32000);
                // Each byte is tone while toneLeft is positive and silence afterwards. toneLeft
                // counts down with every byte read.
                for (int i = 0; i < size; i++, at++, toneLeft--) data[offset + i] = toneLeft > 0 ? TONE[at % TONE.length] : 0;
                return size;
            }
        });
    }

    /** Creates the presentation on the gateway as the presentations screens do, and the model they hand over. */
    private PresentationModel newPresentation(String saveMode) throws Exception {
        String account = gateway.Gateway.addAccount(email, "Team", 600);
        JsonObject body = new JsonObject();
        body.addProperty("title", "Quarterly review");
        body.addProperty("accessKey", "key-123456");
        body.addProperty("accountId", account);
        body.addProperty("languageCode", "en-US");
        body.addProperty("requiredMinutes", 3);
        // The transcript is saved for every mode except NONE.
        body.addProperty("saveTranscript", !saveMode.equals("NONE"));
        body.addProperty("saveTranscriptMode", saveMode);
        // The presentation is created through the gateway's REST endpoint with the signed-in
        // user's bearer token, as the app does.
        HttpsURLConnection c = (HttpsURLConnection) new URL(hosts.Hosts.url("gateway") + "/Welvonor/rest/presentations").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token());
        c.setRequestProperty("x_device", "robolectric-device");
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes());
        // The code, title, key and owner id come from the gateway's response; the other model
        // fields repeat what was sent.
        JsonObject p = JsonParser.parseString(new String(c.getInputStream().readAllBytes())).getAsJsonObject();
        PresentationModel m = new PresentationModel();
        m.setPresentationID(p.get("presentationCode").getAsString());
        m.setPresentationName(p.get("title").getAsString());
        m.setAccessKey(p.get("accessKey").getAsString());
        m.setAccountId(account);
        m.setLanguageCode("en-US");
        m.setUserID(p.get("ownerId").getAsString());
        m.setSaveTranscript(!saveMode.equals("NONE"));
        m.setSaveTranscriptMode(saveMode);
        return m;
    }

    /**
     * Peers send this token in their connect and end messages, so they act under the test's
     * signed-in account.
     */
    private static String token() {
        return AuthStateManager.INSTANCE.getState().getAccessToken();
    }

    /** A second device on the speech server; what it receives goes to got. */
    private WebSocket peer(String path, List<String> got) throws Exception {
        // The server address comes from a system property; the path chooses a presenter or an
        // attendee connection.
        WebSocket ws = new WebSocketFactory().createSocket(System.getProperty("welvonor.host.ws") + path);
        // The listener is added before connecting, so messages that arrive straight after the
        // connect are recorded too.
        ws.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                got.add(text);
            }
        });
        ws.connect();
        sockets.add(ws);
        return ws;
    }

    private static String connect(Intent callIntent, String name, String language) {
        // The peer joins the screen's own presentation with its access key, taken from the model
        // serialised into the screen's Intent. The login and speakerId are the same for every
        // peer.
        PresentationModel m = (PresentationModel) callIntent.getSerializableExtra("presentation");
        JsonObject c = new JsonObject();
        c.addProperty("type", "connect");
        c.addProperty("presentationCode", m.getPresentationID());
        c.addProperty("accessKey", m.getAccessKey());
        c.addProperty("name", name);
        c.addProperty("login", "grace@example.org");
        c.addProperty("speakerId", "peer-device");
        c.addProperty("languageCode", language);
        c.addProperty("token", token());
        return c.toString();
    }

    /** Every text shown in the phrase list, rows and headers alike. */
    private static List<String> rowTexts(PresentationCallActivity a) {
        // rowFour is the view that holds the phrase rows.
        return textsIn(a.findViewById(R.id.rowFour));
    }

    /** The presenter speaks for ms. */
    private void say(long ms) {
        // There are 32 bytes per millisecond (16000 samples of 2 bytes each), so say(500) queues
        // 16000 bytes, which is five tone windows.
        toneLeft = ms * 32;
    }

    private static TextView row(PresentationCallActivity a, String text) {
        // This returns the first TextView whose text is exactly the given text.
        return find(a.findViewById(R.id.rowFour), TextView.class, t -> t.getText().toString().equals(text));
    }

    private static byte[] tone() {
        // 1600 little-endian 16-bit samples give 3200 bytes.
        ByteBuffer b = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN);
        // i % 100 < 50 gives 50 high samples then 50 low ones, a period of 100 samples.
        for (int i = 0; i < 1600; i++) b.putShort((short) (i % 100 < 50 ? 7000 : -7000));
        return b.array();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that the thread reading the recorder can still
            // see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
