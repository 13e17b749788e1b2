/*
 * Exports a Transcript to a BufferedWriter in one of three layouts: a timed line-per-cue format,
 * plain text and WebVTT. Each public method writes a byte-order mark, a header from the
 * transcript's title, session id, creator, start time and duration, and one line per participant.
 * It then walks the participants' language codes and, for each language not yet written, writes a
 * section holding every utterance in that language, using a matching translation when one exists.
 * The timed layouts measure cue times from the transcript's start through appendCueLine and
 * formatCueTime; the writer is never flushed or closed here.
 */
package com.welvonor.android.transcript;

import com.welvonor.android.R;

import app.language.LanguageManager;

import app.support.DateTimeUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class Transcriber {
  private final Transcript transcript;

  public Transcriber(Transcript transcript) {
    this.transcript = transcript;
  }

  public final Transcript getTranscript() {
    return transcript;
  }

  /**
   * Writes one line of the form "name [tag] language", where the name has its line breaks replaced
   * and the language is the name LanguageManager gives for the code.
   */
  private final void appendParticipantIdentifier(BufferedWriter writer, Participant participant) throws  IOException {
    writer.write(sanitizeString(participant.getName()));
    writer.write(" [");
    writer.write(participant.getTag());
    writer.write("] ");
    writer.write(LanguageManager.Companion.getLanguageName(participant.getLanguageCode()));
    writer.newLine();
  }

  private final void appendLanguageIdentifier(BufferedWriter writer, String languageCode) throws IOException {
    writer.write("(");
    writer.write(LanguageManager.Companion.getLanguageName(languageCode));
    writer.write(")");
    writer.newLine();
  }

  // Writes "start --> end" relative to the transcript start and returns the cue end time.
  private final long appendCueLine(BufferedWriter writer, Utterance utterance, long startTime, long previousCueEnd) throws IOException, ParseException {
    long cueStart;

    // Subtracting the transcript start makes times relative: with the start at 10:00:00.000 and an
    // utterance stamped 10:01:05.500, cueEnd is 65500 ms, and a duration of 2500 gives cueStart
    // 63000, written as 00:01:03.000 --> 00:01:05.500.
    long cueEnd = DateTimeUtils.Companion.parseIso8601(utterance.getTimestamp()).getTime() - startTime;
    if (utterance.getDuration() > 0) {
      cueStart = cueEnd - utterance.getDuration();
    } else {
      cueStart = previousCueEnd;
    }
    writer.write(formatCueTime(cueStart));
    writer.write(" --> ");
    writer.write(formatCueTime(cueEnd));
    return cueEnd;
  }

  /**
   * Splits milliseconds into hours, minutes, seconds and milliseconds by subtracting each larger
   * unit in turn; 3723004 ms becomes 01:02:03.004. Past 99 hours the hour field grows beyond two
   * digits, since %02d only sets a minimum width.
   */
  private final String formatCueTime(long duration) {
    Object[] timeParts = {
      Long.valueOf(TimeUnit.MILLISECONDS.toHours(duration)),
      Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration)))),
      Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration)))))),
      Long.valueOf(TimeUnit.MILLISECONDS.toMillis(((duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))))) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds((duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration)))))))),
    };

    String format = String.format("%02d:%02d:%02d.%03d", Arrays.copyOf(timeParts, timeParts.length));
    return format;
  }

  /**
   * Returns the original text when the utterance is already in the wanted language, or else the
   * first translation whose code matches. When no translation matches it falls back to the
   * original text, so every section has a line for every utterance.
   */
  private final String getLanguageText(String codePar, Utterance codeExch){
    String translation;

    if (languageCodesEqual(codeExch.getUtterance().getLanguageCode(), codePar)) {
      translation = codeExch.getUtterance().getText();
    } else {
      Iterator it = codeExch.getTranslations().iterator();

      while (true) {
        if (!it.hasNext()) {
          translation = codeExch.getUtterance().getText();
          break;
        } else {
          TextString translation2 = (TextString) it.next();
          if (languageCodesEqual(translation2.getLanguageCode(), codePar)) {
            translation = translation2.getText();
            break;
          }
        }
      }
    }

    return translation;
  }

  /**
   * Returns the tag of the first participant whose key equals the utterance key; an unknown key is
   * written as the key itself instead of failing.
   */
  private final String getSpeakerTag(String key, List<Participant> participants) {
    Iterator<Participant> it = participants.iterator();

    while (true) {
      if (!it.hasNext()) {
        return key;
      } else {
        Participant participantEntry = it.next();
        if (Objects.equals(participantEntry.getKey(), key)) {
          return participantEntry.getTag();
        }
      }
    }
  }

  // Codes match when equal or when one contains the other (e.g. "en" and "en-US").
  private final boolean languageCodesEqual(String first, String second) {
    boolean equal;
    if (!Objects.equals(first, second)) {
      // Containment is checked both ways, so "es" also matches "es-419", and the order of the
      // arguments does not change the answer.
      if (!first.contains(second)) {
        if (!second.contains(first)) {
          equal = false;
          return equal;
        }
      }
      equal = true;
    } else {
      equal = true;
    }

    return equal;
  }

  /**
   * Null becomes an empty string, and carriage returns and newlines become spaces, so a value
   * cannot break a one-line field.
   */
  private final String sanitizeString(String non) {
    String str;
    if (non != null) {
      str = non.replace('\n', ' ');
      if (str != null) {
        str = str.replace('\r', ' ');
        if (str != null) {
          return str;
        }
      }
    }
    return "";
  }

  // Keeps cue text on one line and escapes the characters WebVTT reads as markup.
  private final String escapeCueText(String text) {
    return sanitizeString(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Writes the title, the optional session id and a "creator - date - N minutes" line, then the
   * participant list, then per language a "(language)" heading and lines such as "00:00:03.000 -->
   * 00:00:05.500 [A] text", with the text kept on one line.
   */
  public final void transcribeAsKirkFormat(AppCompatActivity context, BufferedWriter writer) throws IOException, ParseException {
    // U+FEFF goes first so readers can detect the Unicode encoding; every export opens with this
    // mark.
    writer.append('\ufeff');
    writer.write(sanitizeString(transcript.getTitle()));
    writer.newLine();

    // The session id line is left out when the id is empty.
    if (transcript.getSessionId().length() > 0) {
      writer.write(transcript.getSessionId());
      writer.newLine();
    }

    writer.write(sanitizeString(transcript.getCreator()));
    writer.write(" - ");
    // The start time is parsed from its ISO 8601 form and shown in DateFormat's default date-time
    // style for the current locale.
    writer.write(DateFormat.getDateTimeInstance().format(DateTimeUtils.Companion.parseIso8601(transcript.getTimestamp())));
    writer.write(" - ");
    writer.write(String.valueOf(transcript.getDuration()));
    writer.write(" ");

    // A duration of exactly 1 picks the singular minute string; 0 and every other value use the
    // plural.
    if (transcript.getDuration() == 1){
      writer.write(context.getString(R.string.minute_singular));
    } else {
      writer.write(context.getString(R.string.minutes_plural));
    }

    writer.newLine();
    List<Participant> participants = transcript.getParticipants();
    writer.newLine();
    Iterator<Participant> localParticipants = participants.iterator();

    while (true) {
      if (!localParticipants.hasNext()) {
        break;
      } else {
        Participant language = localParticipants.next();
        appendParticipantIdentifier(writer, language);
      }
    }

    writer.newLine();
    // The transcript start in epoch milliseconds is the zero point for every cue time.
    long timedate = DateTimeUtils.Companion.parseIso8601(transcript.getTimestamp()).getTime();
    ArrayList<String> listCodes = new ArrayList<>();
    Iterator<Participant> languageStage = participants.iterator();

    while (languageStage.hasNext()) {
      String languageCode = languageStage.next().getLanguageCode();
      boolean isNewLanguage = true;

      // Each language is written only once
      if (!listCodes.isEmpty()) {
        Iterator<String> codeIterator = listCodes.iterator();

        while (codeIterator.hasNext()) {
          if (languageCodesEqual(codeIterator.next(), languageCode)) {
            isNewLanguage = false;
            break;
          }
        }
      }

      // Because codes match by containment, participants with "en" and "en-US" share one section,
      // labelled by whichever code comes first in the participant list.
      if (isNewLanguage) {
        listCodes.add(languageCode);
        writer.newLine();
        appendLanguageIdentifier(writer, languageCode);
        writer.newLine();
        List<Utterance> utterances = transcript.getUtterances();
        Iterator<Utterance> lastCue = utterances.iterator();

        // Reset for each section, so each language's timing starts from zero instead of continuing
        // from the previous section.
        long lastCueEnd = 0;
        while (true) {
          if (!lastCue.hasNext()){
            break;
          } else {
            Utterance utterance = lastCue.next();

            lastCueEnd = appendCueLine(writer, utterance, timedate, lastCueEnd);
            writer.write(" [");
            writer.write(getSpeakerTag(utterance.getKey(), participants));
            writer.write("] ");
            writer.write(sanitizeString(getLanguageText(languageCode, utterance)));
            writer.newLine();
          }
        }

        writer.newLine();
      }
    }
  }

  /**
   * Plain text output: the header from appendTextHeader, the participant list, then per language a
   * "(language)" heading followed by one line per utterance, with no timings.
   */
  public final void transcribeAsText(AppCompatActivity context, BufferedWriter writer) throws IOException, ParseException {
    boolean isNewLanguage;
    Iterator<Utterance> it;

    writer.append('\ufeff');
    appendTextHeader(context, writer);
    List<Participant> participants = transcript.getParticipants();
    writer.newLine();
    Iterator<Participant> localParticipants = participants.iterator();

    while (true) {
      if (!localParticipants.hasNext()) {
        break;
      } else {
        Participant language = localParticipants.next();

        appendParticipantIdentifier(writer, language);
      }
    }

    ArrayList<String> listCodes = new ArrayList<>();
    Iterator<Participant> languageStage = participants.iterator();

    while (languageStage.hasNext()) {
      Participant participant = languageStage.next();
      String languageCode = participant.getLanguageCode();

      isNewLanguage = true;

      // Each language is written only once
      if (!listCodes.isEmpty()) {
        Iterator<String> iterator = listCodes.iterator();

        while (iterator.hasNext()) {
          if (languageCodesEqual(iterator.next(), languageCode)) {
            isNewLanguage = false;
            break;
          }
        }
      }

      if (isNewLanguage) {
        listCodes.add(languageCode);
        writer.newLine();
        appendLanguageIdentifier(writer, languageCode);

        List<Utterance> utterances = transcript.getUtterances();
        it = utterances.iterator();

        // Reset for each language, so each section opens with a speaker tag.
        String lastSpeakerKey = null;

        while (true) {
          if (!it.hasNext()){
            break;
          } else {
            Utterance exchange = it.next();

            // The speaker tag is written only when the speaker changes
            if (!((transcript.getContentType() == Transcript.ContentType.PRESENTATION) || Objects.equals(exchange.getKey(), lastSpeakerKey))) {
              // For PRESENTATION transcripts this branch never runs, so no speaker tags are
              // written at all.
              lastSpeakerKey = exchange.getKey();
              writer.write("[");
              writer.write(getSpeakerTag(exchange.getKey(), participants));
              writer.write("] ");
            }

            writer.write(getLanguageText(languageCode, exchange));
            writer.newLine();
          }
        }
      }
    }
  }

  /**
   * Writes the same fields as the other headers, but each on its own line: title, optional session
   * id, creator, date and duration.
   */
  private final void appendTextHeader(AppCompatActivity context, BufferedWriter writer) throws IOException, ParseException {
    writer.write(sanitizeString(transcript.getTitle()));
    writer.newLine();

    if (transcript.getSessionId().length() > 0) {
      writer.write(transcript.getSessionId());
      writer.newLine();
    }

    writer.write(sanitizeString(transcript.getCreator()));

    writer.newLine();
    writer.write(DateFormat.getDateTimeInstance().format(DateTimeUtils.Companion.parseIso8601(transcript.getTimestamp())));

    writer.newLine();
    writer.write(String.valueOf(transcript.getDuration()));
    writer.write(" ");
    if (transcript.getDuration() == 1L) {
      writer.write(context.getString(R.string.minute_singular));
    } else {
      writer.write(context.getString(R.string.minutes_plural));
    }
    writer.newLine();
  }

  /**
   * WebVTT output: the first line starts with "WEBVTT" followed by the title, session id, creator,
   * date and duration. Participants and language headings become NOTE lines, and each utterance
   * becomes a cue with a timing line and its text inside a <v tag> voice span.
   */
  public final void transcribeAsWebVtt(AppCompatActivity context, BufferedWriter writer) throws IOException, ParseException {
    boolean isNewLanguage;
    Iterator<Utterance> it;

    writer.append('\ufeff');
    writer.write("WEBVTT");
    writer.write(" ");
    writer.write(sanitizeString(transcript.getTitle()));
    writer.write(": ");

    if (transcript.getSessionId().length() > 0) {
      writer.write(transcript.getSessionId());
      writer.write(" ");
    }

    writer.write(sanitizeString(transcript.getCreator()));
    writer.write(" - ");
    writer.write(DateFormat.getDateTimeInstance().format(DateTimeUtils.Companion.parseIso8601(transcript.getTimestamp())));
    writer.write(" - ");
    writer.write(String.valueOf(transcript.getDuration()));
    writer.write(" ");

    if (transcript.getDuration() == 1) {
      writer.write(context.getString(R.string.minute_singular));
    } else {
      writer.write(context.getString(R.string.minutes_plural));
    }
    writer.newLine();
    writer.newLine();
    List<Participant> participants = transcript.getParticipants();
    Iterator<Participant> localParticipants = participants.iterator();

    while (true) {
      if (!localParticipants.hasNext()) {
        break;
      } else {
        Participant language = localParticipants.next();

        // The NOTE prefix marks these lines as WebVTT comments, so players do not show them as
        // cues.
        writer.write("NOTE ");
        appendParticipantIdentifier(writer, language);
      }
    }

    writer.newLine();
    long timedate = DateTimeUtils.Companion.parseIso8601(transcript.getTimestamp()).getTime();
    ArrayList<String> listCodes = new ArrayList<>();
    Iterator<Participant> languageStage = participants.iterator();

    while (languageStage.hasNext()) {
      Participant participant = languageStage.next();
      String languageCode = participant.getLanguageCode();

      isNewLanguage = true;

      // Each language is written only once
      if (!listCodes.isEmpty()) {
        Iterator<String> iterator = listCodes.iterator();

        while (iterator.hasNext()) {
          if (languageCodesEqual(iterator.next(), languageCode)) {
            isNewLanguage = false;
            break;
          }
        }
      }

      if (isNewLanguage) {
        listCodes.add(languageCode);
        writer.newLine();
        writer.write("NOTE ");
        appendLanguageIdentifier(writer, languageCode);
        writer.newLine();

        List<Utterance> utterances = transcript.getUtterances();
        // As in the timed line format, cue timing restarts at zero for each language section.
        long lastCueEnd = 0;
        it = utterances.iterator();

        Utterance utterance;
        while (true) {
          if (!it.hasNext()){
            break;
          }

          utterance = it.next();
          // The blank line before each cue separates it from the previous cue or note, since
          // WebVTT blocks are divided by blank lines.
          writer.newLine();
          lastCueEnd = appendCueLine(writer, utterance, timedate, lastCueEnd);
          writer.newLine();
          writer.write("<v ");
          writer.write(getSpeakerTag(utterance.getKey(), participants));
          writer.write(">");
          // Escaping keeps text such as "a<b" from being read as a tag inside the voice span.
          writer.write(escapeCueText(getLanguageText(languageCode, utterance)));
          writer.newLine();
        }

        writer.newLine();
      }
    }
  }
}
