/*
 * Pairs a piece of text with its language code and converts it to and from a Gson JsonObject under
 * the "text" and "languageCode" properties. encode and decode take both names from the same two
 * constants, so the output of one matches the input of the other.
 */
package com.welvonor.android.transcript;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class TextString {
  private static final String textKey = "text";
  private static final String languageKey = "languageCode";

  public static final Companion Companion = new Companion();

  private final String languageCode;
  private final String text;

  public final String getLanguageCode() {
    return this.languageCode;
  }

  public final String getText() {
    return this.text;
  }

  public TextString(String text, String languageCode) {
    this.text = text;
    this.languageCode = languageCode;
  }

  public final JsonObject encode$app_present_prodRelease() {
    JsonObject encoding = new JsonObject();
    encoding.addProperty(textKey, this.text);
    encoding.addProperty(languageKey, this.languageCode);
    return encoding;
  }

  public static final class Companion {

    private Companion() {}

    /**
     * There is no try block here; a missing field is not an error but falls back, text to "" and
     * language to "en", so an empty object decodes to ("", "en").
     */
    public final TextString decode$app_present_prodRelease(JsonObject data) {
      JsonElement textElement = data.get(textKey);
      String text = null;

      if (textElement != null) {
        text = textElement.getAsString();
      }

      JsonElement languageElement = data.get(languageKey);
      String languageCode = null;

      if (languageElement != null) {
        languageCode = languageElement.getAsString();
      }

      return new TextString(
        text != null ? text : "",
        languageCode != null ? languageCode : "en"
      );
    }
  }
}
