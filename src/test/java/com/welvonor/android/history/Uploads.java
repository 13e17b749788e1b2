package com.welvonor.android.history;

import app.network.ApiServiceFactory;
import app.network.BackendApi;
import app.support.AuthStateManager;
import app.support.GzipCompressor;
import com.welvonor.android.apiRequests.CallMessageRequest;
import com.welvonor.android.transcript.Transcript;
import java.util.Date;

/** Saves transcripts the way the live screens do: a CallMessageRequest with the gzipped JSON, through the app's own API call. */
final class Uploads {
    private Uploads() {
    }

    /** A presentation as PresentationCallActivity records it: the presenter (own login) and one translated peer. */
    static Transcript presentation(String code, String title, String presenter, Date start) {
        Transcript t = new Transcript(Transcript.ContentType.PRESENTATION, code, title, presenter, start);
        t.addParticipant("robolectric-device", presenter, "Ada", "ada", "en-US");
        t.addParticipant("peer-1", "", "Bruno", "bruno", "de-DE");
        t.addUtterance("robolectric-device", new Date(start.getTime() + 3000), 2000, "Good morning everyone", "en-US");
        t.addUtterance("peer-1", new Date(start.getTime() + 65000), 3000, "Guten Morgen", "de-DE")
                .addTranslation("Good morning", "en-US");
        t.updateDuration(2);
        return t;
    }

    /** Posts the transcript (or, with a null transcript, the older message list) as the signed-in user. */
    static void post(String code, String name, String initiator, long start, boolean presentation, String transcriptOrMessages) throws Exception {
        CallMessageRequest r = new CallMessageRequest();
        r.setCallID(code);
        r.setName(name);
        r.setCallInitiator(initiator);
        r.setConvStartTimeStamp(start);
        r.setConvEndTimeStamp(start + 120000);
        r.setConvType("CONVERSATION");
        r.setPlatform("android");
        r.setTimeStamp(start);
        r.setPresentation(presentation);
        r.setTranscript(new GzipCompressor().compress(transcriptOrMessages));
        String token = AuthStateManager.instance.getState().getAccessToken();
        if (!ApiServiceFactory.createAuthenticatedRetrofit(token).create(BackendApi.class).postCallMessage(r).execute().isSuccessful())
            throw new IllegalStateException("postCallMessage failed");
    }
}
