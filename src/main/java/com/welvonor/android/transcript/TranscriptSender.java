package com.welvonor.android.transcript;

import app.support.AppLogger;
import app.support.FileUtils;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvonor.android.activities.WelvonorBaseActivity;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.Unit;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helper class responsible for creating and sending transcripts to users.
 */
public final class TranscriptSender {
    // Available send formats
    public static final String TEXT = "text";
    /**
     * Any format string other than these is written as plain text.
     */
    public static final String KIRK = "kirk";
    public static final String WEBVTT = "webvtt";

    public static final Companion Companion = new Companion();

    private final Transcript transcript;

    /**
     * Creates a new transcript helper instance
     * @param transcript The transcript record which will be sent
     */
    public TranscriptSender(Transcript transcript) {
        this.transcript = transcript;
    }

    /**
     * Compiles the given transcript as an email message
     * @param activity The activity which will be posting the transcript.
     * @param formats The list of formats for the transcript
     */
    public final void email(WelvonorBaseActivity activity, String[] formats) {
        Intrinsics.checkNotNullParameter(activity, "context");
        Intrinsics.checkNotNullParameter(formats, "formats");

        // The constructor does not reject null. With no transcript, email returns without any
        // message to the user.
        Transcript ts = transcript;
        if (ts != null) {
            try {
                // One file is written per requested format, and all of them are attached to a
                // single outgoing message.
                var arrayList = new ArrayList<Uri>(formats.length);
                for (String str : formats) {
                    // Only WebVTT gets its own base name. Text, Kirk and any other format share
                    // "transcript", and every file ends in ".txt".
                    var str2 = Intrinsics.areEqual(str, WEBVTT) ? WEBVTT : "transcript";
                    FileUtils.Companion companion = FileUtils.Companion;
                    File f = activity.getFilesDir();
                    Intrinsics.checkNotNullExpressionValue(f, "getFilesDir(...)");
                    var createSharedTempFile = companion.createSharedTempFile(f, str2, ".txt");
                    // The authority must match a FileProvider declared in the manifest, and the
                    // files directory must be within its configured paths. Otherwise getUriForFile
                    // throws and the whole send fails.
                    var createPathUri = FileProvider.getUriForFile(activity,
                            "tech.welvonor.android.present.fileProvider", createSharedTempFile);
                    // The file is opened in append mode and written as UTF-8.
                    Closeable use = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(
                                    createSharedTempFile.getAbsoluteFile(), true),
                                    Charset.forName("UTF-8")));
                    // The writer is closed on both the success and failure paths. On failure it is
                    // closed before the exception reaches the outer catch.
                    try {
                        BufferedWriter ci = (BufferedWriter) use;
                        if (Intrinsics.areEqual(str, KIRK)) {
                            new Transcriber(ts).transcribeAsKirkFormat(activity, ci);
                        } else if (Intrinsics.areEqual(str, WEBVTT)) {
                            new Transcriber(ts).transcribeAsWebVtt(activity, ci);
                        } else {
                            new Transcriber(ts).transcribeAsText(activity, ci);
                        }
                        Unit unit = Unit.INSTANCE;
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(use, th);
                            throw th2;
                        }
                    }
                    CloseableKt.closeFinally(use, null);
                    // A URI is collected only after its file has been fully written and closed.
                    arrayList.add(createPathUri);
                }
                Intent intent = new ShareCompat.IntentBuilder(activity).setType("text/plain").setSubject(
                        ts.getTitle() + " - " + ts.getTimestamp()).setText(
                        activity.getString(2131886600)).getIntent();
                // SEND_MULTIPLE is needed because EXTRA_STREAM carries a list of URIs rather than
                // a single one.
                var action = intent.setAction("android.intent.action.SEND_MULTIPLE");
                Intrinsics.checkNotNullExpressionValue(action, "setAction(...)");
                action.putParcelableArrayListExtra("android.intent.extra.STREAM",
                        new ArrayList<>(arrayList));
                activity.startActivity(action);
            } catch (Throwable th3) {

                // A failure in any format aborts the entire send, so no partial set of files is
                // shared. The error is logged, shown to the user and recorded.
                var className = TranscriptSender.class.getCanonicalName();
                var tag = (className != null) ? className : "TranscriptSender";

                AppLogger.instance.logError(tag, "Email transcript failed: " + th3);

                var errorMsg = activity.getString(2131886605);
                Intrinsics.checkNotNullExpressionValue(errorMsg, "getString(...)");
                activity.showShortSnackbar(errorMsg);

                FirebaseCrashlytics.getInstance().recordException(th3);
            }
        }
    }

    /**
     * Compiles the given transcript as an email message in Kirk format
     * @param activity The activity which will be posting the transcript.
     */
    public final void emailAsKirkFormat(WelvonorBaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "context");
        email(activity, new String[]{KIRK});
    }

    /**
     * Compiles the given transcript as an email message in text format
     * @param activity The activity which will be posting the transcript.
     */
    public final void emailAsText(WelvonorBaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "context");
        email(activity, new String[]{TEXT});
    }

    /**
     * Compiles the given transcript as an email message in WebVTT format
     * @param activity The activity which will be posting the transcript.
     */
    public final void emailAsWebVtt(WelvonorBaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "context");
        email(activity, new String[]{WEBVTT});
    }

    /**
     * Retrieves the transcript this helper instance will send
     * @return The transcript this helper instance will send
     */
    public final Transcript getTranscript() {
        return transcript;
    }

    /**
     * Additional constructors and utilities for the TranscriptSender class
     */
    public static final class Companion {
        // private constructor to support singleton initialization
        private Companion() {
        }
    }
}
